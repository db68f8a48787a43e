/*
 * Asks the configured HTTP DNS server for a host's addresses and turns the JSON answer into an
 * HttpDnsResult. Every failure, from a missing server to an unreadable body, is thrown as
 * HttpDnsException, which ResultFetcher turns into the empty result.
 */
package com.tencent.itop.httpdns.core.dns.http;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.itop.httpdns.base.HttpDnsException;
import com.tencent.itop.httpdns.core.config.HttpDnsConfig;
import com.tencent.itop.httpdns.core.fetch.DnsFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP DNS: a plain HTTP query to the server that the settings name (see HttpDnsConfig).
 * Request: GET {server}/d?dn={domain}&id={accountId}[&openid={openId}].
 * Answer: 200 with JSON {"ipv4": "...", "ipv6": "...", "ttl": seconds, "clientip": "..."}; a missing address is "0".
 */
public final class HttpDnsFactory implements DnsFactory<HttpDnsResult> {
    /** Longer than the lookup's wait, so a late answer still reaches the cache (see FetchTask). */
    private static final int HTTP_TIMEOUT_MS = 5000;

    @Override
    public HttpDnsResult lookup(String host) {
        String server = HttpDnsConfig.getServer();
        if (TextUtils.isEmpty(server)) {
            // Without a server in the manifest meta-data, no request is made.
            throw new HttpDnsException("no HTTP DNS server set");
        }
        Uri.Builder uri = Uri.parse(server).buildUpon().appendPath("d")
            .appendQueryParameter("dn", host).appendQueryParameter("id", HttpDnsConfig.getAccountId());
        if (!TextUtils.isEmpty(HttpDnsConfig.getOpenId())) {
            uri.appendQueryParameter("openid", HttpDnsConfig.getOpenId());
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
            connection.setConnectTimeout(HTTP_TIMEOUT_MS);
            connection.setReadTimeout(HTTP_TIMEOUT_MS);
            int code = connection.getResponseCode();
            // Any status other than 200, such as a redirect or a 404, is a failure, and the body
            // is not read.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new HttpDnsException("HTTP DNS server answered " + code);
            }
            JSONObject json = new JSONObject(read(connection.getInputStream()));
            // Missing keys take the defaults, so an answer with only ipv4 yields ipv6 "0" and ttl
            // 0.
            return new HttpDnsResult(json.optString("ipv4", "0"), json.optString("ipv6", "0"),
                json.optLong("ttl", 0), json.optString("clientip", ""));
        } catch (IOException | JSONException e) {
            throw new HttpDnsException("HTTP DNS: " + e, e);
        } finally {
            if (connection != null) {
                // The connection is released in finally, on success and on every exception path.
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The text is decoded only after every byte is in, so a UTF-8 character split across
            // two reads stays whole.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    @Override
    public HttpDnsResult empty() {
        return HttpDnsResult.empty();
    }
}
