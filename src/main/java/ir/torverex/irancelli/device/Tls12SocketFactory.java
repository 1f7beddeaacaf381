/*
 * Wraps another SSLSocketFactory so that sockets from each overridden createSocket overload have
 * only TLSv1.2 enabled when they are SSLSockets; NetUtil installs it in OkHttp below API 22. Each
 * overload forwards its arguments unchanged to the delegate and passes the result through
 * enableTls. The cipher suite lists come straight from the delegate.
 */
package ir.torverex.irancelli.device;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class Tls12SocketFactory extends SSLSocketFactory {
    private static final String[] protocols = {
            "TLSv1.2"
    };

    final SSLSocketFactory delegate;

    public Tls12SocketFactory(SSLSocketFactory base) {
        this.delegate = base;
    }

    /**
     * Non-SSL sockets come back untouched. Per JSSE, setEnabledProtocols throws
     * IllegalArgumentException if the socket does not support TLSv1.2, and that exception reaches
     * the caller of createSocket.
     */
    private Socket enableTls(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(protocols);
        }
        return socket;
    }

    @Override
    public Socket createSocket(Socket socket, String s, int i, boolean flag) throws IOException {
        return enableTls(delegate.createSocket(socket, s, i, flag));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String s, int i, InetAddress inaddr, int j) throws IOException {
        return enableTls(delegate.createSocket(s, i, inaddr, j));
    }

    @Override
    public Socket createSocket(InetAddress inaddr, int i) throws IOException {
        return enableTls(delegate.createSocket(inaddr, i));
    }

    @Override
    public Socket createSocket(InetAddress inaddr, int i, InetAddress inaddr1, int j) throws IOException {
        return enableTls(delegate.createSocket(inaddr, i, inaddr1, j));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }
}
