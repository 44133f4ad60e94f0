/* Stand-in for the maker's library class cn.com.talvilor.lib.network.multicast.MulticastBase:
 * sends a UDP multicast request and collects the replies, on this machine's loopback interface only. */
package cn.com.talvilor.lib.network.multicast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * A UDP socket on 127.0.0.1:udpPort that joins the group on the loopback interface, sends to the
 * group with TTL 0 (datagrams never leave this machine) and receives replies until timeoutMs after
 * it was made; then receive throws SocketTimeoutException.
 */
public class MulticastBase {

    /** Largest datagram handed to the listener. */
    private static final int MAX_DATAGRAM = 2048;

    private final InetSocketAddress mGroup;
    private final NetworkInterface mLoopback;
    private final MulticastSocket mSocket;
    private final long mDeadline;

    /**
     * Called with each datagram received.
     */
    public interface OnReceiveListener {
        void onReceive(byte[] data);
    }

    /**
     * Binds 127.0.0.1:udpPort and joins groupIp:groupPort on the loopback interface.
     *
     * @param groupIp   multicast group the requests go to
     * @param groupPort port the requests go to
     * @param udpPort   local port replies come to
     * @param timeoutMs how long after now replies are received
     * @throws IOException when the socket cannot be made or set up
     */
    public MulticastBase(String groupIp, int groupPort, int udpPort, int timeoutMs) throws IOException {
        mDeadline = System.currentTimeMillis() + timeoutMs;
        mGroup = new InetSocketAddress(InetAddress.getByName(groupIp), groupPort);
        mLoopback = NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress());
        if (mLoopback == null) {
            throw new IOException("no loopback interface");
        }
        mSocket = new MulticastSocket(null);
        try {
            mSocket.setReuseAddress(true);
            mSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), udpPort));
            mSocket.setNetworkInterface(mLoopback);
            mSocket.setTimeToLive(0);
            mSocket.joinGroup(mGroup, mLoopback);
        } catch (IOException e) {
            mSocket.close();
            throw e;
        }
    }

    /**
     * Sends data to the group, through the loopback interface only.
     *
     * @throws IOException when the send fails or the socket is not on the loopback interface
     */
    public void send(byte[] data) throws IOException {
        if (!mLoopback.equals(mSocket.getNetworkInterface()) || mSocket.getTimeToLive() != 0) {
            throw new IOException("multicast is kept on the loopback interface");
        }
        mSocket.send(new DatagramPacket(data, data.length, mGroup));
    }

    /**
     * Waits for one datagram and hands its bytes to the listener.
     *
     * @throws SocketTimeoutException when the timeout given at construction has passed
     * @throws IOException when the socket is closed or the read fails
     */
    public void receive(OnReceiveListener listener) throws IOException {
        long left = mDeadline - System.currentTimeMillis();
        if (left <= 0) {
            throw new SocketTimeoutException("discovery time is over");
        }
        mSocket.setSoTimeout((int) left);
        DatagramPacket packet = new DatagramPacket(new byte[MAX_DATAGRAM], MAX_DATAGRAM);
        mSocket.receive(packet);
        if (listener != null) {
            listener.onReceive(Arrays.copyOfRange(packet.getData(), packet.getOffset(),
                    packet.getOffset() + packet.getLength()));
        }
    }

    /**
     * Leaves the group and closes the socket; later calls throw. Safe to call more than once.
     *
     * @throws IOException when leaving the group fails (the socket is closed anyway)
     */
    public void closeSocket() throws IOException {
        if (mSocket.isClosed()) {
            return;
        }
        try {
            mSocket.leaveGroup(mGroup, mLoopback);
        } finally {
            mSocket.close();
        }
    }
}
