package jp.co.branevan.projectorcommand;

import android.util.Log;

import cn.com.talvilor.lib.network.socket.SocketBase;

/**
 * Static front over the PJHitachiProjector singleton. The uni-cast methods fail while the device
 * reports no IP address; the stand-alone queries pass the address and port on each call instead.
 * Every method turns exceptions into its failure value.
 */
public class ProjectorProtocol {

	private static final String LogTag = "Control Log";

	/**
	 * Port for every command in this class except commandAuthPassword.
	 */
	private static final int PROJECTOR_PROTPCPL_PORT = 9720;  // for use official protocol.
	/**
	 * Port used only by commandAuthPassword.
	 */
	private static final int PROJECTOR_AUTHOR_PORT = 23;  // for use connect request password.
	
	/**
	 * The reply codes below are compared with the first char of a reply; ACK is written inline as
	 * 0x06.
	 */
	private static int PJ_GET_NAK = 0x15;  // NAK
	private static int PJ_GET_ERROR = 0x1C;  // ERROR
	private static int PJ_GET_OK = 0x1D;  // OK

	/**
	 * Projector model for an optical axis & high-end model judgment
	 */
	public enum PJ_MODEL_TYPE_E{
		PJ_MODEL_STANDARD_PJ,      // standard model (other)
		PJ_MODEL_SUPER_SHORT_PJ,   // super ultra short throw model
		PJ_MODEL_SHORT_PJ,         // ultra short throw model
		PJ_MODEL_HIGH_END_PJ,      // high-end model
		PJ_MODEL_SWITCH_PJ         // 機種切り替え共用判定用
	};
	
	/**
	 * Projector resolution check
	 */
	public enum PJ_RESOLUTION_E{
		PJ_RESOLUTION_SVGA, // SVGA
		PJ_RESOLUTION_XGA,  // XGA
		PJ_RESOLUTION_WXGA, // WXGA
		PJ_RESOLUTION_SXGA, // SXGA
		PJ_RESOLUTION_WUXGA, // WUXGA
		PJ_RESOLUTION_HD, // HD
		PJ_RESOLUTION_NOPANEL, //NOPANEL
		PJ_RESOLUTION_UNKNOWN //Unknown pj
	};

	/***************************************************************************************/
	/// @name Communication base functions.
	///@{
	/***************************************************************************************/
	
	/**
	 * @brief Prepare to execute commands through the socket.
	 *                               \n Set the protocol and the connection of the single ton instance if not set yet.
	 *                               \n Prepare the socket on the protocol port with the password.
	 * and use same socket to communicate some different command.
	 * 
	 * @param [in]  projector_ip_addr   : Projector IP address
	 * @param [in]  projector_password  : Command Input Password. ascii code
	 * @retval      true      Success
	 * @retval      false     Fail
	 * @sa closeCommandSocket()
	 */
	public static boolean prepareCommandSocket(String projector_ip_addr, String projector_password) {
		boolean ret = false;
		
		if (projector_ip_addr == null){
			return ret;
		}
		if (projector_password == null){
			return ret;
		}
		
		PJHitachiProjector device = PJHitachiProjector.getInstance();
		if (device == null){
			return ret;
		}
		
		PJHitachiProtocol prot = new PJHitachiProtocol();
		SocketBase sk = new SocketBase();
		
		try {
			// An existing protocol or connection on the singleton is kept, so later calls reuse it
			// and the fresh objects made above are dropped.
			if (device.getProtocol() == null)
				device.setProtocol(prot);
			if (device.getConnect() == null)
				device.setConnect(sk);
			
			// Always opens on the protocol port, never the auth port.
			ret = device.prepareCommandSocket(projector_ip_addr, PROJECTOR_PROTPCPL_PORT, projector_password);
		} catch (Exception ex){
			ret = false;
		}

		return (ret);
	}

	/**
	 * @brief Close the created socket.  
	 * 
	 * @param [in]  N/A
	 * @retval      true      Success
	 * @retval      false     Fail
	 * @sa prepareCommandSocket()
	 */
	public static boolean closeCommandSocket() {
		boolean ret = false;
		
		PJHitachiProjector device = PJHitachiProjector.getInstance();
		if (device == null){
			return ret;
		}
		if (device.getProjectorIPAddr() == null){ // check enable to communicate
			return false;
		}

		try {
			ret = device.closeCreatedSocket();
		} catch (Exception ex){
			ret = false;
		}
		
		return (ret);
	}

	/***************************************************************************************/
	/// @name Representative Uni-Cast Command functions.
	///@{
	/***************************************************************************************/
	
	// settings
	
	/**
	 * Adjustment item setup that shows the result.
	 * @param [in]  commandid  : Command ID
	 * @param [in]  value      : It is param if needed.
	 * @return int            : 0:Failure, 1:Success, -1:NAK, -2:ERROR.
	 */
	public static int commandSetWithResult(int commandid, int value) {
		int ret = 0;
		
		PJHitachiProjector device = PJHitachiProjector.getInstance();
		if (device == null){
			return ret;
		}
		if (device.getProjectorIPAddr() == null){ // check enable to communicate
			return ret;
		}
	
		try {
			// execute projector command
			char[] pjresult = device.commandSet(commandid, value);
			if (pjresult != null && pjresult.length > 0) {
				// NAK maps to -1 and ERROR to -2. Any other first char, an empty reply or a null
				// reply leaves 0, the same as failure.
				if (pjresult[0] == 0x06) { // ACK
					ret = 1;
				} else if (pjresult[0] == PJ_GET_NAK) { // NAK
					ret = -1;
				} else if (pjresult[0] == PJ_GET_ERROR) { // ERROR
					ret = -2;
				}
			}
		} catch (Exception ex) {
			ret = 0;
		}

		return (ret);
	}

	/**
	 * Adjustment item setup
	 * 
	 * @param [in]  commandid  : Command ID
	 * @param [in]  value      : It is param if needed.
	 * @return boolean         : False:Failure , True:Success.
	 */
	public static boolean commandSet(int commandid, int value) {
		boolean ret = false;
		
		PJHitachiProjector device = PJHitachiProjector.getInstance();
		if (device == null){
			return ret;
		}
		if (device.getProjectorIPAddr() == null){ // check enable to communicate
			return ret;
		}
	
		try {
			// execute projector command
			char[] pjresult = device.commandSet(commandid, value);
			// A null or empty reply leaves false.
			if (pjresult != null && pjresult.length > 0) {
				if (pjresult[0] == 0x06) { // ACK
					ret = true;
				} else {
					ret = false;
				}
			}
		} catch (Exception ex) {
			ret = false;
		}

		return (ret);
	}

	/**
	 * Get Adjustment item information
	 * 
	 * @param [in]  commandid  : Command ID
	 * @param [out]  value[]   : It is param if needed. -1 on NAK, ERROR or failure.
	 * @return boolean         : False:Failure , True:Success.
	 */
	public static boolean commandGet(int commandid, int []value) {
		boolean ret = false;
		
		if (value == null)
			return ret;

		PJHitachiProjector device = PJHitachiProjector.getInstance();
		if (device == null){
			return ret;
		}
		if (device.getProjectorIPAddr() == null){ // check enable to communicate
			return ret;
		}
		
		try {
			// execute projector command
			char[] pjresult = device.commandGet(commandid);
			if (pjresult != null && pjresult.length > 0) { // ACK
				// Only an OK reply of at least 3 chars carries a value.
				if (pjresult[0] == PJ_GET_OK && pjresult.length >= 3) {
					value[0] = pjresult[2];
					// Value is little-endian: pjresult[1]=0x34 and pjresult[2]=0x12 give 0x1234.
					value[0] = ((value[0] << 8) | pjresult[1] );
					ret = true;
				} else if (pjresult[0] == PJ_GET_OK || pjresult[0] == PJ_GET_NAK || pjresult[0] == PJ_GET_ERROR) {
					ret = true;
					if (pjresult[0] == PJ_GET_NAK ||pjresult[0] == PJ_GET_ERROR){
						value[0] = -1;
					}
				} else { // unexpected response
					Log.i("commandGet", "retData[0]" + (int)pjresult[0]);
					value[0] = -1;
				}
			}
		} catch (Exception ex) {
			value[0] = -1;
		}

		return (ret);
	}


	/**
	 * Adjustment item increment
	 * 
	 * @param [in]  commandid  : Command ID
	 * @return boolean         : False:Failure , True:Success.
	 */
	public static boolean commandInc(int commandid) {
		boolean ret = false;
		
		PJHitachiProjector device = PJHitachiProjector.getInstance();
		if (device == null){
			return ret;
		}
		if (device.getProjectorIPAddr() == null){ // check enable to communicate
			return ret;
		}
	
		try {
			// execute projector command
			char[] pjresult = device.commandInc(commandid);
			if (pjresult != null && pjresult.length > 0) {
				if (pjresult[0] == 0x06) { // ACK
					ret = true;
				} else {
					ret = false;
				}
			}
		} catch (Exception ex) {
			ret = false;
		}

		return (ret);
	}

	/**
	 * Adjustment item increment
	 * 
	 * @param [in]  commandid  : Command ID
	 * @param [out]  value[]   : It is param if needed.
	 * @return boolean         : False:Failure , True:Success.
	 */
	public static boolean commandInc(int commandid, int []value) {
		boolean ret = false;
		
		PJHitachiProjector device = PJHitachiProjector.getInstance();
		if (device == null){
			return ret;
		}
		if (device.getProjectorIPAddr() == null){ // check enable to communicate
			return ret;
		}
	
		try {
			// execute projector command
			char[] pjresult = device.commandInc(commandid);
			if (pjresult != null && pjresult.length > 0) {
				if (pjresult[0] == 0x06) { // ACK
					// After ACK the result comes from a second exchange that reads back the new
					// value, so a null value array makes this return false even though the
					// increment was sent.
					ret = commandGet(commandid,value);
				} else {
					ret = false;
				}
			}
		} catch (Exception ex) {
			ret = false;
		}

		return (ret);
	}

	/**
	 * Adjustment item decrement
	 * 
	 * @param [in]  commandid  : Command ID
	 * @return boolean         : False:Failure , True:Success.
	 */
	public static boolean commandDec(int commandid) {
		boolean ret = false;
		
		PJHitachiProjector device = PJHitachiProjector.getInstance();
		if (device == null){
			return ret;
		}
		if (device.getProjectorIPAddr() == null){ // check enable to communicate
			return ret;
		}
	
		try {
			// execute projector command
			char[] pjresult = device.commandDec(commandid);
			if (pjresult != null && pjresult.length > 0) {
				if (pjresult[0] == 0x06) { // ACK
					ret = true;
				} else {
					ret = false;
				}
			}
		} catch (Exception ex) {
			ret = false;
		}

		return (ret);
	}

	/**
	 * Adjustment item decrement
	 * 
	 * @param [in]  commandid  : Command ID
	 * @param [out]  value[]   : It is param if needed.
	 * @return boolean         : False:Failure , True:Success.
	 */
	public static boolean commandDec(int commandid, int []value) {
		boolean ret = false;
		
		PJHitachiProjector device = PJHitachiProjector.getInstance();
		if (device == null){
			return ret;
		}
		if (device.getProjectorIPAddr() == null){ // check enable to communicate
			return ret;
		}
	
		try {
			// execute projector command
			char[] pjresult = device.commandDec(commandid);
			if (pjresult != null && pjresult.length > 0) {
				if (pjresult[0] == 0x06) { // ACK
					// Same read-back as in commandInc: the result reflects the follow-up get, not
					// the decrement.
					ret = commandGet(commandid,value);
				} else {
					ret = false;
				}
			}
		} catch (Exception ex) {
			ret = false;
		}

		return (ret);
	}

	/**
	 * Execute the Adjustment item selected
	 * 
	 * @param [in]  commandid  : Command ID
	 * @return boolean         : False:Failure , True:Success.
	 */
	public static boolean commandExe(int commandid) {
		boolean ret = false;
		
		PJHitachiProjector device = PJHitachiProjector.getInstance();
		if (device == null){
			return ret;
		}
		if (device.getProjectorIPAddr() == null){ // check enable to communicate
			return ret;
		}
	
		try {
			// execute projector command
			char[] pjresult = device.commandExe(commandid);
			if (pjresult != null && pjresult.length > 0) {
				if (pjresult[0] == 0x06) { // ACK
					ret = true;
				} else {
					ret = false;
				}
			}
		} catch (Exception ex) {
			ret = false;
		}

		return (ret);
	}

	/***************************************************************************************/
	/// @name Representative Alone Command functions.
	///@{
	/***************************************************************************************/
	/**
	 * get projector resolution
	 *   
	 * @param [in]  projector_ip_addr  : Projector IP address
	 * @return PJ_RESOLUTION_E                     : panel resolution.
	 */
	public static PJ_RESOLUTION_E getProjectorResolution(String projector_ip_addr){
		// XGA is the default for a null address, a missing device or an empty reply; an exception
		// yields UNKNOWN instead.
		PJ_RESOLUTION_E resolution = PJ_RESOLUTION_E.PJ_RESOLUTION_XGA;
		
		if (projector_ip_addr == null) {
			return resolution;
		}

		PJHitachiProjector device = PJHitachiProjector.getInstance();
		if (device == null){
			return resolution;
		}
	
		try {
			// execute projector command
			char[] pjresult = device.commandTestDisplay(
					4102, 
					projector_ip_addr,
					PROJECTOR_PROTPCPL_PORT);
			if (pjresult != null && pjresult.length > 0) {
				// The resolution code is the upper 5 bits of pjresult[2]. For example, 0x2B & 0xF8
				// = 0x28, and 0x28 >> 3 = 5, which gives HD. A reply shorter than 3 chars throws
				// here and gives UNKNOWN.
				int cResolution = (pjresult[2] & 0xf8) >> 3;
				int cModel = pjresult[2];
				cModel = ((cModel << 8) | pjresult[1]);
				Log.d(LogTag, "panel = " + Integer.toHexString(cResolution));
				
				if(cResolution == 0x00){
					resolution = PJ_RESOLUTION_E.PJ_RESOLUTION_SVGA;
				}else if(cResolution == 0x01){
					resolution = PJ_RESOLUTION_E.PJ_RESOLUTION_XGA;
				}else if(cResolution == 0x02){
					resolution = PJ_RESOLUTION_E.PJ_RESOLUTION_WXGA;
				}else if(cResolution == 0x03){
					resolution = PJ_RESOLUTION_E.PJ_RESOLUTION_SXGA;
				}else if(cResolution == 0x04){
					resolution = PJ_RESOLUTION_E.PJ_RESOLUTION_WUXGA;
				}else if(cResolution == 0x05){
					resolution = PJ_RESOLUTION_E.PJ_RESOLUTION_HD;
				}else if(cResolution == 0x1f){
					resolution = PJ_RESOLUTION_E.PJ_RESOLUTION_NOPANEL;
				}else{
					resolution = PJ_RESOLUTION_E.PJ_RESOLUTION_UNKNOWN;
				}
			}
		} catch (Exception ex) {
			resolution = PJ_RESOLUTION_E.PJ_RESOLUTION_UNKNOWN;
		}
		
		return resolution;
	}
	
	/**
	 * Get projector Model
	 *   
	 * @param [in]  projector_ip_addr  : Projector IP address
	 * @return PJ_MODEL_TYPE_E                     : model type
	 */
	public static PJ_MODEL_TYPE_E getProjectorModel(String projector_ip_addr){
		// STANDARD is returned for a null address, no device, an empty reply, an exception or an
		// unlisted code.
		PJ_MODEL_TYPE_E pjModelId = PJ_MODEL_TYPE_E.PJ_MODEL_STANDARD_PJ;
		
		if (projector_ip_addr == null) {
			return pjModelId;
		}

		PJHitachiProjector device = PJHitachiProjector.getInstance();
		if (device == null){
			return pjModelId;
		}
	
		try {
			// execute projector command
			char[] pjresult = device.commandTestDisplay(
					4101, 
					projector_ip_addr,
					PROJECTOR_PROTPCPL_PORT);
			if (pjresult != null && pjresult.length > 0) {
				int cModel = pjresult[2];
				// Model code is pjresult[2] as the high byte and pjresult[1] as the low byte,
				// masked to 16 bits. For example, 0x41 and 0xD1 give 0x41D1, which maps to
				// SUPER_SHORT.
				cModel = (((cModel & 0xFF) << 8) | pjresult[1]);
				cModel &= 0x0000FFFF;
				
				Log.d(LogTag, "type = " + Integer.toHexString((int)cModel));
				
			    switch (cModel)
			    {
				    case 0x4051:
				    case 0x4052:
				    case 0x40C9:
				    case 0x40CA:
				    case 0x40CB:
				    case 0x40CC:
				    case 0x40D5:
				    case 0x40D6:
				    case 0x41D1:
				    case 0x41D2:
				    case 0x41D3:
				    case 0x41D4:
				    case 0x41D5:
				    case 0x41D6:
				    case 0x41D7:
				    case 0x4251:
				    case 0x4252:
				    case 0x4253:
				    	pjModelId = PJ_MODEL_TYPE_E.PJ_MODEL_SUPER_SHORT_PJ;
						break;

				    case 0x4111:
				    case 0x4112:
				    case 0x4151:
				    case 0x4152:
				    case 0x4153:
				    case 0x4154:
				    case 0x4191:
				    case 0x4192:
				    case 0x4193:
				    case 0x4194:
				    case 0x4195:
				    case 0x4196:
				    case 0x6112:
				    	pjModelId = PJ_MODEL_TYPE_E.PJ_MODEL_SHORT_PJ;
						break;

				    case 0x5051:
				    case 0x5052:
				    case 0x5053:
				    case 0x5091:
				    case 0x5092:
				    case 0x50D1:
				    case 0x50D2:
				    case 0x8051:
				    case 0x8052:
				    case 0xB051:
				    case 0xB052:
				    	pjModelId = PJ_MODEL_TYPE_E.PJ_MODEL_HIGH_END_PJ;
						break;
				    case 0x7051:
				    	pjModelId = PJ_MODEL_TYPE_E.PJ_MODEL_SWITCH_PJ;
						break;
				    default:
				    	pjModelId = PJ_MODEL_TYPE_E.PJ_MODEL_STANDARD_PJ;
						break;
			    }
			}
		} catch (Exception ex) {
			pjModelId = PJ_MODEL_TYPE_E.PJ_MODEL_STANDARD_PJ;
		}
		
		return pjModelId;
	}
	
	/**
	* Get projector Model value
	  *   
	  * @param [in]  projector_ip_addr  : Projector IP address
	  * @return int                     : model ID
	  *                                   0    No result
	  *                                   99   Other model
	  */
	public static int getProjectorModelValue(String projector_ip_addr){
		// Result is 0 (no result or exception), 1, 2, 3 or 99.
		int pjModelId = 0;
		
		if (projector_ip_addr == null) {
			return pjModelId;
		}

		PJHitachiProjector device = PJHitachiProjector.getInstance();
		if (device == null){
			return pjModelId;
		}
	
		try {
			// execute projector command
			char[] pjresult = device.commandTestDisplay(
					4101, 
					projector_ip_addr,
					PROJECTOR_PROTPCPL_PORT);
			if (pjresult != null && pjresult.length > 0) {
				int cModel = pjresult[2];
				cModel = (((cModel & 0xFF) << 8) | pjresult[1]);
				cModel &= 0x0000FFFF;

				// series from the upper 4 bits, sub type from bits 6 to 11
				int series = (cModel >> 12) & 0x0F;
				// Example: 0x5091 has series 5, and (0x5091 >> 6) & 0x3F = 2, so it gives 1.
				// Series 8 gives 1 regardless of the sub type.
				if (series == 0x08 || (series == 0x05 && ((cModel >> 6) & 0x3F) >= 2)) {
					//Ultra Short model
					pjModelId = 1;
				} else {
					//Other model
					pjModelId = 99;
				}

			    // This switch runs after the series test, so a listed code overrides it. For
			    // example, 0x50D1 would give 1 from the series test but ends as 3.
			    switch (cModel)
			    {
					case 0x4251:
				    case 0x4252:
				    case 0x4253:
				    case 0x50D1:
					case 0x50D2:
					case 0x6111:
					case 0x6112:
					case 0xA091:
					case 0xD051:
				    	//standarad model
				    	pjModelId = 3;
				    	break;
				    case 0xB051:
				    case 0xB052:
				    	//Short model
				    	pjModelId = 2;
				    	break;
				    default :
						break;
			    }

			}
		} catch (Exception ex) {
			pjModelId = 0;
		}
		
		return pjModelId;
	}
	
	/**
	 * get Projector EN2Judge2
	 * @param projector_ip_addr
	 * @return int
	 * Judge2  N/A:-1, OFF:0 , ON:1
	 */
	public static int getProjectorEN2Judge2 (String projector_ip_addr){
		// -1 is kept whenever neither the secondary status nor the model code settles the answer,
		// including on an exception.
		int returnint = -1;
		
		if (projector_ip_addr == null)
			return (returnint);
		PJHitachiProjector device = PJHitachiProjector.getInstance();
		if (device == null){
			return (returnint);
		}
		
		try {
			char[] pjSecondaryStatusresult = device.commandTestDisplay(10386, projector_ip_addr, PROJECTOR_PROTPCPL_PORT);
			if (pjSecondaryStatusresult != null && pjSecondaryStatusresult.length > 0) {
				if (pjSecondaryStatusresult[0] == PJ_GET_OK && pjSecondaryStatusresult.length >= 3) {
					// Bit 0 set means OFF (0); clear means ON (1).
					if ((pjSecondaryStatusresult[1] & 0x01) == 0x01){
						returnint = 0;
					}else{
						returnint = 1;
					}
				}else if (pjSecondaryStatusresult[0] == PJ_GET_OK || pjSecondaryStatusresult[0] == PJ_GET_NAK || pjSecondaryStatusresult[0] == PJ_GET_ERROR){ // not succeed with secondary status
					// A short OK or an ERROR returns -1 at once, without the model-code fallback
					// below.
					if (pjSecondaryStatusresult[0] == PJ_GET_OK || pjSecondaryStatusresult[0] == PJ_GET_ERROR){ // unexpected error.
						return (returnint);
					}else{ // NAK
						returnint = -1;
					}
				}
			}
			
			// Reached after a NAK, a null or empty reply, or an unrecognised first char.
			if (returnint == -1) {
				// if not get with the secondary status, try to judge with the model code.
				char[] result = device.commandTestDisplay(4101, projector_ip_addr, PROJECTOR_PROTPCPL_PORT);
				if (result != null && result.length > 0) {
					int cModel = result[2];
					cModel = (((cModel & 0xFF) << 8) | result[1]);
					cModel &= 0x0000FFFF;

					// The listed codes, including 0x0000, count as ON; any other code counts as
					// OFF.
					if (cModel == 0x0000 || cModel == 0x418C || cModel == 0x6049
							|| cModel == 0x4149 || cModel == 0x414A
							|| cModel == 0x4189 || cModel == 0x418A
							|| cModel == 0x6089 || cModel == 0x608A) {
						returnint = 1;
					}else {
						returnint = 0;
					}
				}
			}
		}catch (Exception e) {
			Log.d("",e.toString());
		}
		
		return (returnint);
	}
	
	/**
	 * base getProjectorOEMValue
	 *   
	 * @param [in]  projector_ip_addr  : Projector IP address
	 * @return boolean                 : T:OEM , F:NotOEM.
	 */
	public static boolean getProjectorOEMValue(String projector_ip_addr){
		boolean ret = false;
		
		if (projector_ip_addr == null) {
			return ret;
		}

		PJHitachiProjector device = PJHitachiProjector.getInstance();
		if (device == null){
			return ret;
		}
	
		try {
			// execute projector command
			char[] pjresult = device.commandTestDisplay(
					4103, 
					projector_ip_addr,
					PROJECTOR_PROTPCPL_PORT);
			if (pjresult != null && pjresult.length > 0) {
				// OEM when pjresult[1] has no bits set other than 0x02 and 0x10. A reply shorter
				// than 2 chars throws and gives false.
				if(pjresult[1]== 0x00 || pjresult[1]== 0x02 || pjresult[1]== 0x10 || pjresult[1]== 0x12){
					ret = true;
				}else{
					ret = false;
				}
			}
		} catch (Exception ex) {
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * get the model code of the projector
	 * @param projector_ip_addr
	 * @return Integer model code, 0 if unknown
	 */
	public static int getProjectorCommand (String projector_ip_addr) {
		int result = 0;

		if (projector_ip_addr == null) {
			return (result);
		}

		PJHitachiProjector device = PJHitachiProjector.getInstance();
		if (device == null) {
			return (result);
		}

		try {
			char[] pjresult = device.commandTestDisplay(
					4101, 
					projector_ip_addr,
					PROJECTOR_PROTPCPL_PORT);
			if (pjresult != null && pjresult.length > 0) {
				int cModel = pjresult[2];
				cModel = (((cModel & 0xFF) << 8) | pjresult[1]);
				cModel &= 0x0000FFFF;
				// Same 16-bit model code as in getProjectorModel. For example, 0x41 and 0xD1 give
				// 0x41D1.
				result = cModel;
			}
		} catch (Exception ex) {
			// result stays 0
		}

		return (result);
	}
	
	/**
	 * get command resolution and get result
	 * @param projector_ip_addr
	 * @return Integer resolution value, 0 if unknown
	 */
	public static int getProjectorResolutionCommand (String projector_ip_addr) {
		int result = 0;

		if (projector_ip_addr == null) {
			return (result);
		}

		PJHitachiProjector device = PJHitachiProjector.getInstance();
		if (device == null) {
			return (result);
		}

		try {
			char[] pjresult = device.commandTestDisplay(
					4102, 
					projector_ip_addr,
					PROJECTOR_PROTPCPL_PORT);
			
			// Raw low char of the reply. A null or one-char reply throws here and leaves 0.
			result = pjresult[1];
		} catch (Exception ex) {
			// result stays 0
		}

		return (result);
	}
	
	/**
	 * Check projector connection with a get command
	 * 
	 * @param [in]  commandid  : Command ID
	 * @return boolean         : False:Failure , True:Success.
	 */
	public static boolean checkProjectorConnection(int commandid) {
		boolean ret = false;
		
		PJHitachiProjector device = PJHitachiProjector.getInstance();
		if (device == null){
			return ret;
		}
		if (device.getProjectorIPAddr() == null){ // check enable to communicate
			return ret;
		}
	
		try {
			char[] pjresult = device.commandGet(commandid);
			if (pjresult != null && pjresult.length > 0) {
				// if NAK is responded, it means connected.
				if (pjresult[0] == PJ_GET_OK) {
					// if OK is responded, only these parameter types mean connected
					if(pjresult[1] == 0x00 || pjresult[1] == 0x10 || pjresult[1] == 0x02 || pjresult[1] == 0x12)
					{
						ret = true;
					}else{
						ret = false;
					}
				} else if (pjresult[0] == PJ_GET_NAK) {
					ret = true;
				} else {
					ret = false;
				}
			}
		} catch (Exception ex) {
			ret = false;
		}

		return (ret);
	}
	
	/**
	 * Authorization with password
	 * 
	 * @param [in]  commandid     : command ID
	 * @param [in]  inpPassword   : password for auth
	 * @param [in]  ipaddr        : IP address
	 * @return Result 0: nothing , 1: 0x1D response , 2: Password-less , 3: 0xFF response.
	 */
	public static int commandAuthPassword(int commandid, String inpPassword, String ipaddr) {
		int ret = 0;
		
		PJHitachiProjector device = PJHitachiProjector.getInstance();
		if (device == null){
			return ret;
		}
		// A password shorter than 7 chars returns 0 without contacting the projector.
		if (inpPassword == null || ipaddr == null || inpPassword.length() < 7){
			return ret;
		}
	
		try {
			// Authentication goes to port 23, not the protocol port.
			char[] pjresult = device.commandAuthPassword(commandid, inpPassword, PROJECTOR_AUTHOR_PORT, ipaddr);
			if (pjresult != null && pjresult.length > 0) {
				if (pjresult[0] == PJ_GET_OK) {
					ret = 1;
				}
				else if (pjresult[0] == 0x1F &&
					pjresult[1] == 0x04 &&
					pjresult[2] == 0x00) {
					// password-less
					ret = 2;
				}
				else if (pjresult[0] == 0xFF) {
					ret = 3;
				}
			}
		} catch (Exception ex) {
			// ret stays 0
		}

		return (ret);
	}
}
