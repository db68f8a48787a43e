package com.sybenex.crashreport.Utility;

import com.sybenex.crashreport.Config;
import com.sybenex.crashreport.NCCRLogManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpClientUtil
{
    private static final String HEADER_END = "\r\n\r\n";

    /**
     * HTTP GET of url.
     * @return the response body as text, or null when the request fails or the status is not 2xx
     */
    public static String getInputStream(String url)
    {
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(Config.NCCFG_CONNECT_TIMEOUT);

            int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode > 299)
            {
                NCCRLogManager.e("GET failed. ResponseCode : " + responseCode + ", url : " + url);
                return null;
            }

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1)
                body.write(buffer, 0, bytesRead);
            in.close();

            return body.toString("UTF-8");
        }
        catch (Exception e)
        {
            NCCRLogManager.e("GET failed : " + url + " (" + e + ")");
            return null;
        }
        finally
        {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * @return the header text of an HTTP message at the start of buf, up to and including the first
     * blank line, or null when buf holds no blank line (body data)
     */
    public static String getFirstBlock(byte[] buf)
    {
        if (buf == null)
            return null;

        String text = new String(buf, StandardCharsets.ISO_8859_1);
        int end = text.indexOf(HEADER_END);
        if (end < 0)
            return null;

        return text.substring(0, end + HEADER_END.length());
    }

    /**
     * @return the first line of block without its line break, or null for a null or empty block
     */
    public static String getFirstLine(String block)
    {
        if (block == null || block.length() == 0)
            return null;

        int end = block.indexOf("\r\n");
        return end < 0 ? block : block.substring(0, end);
    }
}
