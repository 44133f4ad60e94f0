/*
 * Names a long list of integer codes as public static final int constants on one holder class that
 * has no methods, fields of its own or state. The codes sit in bands by leading hex digit (0x1xxx,
 * 0x2xxx, 0x3xxx, 0x4cxx, 0x6xxx, 0x7xxx), and inside many bands a family of related names counts
 * up through the low digit. Declaration order does not follow numeric order, and a few values are
 * shared by more than one name, so neither position nor name is a safe key when mapping a value
 * back to a constant.
 */
package jp.co.branevan.projectorcommand;

/**
 * Callers read every member through the class name, since nothing here needs an instance. Each
 * constant is a compile-time constant, so Java copies its value into each class that uses it;
 * after a value changes here, those classes must be recompiled or they keep the old number. Every
 * value lies between 0x1005 and 0x7075, so each fits in 16 bits with the top bit clear; split as
 * value >> 8 and value & 0xFF, PJHitachiCmd_Volume 0x2001 gives 0x20 and 0x01.
 */
public class PJHitachiCmdType {
    /**
     * The 0x20xx band starts here, but its entries are not in numeric order: 0x2012, 0x2008 and
     * 0x201A all appear between smaller and larger neighbours. Look a code up by value, not by
     * counting down the list.
     */
    public static final int PJHitachiCmd_InputSource = 0x2000;
    public static final int PJHitachiCmd_Volume = 0x2001;
    public static final int PJHitachiCmd_Mute = 0x2002;
    public static final int PJHitachiCmd_Brightness = 0x2003;
    public static final int PJHitachiCmd_Contrast = 0x2004;
    public static final int PJHitachiCmd_ColorBalR = 0x2005;
    public static final int PJHitachiCmd_ColorBalB = 0x2006;
    public static final int PJHitachiCmd_KeystoneV = 0x2007;
    /**
     * Green does not follow red 0x2005 and blue 0x2006 in sequence; it is 0x2012. Its reset code
     * is likewise out of step: PJHitachiCmd_ColorBalResetR is 0x7005 and B is 0x7006, but G is
     * 0x7029.
     */
    public static final int PJHitachiCmd_ColorBalG = 0x2012;
    public static final int PJHitachiCmd_PicturePositionV = 0x2009;
    public static final int PJHitachiCmd_AutoAdjust = 0x200a;
    public static final int PJHitachiCmd_Aspect = 0x2008;
    public static final int PJHitachiCmd_KeystoneH = 0x200b;
    public static final int PJHitachiCmd_OneTouch = 0x200E;
    public static final int PJHitachiCmd_AutoKeystoneExecute = 0x200D;
    public static final int PJHitachiCmd_AutoKeystoneV = 0x200F;
    public static final int PJHitachiCmd_Component = 0x2017;
    public static final int PJHitachiCmd_AutoSearch = 0x2016;
    public static final int PJHitachiCmd_PowerUpInput = 0x2018;
    /**
     * ComIn1 and ComIn2 take the adjacent codes 0x2010 and 0x2011, while the BNC entry of the same
     * naming group jumps to 0x201A.
     */
    public static final int PJHitachiCmd_ComInComIn1 = 0x2010;
    public static final int PJHitachiCmd_ComInComIn2 = 0x2011;
    public static final int PJHitachiCmd_ComInBNC = 0x201A;
    public static final int PJHitachiCmd_Speaker = 0x201C;
    public static final int PJHitachiCmd_Stereo = 0x201D;
    public static final int PJHitachiCmd_PicturePositionH = 0x201E;
    public static final int PJHitachiCmd_ScreenType = 0x2013;
    public static final int PJHitachiCmd_MyMemoryLoad = 0x2014;
    public static final int PJHitachiCmd_MyMemorySave = 0x2015;
    public static final int PJHitachiCmd_AutoAdjustEnable = 0x2019;
    /**
     * A second band, 0x22xx, opens here and again mixes order, such as 0x2206 declared before
     * 0x2201. The per-input format entries further down (0x2211 to 0x221d) belong to the same
     * band.
     */
    public static final int PJHitachiCmd_VideoFormat = 0x2200;
    public static final int PJHitachiCmd_VideoNR = 0x2206;
    public static final int PJHitachiCmd_Progressive = 0x2207;
    public static final int PJHitachiCmd_OverScan = 0x2209;
    public static final int PJHitachiCmd_Sharpness = 0x2201;
    public static final int PJHitachiCmd_YCS3D = 0x220a;
    public static final int PJHitachiCmd_SAspect = 0x220b;
    public static final int PJHitachiCmd_Color = 0x2202;
    public static final int PJHitachiCmd_Tint = 0x2203;
    public static final int PJHitachiCmd_HDTV = 0x2205;
    public static final int PJHitachiCmd_ColorSpace = 0x2204;
    public static final int PJHitachiCmd_Black = 0x2208;
    /**
     * The three range codes are not contiguous with their names: DVID is 0x2020, HDMI 0x2022 and
     * HDMI2 0x2023, leaving 0x2021 unused by this list.
     */
    public static final int PJHitachiCmd_HDMIRange = 0x2022;
    public static final int PJHitachiCmd_HDMI2Range = 0x2023;
    public static final int PJHitachiCmd_DVIDRange = 0x2020;
    public static final int PJHitachiCmd_HDMIFormat = 0x2213;
    public static final int PJHitachiCmd_VideoFormatVideo = 0x2211;
    public static final int PJHitachiCmd_VideoFormatSVideo = 0x2212;
    public static final int PJHitachiCmd_HDMI2Format = 0x221d;
    public static final int PJHitachiCmd_HDMIAudio = 0x2040;
    public static final int PJHitachiCmd_HDMI2Audio = 0x2041;
    public static final int PJHitachiCmd_VideoFormatVideo2 = 0x221a;
    public static final int PJHitachiCmd_DVIDFormat = 0x2219;
    /**
     * Within the per-input families the low hex digit follows the input name: ComIn1 ends in 0,
     * Video 1, SVideo 2, HDMI 3, ComIn2 4, Component 5, USBTypeA 6, BNC 7, DVID 9, Video2 a, LAN
     * b, USBTypeB c, HDMI2 d. Here that gives 0x2220 for ComIn1 and 0x222d for HDMI2, with the
     * family running from 0x2220 to 0x222d.
     */
    public static final int PJHitachiCmd_SourSkiVideo = 0x2221;
    public static final int PJHitachiCmd_SourSkiSVideo = 0x2222;
    public static final int PJHitachiCmd_SourSkiHDMI = 0x2223;
    public static final int PJHitachiCmd_SourSkiComIn1 = 0x2220;
    public static final int PJHitachiCmd_SourSkiComIn2 = 0x2224;
    public static final int PJHitachiCmd_SourSkiComponent = 0x2225;
    public static final int PJHitachiCmd_SourSkiUSBTypeA = 0x2226;
    public static final int PJHitachiCmd_SourSkiUSBTypeB = 0x222c;
    public static final int PJHitachiCmd_SourSkiLAN = 0x222b;
    public static final int PJHitachiCmd_SourSkiBNC = 0x2227;
    public static final int PJHitachiCmd_SourSkiHDMI2 = 0x222d;
    public static final int PJHitachiCmd_SourSkiDVID = 0x2229;
    public static final int PJHitachiCmd_SourSkiVideo2 = 0x222a;
    /**
     * This family follows the same low-digit layout at 0x203x (Video 0x2031, HDMI2 0x203d), and
     * AudioOutStandby takes digit f at 0x203f. ComIn3 uses digit 7 here, the digit BNC uses in
     * other families. HDMI3 takes e at 0x203e. HDMI4 lies outside the 0x2030 to 0x203f run at
     * 0x2043, beside the two audio codes 0x2040 and 0x2041.
     */
    public static final int PJHitachiCmd_AuSourVideo = 0x2031;
    public static final int PJHitachiCmd_AuSourSVideo = 0x2032;
    public static final int PJHitachiCmd_AuSourHDMI = 0x2033;
    public static final int PJHitachiCmd_AuSourComIn1 = 0x2030;
    public static final int PJHitachiCmd_AuSourComIn2 = 0x2034;
    public static final int PJHitachiCmd_AuSourComIn3 = 0x2037;
    public static final int PJHitachiCmd_AuSourComponent = 0x2035;
    public static final int PJHitachiCmd_AuSourUSBTypeA = 0x2036;
    public static final int PJHitachiCmd_AuSourUSBTypeB = 0x203c;
    public static final int PJHitachiCmd_AuSourLAN = 0x203b;
    public static final int PJHitachiCmd_AuSourHDMI3 = 0x203e;
    public static final int PJHitachiCmd_AuSourAudioOutStandby = 0x203f;
    public static final int PJHitachiCmd_AuSourDVII = 0x2038;
    public static final int PJHitachiCmd_AuSourDVID = 0x2039;
    public static final int PJHitachiCmd_AuSourVideo2 = 0x203a;
    public static final int PJHitachiCmd_AuSourHDMI2 = 0x203d;
    public static final int PJHitachiCmd_AuSourHDMI4 = 0x2043;
    /**
     * Same input-to-digit layout at 0x20bx, for example ComIn1 0x20b0, BNC 0x20b7 and DVID 0x20b9,
     * with Standby on digit f at 0x20bf.
     */
    public static final int PJHitachiCmd_MoniOutVideo = 0x20b1;
    public static final int PJHitachiCmd_MoniOutSVideo = 0x20b2;
    public static final int PJHitachiCmd_MoniOutHDMI = 0x20b3;
    public static final int PJHitachiCmd_MoniOutComIn1 = 0x20b0;
    public static final int PJHitachiCmd_MoniOutComIn2 = 0x20b4;
    public static final int PJHitachiCmd_MoniOutComponent = 0x20b5;
    public static final int PJHitachiCmd_MoniOutUSBTypeA = 0x20b6;
    public static final int PJHitachiCmd_MoniOutBNC = 0x20b7;
    public static final int PJHitachiCmd_MoniOutUSBTypeB = 0x20bc;
    public static final int PJHitachiCmd_MoniOutHDMI2 = 0x20bd;
    public static final int PJHitachiCmd_MoniOutStandby = 0x20bf;
    public static final int PJHitachiCmd_MoniOutDVID = 0x20b9;
    public static final int PJHitachiCmd_MoniOutLAN = 0x20bb;
    public static final int PJHitachiCmd_MoniOutVideo2 = 0x20ba;
    /**
     * The 0x23xx band splits into 0x2300 to 0x2303 and 0x2310 to 0x2316; inside the second group
     * the right source is 0x2312 and the left source 0x2315, not neighbours.
     */
    public static final int PJHitachiCmd_PinPSize = 0x2300;
    public static final int PJHitachiCmd_PinPPosition = 0x2301;
    public static final int PJHitachiCmd_PinPInput = 0x2302;
    public static final int PJHitachiCmd_PinPAudio = 0x2303;
    public static final int PJHitachiCmd_PbyP = 0x2310;
    public static final int PJHitachiCmd_PbyPSize = 0x2311;
    public static final int PJHitachiCmd_PbyPMainArea = 0x2313;
    public static final int PJHitachiCmd_PbyPRightSource = 0x2312;
    public static final int PJHitachiCmd_PbyPLeftSource = 0x2315;
    public static final int PJHitachiCmd_PbyPSwap = 0x2316;
    /**
     * The bass, treble and SRSWOW families use a different input naming from the families above,
     * with their own low-digit layout: RGB1 0, Video 1, SVideo 2, M1D 3, RGB2 4, Component 5, MIU
     * 6, AudioOutStandby f. Bass sits at 0x208x, treble at 0x207x and SRSWOW at 0x209x, so for
     * example TrebleRGB2 is 0x2070 + 4 = 0x2074.
     */
    public static final int PJHitachiCmd_BassRGB1 = 0x2080;
    public static final int PJHitachiCmd_BassVideo = 0x2081;
    public static final int PJHitachiCmd_BassSVideo = 0x2082;
    public static final int PJHitachiCmd_BassM1D = 0x2083;
    public static final int PJHitachiCmd_BassRGB2 = 0x2084;
    public static final int PJHitachiCmd_BassComponent = 0x2085;
    public static final int PJHitachiCmd_BassMIU = 0x2086;
    public static final int PJHitachiCmd_BassAudioOutStandby = 0x208f;
    public static final int PJHitachiCmd_TrebleRGB1 = 0x2070;
    public static final int PJHitachiCmd_TrebleVideo = 0x2071;
    public static final int PJHitachiCmd_TrebleSVideo = 0x2072;
    public static final int PJHitachiCmd_TrebleM1D = 0x2073;
    public static final int PJHitachiCmd_TrebleRGB2 = 0x2074;
    public static final int PJHitachiCmd_TrebleComponent = 0x2075;
    public static final int PJHitachiCmd_TrebleMIU = 0x2076;
    public static final int PJHitachiCmd_TrebleAudioOutStandby = 0x207f;
    /**
     * Per-input volumes use the first input layout at 0x206x (ComIn1 0x2060, HDMI2 0x206d,
     * AudioOutStandby 0x206f). PJHitachiCmd_VolumeAll stands apart at 0x2050, and both differ from
     * the plain PJHitachiCmd_Volume at 0x2001.
     */
    public static final int PJHitachiCmd_VolumeVideo = 0x2061;
    public static final int PJHitachiCmd_VolumeSVideo = 0x2062;
    public static final int PJHitachiCmd_VolumeHDMI = 0x2063;
    public static final int PJHitachiCmd_VolumeComIn1 = 0x2060;
    public static final int PJHitachiCmd_VolumeComIn2 = 0x2064;
    public static final int PJHitachiCmd_VolumeComponent = 0x2065;
    public static final int PJHitachiCmd_VolumeUSBTypeA = 0x2066;
    public static final int PJHitachiCmd_VolumeUSBTypeB = 0x206c;
    public static final int PJHitachiCmd_VolumeHDMI2 = 0x206d;
    public static final int PJHitachiCmd_VolumeAudioOutStandby = 0x206f;
    public static final int PJHitachiCmd_VolumeLAN = 0x206b;
    public static final int PJHitachiCmd_VolumeAll = 0x2050;
    public static final int PJHitachiCmd_SRSWOWVideo = 0x2091;
    public static final int PJHitachiCmd_SRSWOWSVideo = 0x2092;
    public static final int PJHitachiCmd_SRSWOWM1D = 0x2093;
    public static final int PJHitachiCmd_SRSWOWRGB1 = 0x2090;
    public static final int PJHitachiCmd_SRSWOWRGB2 = 0x2094;
    public static final int PJHitachiCmd_SRSWOWComponent = 0x2095;
    public static final int PJHitachiCmd_SRSWOWMIU = 0x2096;
    public static final int PJHitachiCmd_SRSWOWAudioOutStandby = 0x209f;
    /**
     * The microphone and sound-enable codes fill 0x20a1 to 0x20a5 in declaration order, one step
     * apart.
     */
    public static final int PJHitachiCmd_MicLevel = 0x20a1;
    public static final int PJHitachiCmd_MicVolume = 0x20a2;
    public static final int PJHitachiCmd_LANSoundEnable = 0x20a3;
    public static final int PJHitachiCmd_USBTypeASoundEnable = 0x20a4;
    public static final int PJHitachiCmd_USBTypeBSoundEnable = 0x20a5;

    /**
     * The 0x30xx band of this group is again unordered: 0x3005 precedes 0x3004, and 0x300a to
     * 0x300c follow 0x3012.
     */
    public static final int PJHitachiCmd_MenuColor = 0x3003;
    public static final int PJHitachiCmd_Language = 0x3005;
    public static final int PJHitachiCmd_StartUp = 0x3004;
    public static final int PJHitachiCmd_SyncOnG = 0x3008;
    public static final int PJHitachiCmd_Magnify = 0x3007;
    public static final int PJHitachiCmd_MagnifyEnable = 0x3009;
    public static final int PJHitachiCmd_MagnifyPositionH = 0x3010;
    public static final int PJHitachiCmd_MagnifyPositionV = 0x3011;
    public static final int PJHitachiCmd_MyScreenSize = 0x3012;
    public static final int PJHitachiCmd_ElectricZoom = 0x300a;
    public static final int PJHitachiCmd_DShiftV = 0x300b;
    public static final int PJHitachiCmd_DShiftH = 0x300c;
    public static final int PJHitachiCmd_FrameLock = 0x3014;
    public static final int PJHitachiCmd_MenuPositionH = 0x3015;
    public static final int PJHitachiCmd_MenuPositionV = 0x3016;
    public static final int PJHitachiCmd_Message = 0x3017;
    public static final int PJHitachiCmd_OSDBright = 0x3018;
    public static final int PJHitachiCmd_Template = 0x3022;
    /**
     * Per-input frame lock codes reuse the input-to-digit layout at 0x305x: ComIn1 0x3050, HDMI
     * 0x3053, ComIn2 0x3054, BNC 0x3057, DVID 0x3059, HDMI2 0x305D.
     */
    public static final int PJHitachiCmd_FrameLockComIn1 = 0x3050;
    public static final int PJHitachiCmd_FrameLockComIn2 = 0x3054;
    public static final int PJHitachiCmd_FrameLockHDMI = 0x3053;
    public static final int PJHitachiCmd_FrameLockDVID = 0x3059;
    public static final int PJHitachiCmd_FrameLockHDMI2 = 0x305D;
    public static final int PJHitachiCmd_FrameLockBNC = 0x3057;

    /**
     * Each on/off code here is separate from the similarly named code: PJHitachiCmd_Template is
     * 0x3022 and PJHitachiCmd_TemplateOnOff 0x3023, while PJHitachiCmd_Blank is 0x3000 and
     * PJHitachiCmd_BlankOnOff 0x3020.
     */
    public static final int PJHitachiCmd_TemplateOnOff = 0x3023;
    public static final int PJHitachiCmd_BlankOnOff = 0x3020;
    public static final int PJHitachiCmd_CustomGamma = 0x30a0;
    /**
     * Colour temperature occupies 0x30b0 to 0x30ba: gains at 0x30b1 to 0x30b3 and offsets at
     * 0x30b5 to 0x30b7, each running R, G, B. PJHitachiCmd_PictureMode also lands in this run at
     * 0x30ba.
     */
    public static final int PJHitachiCmd_ColorTemp = 0x30b0;
    public static final int PJHitachiCmd_Gamma = 0x30a1;
    public static final int PJHitachiCmd_PictureMode = 0x30ba;
    public static final int PJHitachiCmd_ColorTempOffsetR = 0x30b5;
    public static final int PJHitachiCmd_ColorTempOffsetG = 0x30b6;
    public static final int PJHitachiCmd_ColorTempOffsetB = 0x30b7;
    public static final int PJHitachiCmd_ColorTempGainR = 0x30b1;
    public static final int PJHitachiCmd_ColorTempGainG = 0x30b2;
    public static final int PJHitachiCmd_ColorTempGainB = 0x30b3;
    public static final int PJHitachiCmd_MyScreenLock = 0x30c0;
    public static final int PJHitachiCmd_UserGammaPattern = 0x3080;
    /**
     * Point n of the eight maps to 0x3090 + (n - 1), so point 5 is 0x3094 and point 8 is 0x3097.
     */
    public static final int PJHitachiCmd_UserGammaPoint1 = 0x3090;
    public static final int PJHitachiCmd_UserGammaPoint2 = 0x3091;
    public static final int PJHitachiCmd_UserGammaPoint3 = 0x3092;
    public static final int PJHitachiCmd_UserGammaPoint4 = 0x3093;
    public static final int PJHitachiCmd_UserGammaPoint5 = 0x3094;
    public static final int PJHitachiCmd_UserGammaPoint6 = 0x3095;
    public static final int PJHitachiCmd_UserGammaPoint7 = 0x3096;
    public static final int PJHitachiCmd_UserGammaPoint8 = 0x3097;
    /**
     * These three reuse the gain values exactly: GammaUserR, G and B equal ColorTempGainR, G and B
     * at 0x30b1, 0x30b2 and 0x30b3. A switch cannot list both names of a pair as case labels,
     * because Java rejects duplicate case constants, and a lookup from value back to name cannot
     * tell the two apart.
     */
    public static final int PJHitachiCmd_GammaUserR = 0x30b1;
    public static final int PJHitachiCmd_GammaUserG = 0x30b2;
    public static final int PJHitachiCmd_GammaUserB = 0x30b3;

    /**
     * Low and High halves are not in a fixed order or distance. LampTimeHigh 0x109e is 14 above
     * LampTimeLow 0x1090, FilterTimeHigh 0x109F is one below FilterTimeLow 0x10A0, and UseTime and
     * Lamp2 use adjacent pairs with Low first. Take each half from its own constant rather than
     * adding 1 to the other.
     */
    public static final int PJHitachiCmd_LampTimeLow = 0x1090;
    public static final int PJHitachiCmd_LampTimeHigh = 0x109e;
    /**
     * Reset codes such as this one and PJHitachiCmd_FilterTimeReset 0x7040 live in the 0x70xx
     * band, far from the time codes they are named after.
     */
    public static final int PJHitachiCmd_LampTimeReset = 0x7030;
    public static final int PJHitachiCmd_LampCycleRemainingTime = 0x109B;
    public static final int PJHitachiCmd_FilterTimeLow = 0x10A0;
    public static final int PJHitachiCmd_FilterTimeHigh = 0x109F;
    public static final int PJHitachiCmd_FilterTimeReset = 0x7040;
    public static final int PJHitachiCmd_FilterMessage = 0x4c41;
    public static final int PJHitachiCmd_UseTimeLow = 0x1050;
    public static final int PJHitachiCmd_UseTimeHigh = 0x1051;
    public static final int PJHitachiCmd_UseTimeDecide = 0x1053;
    /**
     * The 0x4cxx band holds only this code and PJHitachiCmd_FilterMessage 0x4c41.
     */
    public static final int PJHitachiCmd_FanSpeed = 0x4c00;
    public static final int PJHitachiCmd_Lamp2TimeLow = 0x1190;
    public static final int PJHitachiCmd_Lamp2TimeHigh = 0x1191;
    /**
     * The 0x33xx band is unordered: EcoMode 0x3300 is declared last, and LampMode 0x330b,
     * AlternateMode 0x330c, LampCycleTime 0x330d and LampStatus 0x330e are scattered among the
     * others.
     */
    public static final int PJHitachiCmd_ManualIris = 0x3302;
    public static final int PJHitachiCmd_OpticalBlack = 0x3303;
    public static final int PJHitachiCmd_ActiveIris = 0x3304;
    public static final int PJHitachiCmd_LampCycleTime = 0x330d;
    public static final int PJHitachiCmd_AlternateMode = 0x330c;
    public static final int PJHitachiCmd_AutoEcoMode = 0x3310;
    public static final int PJHitachiCmd_EcoMode = 0x3300;
    public static final int PJHitachiCmd_LampStatus = 0x330e;
    public static final int PJHitachiCmd_LampMode = 0x330b;
    /**
     * Lens and shutter codes sit at 0x24xx, from Focus 0x2400 up to LensLock 0x2410, with the lens
     * memory entries at 0x2407 to 0x240a and 0x240d to 0x240f. PJHitachiCmd_LensType is the only
     * 0x25xx code here, at 0x2570.
     */
    public static final int PJHitachiCmd_Shutter = 0x2405;
    public static final int PJHitachiCmd_ShutterTimer = 0x2406;
    public static final int PJHitachiCmd_LensShiftV = 0x2402;
    public static final int PJHitachiCmd_LensShiftH = 0x2403;
    public static final int PJHitachiCmd_LensShiftCentering = 0x2404;
    public static final int PJHitachiCmd_Zoom = 0x2401;
    public static final int PJHitachiCmd_Focus = 0x2400;
    public static final int PJHitachiCmd_LensLock = 0x2410;
    public static final int PJHitachiCmd_LensMemoryIndex = 0x2407;
    public static final int PJHitachiCmd_LensMemoryLoad = 0x2408;
    public static final int PJHitachiCmd_LensMemorySave = 0x2409;
    public static final int PJHitachiCmd_LensMemoryClear = 0x240a;
    public static final int PJHitachiCmd_LensMemoryLensShiftV = 0x240d;
    public static final int PJHitachiCmd_LensMemoryLensShiftH = 0x240e;
    public static final int PJHitachiCmd_LensMemoryLensType = 0x240f;
    public static final int PJHitachiCmd_LensType = 0x2570;

    /**
     * This group gathers codes from several bands, 0x60xx, 0x26xx, 0x30xx, 0x31xx, 0x70xx and
     * 0x21xx, so its grouping is by name, not by value.
     */
    public static final int PJHitachiCmd_Power = 0x6000;
    public static final int PJHitachiCmd_RemoteFront = 0x2600;
    public static final int PJHitachiCmd_Blank = 0x3000;
    public static final int PJHitachiCmd_Mirror = 0x3001;
    public static final int PJHitachiCmd_Freeze = 0x3002;
    public static final int PJHitachiCmd_RemoteRear = 0x2601;
    public static final int PJHitachiCmd_RemoteTop = 0x2602;
    public static final int PJHitachiCmd_RemoteID = 0x2608;
    /**
     * The two frequency codes are adjacent, 0x2630 and 0x2631, apart from the other remote entries
     * at 0x2600 to 0x2608.
     */
    public static final int PJHitachiCmd_RemoteFreqNormal = 0x2630;
    public static final int PJHitachiCmd_RemoteFreqHigh = 0x2631;
    public static final int PJHitachiCmd_USBTypeB = 0x2650;
    public static final int PJHitachiCmd_AutoPowerOff = 0x3110;
    public static final int PJHitachiCmd_DirectPowerOn = 0x3120;
    /**
     * A reset code cannot be built from its base code by swapping the leading digit.
     * PJHitachiCmd_Brightness 0x2003 resets with 0x7000, while PJHitachiCmd_ColorBalR 0x2005 does
     * match 0x7005. Use the named reset constant each time.
     */
    public static final int PJHitachiCmd_BrightnessReset = 0x7000;
    public static final int PJHitachiCmd_ContrastReset = 0x7001;
    public static final int PJHitachiCmd_ColorBalResetR = 0x7005;
    public static final int PJHitachiCmd_ColorBalResetB = 0x7006;
    public static final int PJHitachiCmd_PositionResetV = 0x7002;
    public static final int PJHitachiCmd_PositionResetH = 0x7003;
    public static final int PJHitachiCmd_SizeResetH = 0x7004;
    public static final int PJHitachiCmd_SharpnessReset = 0x7009;
    public static final int PJHitachiCmd_TintReset = 0x700b;
    public static final int PJHitachiCmd_KeystoneResetV = 0x700c;
    public static final int PJHitachiCmd_ColorReset = 0x700a;
    public static final int PJHitachiCmd_OverScanReset = 0x7027;
    public static final int PJHitachiCmd_ColorBalResetG = 0x7029;
    public static final int PJHitachiCmd_KeystoneResetH = 0x7020;
    public static final int PJHitachiCmd_ElectricZoomReset = 0x7070;
    public static final int PJHitachiCmd_MenuPositionResetH = 0x7043;
    public static final int PJHitachiCmd_MenuPositionResetV = 0x7044;
    public static final int PJHitachiCmd_ColorTempGainResetR = 0x7046;
    public static final int PJHitachiCmd_ColorTempGainResetG = 0x7047;
    public static final int PJHitachiCmd_ColorTempGainResetB = 0x7048;
    /**
     * Reset for gamma point n is 0x7050 + (n - 1), matching the 0x3090 + (n - 1) layout of the
     * points themselves: point 3 is 0x3092 with reset 0x7052.
     */
    public static final int PJHitachiCmd_UserGammaPointReset1 = 0x7050;
    public static final int PJHitachiCmd_UserGammaPointReset2 = 0x7051;
    public static final int PJHitachiCmd_UserGammaPointReset3 = 0x7052;
    public static final int PJHitachiCmd_UserGammaPointReset4 = 0x7053;
    public static final int PJHitachiCmd_UserGammaPointReset5 = 0x7054;
    public static final int PJHitachiCmd_UserGammaPointReset6 = 0x7055;
    public static final int PJHitachiCmd_UserGammaPointReset7 = 0x7056;
    public static final int PJHitachiCmd_UserGammaPointReset8 = 0x7057;
    /**
     * The offset resets use hex digits A to C, 0x704A to 0x704C, after the gain resets at 0x7046
     * to 0x7048.
     */
    public static final int PJHitachiCmd_ColorTempOffsetResetR = 0x704A;
    public static final int PJHitachiCmd_ColorTempOffsetResetG = 0x704B;
    public static final int PJHitachiCmd_ColorTempOffsetResetB = 0x704C;
    public static final int PJHitachiCmd_DShiftResetV = 0x7074;
    public static final int PJHitachiCmd_DShiftResetH = 0x7075;
    /**
     * Position, size and phase take 0x2100 to 0x2103, and the corner codes from 0x2121 to 0x2128
     * alternate H then V for each corner, so the V value is one above its H value.
     */
    public static final int PJHitachiCmd_PerFit = 0x2120;
    public static final int PJHitachiCmd_PositionV = 0x2100;
    public static final int PJHitachiCmd_PositionH = 0x2101;
    public static final int PJHitachiCmd_SizeH = 0x2102;
    public static final int PJHitachiCmd_PhaseH = 0x2103;
    public static final int PJHitachiCmd_OutputResolution = 0x2114;
    public static final int PJHitachiCmd_PerFitLTopV = 0x2122;
    public static final int PJHitachiCmd_PerFitLTopH = 0x2121;
    public static final int PJHitachiCmd_PerFitRTopV = 0x2124;
    public static final int PJHitachiCmd_PerFitRTopH = 0x2123;
    public static final int PJHitachiCmd_PerFitLBottomV = 0x2126;
    public static final int PJHitachiCmd_PerFitLBottomH = 0x2125;
    public static final int PJHitachiCmd_PerFitRBottomV = 0x2128;
    public static final int PJHitachiCmd_PerFitRBottomH = 0x2127;
    public static final int PJHitachiCmd_PerFitReset = 0x2129;
    public static final int PJHitachiCmd_PerFitLSideDist = 0x2141;
    public static final int PJHitachiCmd_PerFitRSideDist = 0x2142;
    public static final int PJHitachiCmd_PerFitTopSideDist = 0x2144;
    public static final int PJHitachiCmd_PerFitBtmSideDist = 0x2145;
    public static final int PJHitachiCmd_PerFitDistPosV = 0x2143;
    public static final int PJHitachiCmd_PerFitDistPosH = 0x2146;
    public static final int PJHitachiCmd_PerFitAllSidesReset = 0x2147;
    /**
     * Memory slot n saves with 0x2148 + (n - 1) and loads with 0x214b + (n - 1), so slot 3 saves
     * at 0x214a and loads at 0x214d.
     */
    public static final int PJHitachiCmd_PerFitMemorySave1 = 0x2148;
    public static final int PJHitachiCmd_PerFitMemorySave2 = 0x2149;
    public static final int PJHitachiCmd_PerFitMemorySave3 = 0x214a;
    public static final int PJHitachiCmd_PerFitMemoryLoad1 = 0x214b;
    public static final int PJHitachiCmd_PerFitMemoryLoad2 = 0x214c;
    public static final int PJHitachiCmd_PerFitMemoryLoad3 = 0x214d;
    public static final int PJHitachiCmd_InteractiveCalibrate = 0x2150;

    /**
     * Message n is deleted with 0x3514 + (n - 1), so message 12 is 0x3514 + 11 = 0x351f.
     * PJHitachiCmd_MessengerAllDel takes 0x3511, declared after the others.
     */
    public static final int PJHitachiCmd_Messenger = 0x3510;
    public static final int PJHitachiCmd_MessengerRealTimeDel = 0x3512;
    public static final int PJHitachiCmd_MessengerStoreDel = 0x3513;
    public static final int PJHitachiCmd_MessengerMessage1Del = 0x3514;
    public static final int PJHitachiCmd_MessengerMessage2Del = 0x3515;
    public static final int PJHitachiCmd_MessengerMessage3Del = 0x3516;
    public static final int PJHitachiCmd_MessengerMessage4Del = 0x3517;
    public static final int PJHitachiCmd_MessengerMessage5Del = 0x3518;
    public static final int PJHitachiCmd_MessengerMessage6Del = 0x3519;
    public static final int PJHitachiCmd_MessengerMessage7Del = 0x351a;
    public static final int PJHitachiCmd_MessengerMessage8Del = 0x351b;
    public static final int PJHitachiCmd_MessengerMessage9Del = 0x351c;
    public static final int PJHitachiCmd_MessengerMessage10Del = 0x351d;
    public static final int PJHitachiCmd_MessengerMessage11Del = 0x351e;
    public static final int PJHitachiCmd_MessengerMessage12Del = 0x351f;
    public static final int PJHitachiCmd_MessengerAllDel = 0x3511;

    /**
     * Image n of the four is deleted with 0x3500 + n, so image 4 is 0x3504, and the base code is
     * 0x3500 itself.
     */
    public static final int PJHitachiCmd_MyImage = 0x3500;
    public static final int PJHitachiCmd_MyImageImage1Delete = 0x3501;
    public static final int PJHitachiCmd_MyImageImage2Delete = 0x3502;
    public static final int PJHitachiCmd_MyImageImage3Delete = 0x3503;
    public static final int PJHitachiCmd_MyImageImage4Delete = 0x3504;

    /**
     * Button n of the four maps to 0x3600 + (n - 1). The blank entry skips to 0x3608 and the
     * source entry to 0x3620.
     */
    public static final int PJHitachiCmd_MyButton1 = 0x3600;
    public static final int PJHitachiCmd_MyButton2 = 0x3601;
    public static final int PJHitachiCmd_MyButton3 = 0x3602;
    public static final int PJHitachiCmd_MyButton4 = 0x3603;
    public static final int PJHitachiCmd_MyButtonBlank = 0x3608;
    public static final int PJHitachiCmd_MySource = 0x3620;

    /**
     * These two stay in the 0x60xx and 0x68xx ranges; PJHitachiCmd_StandbyMode 0x6001 sits next to
     * PJHitachiCmd_Power 0x6000.
     */
    public static final int PJHitachiCmd_StandbyMode = 0x6001;
    public static final int PJHitachiCmd_FactoryProtect = 0x6869;

    public static final int PJHitachiCmd_ErrorStatus = 0x6020;
    public static final int PJHitachiCmd_ErrorStatus_Details = 0x6021;

    /**
     * ErrorLogIndex, SystemTimeIndex, OutsideAirTempIndex and ACVoltageIndex all hold 0x6040. A
     * switch can carry only one of them as a case label, and a name found from the value 0x6040
     * alone is ambiguous among the four.
     */
    public static final int PJHitachiCmd_ErrorLogIndex = 0x6040;
    public static final int PJHitachiCmd_ErrorStatusLog = 0x6041;
    public static final int PJHitachiCmd_ErrorFanNumberLog = 0x604c;
    public static final int PJHitachiCmd_SystemTimeIndex = 0x6040;
    /**
     * Here High 0x6049 is declared before Low 0x6048, but the numeric order still puts Low first.
     */
    public static final int PJHitachiCmd_SystemTimeHigh = 0x6049;
    public static final int PJHitachiCmd_SystemTimeLow = 0x6048;
    public static final int PJHitachiCmd_OutsideAirTempIndex = 0x6040;
    public static final int PJHitachiCmd_OutsideAirTemp = 0x6043;
    public static final int PJHitachiCmd_ACVoltageIndex = 0x6040;
    public static final int PJHitachiCmd_ACVoltage = 0x6042;
    /**
     * Each log pair below uses adjacent codes with Low first: filter 0x6044/0x6045, lamp 1
     * 0x6046/0x6047, lamp 2 0x604a/0x604b.
     */
    public static final int PJHitachiCmd_FilterTimeLogLow = 0x6044;
    public static final int PJHitachiCmd_FilterTimeLogHigh = 0x6045;
    public static final int PJHitachiCmd_Lamp1TimeLogLow = 0x6046;
    public static final int PJHitachiCmd_Lamp1TimeLogHigh = 0x6047;
    public static final int PJHitachiCmd_Lamp2TimeLogLow = 0x604a;
    public static final int PJHitachiCmd_Lamp2TimeLogHigh = 0x604b;

    /**
     * These two carry a different name prefix from every other constant in the class, so a search
     * by prefix alone misses them.
     */
    public static final int PJMaxellCmd_LAN_Connection = 0x2890;
    public static final int PJMaxellCmd_Network_Display_Function_Inf = 0x2892;

    /**
     * The index and character codes are adjacent, 0x1018 and 0x1019.
     */
    public static final int PJHitachiCmd_SerialNumberIndex = 0x1018;
    public static final int PJHitachiCmd_SerialNumberCharacter = 0x1019;

    /**
     * The signal information codes take 0x11xx. The three detection codes run 0x1140 to 0x1142 in
     * reverse declaration order, followed by the LAN and USB B entries at 0x1144 and 0x1145.
     */
    public static final int PJHitachiCmd_VertFrequency = 0x1106;
    public static final int PJHitachiCmd_InputResolutionV = 0x1112;
    public static final int PJHitachiCmd_InputResolutionH = 0x1122;
    public static final int PJHitachiCmd_ComponentFormatDetection = 0x1142;
    public static final int PJHitachiCmd_VideoFormatDetection = 0x1141;
    public static final int PJHitachiCmd_SignalDetection = 0x1140;
    public static final int PJHitachiCmd_Interlace = 0x1113;
    public static final int PJHitachiCmd_LANInfo = 0x1144;
    public static final int PJHitachiCmd_USBBInfo = 0x1145;

    /**
     * The 0x100x codes here are declared out of order, 0x1007 before 0x1005 and 0x1006.
     */
    public static final int PJHitachiCmd_DisplayTest = 0x1007;
    public static final int PJHitachiCmd_GetModel = 0x1005;
    public static final int PJHitachiCmd_GetResolution = 0x1006;

    /**
     * Octet n of the wired address maps to 0x2901 + (n - 1), so the 4th is 0x2904. The subnet mask
     * continues at 0x2905 to 0x2908 and the gateway at 0x2909 to 0x290c, making twelve consecutive
     * codes.
     */
    public static final int PJHitachiCmd_WiredIPAddress1st = 0x2901;
    public static final int PJHitachiCmd_WiredIPAddress2nd = 0x2902;
    public static final int PJHitachiCmd_WiredIPAddress3rd = 0x2903;
    public static final int PJHitachiCmd_WiredIPAddress4th = 0x2904;

    public static final int PJHitachiCmd_WiredSubnetMask1st = 0x2905;
    public static final int PJHitachiCmd_WiredSubnetMask2nd = 0x2906;
    public static final int PJHitachiCmd_WiredSubnetMask3rd = 0x2907;
    public static final int PJHitachiCmd_WiredSubnetMask4th = 0x2908;

    public static final int PJHitachiCmd_WiredDefaultGateway1st = 0x2909;
    public static final int PJHitachiCmd_WiredDefaultGateway2nd = 0x290a;
    public static final int PJHitachiCmd_WiredDefaultGateway3rd = 0x290b;
    public static final int PJHitachiCmd_WiredDefaultGateway4th = 0x290c;

    /**
     * The wireless set mirrors the wired layout shifted by 0x80: PJHitachiCmd_WiredIPAddress1st
     * 0x2901 + 0x80 = 0x2981, and PJHitachiCmd_WiredDefaultGateway4th 0x290c + 0x80 = 0x298c.
     */
    public static final int PJHitachiCmd_WirelessIPAddress1st = 0x2981;
    public static final int PJHitachiCmd_WirelessIPAddress2nd = 0x2982;
    public static final int PJHitachiCmd_WirelessIPAddress3rd = 0x2983;
    public static final int PJHitachiCmd_WirelessIPAddress4th = 0x2984;

    public static final int PJHitachiCmd_WirelessSubnetMask1st = 0x2985;
    public static final int PJHitachiCmd_WirelessSubnetMask2nd = 0x2986;
    public static final int PJHitachiCmd_WirelessSubnetMask3rd = 0x2987;
    public static final int PJHitachiCmd_WirelessSubnetMask4th = 0x2988;

    public static final int PJHitachiCmd_WirelessDefaultGateway1st = 0x2989;
    public static final int PJHitachiCmd_WirelessDefaultGateway2nd = 0x298a;
    public static final int PJHitachiCmd_WirelessDefaultGateway3rd = 0x298b;
    public static final int PJHitachiCmd_WirelessDefaultGateway4th = 0x298c;

    /**
     * Byte n of the six maps to 0x2940 + (n - 1), so the 6th is 0x2945; these sit between the
     * wired and wireless address runs.
     */
    public static final int PJHitachiCmd_MacAddress1st = 0x2940;
    public static final int PJHitachiCmd_MacAddress2nd = 0x2941;
    public static final int PJHitachiCmd_MacAddress3rd = 0x2942;
    public static final int PJHitachiCmd_MacAddress4th = 0x2943;
    public static final int PJHitachiCmd_MacAddress5th = 0x2944;
    public static final int PJHitachiCmd_MacAddress6th = 0x2945;


    /**
     * These two sit in the 0x28xx band with the two differently prefixed codes at 0x2890 and
     * 0x2892, not with the address codes at 0x29xx.
     */
    public static final int PJHitachiCmd_MacAddressUpdate = 0x2821;
    public static final int PJHitachiCmd_SlideShow = 0x285a;


    /**
     * The three 0x37xx codes are declared out of order: 0x3702 comes before 0x3700 and 0x3701.
     */
    public static final int PJHitachiCmd_CCChannel = 0x3702;
    public static final int PJHitachiCmd_CCDisplay = 0x3700;
    public static final int PJHitachiCmd_CCMode = 0x3701;
}
