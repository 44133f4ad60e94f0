package jp.co.branevan.projectorcommand;

/**
 * Values of the remote control commands. Each ordinal is the code the projector sends and takes.
 */
public class PJRemoteControlConstants {

	/** Power (0x6000). */
	public enum POWER_VALUE_E {
		POWER_OFF,
		POWER_ON
	}

	/** Mute (0x2002). */
	public enum MUTE_VALUE_E {
		MUTE_OFF,
		MUTE_ON
	}

	/** Blank (0x3020). */
	public enum BLANK_VALUE_E {
		BLANK_OFF,
		BLANK_ON
	}

	/** Freeze (0x3002). */
	public enum FREEZE_VALUE_E {
		FREEZE_OFF,
		FREEZE_ON
	}

	/** Input source (0x2000), in the order of Constants.INPUT_SOURCE_LIST. */
	public enum INPUT_SOURCE_VALUE_E {
		INPUT_SOURCE_COMPUTER1,
		INPUT_SOURCE_VIDEO1,
		INPUT_SOURCE_SVIDEO,
		INPUT_SOURCE_HDMI1,
		INPUT_SOURCE_COMPUTER2,
		INPUT_SOURCE_COMPONENT,
		INPUT_SOURCE_USBA,
		INPUT_SOURCE_COMPUTER3,
		INPUT_SOURCE_DVII,
		INPUT_SOURCE_DVID,
		INPUT_SOURCE_VIDEO2,
		INPUT_SOURCE_LAN,
		INPUT_SOURCE_USBB,
		INPUT_SOURCE_HDMI2,
		INPUT_SOURCE_HDMI3,
		INPUT_SOURCE_DUMMY,
		INPUT_SOURCE_HDMI4,
		INPUT_SOURCE_HDBASET,
		INPUT_SOURCE_SDI,
		INPUT_SOURCE_DISPLAYPORT
	}
}
