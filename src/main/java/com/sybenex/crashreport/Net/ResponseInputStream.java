package com.sybenex.crashreport.Net;

import com.sybenex.crashreport.Utility.HttpClientUtil;
import com.sybenex.crashreport.Utility.TimeStampUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

/**
 * Wraps a socket input stream to transparently intercept reads,
 * parse HTTP responses and report them to {@link MonitoredSSLSocket}.
 */
class ResponseInputStream extends InputStream
{
    InputStream wrappedStream;
    MonitoredSSLSocket monitor;
    /**
     * Bytes read for the current response since its status line was seen.
     */
    long totalBytesRead;
    /**
     * Header size plus Content-Length. Zero means no response header has been seen yet.
     */
    long expectedBytes;
    String headerBlock;

    ResponseInputStream(InputStream stream, MonitoredSSLSocket monitor)
    {
        this.wrappedStream = stream;
        this.monitor = monitor;
    }

    /**
     * Parses Content-Type and Content-Length from the response header block.
     * @param statusCode HTTP Status Code
     * @throws IOException if reading the header block fails
     */
    private void parseHeaders(int statusCode) throws IOException {

        ByteArrayInputStream bais = new ByteArrayInputStream(headerBlock.getBytes());
        BufferedReader br = new BufferedReader(new InputStreamReader(bais));

        String line = null;
        String contentType = null;
        String contentLength = null;

        while ((line = br.readLine()) != null)
        {
            // Lines are split on single spaces. For example, "Content-Type: text/html;
            // charset=utf-8" gives parts[1] "text/html;", which becomes "text/html".
            String[] parts = line.split(" ");
            if (parts[0].equalsIgnoreCase("Content-Type:")) {
                contentType = parts[1].replaceAll(";", "");
            } else if (parts[0].equalsIgnoreCase("Content-Length:")) {
                contentLength = parts[1].replaceAll(";", "");
            }
            if (contentType != null && contentLength != null)
            {
                break;
            }


        } // while end
        br.close();

        // Add the body length to the expected bytes, except for HEAD requests
        if (!monitor.checkHttpMethod("HEAD"))
        {
            if (contentLength != null && contentLength.length() > 0)
            {
                expectedBytes += Long.parseLong(contentLength);
            }
        }

        // Update the request record with statistics
        monitor.recordResponse(contentType, statusCode);
    }

    /**
     * Single-byte and whole-array reads pass through uncounted. Only read(byte[], int, int) tracks
     * responses.
     */
    @Override
    public int read() throws IOException
    {
        // pass-through
        return wrappedStream.read();
    }



    @Override
    public int read(byte[] buffer) throws IOException
    {
        return wrappedStream.read(buffer);
    }

    /**
     * Wraps InputStream::read(byte[], int, int).
     * Detects the HTTP status line ($httpProtocolVersion $statusCode ...) to track
     * the expected response size, and records the end of the response once it is read.
     */
    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException
    {
        int ret = wrappedStream.read(buffer, offset, count);
        if (ret < 0) {
            return ret;
        }

        // Update our state regarding our progress
        totalBytesRead += ret;
        String firstLine = null;
        // Status lines are looked for only between responses, so body data that looks like a
        // status line is not parsed again.
        if (expectedBytes == 0)
        {
            headerBlock = HttpClientUtil.getFirstBlock(Arrays.copyOfRange(buffer, offset, offset + ret));

            if (headerBlock != null)
            {
                firstLine = HttpClientUtil.getFirstLine(headerBlock);
                if (firstLine != null)
                {

                    String[] parts = firstLine.split(" ");
                    if (parts.length >= 2 && parts[0].contains("HTTP"))
                    {
                        int statusCode = Integer.valueOf(parts[1]);
                        if (statusCode >= 100 && statusCode < 600)
                        {
                            // Counting restarts from this read. Bytes counted for an earlier
                            // unfinished response are dropped.
                            totalBytesRead = ret;
                            expectedBytes = headerBlock.getBytes().length;

                            // Parse our headers
                            parseHeaders(statusCode);
                        }
                    }
                }
            }

        }

        // While expectedBytes is 0, any non-empty read meets this test and ends a request.
        // Resetting both counters makes the next read look for a new status line.
        if (totalBytesRead != 0 && totalBytesRead >= expectedBytes)
        {
            monitor.endRequest(TimeStampUtil.getISO8601StringForCurrentDate(), totalBytesRead);
            totalBytesRead = 0;
            expectedBytes = 0;
        }
        return ret;
    }

    @Override
    public int available() throws IOException
    {
        return wrappedStream.available();
    }

    @Override
    public void close() throws IOException
    {
        wrappedStream.close();
    }

    @Override
    public void mark(int i)
    {
        wrappedStream.mark(i);
    }

    @Override
    public boolean markSupported()
    {
        return wrappedStream.markSupported();
    }

    @Override
    public void reset() throws IOException
    {
        wrappedStream.reset();
    }

    @Override
    public long skip(long l) throws IOException
    {
        return wrappedStream.skip(l);
    }
}
