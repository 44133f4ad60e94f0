/* Stand-in for the maker's library class cn.com.talvilor.lib.network.socket.SocketBase:
 * a plain TCP client connection (connect with timeout, send bytes, read reply bytes, close). */
package cn.com.talvilor.lib.network.socket;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * One TCP client connection. Methods block the calling thread; read timeouts throw
 * java.net.SocketTimeoutException. One SocketBase holds one connection at a time; connect again
 * after close to reuse it. Calls from several threads need the caller's own locking.
 */
public class SocketBase {

    private volatile Socket mSocket;

    public SocketBase() {
    }

    /**
     * Opens a connection to ip:port, waiting at most timeoutMs (0 = no limit) for it; closes any
     * connection this object still had.
     *
     * @throws IOException when the connection cannot be made in time
     */
    public void connect(String ip, int port, int timeoutMs) throws IOException {
        close();
        Socket socket = new Socket();
        try {
            socket.setTcpNoDelay(true);
            socket.connect(new InetSocketAddress(ip, port), timeoutMs);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        mSocket = socket;
    }

    /**
     * True while a connection is open (connected and not closed here). It does not notice a peer
     * that has closed its side; a read then returns -1.
     */
    public boolean isConnected() {
        Socket socket = mSocket;
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    /**
     * Writes all bytes of data and flushes them.
     *
     * @throws IOException when not connected or the write fails
     */
    public void send(byte[] data) throws IOException {
        OutputStream os = socket().getOutputStream();
        os.write(data);
        os.flush();
    }

    /**
     * Reads what has arrived into buffer: waits up to timeoutMs (0 = no limit) for at least one
     * byte, then returns at once with the count read (1..buffer.length), or -1 when the peer has
     * closed the connection.
     *
     * @throws java.net.SocketTimeoutException when nothing arrives within timeoutMs
     * @throws IOException when not connected or the read fails
     */
    public int receive(byte[] buffer, int timeoutMs) throws IOException {
        Socket socket = socket();
        socket.setSoTimeout(timeoutMs);
        return socket.getInputStream().read(buffer, 0, buffer.length);
    }

    /**
     * Reads exactly length bytes, waiting up to timeoutMs (0 = no limit) for each part of them.
     *
     * @throws java.net.SocketTimeoutException when the bytes stop coming within timeoutMs
     * @throws EOFException when the peer closes the connection first
     * @throws IOException when not connected or the read fails
     */
    public byte[] receive(int length, int timeoutMs) throws IOException {
        Socket socket = socket();
        socket.setSoTimeout(timeoutMs);
        InputStream is = socket.getInputStream();
        byte[] data = new byte[length];
        int done = 0;
        while (done < length) {
            int n = is.read(data, done, length - done);
            if (n < 0) {
                throw new EOFException("closed after " + done + " of " + length + " bytes");
            }
            done += n;
        }
        return data;
    }

    /**
     * Closes the connection, if any. Safe to call more than once.
     */
    public void close() {
        Socket socket = mSocket;
        mSocket = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }

    private Socket socket() throws IOException {
        Socket socket = mSocket;
        if (socket == null || socket.isClosed()) {
            throw new IOException("not connected");
        }
        return socket;
    }
}
