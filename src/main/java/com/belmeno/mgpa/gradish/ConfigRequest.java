/*
 * Downloads one config document over HTTP in a task posted to MessageDispatcher2 and reports the
 * outcome through a ConfigCallback. The server base comes from the ini setting, and the query
 * carries the config type and the URL-encoded game package. A missing server, a status other than
 * 200 or an exception each report a failure with null data. A 200 response reports success with
 * the body decoded as UTF-8.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Fetches one config from the config server (the "MGPA_CONFIG_URL" ini setting) on the SDK's
 * worker thread: GET url?type=<type>&pkg=<game package>.
 */
public class ConfigRequest {
    /**
     * The constant's name itself is sent as the type parameter, so renaming it changes the
     * request.
     */
    public enum ConfigType2 {
        CloudContrl
    }

    public static final String URL_KEY = SdkConstants.SDK_NAME + "_CONFIG_URL";

    private final ConfigType2 type;

    public ConfigRequest(ConfigType2 type) {
        this.type = type;
    }

    public void download(final ConfigCallback callback) {
        MessageDispatcher2.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String base = ConfigManager2.getInstance().getString(URL_KEY);
                if (StringUtil.isEmpty(base)) {
                    LogUtil.print("no config server is set (" + URL_KEY + ")");
                    callback.onConfigResult(ConfigResult.VMP_NO_SERVER, null);
                    return;
                }
                HttpURLConnection conn = null;
                try {
                    // A base that already contains a query gets &type=CloudContrl&pkg=..., any
                    // other base gets ?type=CloudContrl&pkg=....
                    String url = base + (base.contains("?") ? "&" : "?") + "type=" + type.name()
                            + "&pkg=" + URLEncoder.encode(AppUtil.getGamePackageName(), "UTF-8");
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Both timeouts are 5 seconds, so a stalled server ends in the catch below
                    // with a network error.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        callback.onConfigResult(ConfigResult.VMP_NETWORK_ERROR, null);
                        return;
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    }
                    callback.onConfigResult(ConfigResult.VMP_SUCCESS, out.toString(StandardCharsets.UTF_8.name()));
                } catch (Exception e) {
                    LogUtil.error("config download failed", e);
                    callback.onConfigResult(ConfigResult.VMP_NETWORK_ERROR, null);
                } finally {
                    // Runs on every path once a connection object exists, including the early
                    // return for a status other than 200.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }
}
