/*
 * Turns raw integer readings, looked up by key in a HashMap of projector status, into display
 * strings held in a list of StatusItem rows. Each reading has an add form that appends a new row
 * through setStatus, and an update form that rewrites the row at a fixed index through chgStatus,
 * so a screen can build the list once and then refresh it in place. Negative or unlisted readings
 * generally show as "---". Separate helpers map error codes and format codes to indices or labels,
 * and choose a timer cycle index. setServiceTimer copies a DeviceInfo into an Intent and starts
 * PJStatusService with it.
 */
package jp.co.branevan.pjqconnection.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jp.co.branevan.pjqconnection.model.DeviceInfo;
import jp.co.branevan.pjqconnection.model.NotifyItem;
import jp.co.branevan.pjqconnection.model.PortItem;
import jp.co.branevan.pjqconnection.model.StatusItem;
import jp.co.branevan.pjqconnection.service.PJStatusService;
import jp.co.branevan.pjqconnection.setting.Constants;

public class ProjectorStatusQuery {

    /**
     * ステータス項目を追加
     * @param statusList
     * @param statusName
     * @param statusValue
     */
    public static void setStatus(List<StatusItem> statusList, String statusName, String statusValue) {
        // Appends at the end, so the order of add calls fixes each row's position for later
        // chgStatus indices.
        StatusItem item = new StatusItem();
        item.setStatusName(statusName);
        item.setStatusValue(statusValue);
        statusList.add(item);
    }

    public static void chgStatus(List<StatusItem> statusList, String statusName, String statusValue, int index) {
        // Only indices 0 to 15 are written; any other index is ignored without error, and an index
        // within that range but past the list size makes get throw.
        if(index < 0 || index > 15)
            return ;
        // Mutates the existing StatusItem rather than replacing it, so anything already holding
        // that item sees the new name and value.
        StatusItem item = statusList.get(index);
        item.setStatusName(statusName);
        item.setStatusValue(statusValue);
    }

    /**
     * LampCycle Time value convert to String
     * @param total_second
     * @return
     */
    public static String intToLampCycleTime(Integer total_second, Integer cycletime){
        Integer hour;
        Integer minute;
        String res;

        // Worked case: 7384 seconds gives hour 2 and minute (7384 % 3600) / 60 = 3, producing "2
        // h3 m / " before the cycle part; leftover seconds are dropped.
        hour = total_second / 3600;
        minute = (total_second % 3600) / 60;
        res = hour.toString().concat(" h").concat(minute.toString()).concat(" m / ");
        // A cycle of 168 hours is shown as "1 week"; any other value is shown in hours, so 7384
        // seconds with cycle 12 yields "2 h3 m / 12 h".
        if (cycletime == 168) {
            res = res.concat("1 week");
        } else {
            res = res.concat(cycletime.toString()).concat(" h");
        }
        return res;
    }

    public static String getLampTime(Integer time) {
        Integer Hour = 0;
        String ret = null;
        // Negative input returns null, which callers turn into "---"; values above 999999 are
        // capped, so 1234567 becomes "999999 h".
        if (time >= 0) {
            Hour = time > 999999 ? 999999 : time;
            ret = Hour.toString().concat(" h");
        }

        return ret;
    }

    public static String  getInputResolution(HashMap<String,Integer> mapStatusInfo, List<StatusItem> statusList) {
        Integer InputResolutionH = mapStatusInfo.get("InputResolutionH");
        Integer InputResolutionV = mapStatusInfo.get("InputResolutionV");
        Integer Interlace = mapStatusInfo.get("Interlace");
        Integer VertFrequency = mapStatusInfo.get("VertFrequency");
        String str = "---";
        // Any negative part, or an interlace flag other than 0 or 1, gives "---"; 1920, 1080,
        // interlace 1 and 60 give "1920 x 1080i @ 60Hz".
        if(InputResolutionH < 0 || InputResolutionV < 0 || VertFrequency < 0 || Interlace != 0 && Interlace != 1) {
            return str;
        } else {
            str = InputResolutionH.toString().concat(" x ").concat(InputResolutionV.toString());
        }
        if(Interlace == 0) {
            str = str.concat(" @ ");
        } else if(Interlace == 1) {
            str = str.concat("i @ ");
        }
        str = str.concat(VertFrequency.toString()).concat("Hz");
        return str;
    }
    /**
     * 映像出力解像度メニュー
     * @param mapStatusInfo
     * @param statusList
     * @param statusName
     */
    public static void updateOutputResolution(HashMap<String,Integer> mapStatusInfo, List<StatusItem> statusList, String statusName, int index) {

        String strOutputResolution;

        // The switch unboxes the map value, so the "OutputResolution" key must be present; codes
        // not listed here show "---".
        switch (mapStatusInfo.get("OutputResolution")) {
            case 32864:
                strOutputResolution = "1024 x 768";
                break;
            case 41050:
                strOutputResolution = "1280 x 720";
                break;
            case 51350:
                strOutputResolution = "1600 x 1200";
                break;
            case 61575:
                strOutputResolution = "1920 x 1080";
                break;
           default:
                strOutputResolution = "---";
                break;
        }
        chgStatus(statusList,statusName, strOutputResolution, index);
    }

    /**
     * ランプサイクル時間
     * @param mapStatusInfo
     * @param statusList
     * @param statusName
     */
    public static void updateLampCycleTime(HashMap<String, Integer> mapStatusInfo, List<StatusItem> statusList, String statusName, int index) {
        Integer remain_time = mapStatusInfo.get("LampCycleRemainingTime");
        Integer lampctime;
        Integer total_time;

        String str = "---";

        // A negative remaining time leaves the row as "---". The cycle value must be one of the
        // five listed hour counts, or the row also stays "---".
        if (remain_time < 0) {
        } else {
            lampctime = mapStatusInfo.get("LampCycleTime");

            if (lampctime == 6
                    || lampctime == 12
                    || lampctime == 18
                    || lampctime == 24
                    || lampctime == 168) {
                // Elapsed time is the cycle length in seconds minus the remaining seconds: cycle
                // 12 is 43200, remaining 36000 leaves 7200, shown as "2 h0 m / 12 h".
                total_time = lampctime * 3600;
                str = intToLampCycleTime(total_time - remain_time.intValue(), lampctime);
            }
        }
        chgStatus(statusList,statusName,str, index);
    }

    /**
     * ランプサイクル時間
     * @param mapStatusInfo
     * @param statusList
     * @param statusName
     */
    public static void addLampCycleTime(HashMap<String, Integer> mapStatusInfo, List<StatusItem> statusList, String statusName) {
        // Same computation as updateLampCycleTime, but the row is appended instead of rewritten at
        // an index.
        Integer remain_time = mapStatusInfo.get("LampCycleRemainingTime");
        Integer lampctime;
        Integer total_time;

        String str = "---";

        if (remain_time < 0) {
        } else {
            lampctime = mapStatusInfo.get("LampCycleTime");

            if (lampctime == 6
                    || lampctime == 12
                    || lampctime == 18
                    || lampctime == 24
                    || lampctime == 168) {
                total_time = lampctime * 3600;
                str = intToLampCycleTime(total_time - remain_time.intValue(), lampctime);
            }
        }
        setStatus(statusList,statusName,str);
    }
    /**
     * 電源電圧
     * @param mapStatusInfo
     * @param statusList
     * @param statusName
     */
    public static void updatePowerVoltage(HashMap<String, Integer> mapStatusInfo, List<StatusItem> statusList, String statusName, int index) {
        Integer LTemp = mapStatusInfo.get("ACVoltage");
        if (LTemp < 0) {
            chgStatus(statusList,statusName,"---", index);
        } else {
            // Readings above 999 are capped, so 1200 shows as "999 V"; negative readings show
            // "---".
            if (LTemp > 999) LTemp = 999;
            chgStatus(statusList,statusName, LTemp.toString().concat(" V"), index);
        }
    }

    /**
     * 電源電圧
     * @param mapStatusInfo
     * @param statusList
     * @param statusName
     */
    public static void addPowerVoltage(HashMap<String, Integer> mapStatusInfo, List<StatusItem> statusList, String statusName) {
        // Append form of updatePowerVoltage, with the same cap and "---" rule.
        Integer LTemp = mapStatusInfo.get("ACVoltage");
        if (LTemp < 0) {
            setStatus(statusList,statusName,"---");
        } else {
            if (LTemp > 999) LTemp = 999;
            setStatus(statusList,statusName, LTemp.toString().concat(" V"));
        }
    }
    /**
     * 外気温
     * @param mapStatusInfo
     * @param statusList
     * @param statusName
     */
    public static void updateTemperature(HashMap<String, Integer> mapStatusInfo, List<StatusItem> statusList, String statusName, int index) {
        Integer LTemp = mapStatusInfo.get("OutsideAirTemp");
        String strTemp = "";
        boolean bNega = false;

        if (LTemp < 0) {
            strTemp = "---";
        } else {
            // The raw value is offset by 128 after being capped at 227, so the shown range is -128
            // to 99. For example, 150 becomes "22 ℃" and 100 becomes "-28 ℃".
            if (LTemp > 227) LTemp = 227;
            LTemp -= 128;

            if (LTemp >= 0) bNega = false;
            else bNega = true;

            if (bNega == true) {
                strTemp = "-";
            }
            // The sign is written separately from the absolute value, so a result of -5 is built
            // as "-" followed by "5 ℃".
            strTemp = strTemp.concat(Integer.valueOf(Math.abs(LTemp)).toString()).concat(" ℃");
        }
        chgStatus(statusList,statusName, strTemp, index);
    }

    /**
     * 外気温
     * @param mapStatusInfo
     * @param statusList
     * @param statusName
     */
    public static void addTemperature(HashMap<String, Integer> mapStatusInfo, List<StatusItem> statusList, String statusName) {
        // Append form of updateTemperature, with the same cap, offset and sign handling.
        Integer LTemp = mapStatusInfo.get("OutsideAirTemp");
        String strTemp = "";
        boolean bNega = false;

        if (LTemp < 0) {
            strTemp = "---";
        } else {
            if (LTemp > 227) LTemp = 227;
            LTemp -= 128;

            if (LTemp >= 0) bNega = false;
            else bNega = true;

            if (bNega == true) {
                strTemp = "-";
            }
            strTemp = strTemp.concat(Integer.valueOf(Math.abs(LTemp)).toString()).concat(" ℃");
        }
        setStatus(statusList,statusName, strTemp);
    }

    /**
     * シリアルナンバー
     * @param mapStatusInfo
     * @param statusList
     * @param statusName
     */
    public static void updateSerialNumber(HashMap<String, Integer> mapStatusInfo, List<StatusItem> statusList, String statusName, int index) {
        StringBuilder strSernum = new StringBuilder();
        Integer characterSernum;
        // Reads up to 16 keys, "SerialNumberCharacter0" through "SerialNumberCharacter15", and
        // builds the serial one character at a time.
        for (int i = 0; i < 16; i++) {
            characterSernum = mapStatusInfo.get("SerialNumberCharacter".concat(Integer.valueOf(i).toString()));
            if (characterSernum == null) {
                continue;
            } else if(characterSernum == -2) {
                strSernum = new StringBuilder("---");
                break;
            } else if(characterSernum == -1) {
                if (i == 0) {
                    strSernum = new StringBuilder("---");
                }
                break;
            } else if(characterSernum == null) {
                strSernum = new StringBuilder("---");
                break;
            } else if (characterSernum >= 0x20 && characterSernum <= 0x7E) {
                strSernum.append((char) characterSernum.intValue());
            } else {
                break;
            }
        }

        chgStatus(statusList,statusName, strSernum.toString(),index);
    }

    /**
     * 入力系統メニュー
     *
     * @param mapStatusInfo
     * @param statusList
     * @param statusName
     */
    public static int updateInputSource(HashMap<String,Integer> mapStatusInfo, List<StatusItem> statusList, String statusName, int index, DeviceInfo deviceInfo) {
        Integer inputSource = mapStatusInfo.get("inputSource");
        String strInputSource = "";
        PortItem iteminfo;

        // Accepts source numbers 0 to 19, and only when device info is given; anything else shows
        // "---".
        if((inputSource >= 0) && (inputSource <20) && (deviceInfo != null)) {
            if (deviceInfo.getPortlist() != null) {
                for (int i = 0; i < deviceInfo.getPortlist().size();i++) {
                    iteminfo = deviceInfo.getPortlist().get(i);
                    // Sources 8 and 15 take their label from Constants.INPUT_SOURCE_LIST instead
                    // of the port list. This check sits inside the loop, so an empty port list
                    // leaves them as "---".
                    if ((inputSource == 8) || (inputSource == 15)) {
                        strInputSource = Constants.INPUT_SOURCE_LIST[inputSource];
                        break;
                    }
                    // Otherwise the first port whose value equals the source number supplies the
                    // name.
                    if (iteminfo.getValue() == inputSource) {
                        strInputSource = iteminfo.getPortName();
                        break;
                    }
                }
            }
            if(strInputSource != "") {
                chgStatus(statusList, statusName, strInputSource, index);
            } else {
                chgStatus(statusList, statusName, "---", index);
            }
        } else {
            chgStatus(statusList, statusName, "---", index);
        }
        // Returns the raw source number even when the row shows "---", so callers get it whether
        // or not a name was found.
        return inputSource;
    }

    /**
     * 時間ステータス
     * @param mapStatusInfo
     * @param statusList
     * @param statusName
     */
    public static void updateTimeStatus(HashMap<String,Integer> mapStatusInfo, List<StatusItem> statusList, String dataName ,String statusName, int index) {
        // The reading is looked up by the caller-supplied dataName key, separately from the
        // displayed statusName. It is formatted by getLampTime, and a negative value ends up as
        // "---".
        String str = getLampTime(mapStatusInfo.get(dataName));
        if (str != null) {
            chgStatus(statusList, statusName, str, index);
        } else {
            chgStatus(statusList, statusName, "---", index);
        }
    }

    /**
     * 時間ステータス
     * @param mapStatusInfo
     * @param statusList
     * @param statusName
     */
    public static void addTimeStatus(HashMap<String,Integer> mapStatusInfo, List<StatusItem> statusList, String dataName, String statusName) {
        // Append form of updateTimeStatus.
        String str = getLampTime(mapStatusInfo.get(dataName));
        if (str != null) {
            setStatus(statusList, statusName, str);
        } else {
            setStatus(statusList, statusName, "---");
        }
    }

    public static int getErrorStatus(HashMap<String,Integer> mapStatusInfo,String key , int lampMode) {
        int id = 0;
        int ret = 255;

        // Any exception, such as a missing key failing to unbox into id, turns into 255. That
        // value lies outside the -2 to 19 range that getErrorIndex returns, so callers can tell a
        // failed read from a real index.
        try{
            id = mapStatusInfo.get(key);
            ret = getErrorIndex(id, lampMode);
        }catch (Exception e) {
            ret = 255;
        }
        return ret;
    }

    /**
     * ランプ制御
     * @param mapStatusInfo
     * @param statusList
     * @param statusName
     */
    public static void updateLampMode(HashMap<String,Integer> mapStatusInfo, List<StatusItem> statusList, String statusName) {
        // Despite the update name, this appends a new row with setStatus rather than rewriting one
        // by index. The same holds for updateAlternateMode and updateLampStatus.
        int mode = mapStatusInfo.get("LampMode");
        String str;

        switch (mode) {
            case 0:
                str = "Dual";
                break;
            case 1:
                str = "Lamp-1";
                break;
            case 2:
                str = "Lamp-2";
                break;
            case 3:
                str = "Alternate";
                break;
            default:
                str = "---";
                break;
        }

        setStatus(statusList, statusName, str);
    }

    /**
     * ランプ制御
     * @param mapStatusInfo
     * @param statusList
     * @param statusName
     */
    public static void updateAlternateMode(HashMap<String,Integer> mapStatusInfo, List<StatusItem> statusList, String statusName) {
        int mode = mapStatusInfo.get("AlternateMode");
        String str;

        switch (mode) {
            case 0:
                str = "Auto";
                break;
            case 1:
                str = "Cycle";
                break;
            default:
                str = "---";
                break;
        }

        setStatus(statusList, statusName, str);
    }

    /**
     * ランプステータス
     * @param mapStatusInfo
     * @param statusList
     * @param statusName
     */
    public static void updateLampStatus(HashMap<String,Integer> mapStatusInfo, List<StatusItem> statusList, String statusName) {
        // Status values 0 to 3 give the four ON/OFF combinations of the two lamps; anything else
        // gives "---".
        int status = mapStatusInfo.get("LampStatus");
        String str;

        switch (status) {
            case 0:
                str = "Lamp-1:OFF/Lamp-2:OFF";
                break;
            case 1:
                str = "Lamp-1:ON/Lamp-2:OFF";
                break;
            case 2:
                str = "Lamp-1:OFF/Lamp-2:ON";
                break;
            case 3:
                str = "Lamp-1:ON/Lamp-2:ON";
                break;
            default:
                str = "---";
                break;
        }

        setStatus(statusList, statusName, str);
    }

    /**
     * ランプ1(Hour)/ランプ2(Hour)
     * @param mapStatusInfo
     * @param statusList
     * @param statusName
     */
    public static void updateLamp12TimeStatus(HashMap<String,Integer> mapStatusInfo, List<StatusItem> statusList, String statusName, int index) {
        String timeStatus;
        String str1;
        String str2;
        // A side that is negative shows "---" without affecting the other. For example, 1200 and
        // -1 give "1200 h / ---".
        str1 = getLampTime(mapStatusInfo.get("Lamp1Time Log"));
        if (str1 == null) {
            str1 = "---";
        }
        str2 = getLampTime(mapStatusInfo.get("Lamp2Time Log"));
        if (str2 == null) {
            str2 = "---";
        }

        timeStatus = str1.concat(" / ").concat(str2);

        chgStatus(statusList, statusName, timeStatus, index);
    }

    /**
     * ランプ1
     * @param mapStatusInfo
     * @param statusList
     * @param statusName
     */
    public static void updateLightSourceTimeStatus(HashMap<String,Integer> mapStatusInfo, List<StatusItem> statusList, String statusName, int index) {
        String timeStatus;
        // Reads only the "Lamp1Time Log" key, producing a single time instead of the two-lamp
        // pair.
        timeStatus = getLampTime(mapStatusInfo.get("Lamp1Time Log"));
        if (timeStatus == null) {
            timeStatus = "---";
        }
        chgStatus(statusList, statusName, timeStatus, index);
    }

    /**
     * ランプ1(Hour)/ランプ2(Hour)
     * @param mapStatusInfo
     * @param statusList
     * @param statusName
     */
    public static void addLamp12TimeStatus(HashMap<String,Integer> mapStatusInfo, List<StatusItem> statusList, String statusName) {
        String timeStatus;
        String str1;
        String str2;
        str1 = getLampTime(mapStatusInfo.get("Lamp1Time Log"));
        if (str1 == null) {
            str1 = "---";
        }
        str2 = getLampTime(mapStatusInfo.get("Lamp2Time Log"));
        if (str2 == null) {
            str2 = "---";
        }

        timeStatus = str1.concat(" / ").concat(str2);

        setStatus(statusList, statusName, timeStatus);
    }

    /**
     * ランプ1
     * @param mapStatusInfo
     * @param statusList
     * @param statusName
     */
    public static void addLightSourceTimeStatus(HashMap<String,Integer> mapStatusInfo, List<StatusItem> statusList, String statusName) {
        String timeStatus;
        // Append form of updateLightSourceTimeStatus.
        timeStatus = getLampTime(mapStatusInfo.get("Lamp1Time Log"));
        if (timeStatus == null) {
            timeStatus = "---";
        }
        setStatus(statusList, statusName, timeStatus);
    }


    //通知サービス用のtimerを設定する時間のcycle のインデックスを取得
    public static int getTimeCycle(String cycle) {
        int timeCycle;
        // Maps a cycle name to an index from 0 to 7, with the second-based names at 0 to 2 and the
        // minute-based names at 3 to 7. An unknown name falls back to 3, the same as
        // "TIME_CYCLE_1M".
        switch (cycle) {
            case  "TIME_CYCLE_1M":
                timeCycle =3;
                break;
            case "TIME_CYCLE_5M":
                timeCycle =4;
                break;
            case "TIME_CYCLE_10M":
                timeCycle =5;
                break;
            case "TIME_CYCLE_30M":
                timeCycle =6;
                break;
            case  "TIME_CYCLE_60M":
                timeCycle =7;

                break;
            case "TIME_CYCLE_1s":
                timeCycle =0;
                break;
            case "TIME_CYCLE_10s":
                timeCycle =1;
                break;
            case "TIME_CYCLE_30s":
                timeCycle =2;
                break;
            default:
                timeCycle =3;
                break;
        }
        return timeCycle;

    }

    public static void setServiceTimer(Context context,DeviceInfo info ,int timeFlag){
        // Every DeviceInfo setting the service needs travels as an Intent extra under a fixed key,
        // so the key strings must match what PJStatusService reads.
        Intent mdlintent = new Intent(context,PJStatusService.class);
        mdlintent.putExtra("IP Address", info.getIp());
        mdlintent.putExtra("Device Name", info.getName());
        mdlintent.putExtra("MAC Address", info.getMac());
        mdlintent.putExtra("Device Type", info.getType());
        mdlintent.putExtra("Panel Resolution", info.getPanel());
        mdlintent.putExtra("Time Cycle", info.getTimeCycle());
        mdlintent.putExtra("isNotifyOn", info.getErrorStatus());
        mdlintent.putExtra("PJControl Password", info.getPJControlPassword());
        mdlintent.putExtra("Model Flg", info.getModelFlg());
        mdlintent.putExtra("Timeflag", timeFlag);

        // Reads exactly 20 notify items by position, so the device's notify list must hold at
        // least 20 entries or get throws. Each item's selection is sent under "Notify0" to
        // "Notify19".
        for(int i =0 ; i < 20 ; i++) {
            NotifyItem notifyItem = info.getNotifylist().get(i);
            mdlintent.putExtra("Notify"+i , notifyItem.isSelect());
        }
        Log.e("setTimer","setServiceTimer "+info.getTimeCycle());
        context.startService(mdlintent);

    }
    /**
     * コンポーネントフォーマット変換
     * @param format
     * @param ret
     * @return 変換された文字列
     */
    public static String getComponentFormat(int format, String ret) {
        // Codes not listed leave ret unchanged, so the value the caller passes in serves as the
        // default label.
        switch (format) {
            case 0x00:
                ret = "240p";
                break;
            case 0x01:
                ret = "480i";
                break;
            case 0x02:
                ret = "288p";
                break;
            case 0x03:
                ret = "576i";
                break;
            case 0x04:
                ret = "480p";
                break;
            case 0x05:
                ret = "576p";
                break;
            case 0x06:
                ret = "720p@50";
                break;
            case 0x07:
                ret = "720p@60";
                break;
            case 0x08:
                ret = "1080i@50";
                break;
            case 0x09:
                ret = "1080i@60";
                break;
            case 0x0a:
                ret = "1080p@50";
                break;
            case 0x0b:
                ret = "1080p@60";
                break;
            case 0x0c:
                ret = "1080p@24";
                break;
            case 0x20:
                ret = "480i@60 Scart";
                break;
            case 0x21:
                ret = "576i@50 Scart";
                break;
        }
        return ret;
    }

    /**
     * エラーコード変換
     * @param ErrorCode
     * @param LampMode
     * @return 変換されたインデックス
     */
    public static int getErrorIndex(int ErrorCode, int LampMode) {
        int index = 0;
        // A code of -1 maps to -2, while 0 and 0x53 map to -1. Codes not listed fall to 18, as do
        // several listed ones.
        switch (ErrorCode) {
            case -0x01:
                index = -2;
                break;
            case 0x00:
                index = -1;
                break;
            case 0x80:
                index = 18;
                break;
            case 0x01:
                index = 0;
                break;
            case 0x02:
                index = 1;
                break;
            case 0x10:
                index = 11;
                break;
            case 0x05:
                index = 5;
                break;
            case 0x06:
                index = 18;
                break;
            case 0x07:
                index = 7;
                break;
            case 0x0C:
                index = 9;
                break;
            case 0x0F:
                index = 10;
                break;
            case 0x13:
                // Code 0x13 gives 14 when LampMode is 3 and 12 otherwise.
                if (LampMode == 3){
                    index = 14;
                }else {
                    index = 12;
                }
                break;
            case 0x30:
                index = 2;
                break;
            case 0x50:
            case 0x51:
            case 0x54:
            case 0x55:
            case 0x56:
                index = 18;
                break;
            case 0x03:
                index = 3;
                // Code 0x03 gives 4 when LampMode is 2 or 3, and 3 otherwise. Code 0x23 below
                // follows the same pattern, giving 14 for mode 3 and 13 otherwise.
                if((LampMode == 2) || (LampMode == 3)) {
                    index = 4;
                }
                break;
            case 0x23:
                index = 13;
                if(LampMode == 3) {
                    index = 14;
                }
                break;
            case 0x40:
            case 0x42:
            case 0x43:
            case 0x44:
            case 0x45:
                index = 18;
                break;
            case 0x41:
                index = 15;
                break;
            case 0x46:
                index = 6;
                break;
            case 0x59:
            case 0x5B:
            case 0x5E:
                index = 19;
                break;
            case 0x04:
            case 0x5A:
            case 0x5D:
                index = 6;
                break;
            case 0x24:
            case 0x25:
                index = 14;
                break;
            case 0x68:
                index = 14;
                break;
            case 0x5C:
                index = 14;
                break;
            case 0x69:
                index = 14;
                break;
            case 0x60:
                index = 17;
                break;
            case 0x61:
            case 0x64:
                index = 19;
                break;
            case 0x66:
            case 0x67:
                index = 19;
                break;
            case 0x63:
                index = 6;
                break;
            case 0x08:
                index = 8;
                break;
            //LAMPMODE_LAMP1 = 1,LAMPMODE_LAMP2 = 2,LAMPMODE_ALT=3
            case 0x0A:
                // Code 0x0A gives 7 only for lamp modes 1 to 3; any other mode, including 0, gives
                // 18.
                if((LampMode == 1) || (LampMode == 2) || (LampMode == 3)) {
                    index = 7;
                } else {
                    index = 18;
                }
                break;
            case 0x52:
                index = 16;
                break;
            case 0x53:
                index = -1;
                break;
            default:
                index = 18;
                break;
        }
        return index;
    }

    /**
     * ビデオ方式変換
     * @param format
     * @return 変換された文字列
     */
    public static String getVideoFormat(int format) {
        // Unlisted format codes return "Signal In" instead of "---".
        String ret = "Signal In";
        switch (format) {
            case 0x00:
                ret = "NTSC";
                break;
            case 0x01:
                ret = "PAL";
                break;
            case 0x02:
                ret = "SECAM";
                break;
            case 0x03:
                ret = "M-PAL";
                break;
            case 0x04:
                ret = "N-PAL";
                break;
            case 0x05:
                ret = "NTSC4.43";
                break;
            case 0x06:
                ret = "PAL60";
                break;
            case 0x10:
                ret = "Monochrome 60";
                break;
            case 0x11:
                ret = "Monochrome 50";
                break;
        }
        return ret;
    }

}
