/*
 * Reads and sets projector state by sending numeric command codes through the static
 * ProjectorProtocol calls, and returns the values as ints or as HashMaps keyed by the string
 * constants below. Two patterns are used. Most methods open the command socket with the stored ip
 * and password, send one or more commands, and close it again. The status methods share one socket
 * instead: startStatusPJCommand opens it and records isConnectOK, getStatusPJCommand and
 * getErrorStatusPJCommand send commands on it, and stopStatusPJCommand closes it. The
 * getPJCommandWith* helpers close the socket themselves when a read fails, so any caller that
 * returns null after a failed helper has already lost the connection.
 */
package jp.co.branevan.projectorcommand;

import android.util.Log;

import java.util.HashMap;

/**
 * Description:PJRemoteControl class
 */
public class PJRemoteControl {

    /**
     * These three codes are what getPJCommandWithErrorResult returns, and the serial-number loop
     * in getStatusPJCommand compares against them. The first two values also appear as the stored
     * map values -1 and -2 for NAK and no response.
     */
    public static final int SERAIL_NAK = -1; //NAK
    public static final int SERAIL_NO_RES = -2; //NO Response
    public static final int SERIAL_ACK = 0; //ACK
    /**
     * Number of character positions the serial-number loop tries, indices 0 to 15, so at most 16
     * keys from SERIALNAMBER + index.
     */
    public static final int SERIAL_MAX_NUM = 16;

    /**
     * The ip and password are passed unchanged to every prepareCommandSocket call and to
     * commandAuthPassword; this class does no connecting of its own.
     */
    private String ip;
    private String password;

    /**
     * Holds the result of the last prepareCommandSocket call made by getAllPJCommand,
     * startStatusPJCommand, startStatusPJCommandReceive or getTimeStatusPJCommand.
     * getStatusPJCommand and getErrorStatusPJCommand read nothing unless it is true. Closing the
     * socket does not reset it, so it reports the last connect attempt, not whether the socket is
     * still open.
     */
    private boolean isConnectOK = false;
    private boolean isAuthOK=false;

    /**
     * Map keys for the HashMaps returned below; each key gets the raw int from the projector, or
     * -1 (or -2 in the error-result helper) when there is no usable value.
     */
    public static final String POWER = "power";
    public static final String INPUT_SOURCE = "inputSource";
    public static final String MUTE = "mute";
    public static final String BLANK = "blank";
    public static final String FREEZE = "freeze";
    public static final String VOLUME = "volume";
    public static final String LAMP1_TIME = "Lamp1Time";
    public static final String LAMP2_TIME = "Lamp2Time";
    public static final String FILTER_TIME = "FilterTime";
    public static final String ERROR_STATUS = "Error Status";
    public static final String LANINFO = "LANInformation";
    public static final String USBBINFO = "USBBInformation";
    public static final String AC = "ACVoltage";
    public static final String AIRTEMP = "OutsideAirTemp";
    public static final String SYSTEMTIME = "SystemTime";
    public static final String LAMPCYCLETIME = "LampCycleTime";
    public static final String LAMPCYCLEREMAININGTIME = "LampCycleRemainingTime";
    public static final String LAMPMODE = "LampMode";
    public static final String ALTERNATEMODE = "AlternateMode";
    public static final String LAMPSTATUS = "LampStatus";
    public static final String SIGNALlDET = "SignalDetection";
    public static final String COMPONENTFORMATDET = "ComponentFormatDetection";
    public static final String INPUTRESOLUTIONH = "InputResolutionH";
    public static final String INPUTRESOLUTIONV = "InputResolutionV";
    public static final String INTERLACE = "Interlace";
    public static final String VIDEOFORMATDET = "VideoFormatDetection";
    public static final String VERTFREQUENCY = "VertFrequency";
    public static final String OUTPUTTRSOLUTION = "OutputResolution";
    public static final String SLIDESHOW = "isSlideshow";
    public static final String WIREDIP1ST = "WiredIPAddress1st";
    public static final String WIREDIP2ND= "WiredIPAddress2nd";
    public static final String WIREDIP3RD= "WiredIPAddress3rd";
    public static final String WIREDIP4TH= "WiredIPAddress4th";
    public static final String WIREDMASK1ST = "WiredSubnetMask1st";
    public static final String WIREDMASK2ND= "WiredSubnetMask2nd";
    public static final String WIREDMASK3RD= "WiredSubnetMask3rd";
    public static final String WIREDMASK4TH= "WiredSubnetMask4th";
    public static final String WIREDGATEWAY1ST = "WiredDefaultGateway1st";
    public static final String WIREDGATEWAY2ND= "WiredDefaultGateway2nd";
    public static final String WIREDGATEWAY3RD= "WiredDefaultGateway3rd";
    public static final String WIREDGATEWAY4TH= "WiredDefaultGateway4th";
    public static final String WIRELESSIP1ST = "WirelessIPAddress1st";
    public static final String WIRELESSIP2ND= "WirelessIPAddress2nd";
    public static final String WIRELESSIP3RD= "WirelessIPAddress3rd";
    public static final String WIRELESSIP4TH= "WirelessIPAddress4th";
    public static final String WIRELESSMASK1ST = "WirelessSubnetMask1st";
    public static final String WIRELESSMASK2ND= "WirelessSubnetMask2nd";
    public static final String WIRELESSMASK3RD= "WirelessSubnetMask3rd";
    public static final String WIRELESSMASK4TH= "WirelessSubnetMask4th";
    public static final String WIRELESSGATEWAY1ST = "WirelessDefaultGateway1st";
    public static final String WIRELESSGATEWAY2ND= "WirelessDefaultGateway2nd";
    public static final String WIRELESSGATEWAY3RD= "WirelessDefaultGateway3rd";
    public static final String WIRELESSGATEWAY4TH= "WirelessDefaultGateway4th";
    /**
     * Used as a prefix: the serial-number loop appends the index, giving keys such as
     * "SerialNumberCharacter3".
     */
    public static final String SERIALNAMBER= "SerialNumberCharacter";
    public static final String ERROR_FAN_NUMBER = "Error Fan Number";
    public static final String ERROR_STATUS_LOG = "Error Status Log";
    public static final String LAMP1_TIME_LOG = "Lamp1Time Log";
    public static final String LAMP2_TIME_LOG = "Lamp2Time Log";
    public static final String FILTER_TIME_LOG = "FilterTime Log";

    //AuSour key
    public static final String AUSOUR_COMIN1 = "Computer1";
    public static final String AUSOUR_COMIN2 = "Computer2";
    public static final String AUSOUR_COMIN3 = "Computer3";
    public static final String AUSOUR_COMPONENT = "Component";
    public static final String AUSOUR_VIDEO = "Video";
    public static final String AUSOUR_SVIDEO = "S-Video";
    public static final String AUSOUR_USB_TYPE_A = "USB-A";
    public static final String AUSOUR_USB_TYPE_B = "USB-B";
    public static final String AUSOUR_LAN = "LAN";
    public static final String AUSOUR_AUDIO_OUT_STANDBY = "AuSourAudioOutStandby";
    public static final String AUSOUR_HDMI = "HDMI";
    public static final String AUSOUR_HDMI1 = "HDMI1";
    public static final String AUSOUR_HDMI2 = "HDMI2";
    public static final String AUSOUR_HDMI3 = "HDMI3";
    public static final String AUSOUR_HDMI4 = "HDMI4";
    public static final String AUSOUR_DVID = "DVI-D";
    public static final String AUSOUR_DVII = "AuSourDVII";
    public static final String AUSOUR_DISPLAY_PORT = "DisplayPort";
    public static final String AUSOUR_DISPLAY_TEST = "DisplayTest";
    public static final String AUSOUR_SDI = "SDI";
    public static final String AUSOUR_HDBASET = "HDBaseT";
    public static final String AUSOUR_VIDEO1 = "Video1";
    public static final String AUSOUR_VIDEO2 = "Video2";

    /**
     * Only stores the connection details; no socket is opened until a method calls
     * prepareCommandSocket.
     */
    public PJRemoteControl(String ip, String password){
        this.ip = ip;
        this.password = password;
    }

    /**
     * Opens its own socket and reads power, mute, blank, freeze, input source and volume into one
     * map, then closes the socket. If the connection fails, the map is returned empty and the
     * socket is not touched. A failed single read does not stop the others; that key just gets -1.
     */
    public HashMap<String, Integer> getAllPJCommand() {
        HashMap<String, Integer> map = new HashMap<String,Integer>();
        // One-element array used as an out-parameter: commandGet writes the reply into index 0,
        // and the boolean return says whether the read worked.
        int[] getValue = new int[1];
        getValue[0] = -1;
        int result;

        result = -1;

        isConnectOK = ProjectorProtocol.prepareCommandSocket(ip, password);

        if (isConnectOK) {
            // result is reset before each read so that a failed read stores -1 instead of the
            // value left from the previous command.
            result = -1;
            if (ProjectorProtocol.commandGet(24576, getValue))
                 result = getValue[0];
            map.put(POWER, result);

            result = -1;
            if (ProjectorProtocol.commandGet(8194, getValue))
                 result = getValue[0];
            map.put(MUTE, result);

            result = -1;
            if (ProjectorProtocol.commandGet(12320, getValue))
                result = getValue[0];
            map.put(BLANK, result);

            result = -1;
            if (ProjectorProtocol.commandGet(12290, getValue))
                result = getValue[0];
            map.put(FREEZE, result);

            result = -1;
            if (ProjectorProtocol.commandGet(8192, getValue))
                result = getValue[0];
            map.put(INPUT_SOURCE, result);

            Log.e("*************", "INPUT_SOURCE = " + result);
            // volume is read only when the current input has an audio source assigned
            if(result != -1){
                int audioSource = -1;
                if (ProjectorProtocol.commandGet(result + 8240, getValue))
                    audioSource = getValue[0];
                // Volume is fetched only when the audio-source value is above 0. A value of 0, or
                // -1 from a failed read, stores -1 for VOLUME and skips command 8193.
                if (audioSource > 0) {
                    if (ProjectorProtocol.commandGet(8193, getValue))
                        result = getValue[0];
                    else
                        result = -1;
                } else {
                    result = -1;
                }
            }
            map.put(VOLUME, result);

            // Closing happens only inside the connected branch, so a failed prepare never leads to
            // a close call here.
            ProjectorProtocol.closeCommandSocket();
        }

        return map;
    }

    /**
     * Content: get data and report the error kind
     *
     * @return  0 -- ACK
     *         -1 -- NAK
     *         -2 -- NO_RES
     */
    public int getPJCommandWithErrorResult(HashMap<String, Integer> map, int command, String key){
        // There are three outcomes. If the read fails, the socket is closed, -2 is stored and -2
        // is returned. If the read succeeds with the value -1, -1 is stored and returned as NAK.
        // Otherwise the value is stored and 0 is returned. After a -2 the shared socket is closed,
        // so callers must not send more commands on it.
        int result;
        int value;
        boolean isSuccess;

        int[] getValue = new int[1];
        getValue[0] = -1;
        result = 0;
        isSuccess = ProjectorProtocol.commandGet(command, getValue);
        value = -1;
        if (isSuccess)
            value = getValue[0];

        if (!isSuccess) {
            ProjectorProtocol.closeCommandSocket();
            result = -2;
            map.put(key, -2);
        }
        else {
            if (isSuccess && value == -1) {
                map.put(key, -1);
                result = -1;
            }
            else
                map.put(key, value);
        }

        return result;
    }

    /**
     * Content: get data with ack or nack
     *
     * @return true -- ACK
     * false -- NAK
     */
    public boolean getPJCommandWithResult(HashMap<String,Integer> map, int command, String key){
        int result;
        boolean isSuccess;

        int[] getValue = new int[1];
        getValue[0] = -1;
        isSuccess = ProjectorProtocol.commandGet(command, getValue);
        result = -1;
        if(isSuccess)
            result = getValue[0];
        map.put(key, result);

        if(!isSuccess)
            ProjectorProtocol.closeCommandSocket();

        return isSuccess;
    }

    /**
     * Content: get data with ack or nack
     *
     * @param map
     * @param commandLow low 16bit commmand
     * @param commandHigh high 16bit commmand
     * @param key return with this key

     * @return true
     *          false -- NAK
     */
    public boolean getPJCommandWithTwoResult(HashMap<String,Integer> map, int commandLow,int commandHigh, String key){
        int result;
        int result_temp;
        boolean isSuccess;

        int[] getValue = new int[1];
        getValue[0] = -1;
        isSuccess = ProjectorProtocol.commandGet(commandLow, getValue);
        if(!isSuccess)
            ProjectorProtocol.closeCommandSocket();

        result = -1;
        if(isSuccess)
            result = getValue[0];
        isSuccess = ProjectorProtocol.commandGet(commandHigh, getValue);
        result_temp = -1;
        if(isSuccess)
            result_temp = getValue[0];
        // If the high read fails, result_temp is -1 and the stored value becomes -65536 + low. For
        // example, low 100 gives -65436.
        result =  (result_temp<<16) + result;

        map.put(key, result);
        // By this point getValue[0] holds the reply to the high-half command, not the combined
        // value.
        Log.i("getPJCommandWithResult","cmd is "+ key + "array is " + getValue[0] +"value" + result);
        if(!isSuccess)
            ProjectorProtocol.closeCommandSocket();

        return isSuccess;
    }

    // combines the two values as high * 10000 + low
    public boolean getPJCommandWithTwoResultLog(HashMap<String,Integer> map, int commandLow,int commandHigh, String key){
        // Decimal rather than bit combining. For example, low 5678 and high 12 give 12 * 10000 +
        // 5678 = 125678, so the low part is expected to stay below 10000. Failure handling matches
        // getPJCommandWithTwoResult: a failed low read closes the socket and still tries the high
        // read, only the high read decides the return value, and a failed high read adds -10000 to
        // the low part.
        int result;
        int result_temp;
        boolean isSuccess;

        int[] getValue = new int[1];
        getValue[0] = -1;
        isSuccess = ProjectorProtocol.commandGet(commandLow, getValue);
        if(!isSuccess)
            ProjectorProtocol.closeCommandSocket();

        result = -1;
        if(isSuccess)
            result = getValue[0];
        isSuccess = ProjectorProtocol.commandGet(commandHigh, getValue);
        result_temp = -1;
        if(isSuccess)
            result_temp = getValue[0];
        result =  (result_temp*10000) + result;

        map.put(key, result);
        if(!isSuccess)
            ProjectorProtocol.closeCommandSocket();

        return isSuccess;
    }

    /**
     * Same as startStatusPJCommand but returns the connect result, so the caller can check it
     * before polling.
     */
    public boolean startStatusPJCommandReceive(){
        isConnectOK = ProjectorProtocol.prepareCommandSocket(ip, password);
        return isConnectOK;
    }

    /**
     * Opens the shared socket that later getStatusPJCommand and getErrorStatusPJCommand calls use;
     * stopStatusPJCommand must be called to close it.
     */
    public void startStatusPJCommand(){
        isConnectOK = ProjectorProtocol.prepareCommandSocket(ip, password);
    }

    /**
     * Sends one group of reads, chosen by command, on the socket opened by startStatusPJCommand,
     * and leaves the socket open on success. It returns an empty map when isConnectOK is false or
     * the group number is unknown. It returns null on the first failed read, by which point the
     * helper has already closed the socket. inputType matters only for group 6, where it is
     * compared with INPUT_SOURCE_VALUE_E ordinals, so the order of that enum's constants decides
     * which branch runs.
     */
    public HashMap<String, Integer> getStatusPJCommand(int inputType, int command){
        HashMap<String, Integer> map = new HashMap<String,Integer>();

        if (isConnectOK) {
            boolean ok;
            switch (command) {
                case 0:
                    ok = getPJCommandWithResult(map, 24576, POWER);
                    if (!ok) return null;
                    break;
                case 1:
                    ok = getPJCommandWithResult(map, 8192, INPUT_SOURCE);
                    if (!ok) return null;
                    break;
                case 2:
                    // The lamp and filter times are 32-bit values read as two 16-bit halves, with
                    // the low command first and the high command second.
                    ok = getPJCommandWithTwoResult(map, 4240, 4254,LAMP1_TIME);
                    if (!ok) return null;
                    break;
                case 3:
                    ok = getPJCommandWithTwoResult(map, 4496, 4497,LAMP2_TIME);
                    if (!ok) return null;
                    break;
                case 4:
                    ok = getPJCommandWithTwoResult(map,4256,4255,FILTER_TIME);
                    if (!ok) return null;
                    break;
                case 5:
                    ok = getPJCommandWithResult(map, 24608, ERROR_STATUS);
                    if (!ok) return null;
                    break;
                case 6:
                    // The reads depend on the input type. An input type that matches none of these
                    // branches adds nothing and the map comes back empty, not null.
                    if(inputType == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_LAN.ordinal())
                    {
                        ok = getPJCommandWithResult(map, 4420, LANINFO);
                        if (!ok) return null;
                    }
                    else if(inputType == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_USBB.ordinal())
                    {
                        ok = getPJCommandWithResult(map, 4421, USBBINFO);
                        if (!ok) return null;
                    }
                    else if(inputType == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_VIDEO1.ordinal()
                            ||inputType == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_VIDEO2.ordinal())
                    {
                        ok = getPJCommandWithResult(map, 4416, SIGNALlDET);
                        if (!ok) return null;
                        ok = getPJCommandWithResult(map, 4417, VIDEOFORMATDET);
                        if (!ok) return null;
                    }
                    else if(inputType == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_COMPONENT.ordinal())
                    {
                        ok = getPJCommandWithResult(map, 4416, SIGNALlDET);
                        if (!ok) return null;
                        ok = getPJCommandWithResult(map, 4418, COMPONENTFORMATDET);
                        if (!ok) return null;
                    }
                    else if(inputType == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_HDMI1.ordinal()
                            ||inputType == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_HDMI2.ordinal()
                            ||inputType == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_HDMI3.ordinal()
                            ||inputType == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_HDMI4.ordinal()
                            ||inputType == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_DVID.ordinal()
                            ||inputType == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_HDBASET.ordinal()
                            ||inputType == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_SDI.ordinal()
                            ||inputType == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_DISPLAYPORT.ordinal())
                    {
                        ok = getPJCommandWithResult(map, 4416, SIGNALlDET);
                        if (!ok) return null;
                        ok = getPJCommandWithResult(map, 4386, INPUTRESOLUTIONH);
                        if (!ok) return null;
                        ok = getPJCommandWithResult(map, 4370, INPUTRESOLUTIONV);
                        if (!ok) return null;
                        ok = getPJCommandWithResult(map, 4371, INTERLACE);
                        if (!ok) return null;
                        ok = getPJCommandWithResult(map, 4358, VERTFREQUENCY);
                        if (!ok) return null;
                    }
                    else if(inputType == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_COMPUTER1.ordinal()
                            ||inputType == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_COMPUTER2.ordinal())
                    {
                        ok = getPJCommandWithResult(map, 4416, SIGNALlDET);
                        if (!ok) return null;
                        ok = getPJCommandWithResult(map, 4418, COMPONENTFORMATDET);
                        if (!ok) return null;
                        ok = getPJCommandWithResult(map, 4386, INPUTRESOLUTIONH);
                        if (!ok) return null;
                        ok = getPJCommandWithResult(map, 4370, INPUTRESOLUTIONV);
                        if (!ok) return null;
                        ok = getPJCommandWithResult(map, 4371, INTERLACE);
                        if (!ok) return null;
                        ok = getPJCommandWithResult(map, 4358, VERTFREQUENCY);
                        if (!ok) return null;
                    }
                    break;
                case 7:
                    ok = getPJCommandWithResult(map, 8468, OUTPUTTRSOLUTION);
                    if (!ok) return null;
                    break;
                case 8:
                    // In this method the 2464x reads in groups 8, 10 and 11 are each preceded by
                    // writing 0 to 24640; getErrorStatusPJCommand writes its lang argument there
                    // instead. commandSet does not go through a helper, so this branch closes the
                    // socket itself before returning null.
                    if (!ProjectorProtocol.commandSet(24640, 0)) {
                        ProjectorProtocol.closeCommandSocket();
                        return null;
                    }
                    // The system time is combined as high * 10000 + low, not by shifting.
                    ok = getPJCommandWithTwoResultLog(map, 24648, 24649, SYSTEMTIME);
                    if(!ok) return null;
                    break;
                case 9:
                    ok = getPJCommandWithResult(map, 13069, LAMPCYCLETIME);
                    if (!ok) return null;
                    ok = getPJCommandWithResult(map, 4251, LAMPCYCLEREMAININGTIME);
                    if (!ok) return null;
                    break;

                case 10:
                    if(!ProjectorProtocol.commandSet(24640, 0)) {
                        ProjectorProtocol.closeCommandSocket();
                        return null;
                    }
                    ok = getPJCommandWithResult(map, 24642, AC);
                    if(!ok) return null;
                    break;

                case 11:
                    if(!ProjectorProtocol.commandSet(24640, 0)) {
                        ProjectorProtocol.closeCommandSocket();
                        return null;
                    }
                    ok = getPJCommandWithResult(map, 24643,AIRTEMP);
                    if(!ok) return null;
                    break;

                case 12:
                    ok = getPJCommandWithResult(map, 10497, WIREDIP1ST);
                    if(!ok) return null;
                    ok = getPJCommandWithResult(map, 10498, WIREDIP2ND);
                    if(!ok) return null;
                    ok = getPJCommandWithResult(map, 10499, WIREDIP3RD);
                    if(!ok) return null;
                    ok = getPJCommandWithResult(map, 10500, WIREDIP4TH);
                    if(!ok) return null;
                    ok = getPJCommandWithResult(map, 10501, WIREDMASK1ST);
                    if(!ok) return null;
                    ok = getPJCommandWithResult(map, 10502, WIREDMASK2ND);
                    if(!ok) return null;
                    ok = getPJCommandWithResult(map, 10503, WIREDMASK3RD);
                    if(!ok) return null;
                    ok = getPJCommandWithResult(map, 10504, WIREDMASK4TH);
                    if(!ok) return null;
                    ok = getPJCommandWithResult(map, 10505, WIREDGATEWAY1ST);
                    if(!ok) return null;
                    ok = getPJCommandWithResult(map, 10506, WIREDGATEWAY2ND);
                    if(!ok) return null;
                    ok = getPJCommandWithResult(map, 10507, WIREDGATEWAY3RD);
                    if(!ok) return null;
                    ok = getPJCommandWithResult(map, 10508, WIREDGATEWAY4TH);
                    if(!ok) return null;
                    ok = getPJCommandWithResult(map, 10625, WIRELESSIP1ST);
                    if(!ok) return null;
                    ok = getPJCommandWithResult(map, 10626, WIRELESSIP2ND);
                    if(!ok) return null;
                    ok = getPJCommandWithResult(map, 10627, WIRELESSIP3RD);
                    if(!ok) return null;
                    ok = getPJCommandWithResult(map, 10628, WIRELESSIP4TH);
                    if(!ok) return null;
                    ok = getPJCommandWithResult(map, 10629, WIRELESSMASK1ST);
                    if(!ok) return null;
                    ok = getPJCommandWithResult(map, 10630, WIRELESSMASK2ND);
                    if(!ok) return null;
                    ok = getPJCommandWithResult(map, 10631, WIRELESSMASK3RD);
                    if(!ok) return null;
                    ok = getPJCommandWithResult(map, 10632, WIRELESSMASK4TH);
                    if(!ok) return null;
                    ok = getPJCommandWithResult(map, 10633, WIRELESSGATEWAY1ST);
                    if(!ok) return null;
                    ok = getPJCommandWithResult(map, 10634, WIRELESSGATEWAY2ND);
                    if(!ok) return null;
                    ok = getPJCommandWithResult(map, 10635, WIRELESSGATEWAY3RD);
                    if(!ok) return null;
                    ok = getPJCommandWithResult(map, 10636, WIRELESSGATEWAY4TH);
                    if(!ok) return null;
                    break;

                case 13:
                    // For each index, the index is written to 4120 and one value is read from
                    // 4121. The loop stops at the first NAK or no response. For example, if index
                    // 5 answers -1, the map holds keys 0 to 4 with their values and key 5 with -1.
                    for(int code=0; code<SERIAL_MAX_NUM; code++){
                        if(!ProjectorProtocol.commandSet(4120, code)) {
                            ProjectorProtocol.closeCommandSocket();
                            return null;
                        }
                        // On -2 the helper has already closed the socket, yet the loop only breaks
                        // and the method still returns the partial map, not null. On -1 the socket
                        // stays open.
                        int result = getPJCommandWithErrorResult(map,4121, (SERIALNAMBER +code));
                        if(result == SERAIL_NAK|| result == SERAIL_NO_RES){
                            //something wrong happen
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return map;
    }

    /**
     * Ends a status session; isConnectOK keeps its last value.
     */
    public void stopStatusPJCommand(){
        ProjectorProtocol.closeCommandSocket();
    }

    /**
     * Needs a socket already opened by startStatusPJCommand, and does not close it on success. It
     * first writes lang to 24640, then reads the log values, including four pairs combined as high
     * * 10000 + low. It returns null on the first failure, with the socket closed, and an empty
     * map when isConnectOK is false.
     */
    public HashMap<String, Integer> getErrorStatusPJCommand(int lang) {
        HashMap<String, Integer> map = new HashMap<String,Integer>();

        if(isConnectOK){
            if(!ProjectorProtocol.commandSet(24640, lang)){
                ProjectorProtocol.closeCommandSocket();
                return null;
            }

            boolean ok =getPJCommandWithResult(map, 24641, ERROR_STATUS_LOG);
            if(!ok) return null;
            ok = getPJCommandWithResult(map,24652, ERROR_FAN_NUMBER);
            if(!ok) return null;
            ok =getPJCommandWithTwoResultLog(map, 24646, 24647, LAMP1_TIME_LOG);
            if (!ok) return null;
            ok = getPJCommandWithTwoResultLog(map, 24650, 24651, LAMP2_TIME_LOG);
            if (!ok) return null;
            ok = getPJCommandWithTwoResultLog(map, 24644, 24645, FILTER_TIME_LOG);
            if (!ok) return null;
            ok = getPJCommandWithTwoResultLog(map, 24648, 24649, SYSTEMTIME);
            if(!ok) return null;
            ok = getPJCommandWithResult(map, 24642, AC);
            if(!ok) return null;
            ok = getPJCommandWithResult(map, 24643,AIRTEMP);
            if(!ok) return null;
        }

        return map;
    }

    /**
     * Content: Get lamp data based on Lamp Stauts feature
     *
     * @return
     */
    public HashMap<String, Integer> getTimeStatusPJCommand() {
        HashMap<String, Integer> map = new HashMap<String,Integer>();
        boolean ok = false;

        isConnectOK = ProjectorProtocol.prepareCommandSocket(ip, password);

        if (isConnectOK) {
            ok = getPJCommandWithResult(map, 13069, LAMPCYCLETIME);//Lamp_cumulative_time
            if (!ok) return null;
            ok = getPJCommandWithResult(map, 4251, LAMPCYCLEREMAININGTIME);//Lamp_remain_time
            if (!ok) return null;
            ok = getPJCommandWithResult(map, 13067, LAMPMODE);//Lamp Mode
            if (!ok) return null;
            ok = getPJCommandWithResult(map, 13068, ALTERNATEMODE);//Alternate command
            if (!ok) return null;
            ok = getPJCommandWithResult(map, 13070, LAMPSTATUS);//lamp status
            if (!ok) return null;

            ProjectorProtocol.closeCommandSocket();
        }

        return map;
    }

    /**
     * The prepareCommandSocket result is neither checked nor stored in isConnectOK. All three
     * reads are tried anyway, and each failed one stores -1.
     */
    public HashMap<String, Integer> getPJViewStatus(){
        HashMap<String, Integer> map = new HashMap<String,Integer>();
        int result = -1;
        int[] getValue = new int[1];
        getValue[0] = -1;

        ProjectorProtocol.prepareCommandSocket(ip, password);

        if(ProjectorProtocol.commandGet(24576, getValue))
            result = getValue[0];
        map.put(POWER, result);

        result = -1;
        if(ProjectorProtocol.commandGet(10330, getValue))
            result = getValue[0];
        map.put(SLIDESHOW, result);

        result = -1;
        if(ProjectorProtocol.commandGet(8192, getValue))
            result = getValue[0];
        map.put(INPUT_SOURCE, result);

        ProjectorProtocol.closeCommandSocket();

        return map;
    }

    /**
     * Content: set pj command with ack or nack
     *
     * @return 0 -- ACK
     *        -1 -- NAK
     *        -2 -- NO_RES
     */
    public int setPower(int isOn){
        int result;

        ProjectorProtocol.prepareCommandSocket(ip, password);
        result = ProjectorProtocol.commandSetWithResult(24576,isOn);
        ProjectorProtocol.closeCommandSocket();
        return result;
    }

    /**
     * Same open, set and close pattern as setPower. Command 8192 is also the code that
     * getInputSource, getAllPJCommand and getStatusPJCommand group 1 read.
     */
    public int setInputSource(int inputType){
        int result;

        ProjectorProtocol.prepareCommandSocket(ip, password);
        Log.i("PJRemoteControl","setInputSource"+inputType);
        result = ProjectorProtocol.commandSetWithResult(8192,inputType);
        ProjectorProtocol.closeCommandSocket();
        return result;
    }

    /**
     * Command 8194 is the same code getMute and getAllPJCommand read for MUTE.
     */
    public int setMute(int isOn){
        int result;

        ProjectorProtocol.prepareCommandSocket(ip, password);
        result = ProjectorProtocol.commandSetWithResult(8194,isOn);
        ProjectorProtocol.closeCommandSocket();
        return result;
    }

    /**
     * Command 12320 is the same code getBlack and getAllPJCommand read under the BLANK key.
     */
    public int setBlack(int isOn){
        int result;

        ProjectorProtocol.prepareCommandSocket(ip, password);
        result = ProjectorProtocol.commandSetWithResult(12320,isOn);
        ProjectorProtocol.closeCommandSocket();
        return result;
    }

    /**
     * Command 12290 is the same code getFreeze and getAllPJCommand read for FREEZE.
     */
    public int setFreeze(int isOn){
        int result;

        ProjectorProtocol.prepareCommandSocket(ip, password);
        result = ProjectorProtocol.commandSetWithResult(12290,isOn);
        ProjectorProtocol.closeCommandSocket();
        return result;
    }

    /**
     * Command 8193 is the same code the VOLUME reads use; getAllPJCommand reads it only when the
     * current input's audio source is above 0.
     */
    public int setVolume(int volume){
        int result;

        ProjectorProtocol.prepareCommandSocket(ip, password);
        result = ProjectorProtocol.commandSetWithResult(8193,volume);
        ProjectorProtocol.closeCommandSocket();
        return result;
    }

    /**
     * Content:
     *
     * @return value -- data
     *        -1 -- no response
     */
    public int getPower(){
        int result = -1;
        int[] getValue = new int[1];
        getValue[0] = -1;

        ProjectorProtocol.prepareCommandSocket(ip, password);
        if(ProjectorProtocol.commandGet(24576, getValue))
            result = getValue[0];
        ProjectorProtocol.closeCommandSocket();

        return result;
    }

    /**
     * Same single-read pattern as getPower, on command 8192.
     */
    public int getInputSource(){
        int result = -1;
        int[] getValue = new int[1];
        getValue[0] = -1;

        ProjectorProtocol.prepareCommandSocket(ip, password);
        if(ProjectorProtocol.commandGet(8192, getValue))
            result = getValue[0];
        ProjectorProtocol.closeCommandSocket();

        return result;
    }

    /**
     * Content:
     *
     * @return value -- data
     *        -1 -- no response
     */
    public int getMute(){
        int result = -1;
        int[] getValue = new int[1];
        getValue[0] = -1;

        ProjectorProtocol.prepareCommandSocket(ip, password);
        if(ProjectorProtocol.commandGet(8194, getValue))
            result = getValue[0];
        ProjectorProtocol.closeCommandSocket();

        return result;
    }

    /**
     * Content:
     *
     * @return value -- data
     *        -1 -- no response
     */
    public int getBlack(){
        int result = -1;
        int[] getValue = new int[1];
        getValue[0] = -1;

        ProjectorProtocol.prepareCommandSocket(ip, password);
        if(ProjectorProtocol.commandGet(12320, getValue))
            result = getValue[0];
        ProjectorProtocol.closeCommandSocket();

        return result;
    }

    /**
     * Content:
     *
     * @return value -- data
     *        -1 -- no response
     */
    public int getFreeze(){
        int result = -1;
        int[] getValue = new int[1];
        getValue[0] = -1;

        ProjectorProtocol.prepareCommandSocket(ip, password);
        if(ProjectorProtocol.commandGet(12290, getValue))
            result = getValue[0];
        ProjectorProtocol.closeCommandSocket();

        return result;
    }

    /**
     * Content:
     *
     * @return positive -- data
     *        -1 no res or error
     */
    public int getVolume(){
        int result = -1;
        int[] getValue = new int[1];
        getValue[0] = -1;

        ProjectorProtocol.prepareCommandSocket(ip, password);
        if(ProjectorProtocol.commandGet(8193, getValue))
            result = getValue[0];
        ProjectorProtocol.closeCommandSocket();

        return result;
    }

    /**
     * Each getAuSour method makes one read from a fixed code between 8240 and 8259 with the same
     * open, read and close pattern. This one uses 8240, the base that getAllPJCommand adds the
     * input source value to.
     */
    public int getAuSourComIn1(){
        int result = -1;
        int[] getValue = new int[1];
        getValue[0] = -1;

        ProjectorProtocol.prepareCommandSocket(ip, password);
        if(ProjectorProtocol.commandGet(8240, getValue))
            result = getValue[0];
        ProjectorProtocol.closeCommandSocket();

        return result;
    }

    public int getAuSourComIn2(){
        int result = -1;
        int[] getValue = new int[1];
        getValue[0] = -1;

        ProjectorProtocol.prepareCommandSocket(ip, password);
        if(ProjectorProtocol.commandGet(8244, getValue))
            result = getValue[0];
        ProjectorProtocol.closeCommandSocket();

        return result;
    }

    public int getAuSourHDMI(){
        int result = -1;
        int[] getValue = new int[1];
        getValue[0] = -1;

        ProjectorProtocol.prepareCommandSocket(ip, password);
        if(ProjectorProtocol.commandGet(8243, getValue))
            result = getValue[0];
        ProjectorProtocol.closeCommandSocket();

        return result;
    }

    public int getAuSourVideo(){
        int result = -1;
        int[] getValue = new int[1];
        getValue[0] = -1;

        ProjectorProtocol.prepareCommandSocket(ip, password);
        if(ProjectorProtocol.commandGet(8241, getValue))
            result = getValue[0];
        ProjectorProtocol.closeCommandSocket();

        return result;
    }

    public int getAuSourSVideo(){
        int result = -1;
        int[] getValue = new int[1];
        getValue[0] = -1;

        ProjectorProtocol.prepareCommandSocket(ip, password);
        if(ProjectorProtocol.commandGet(8242, getValue))
            result = getValue[0];
        ProjectorProtocol.closeCommandSocket();

        return result;
    }

    public int getAuSourComponent(){
        int result = -1;
        int[] getValue = new int[1];
        getValue[0] = -1;

        ProjectorProtocol.prepareCommandSocket(ip, password);
        if(ProjectorProtocol.commandGet(8245, getValue))
            result = getValue[0];
        ProjectorProtocol.closeCommandSocket();

        return result;
    }

    public int getAuSourUSBTypeA(){
        int result = -1;
        int[] getValue = new int[1];
        getValue[0] = -1;

        ProjectorProtocol.prepareCommandSocket(ip, password);
        if(ProjectorProtocol.commandGet(8246, getValue))
            result = getValue[0];
        ProjectorProtocol.closeCommandSocket();

        return result;
    }

    public int getAuSourLAN(){
        int result = -1;
        int[] getValue = new int[1];
        getValue[0] = -1;

        ProjectorProtocol.prepareCommandSocket(ip, password);
        if(ProjectorProtocol.commandGet(8251, getValue))
            result = getValue[0];
        ProjectorProtocol.closeCommandSocket();

        return result;
    }

    public int getAuSourUSBTypeB(){
        int result = -1;
        int[] getValue = new int[1];
        getValue[0] = -1;

        ProjectorProtocol.prepareCommandSocket(ip, password);
        if(ProjectorProtocol.commandGet(8252, getValue))
            result = getValue[0];
        ProjectorProtocol.closeCommandSocket();

        return result;
    }

    public int getAuSourHDMI2(){
        int result = -1;
        int[] getValue = new int[1];
        getValue[0] = -1;

        ProjectorProtocol.prepareCommandSocket(ip, password);
        if(ProjectorProtocol.commandGet(8253, getValue))
            result = getValue[0];
        ProjectorProtocol.closeCommandSocket();

        return result;
    }

    /**
     * Command 8255 here; -1 when the read fails, as in the other single-read methods.
     */
    public int getAuSourAudioOutStandby(){
        int result = -1;
        int[] getValue = new int[1];
        getValue[0] = -1;

        ProjectorProtocol.prepareCommandSocket(ip, password);
        if(ProjectorProtocol.commandGet(8255, getValue))
            result = getValue[0];
        ProjectorProtocol.closeCommandSocket();

        return result;
    }

    public int getAuSourComIn3(){
        int result = -1;
        int[] getValue = new int[1];
        getValue[0] = -1;

        ProjectorProtocol.prepareCommandSocket(ip, password);
        if(ProjectorProtocol.commandGet(8247, getValue))
            result = getValue[0];
        ProjectorProtocol.closeCommandSocket();

        return result;
    }

    public int getAuSourHDMI3(){
        int result = -1;
        int[] getValue = new int[1];
        getValue[0] = -1;

        ProjectorProtocol.prepareCommandSocket(ip, password);
        if(ProjectorProtocol.commandGet(8254, getValue))
            result = getValue[0];
        ProjectorProtocol.closeCommandSocket();

        return result;
    }

    public int getAuSourHDMI4(){
        int result = -1;
        int[] getValue = new int[1];
        getValue[0] = -1;

        ProjectorProtocol.prepareCommandSocket(ip, password);
        if(ProjectorProtocol.commandGet(8259, getValue))
            result = getValue[0];
        ProjectorProtocol.closeCommandSocket();

        return result;
    }

    public int getAuSourVideo2(){
        int result = -1;
        int[] getValue = new int[1];
        getValue[0] = -1;

        ProjectorProtocol.prepareCommandSocket(ip, password);
        if(ProjectorProtocol.commandGet(8250, getValue))
            result = getValue[0];
        ProjectorProtocol.closeCommandSocket();

        return result;
    }

    public int getAuSourDVII(){
        int result = -1;
        int[] getValue = new int[1];
        getValue[0] = -1;

        ProjectorProtocol.prepareCommandSocket(ip, password);
        if(ProjectorProtocol.commandGet(8248, getValue))
            result = getValue[0];
        ProjectorProtocol.closeCommandSocket();

        return result;
    }

    public int getAuSourDVID(){
        int result = -1;
        int[] getValue = new int[1];
        getValue[0] = -1;

        ProjectorProtocol.prepareCommandSocket(ip, password);
        if(ProjectorProtocol.commandGet(8249, getValue))
            result = getValue[0];
        ProjectorProtocol.closeCommandSocket();

        return result;
    }

    /**
     * Reads the power code 24576 and returns false only when that read fails or the reply is -1.
     * Any other power value, on or off, gives true.
     */
    public boolean getDisplayTest(){
        int result = -1;
        int[] getValue = new int[1];
        getValue[0] = -1;

        ProjectorProtocol.prepareCommandSocket(ip, password);
        if(ProjectorProtocol.commandGet(24576, getValue))
            result = getValue[0];
        ProjectorProtocol.closeCommandSocket();

        if (result == -1)
            return false;
        else
            return true;
    }

    /**
     * Sends the power command code 24576 with the stored ip and password to the protocol's
     * password check, and returns its code unchanged. It neither opens nor closes the command
     * socket here and does not touch isConnectOK.
     */
    public int commandAuthPassword(){
        int rtn = ProjectorProtocol.commandAuthPassword(24576, ip, password);
        Log.i("commandAuthPassword","rtn is "+rtn);
        return rtn;
    }

    /**
     * Reports the last prepareCommandSocket result recorded by the methods that store it, not the
     * current state of the socket.
     */
    public boolean isConnectOK(){
        return isConnectOK;
    }

    public boolean isAuthOK(){
        return isAuthOK;
    }
}
