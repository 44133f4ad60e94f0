package jp.co.branevan.projectorcommand.model;

/**
 * A projector found by discovery.
 */
public class PJDevice {
	private String ip;
	private String mac;
	private String name;
	/** Model type ordinal; -1 until the model look-up has set it. Read by another thread. */
	private volatile int type = -1;
	/** Panel resolution ordinal. */
	private volatile int panel;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPanel() {
		return panel;
	}

	public void setPanel(int panel) {
		this.panel = panel;
	}
}
