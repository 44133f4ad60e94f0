package jp.co.branevan.projectorcommand;

import java.nio.charset.StandardCharsets;

/**
 * Byte frames of the projector commands. A request is five bytes: the action, the command id (low
 * byte, high byte) and the value (low byte, high byte). A reply starts with its code: ACK 0x06,
 * NAK 0x15 and ERROR 0x1C come alone; OK 0x1D and the password error 0x1F carry two more bytes,
 * low byte first. On the password port the request is preceded by the password: its length in one
 * byte, then its UTF-8 bytes.
 */
public class PJHitachiProtocol {

	public static final int ACTION_SET = 1;
	public static final int ACTION_GET = 2;
	public static final int ACTION_INC = 4;
	public static final int ACTION_DEC = 5;
	public static final int ACTION_EXE = 6;

	/**
	 * Request frame of one command.
	 */
	public byte[] makeCommand(int action, int commandId, int value) {
		return new byte[] {
				(byte) action,
				(byte) commandId, (byte) (commandId >> 8),
				(byte) value, (byte) (value >> 8) };
	}

	/**
	 * Request frame for the password port: the password, then a GET of the command.
	 */
	public byte[] makeAuthCommand(String password, int commandId) {
		byte[] pw = password.getBytes(StandardCharsets.UTF_8);
		int len = Math.min(pw.length, 255);
		byte[] frame = new byte[1 + len + 5];
		frame[0] = (byte) len;
		System.arraycopy(pw, 0, frame, 1, len);
		System.arraycopy(makeCommand(ACTION_GET, commandId, 0), 0, frame, 1 + len, 5);
		return frame;
	}

	/**
	 * Number of bytes of a reply that starts with the given code.
	 */
	public int replyLength(int code) {
		return (code == 0x1D || code == 0x1F) ? 3 : 1;
	}

	/**
	 * The reply as callers read it: one char per byte (0..255), the code first.
	 */
	public char[] toResult(byte[] reply, int length) {
		char[] result = new char[length];
		for (int i = 0; i < length; i++) {
			result[i] = (char) (reply[i] & 0xFF);
		}
		return result;
	}
}
