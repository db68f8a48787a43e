/*
 * Wraps every socket that a delegate SSLSocketFactory creates in a MonitoredSSLSocket, tagged with
 * a host name and the crash reporter, so the streams of each HTTPS connection can be watched.
 * NCCRNetworkMonitor installs it as the default HttpsURLConnection factory; socket creation and
 * cipher-suite queries are all handed to the delegate.
 */
package com.sybenex.crashreport.Net;

import com.sybenex.crashreport.NCCrashReporter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 *  @ingroup NCCrashReport_Android_Net
 *  Wraps the original SSLSocketFactory with one that intercepts incoming and outgoing data to monitor the network.
 * @see MonitoredSSLSocket
 */
public class NCCRSSLSocketFactory extends SSLSocketFactory {

    /**
     * Delegate that opens the real TLS sockets; the wrapper only adds monitoring around what it
     * returns.
     */
    SSLSocketFactory orgSslSocketFactory;
    NCCrashReporter crashReporter;

    public NCCRSSLSocketFactory(SSLSocketFactory orgSslSocketFactory, NCCrashReporter crashReporter)
    {
        super();
        this.orgSslSocketFactory = orgSslSocketFactory;
        this.crashReporter = crashReporter;
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layered form over an existing socket: the caller's host string labels the wrapper, and
        // autoClose passes to the delegate unchanged.
        return new MonitoredSSLSocket(orgSslSocketFactory.createSocket(s, host, port, autoClose), host, crashReporter);
    }

    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException {
        // InetAddress forms take the label from getHostName(), which may do a reverse lookup if
        // the address was made without a name.
        return new MonitoredSSLSocket(orgSslSocketFactory.createSocket(address, port), address.getHostName(), crashReporter);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress clientAddress, int clientPort) throws IOException {
        return new MonitoredSSLSocket(orgSslSocketFactory.createSocket(address, port, clientAddress, clientPort), address.getHostName(), crashReporter);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return new MonitoredSSLSocket(orgSslSocketFactory.createSocket(host, port), host, crashReporter);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress clientAddress, int clientPort) throws IOException {
        return new MonitoredSSLSocket(orgSslSocketFactory.createSocket(host, port, clientAddress, clientPort), host, crashReporter);
    }

    /**
     * Static, so it hides rather than overrides; it returns the platform default, not an instance
     * of this class.
     */
    public static SocketFactory getDefault() {
        return SSLSocketFactory.getDefault();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Reports the delegate's suites, since the delegate creates every socket.
        return orgSslSocketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return orgSslSocketFactory.getSupportedCipherSuites();
    }

}
