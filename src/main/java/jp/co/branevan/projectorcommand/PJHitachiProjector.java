package jp.co.branevan.projectorcommand;

import java.io.IOException;

import cn.com.talvilor.lib.network.socket.SocketBase;

/**
 * The projector connection behind ProjectorProtocol (singleton). The uni-cast commands use one
 * prepared connection; commandTestDisplay and commandAuthPassword open their own, so they may run
 * on other threads while it is open. Every command returns the reply as PJHitachiProtocol.toResult
 * gives it and throws when the projector cannot be reached or does not answer in time.
 */
public class PJHitachiProjector {

	/** Connect and reply timeout in milliseconds. */
	private static final int TIMEOUT = 3000;

	private static PJHitachiProjector instance = null;

	private PJHitachiProtocol protocol = new PJHitachiProtocol();
	private SocketBase connect = null;
	/** Address of the prepared connection; null while there is none. */
	private volatile String projectorIPAddr = null;

	public static synchronized PJHitachiProjector getInstance() {
		if (instance == null) {
			instance = new PJHitachiProjector();
		}
		return instance;
	}

	public PJHitachiProtocol getProtocol() {
		return protocol;
	}

	public void setProtocol(PJHitachiProtocol protocol) {
		this.protocol = protocol;
	}

	public SocketBase getConnect() {
		return connect;
	}

	public void setConnect(SocketBase connect) {
		this.connect = connect;
	}

	/**
	 * Opens the uni-cast connection, closing any earlier one. The command port asks for no
	 * password (that check is commandAuthPassword's, on port 23), so an empty one works.
	 */
	public synchronized boolean prepareCommandSocket(String ip, int port, String password) throws IOException {
		closeCreatedSocket();
		connect.connect(ip, port, TIMEOUT);
		projectorIPAddr = ip;
		return true;
	}

	/**
	 * Closes the uni-cast connection; getProjectorIPAddr is null afterwards.
	 */
	public synchronized boolean closeCreatedSocket() {
		projectorIPAddr = null;
		if (connect != null) {
			connect.close();
		}
		return true;
	}

	/**
	 * Address of the prepared connection, null when there is none.
	 */
	public String getProjectorIPAddr() {
		return projectorIPAddr;
	}

	public synchronized char[] commandSet(int cmdId, int value) throws IOException {
		return exchange(connect, protocol.makeCommand(PJHitachiProtocol.ACTION_SET, cmdId, value));
	}

	public synchronized char[] commandGet(int cmdId) throws IOException {
		return exchange(connect, protocol.makeCommand(PJHitachiProtocol.ACTION_GET, cmdId, 0));
	}

	public synchronized char[] commandInc(int cmdId) throws IOException {
		return exchange(connect, protocol.makeCommand(PJHitachiProtocol.ACTION_INC, cmdId, 0));
	}

	public synchronized char[] commandDec(int cmdId) throws IOException {
		return exchange(connect, protocol.makeCommand(PJHitachiProtocol.ACTION_DEC, cmdId, 0));
	}

	public synchronized char[] commandExe(int cmdId) throws IOException {
		return exchange(connect, protocol.makeCommand(PJHitachiProtocol.ACTION_EXE, cmdId, 0));
	}

	/**
	 * Reads one value (GET) on a connection of its own.
	 */
	public char[] commandTestDisplay(int cmdId, String ip, int port) throws IOException {
		return alone(ip, port, protocol.makeCommand(PJHitachiProtocol.ACTION_GET, cmdId, 0));
	}

	/**
	 * Sends the password with a GET of cmdId on a connection of its own. The reply is the GET's
	 * (0x1D...) for the right password and 0x1F 0x04 0x00 for a wrong one.
	 */
	public char[] commandAuthPassword(int cmdId, String ipaddr, int port, String password) throws IOException {
		return alone(ipaddr, port, protocol.makeAuthCommand(password, cmdId));
	}

	private char[] alone(String ip, int port, byte[] frame) throws IOException {
		SocketBase socket = new SocketBase();
		try {
			socket.connect(ip, port, TIMEOUT);
			return exchange(socket, frame);
		} finally {
			socket.close();
		}
	}

	private char[] exchange(SocketBase socket, byte[] frame) throws IOException {
		socket.send(frame);
		byte[] code = socket.receive(1, TIMEOUT);
		int length = protocol.replyLength(code[0] & 0xFF);
		byte[] reply = new byte[length];
		reply[0] = code[0];
		if (length > 1) {
			System.arraycopy(socket.receive(length - 1, TIMEOUT), 0, reply, 1, length - 1);
		}
		return protocol.toResult(reply, length);
	}
}
