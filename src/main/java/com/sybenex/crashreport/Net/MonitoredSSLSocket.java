/*
 * Sits between an HTTPS client and a real SSL socket, passing every socket and TLS setting
 * straight through while recording requests. beginRequest opens a record, recordDataOutBytes and
 * recordResponse fill it in, and endRequest hands it to the reporter and clears it. One request is
 * tracked at a time, and the record methods other than beginRequest do nothing while no record is
 * open. They all lock this socket, so calls from the read side and the write side do not
 * interleave.
 */
package com.sybenex.crashreport.Net;

import com.sybenex.crashreport.NCCrashReporter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.Socket;
import java.nio.channels.SocketChannel;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * An SSLSocket that delegates to the socket made by the original factory. Its streams are wrapped by
 * {@link RequestOutputStream} and {@link ResponseInputStream}, which report each HTTP request and
 * response here; every finished request goes to NCCrashReporter.AddNetworkMonitorStat.
 */
public class MonitoredSSLSocket extends SSLSocket
{
    /**
     * The real socket; each override below delegates to it, and the constructor accepts only an
     * SSLSocket.
     */
    private final SSLSocket wrapped;
    /**
     * The host name used in each recorded URL; only the port is read from the wrapped socket.
     */
    private final String host;
    private final NCCrashReporter crashReporter;
    /**
     * The open request's statistics, or null when none is open; read and written only under this
     * socket's lock.
     */
    private NCCRSocketStatistics currentStat;
    private RequestOutputStream outputStream;
    private ResponseInputStream inputStream;

    public MonitoredSSLSocket(Socket wrapped, String host, NCCrashReporter crashReporter) throws IOException
    {
        // The cast below needs an SSLSocket; any other socket, and null, fails here with a
        // SocketException.
        if (!(wrapped instanceof SSLSocket))
            throw new SocketException("Not an SSL socket : " + wrapped);
        this.wrapped = (SSLSocket) wrapped;
        this.host = host;
        this.crashReporter = crashReporter;
    }

    /**
     * A request line was written: a new request starts.
     */
    synchronized void beginRequest(String path, String method, String startTime, long bytesOut)
    {
        int port = wrapped.getPort();
        // A new record replaces any earlier one that was never ended, and that earlier request is
        // not reported.
        currentStat = new NCCRSocketStatistics();
        currentStat.url = "https://" + host + (port == 443 || port <= 0 ? "" : ":" + port) + path;
        currentStat.httpMethod = method;
        currentStat.requestStartTime = startTime;
        // The starting byte count; recordDataOutBytes later overwrites it with the total it is
        // given.
        currentStat.dataOutBytes = bytesOut;
    }

    synchronized void recordDataOutBytes(long totalOut)
    {
        // Bytes written while no record is open are not counted for any request.
        if (currentStat != null)
            currentStat.dataOutBytes = totalOut;
    }

    synchronized boolean checkHttpMethod(String method)
    {
        // method must be non-null; with no open request the answer is false.
        return currentStat != null && method.equals(currentStat.httpMethod);
    }

    synchronized void recordResponse(String contentType, int statusCode)
    {
        if (currentStat == null)
            return;
        // A second call before endRequest overwrites the first content type and status.
        currentStat.responseContentType = contentType;
        currentStat.httpStatusCode = statusCode;
    }

    /**
     * The whole response was read: the request is handed to the reporter.
     */
    synchronized void endRequest(String endTime, long bytesIn)
    {
        // Without an open record the call is ignored, so a response with no recorded request line
        // is never reported.
        if (currentStat == null)
            return;
        currentStat.responseEndTime = endTime;
        currentStat.dataInBytes = bytesIn;
        // The record is detached and currentStat cleared before the reporter is called, so a
        // repeated endRequest for the same request finds null and reports nothing.
        NCCRSocketStatistics stat = currentStat;
        currentStat = null;
        crashReporter.AddNetworkMonitorStat(stat);
    }

    @Override
    public synchronized InputStream getInputStream() throws IOException
    {
        // Created once and cached, so every caller reads through the same wrapper and its counts;
        // the wrapped stream is fetched only the first time.
        if (inputStream == null)
            inputStream = new ResponseInputStream(wrapped.getInputStream(), this);
        return inputStream;
    }

    @Override
    public synchronized OutputStream getOutputStream() throws IOException
    {
        // Cached like the input stream, so writes from every caller are counted by one wrapper.
        if (outputStream == null)
            outputStream = new RequestOutputStream(wrapped.getOutputStream(), this);
        return outputStream;
    }

    // SSLSocket
    @Override public String[] getSupportedCipherSuites() { return wrapped.getSupportedCipherSuites(); }
    @Override public String[] getEnabledCipherSuites() { return wrapped.getEnabledCipherSuites(); }
    @Override public void setEnabledCipherSuites(String[] suites) { wrapped.setEnabledCipherSuites(suites); }
    @Override public String[] getSupportedProtocols() { return wrapped.getSupportedProtocols(); }
    @Override public String[] getEnabledProtocols() { return wrapped.getEnabledProtocols(); }
    @Override public void setEnabledProtocols(String[] protocols) { wrapped.setEnabledProtocols(protocols); }
    /**
     * Handshakes and sessions stay those of the wrapped socket, since these calls are passed on
     * unchanged.
     */
    @Override public SSLSession getSession() { return wrapped.getSession(); }
    @Override public SSLSession getHandshakeSession() { return wrapped.getHandshakeSession(); }
    @Override public void addHandshakeCompletedListener(HandshakeCompletedListener listener) { wrapped.addHandshakeCompletedListener(listener); }
    @Override public void removeHandshakeCompletedListener(HandshakeCompletedListener listener) { wrapped.removeHandshakeCompletedListener(listener); }
    @Override public void startHandshake() throws IOException { wrapped.startHandshake(); }
    @Override public void setUseClientMode(boolean mode) { wrapped.setUseClientMode(mode); }
    @Override public boolean getUseClientMode() { return wrapped.getUseClientMode(); }
    @Override public void setNeedClientAuth(boolean need) { wrapped.setNeedClientAuth(need); }
    @Override public boolean getNeedClientAuth() { return wrapped.getNeedClientAuth(); }
    @Override public void setWantClientAuth(boolean want) { wrapped.setWantClientAuth(want); }
    @Override public boolean getWantClientAuth() { return wrapped.getWantClientAuth(); }
    @Override public void setEnableSessionCreation(boolean flag) { wrapped.setEnableSessionCreation(flag); }
    @Override public boolean getEnableSessionCreation() { return wrapped.getEnableSessionCreation(); }
    @Override public SSLParameters getSSLParameters() { return wrapped.getSSLParameters(); }
    @Override public void setSSLParameters(SSLParameters params) { wrapped.setSSLParameters(params); }

    // Socket
    @Override public void connect(SocketAddress endpoint) throws IOException { wrapped.connect(endpoint); }
    @Override public void connect(SocketAddress endpoint, int timeout) throws IOException { wrapped.connect(endpoint, timeout); }
    @Override public void bind(SocketAddress bindpoint) throws IOException { wrapped.bind(bindpoint); }
    @Override public InetAddress getInetAddress() { return wrapped.getInetAddress(); }
    @Override public InetAddress getLocalAddress() { return wrapped.getLocalAddress(); }
    /**
     * The same port that beginRequest reads when it builds a URL.
     */
    @Override public int getPort() { return wrapped.getPort(); }
    @Override public int getLocalPort() { return wrapped.getLocalPort(); }
    @Override public SocketAddress getRemoteSocketAddress() { return wrapped.getRemoteSocketAddress(); }
    @Override public SocketAddress getLocalSocketAddress() { return wrapped.getLocalSocketAddress(); }
    @Override public SocketChannel getChannel() { return wrapped.getChannel(); }
    @Override public void setTcpNoDelay(boolean on) throws SocketException { wrapped.setTcpNoDelay(on); }
    @Override public boolean getTcpNoDelay() throws SocketException { return wrapped.getTcpNoDelay(); }
    @Override public void setSoLinger(boolean on, int linger) throws SocketException { wrapped.setSoLinger(on, linger); }
    @Override public int getSoLinger() throws SocketException { return wrapped.getSoLinger(); }
    @Override public void sendUrgentData(int data) throws IOException { wrapped.sendUrgentData(data); }
    @Override public void setOOBInline(boolean on) throws SocketException { wrapped.setOOBInline(on); }
    @Override public boolean getOOBInline() throws SocketException { return wrapped.getOOBInline(); }
    /**
     * The timeout and buffer-size accessors share this socket's lock with the record methods, so
     * they wait while a record is being updated.
     */
    @Override public synchronized void setSoTimeout(int timeout) throws SocketException { wrapped.setSoTimeout(timeout); }
    @Override public synchronized int getSoTimeout() throws SocketException { return wrapped.getSoTimeout(); }
    @Override public synchronized void setSendBufferSize(int size) throws SocketException { wrapped.setSendBufferSize(size); }
    @Override public synchronized int getSendBufferSize() throws SocketException { return wrapped.getSendBufferSize(); }
    @Override public synchronized void setReceiveBufferSize(int size) throws SocketException { wrapped.setReceiveBufferSize(size); }
    @Override public synchronized int getReceiveBufferSize() throws SocketException { return wrapped.getReceiveBufferSize(); }
    @Override public void setKeepAlive(boolean on) throws SocketException { wrapped.setKeepAlive(on); }
    @Override public boolean getKeepAlive() throws SocketException { return wrapped.getKeepAlive(); }
    @Override public void setTrafficClass(int tc) throws SocketException { wrapped.setTrafficClass(tc); }
    @Override public int getTrafficClass() throws SocketException { return wrapped.getTrafficClass(); }
    @Override public void setReuseAddress(boolean on) throws SocketException { wrapped.setReuseAddress(on); }
    @Override public boolean getReuseAddress() throws SocketException { return wrapped.getReuseAddress(); }
    /**
     * close is synchronized as well, so it cannot run in the middle of a record update.
     */
    @Override public synchronized void close() throws IOException { wrapped.close(); }
    @Override public void shutdownInput() throws IOException { wrapped.shutdownInput(); }
    @Override public void shutdownOutput() throws IOException { wrapped.shutdownOutput(); }
    @Override public boolean isConnected() { return wrapped.isConnected(); }
    @Override public boolean isBound() { return wrapped.isBound(); }
    @Override public boolean isClosed() { return wrapped.isClosed(); }
    @Override public boolean isInputShutdown() { return wrapped.isInputShutdown(); }
    @Override public boolean isOutputShutdown() { return wrapped.isOutputShutdown(); }
    @Override public void setPerformancePreferences(int connectionTime, int latency, int bandwidth) { wrapped.setPerformancePreferences(connectionTime, latency, bandwidth); }
    /**
     * Shows the wrapped socket, so logs still identify the real connection.
     */
    @Override public String toString() { return "MonitoredSSLSocket[" + wrapped + "]"; }
}
