/*
 * Finds projectors on the local network by multicasting an 18-byte search packet and collecting
 * the replies that match. Each match is then asked for its model and resolution before listeners
 * are told the search has ended. A sender thread and a receiver thread share a MulticastBase
 * socket, the device list and a running flag. Whichever thread ends first closes the socket and
 * starts the finish step, and an AtomicBoolean keeps that step to one run per search. The finish
 * step fills in device types on a thread pool, then a polling thread waits until no device still
 * has type -1 before calling every registered DiscoveryListener with the list.
 */
package jp.co.branevan.projectorcommand;

import android.util.Log;

import cn.com.talvilor.lib.network.multicast.MulticastBase;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.branevan.projectorcommand.model.PJDevice;

public class PJDiscovery {
    private final String LogTag = "Control Log";
    //Multicast IP address
    private final String MultiCastIp = "224.0.5.128";
    //Multicast port
    private final int MultiCastPortNo = 2363;
    //UDP Port
    private final int UdpPortNo = 4001;
    //Send data length
    private final int SEND_DATA_LEN = 18;
    //同時に実行するスレッド数
    private final int THREAD_SIZE = 10;
    //Projector send to us
    private final String DeviceAnswer = "DeviceAnswer";

    /**
     * Passed unchanged to the MulticastBase constructor together with the multicast address and
     * ports.
     */
    private final int DiscoveryTimeOut = 3000;

    /**
     * Replaced with a new list at the start of each search. A list already given to listeners by
     * an earlier search is therefore never modified by a later one.
     */
    private List<PJDevice> deviceList = new ArrayList<PJDevice>();

    //class instance
    private static PJDiscovery pjDiscovery = null;
    /**
     * Static and created only in getInstance, so addDiscoveryListener and removeDiscoveryListener
     * expect getInstance to have run first.
     */
    private static Vector<DiscoveryListener> discoveryListeners = null;

    private MulticastSocket socket = null;

    /**
     * Set to true once the socket is created. It is cleared by whichever thread ends the search,
     * and startDiscovery checks it to refuse a second concurrent search.
     */
    private boolean bIsDiscoverying = false;
    private MulticastBase mMulticastBase;
    /**
     * Holds the receive thread of the most recent search; each new search replaces it.
     */
    public static Thread receive2;
    /**
     * Synchronized so that concurrent first calls create one shared instance and one listener
     * Vector.
     */
    public static synchronized PJDiscovery getInstance() {

        if (pjDiscovery == null) {
            pjDiscovery = new PJDiscovery();
        }
        if (null == discoveryListeners) {
            discoveryListeners = new Vector<DiscoveryListener>();
        }
        return pjDiscovery;
    }

    public void addDiscoveryListener(DiscoveryListener listener) {
        Log.d(LogTag, "addDiscoveryListener()");
        discoveryListeners.add(listener);
    }

    public void removeDiscoveryListener(DiscoveryListener listener) {
        Log.d(LogTag, "removeDiscoveryListener()");
        discoveryListeners.remove(listener);
    }

    public boolean isDiscoverying() {
        return bIsDiscoverying;
    }

    /**
     * Discovery projectors in the same network.
     */
    public void startDiscovery() {
        // Does nothing while a search is running. The flag is only set after the socket exists, so
        // a failed socket creation leaves it false.
        if (!isDiscoverying()) {
            discoveryAllProjector();
        }
    }

    /**
     * Sends no packet. It empties the current list and runs the normal finish step, so listeners
     * get an empty list after the one-second pause in discoveryFinishedNotice, which blocks the
     * caller.
     */
    public void QuickScan() {
        deviceList.clear();
        discoveryFinishedNotice(deviceList);
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order. It returns null
     * when there is none or when listing the interfaces throws SocketException.
     */
    private String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> ifaces = NetworkInterface
                    .getNetworkInterfaces();
            while (ifaces.hasMoreElements()) {
                NetworkInterface iface = ifaces.nextElement();
                Enumeration<InetAddress> iaddress = iface.getInetAddresses();
                while (iaddress.hasMoreElements()) {
                    InetAddress ip = iaddress.nextElement();
                    if (!ip.isLoopbackAddress()
                            && ip instanceof Inet4Address) {
                        return ip.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(LogTag, ex.toString());
        }
        return null;
    }

    private void discoveryAllProjector()
    {
        deviceList = new ArrayList<PJDevice>();
        final List<PJDevice> foundDevices = deviceList;
        // Shared by the send and receive threads so that only the first one to finish starts
        // discoveryFinishedNotice.
        final AtomicBoolean bNotified = new AtomicBoolean(false);
        try {
            // If creating the socket throws, listeners are told at once with the empty list and
            // the running flag is never set.
            mMulticastBase = new MulticastBase(MultiCastIp, MultiCastPortNo, UdpPortNo, DiscoveryTimeOut);
            Log.e(LogTag, "LocalIpAddress : " + getLocalIpAddress() );
        } catch (Exception ex) {
            // ソケット作成に失敗しました。
            discoveryFinishedNotice(deviceList);
            return;
        }
        bIsDiscoverying = true;

        // プロジェクターにmulticast送信
        new Thread() {
            // getSendBuffer runs inside this try. A missing local address (NullPointerException
            // from requireNonNull) or a failed send therefore lands in the catch below, which ends
            // the search.
            public void run() {
                try {
                    mMulticastBase.send(getSendBuffer());
                } catch (Exception ex) {
                    // Closing the socket here also makes the receive loop's next receive fail,
                    // which is presumably how that thread exits. By then bNotified is already set,
                    // so it will not notify a second time.
                    bIsDiscoverying = false;
                    try {
                        mMulticastBase.closeSocket();
                    } catch (IOException e) {
                        Log.e(LogTag, "closeSocket Error : " + e.toString());
                    }

                    Log.e(LogTag, "Error : " + ex.toString());
                    if (bNotified.compareAndSet(false, true)) {
                        discoveryFinishedNotice(foundDevices);
                    }
                }
            }
        }.start();


        // 応答を受け取る
        receive2 = null;
        receive2 = new Thread() {
            public void run() {
                try {
                    // Only an exception from receive ends this loop. The finally block then clears
                    // the flag, closes the socket and notifies listeners unless the send thread already did.
                    while (true) {
                        mMulticastBase.receive(mOnReceiveListener);
                    }
                } catch (Exception ex) {
                    Log.e(LogTag, "Error : " + ex.toString());
                } finally {
                    bIsDiscoverying = false;
                    try {
                        mMulticastBase.closeSocket();
                    } catch (IOException e) {
                        Log.e(LogTag, "closeSocket Error : " + e.toString());
                    }
                    // 機器タイプを取得してから完了を通知する。
                    if (bNotified.compareAndSet(false, true)) {
                        discoveryFinishedNotice(foundDevices);
                    }
                }
            }
        };
        receive2.start();
    }

    /**
     * Runs for each datagram the receive loop gets. It parses a fixed layout: bytes 0–1 are a
     * header, 2–13 are the answer text, 14–17 the IPv4 address, 18–23 the MAC, 24–87 the
     * NUL-padded name, 88–89 a tag and 90–92 the model prefix.
     */
    private MulticastBase.OnReceiveListener mOnReceiveListener = new MulticastBase.OnReceiveListener() {

        @Override
        public void onReceive(byte[] data) {

            PJDevice pjDevice = new PJDevice();
            int iLength = 0;
            // At least 90 bytes are needed so that the reads up to the tag at 88–89 stay in
            // bounds. Shorter or null data is silently ignored.
            if(data == null || data.length < 90) return;
            if(data[0] != 1) return;
            if(data[1] != 1) return;

            // Twelve bytes from offset 2, decoded with the platform default charset, must equal
            // the 12-character DeviceAnswer text.
            String strTelegram = new String(data, 2, 12);
            //Telegram
            if (!strTelegram.equals(DeviceAnswer))
                return;

            String strIp = String.format(Locale.US,"%d.%d.%d.%d",
                    data[14]& 0xFF, data[15]& 0xFF, data[16]& 0xFF, data[17]& 0xFF);

            pjDevice.setIp(strIp);
            // Each byte is printed as hex without zero padding and joined with dots, so byte 0x0A
            // appears as "a", not "0a".
            String strMac =  String.format("%x.%x.%x.%x.%x.%x",
                    data[18]& 0xFF, data[19]& 0xFF, data[20]& 0xFF,
                    data[21]& 0xFF, data[22]& 0xFF, data[23]& 0xFF
            );
            pjDevice.setMac(strMac);
            Log.d(LogTag, "MAC Adress = " + strMac );

            // Counts name bytes up to the first zero, checking at most 64 bytes (offsets 24–87). A
            // name filling all 64 bytes has no terminator and is taken whole.
            for( int i=0;i< 64;i++ )
            {
                if( data[24+i] == 0 )
                    break;
                else
                    iLength++;
            }

            //表示名の取得
            String strName = new String(data,24,iLength);
            pjDevice.setName(strName);

            //機種タイプの取得
            strTelegram = new String(data,88,2);

            if( strTelegram.equals("RN") || strTelegram.equals("RW")){

                // The three-character prefixes read offsets 90–92, so replies shorter than 93
                // bytes are dropped even when their tag matches.
                if( data.length < 93 ) return;
                strTelegram = new String(data,90,2);
                // Some accepted prefixes are three characters, so both a two-character and a
                // three-character view of the same offset are compared.
                String strTelegram3 = new String(data,90,3);

                if( strTelegram.equals("CP") ||
                        strTelegram.equals("ED") ||
                        strTelegram.equals("BZ") ||
                        strTelegram.equals("MS") ||
                        strTelegram3.equals("HCP") ||
                        strTelegram.equals("LP") ||
                        strTelegram3.equals("LCP") ||
                        strTelegram3.equals("HMP") ||
                        strTelegram3.equals("TCP") ||
                        strTelegram.equals("HT") ||
                        strTelegram3.equals("iPJ") ||
                        strTelegram.equals("MP") ||
                        strTelegram3.equals("MMP") ||
                        strTelegram.equals("MC") ||
                        strTelegram3.equals("MMX")
                )
                {
                    // Only replies with tag RN or RW and a listed prefix are kept. Type stays -1
                    // until the model look-up replaces it with the model ordinal.
                    deviceList.add(pjDevice);
                }
            }
        }
    };

    /**
     * The 18 bytes are a 2-byte header, the 12 ASCII characters of DeviceSearch and the 4 octets
     * of the local IPv4 address.
     */
    private byte[] getSendBuffer() {
        byte byPacketData[] = new byte[SEND_DATA_LEN];
        byPacketData[0] = 1;
        byPacketData[1] = 0;
        byPacketData[2] = 'D';
        byPacketData[3] = 'e';
        byPacketData[4] = 'v';
        byPacketData[5] = 'i';
        byPacketData[6] = 'c';
        byPacketData[7] = 'e';
        byPacketData[8] = 'S';
        byPacketData[9] = 'e';
        byPacketData[10] = 'a';
        byPacketData[11] = 'r';
        byPacketData[12] = 'c';
        byPacketData[13] = 'h';

        //IP
        int i = 14;
        String strIp = getLocalIpAddress();
        // Each dotted part is parsed and narrowed to a byte. For example, "192" becomes 192, which
        // is stored as (byte) -64 and reads back as 192 on the wire.
        for (String s : Objects.requireNonNull(strIp).split("\\.")) {
            byPacketData[i++] = (byte) (Integer.parseInt(s) & 0xff);
        }
        return byPacketData;
    }

    /**
     * Called by QuickScan, by the socket-failure path, or by whichever search thread wins
     * bNotified, and it runs on that caller's thread.
     */
    private void discoveryFinishedNotice(final List<PJDevice> m_deviceList)
    {
        initDeviceTypeThread(m_deviceList);
        try {
            // Pauses the calling thread for one second after the type lookups are submitted and
            // before the completion check starts.
            Thread.sleep(1000);
        }catch (Exception e)
        {
            Log.e( "", e.getMessage() );
        }
        // The check runs on its own thread, so the caller returns without waiting for the
        // listeners to be called.
        new Thread(new DiscoveryOverCheck(m_deviceList)).start();
    }



    /**
     * プロジェクターのタイプを取得
     */
    private void initDeviceTypeThread(List<PJDevice> m_deviceList) {
        // At most ten devices are looked up at once. Any further devices wait in the pool's queue.
        ExecutorService m_Pool = Executors.newFixedThreadPool(THREAD_SIZE);

        for(int ndx = 0; ndx < m_deviceList.size(); ndx++) {
            // プロジェクターを追加
            m_Pool.submit(new ModeRunable(m_deviceList.get(ndx)));
        }

        // 新規タスクの受付を終了
        m_Pool.shutdown();
    }

    /**
     * Replaces a device's -1 type with the ordinal of the model reported for its IP, then stores
     * the resolution ordinal as the panel value. An ordinal is never negative, so once setType
     * runs the completion check no longer waits on that device.
     */
    private class ModeRunable implements Runnable {
        private PJDevice device = null;

        ModeRunable(PJDevice device) { this.device = device; }

        @Override
        public void run() {
            int nType = ProjectorProtocol.getProjectorModel(device.getIp()).ordinal();
            device.setType(nType);

            int nPanel = ProjectorProtocol.getProjectorResolution(device.getIp()).ordinal();
            device.setPanel(nPanel);
        }
    }

    /**
     * 全プロジェクターのタイプを取得完了を確認するためのスレッド
     */
    private class DiscoveryOverCheck implements Runnable {
        /**
         * Is the same list the lookups update, so the polling loop sees their setType results.
         */
        private List<PJDevice> deviceList;

        DiscoveryOverCheck(List<PJDevice> deviceList) {
            this.deviceList = deviceList;
        }

        @Override
        public void run() {
            boolean bFinished = false;
            // Spins without sleeping until no device has type -1. An empty list passes on the
            // first pass and notifies at once.
            while (true) {
                bFinished = true;

                for (PJDevice device : deviceList) {
                    // -1: タイプ未取得
                    if (device.getType() == -1) {
                        bFinished = false;
                        break;
                    }
                }

                if (bFinished) {
                    break;
                }
            }

            // Calls each listener in registration order, on this polling thread, passing the same
            // list object to all of them.
            for (int i = 0;i < discoveryListeners.size(); i++) {
                discoveryListeners.elementAt(i).OnDiscoveryFinished(deviceList);
            }

        }
    }

}
