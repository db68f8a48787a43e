package com.sybenex.crashreport.Net;

import com.sybenex.crashreport.Utility.HttpClientUtil;
import com.sybenex.crashreport.Utility.TimeStampUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Wraps a socket output stream to transparently intercept writes,
 * parse HTTP requests and report them to {@link MonitoredSSLSocket}.
 */
class RequestOutputStream extends OutputStream
{
    OutputStream wrappedStream;
    MonitoredSSLSocket monitor;
    long bytesWritten;

    RequestOutputStream(OutputStream stream, MonitoredSSLSocket monitor)
    {
        this.wrappedStream = stream;
        this.monitor = monitor;
    }

    /**
     * Single-byte and whole-array writes pass through uncounted.
     */
    @Override
    public void write(int oneByte) throws IOException
    {
        // pass-through
        wrappedStream.write(oneByte);
    }

    @Override
    public void write(byte[] buffer) throws IOException
    {
        wrappedStream.write(buffer);
    }

    /**
     * Wraps OutputStream::write(byte[] buffer, int offset, int count) with monitoring
     */
    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException
    {
        // Data is written before parsing, so a parse error is thrown only after the bytes have
        // been sent.
        wrappedStream.write(buffer, offset, length);

        // Extract/parse request headers
        String headerBlock = HttpClientUtil.getFirstBlock(Arrays.copyOfRange(buffer, offset, offset + length));
        if (headerBlock != null)
        {
            String firstLine = HttpClientUtil.getFirstLine(headerBlock);
            if (firstLine != null)
            {
                String[] parts = firstLine.split(" ");
                // The first line has the form "$method $path $version". For example, "GET /a
                // HTTP/1.1" calls beginRequest with url "/a" and method "GET".
                if (parts.length >= 3 && parts[2].contains("HTTP"))
                {
                    // First-line is of the form $method $path $httpProtocolVersion
                    //   The header size (approx) starts the count of bytes written
                    bytesWritten = length;
                    monitor.beginRequest(parts[1], parts[0], TimeStampUtil.getISO8601StringForCurrentDate(), bytesWritten);
                }
            }
        }
        else
        {
            // Body of request.  Just keep count of bytes written
            bytesWritten += length;
            // bytesWritten is the running total since the last header, not the size of this chunk.
            monitor.recordDataOutBytes(bytesWritten);
        }
    }

    @Override
    public void close() throws IOException
    {
        wrappedStream.close();
    }

    @Override
    public void flush() throws IOException
    {
        wrappedStream.flush();
    }
}
