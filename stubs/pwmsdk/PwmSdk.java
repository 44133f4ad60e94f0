/*
 * Stands in for the work of the PWM SDK native libraries (libpwmsdk_android and the libraries it
 * uses). The JNI shim stubs/native/pwmsdk_android.c forwards the natives of Presenter and
 * FrameBuffer that the app calls to the static methods here, with the same arguments. They talk to
 * the projector over TCP (the presentation channel of stubs/standin) and report its answers through
 * EventClient's callbacks on the SDK's own event thread.
 */
package pwmsdk;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.co.branevan.projector.sdk.Configurer;
import jp.co.branevan.projector.sdk.Constants;
import jp.co.branevan.projector.sdk.EventClient;
import jp.co.branevan.projector.sdk.NDInfo;
import jp.co.branevan.projector.sdk.SessionInfo;
import jp.co.branevan.projector.sdk.SlotStatusInfo;
import standin.PresentationChannel;

/**
 * One presentation session to one projector at a time. Messages both ways are a UTF tag followed
 * by its fields (see PresentationChannel).
 */
final class PwmSdk {

    private static final int CONNECT_TIMEOUT = 3000;
    /** Events reach the app a moment after the call that caused them has returned, as over a LAN. */
    private static final int EVENT_DELAY_MS = 100;

    private static final ScheduledExecutorService events = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "pwmsdk-events");
        t.setDaemon(true);
        return t;
    });

    private static Socket socket;
    private static DataOutputStream out;
    /** Network password given with setPresenPsWd, without its "_" prefix. */
    private static volatile String password = "";

    private PwmSdk() {
    }

    static int setPresenPsWd(String strPassPhrase, int nLoginType) {
        password = strPassPhrase.startsWith("_") ? strPassPhrase.substring(1) : strPassPhrase;
        return 1;
    }

    /** Opens the session on devData's IP; 1 when connected, -1 when the projector cannot be reached. */
    static int login(String strName, String nPSWD, int nFlags, int iPort, NDInfo devData, int sessionID, int clientID) {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(devData.getIp(), PresentationChannel.PORT), CONNECT_TIMEOUT);
            DataOutputStream o = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            synchronized (PwmSdk.class) {
                close();
                socket = s;
                out = o;
                o.writeUTF("LOGIN");
                o.writeUTF(strName);
                o.writeUTF(password);
                o.flush();
            }
        } catch (IOException e) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            return -1;
        }
        Thread reader = new Thread(() -> read(s), "pwmsdk-session");
        reader.setDaemon(true);
        reader.start();
        return 1;
    }

    static int disconnectSession(long sesUniqID) {
        synchronized (PwmSdk.class) {
            if (socket == null) {
                return -1;
            }
            try {
                out.writeUTF("BYE");
                out.flush();
            } catch (IOException ignored) {
                // closed below either way
            }
            close();
        }
        post(() -> call("OnSessionListUpdate", new Class<?>[0]));
        return 1;
    }

    static int changeDisplayPortion(int portion, long sesUniqID, String fIP, int sbRegionID) {
        return send(o -> {
            o.writeUTF("PORTION");
            o.writeInt(portion);
            o.writeUTF(fIP == null ? "" : fIP);
            o.writeInt(sbRegionID);
        });
    }

    static int getPresenterMode(int fValidply) {
        return send(o -> o.writeUTF("PMODE"));
    }

    static int setOptionService(int type, boolean illustrate, boolean hasName, String name, String ip) {
        return send(o -> {
            o.writeUTF("OPTION");
            o.writeBoolean(illustrate);
            o.writeBoolean(hasName);
            o.writeUTF(name == null ? "" : name);
            o.writeUTF(ip == null ? "" : ip);
        });
    }

    /** Gives the projector a network password for this session; the projector's answer comes as a notice. */
    static int changePresenPsWd(int sLoginType, String sOldPsw, int sNewLoginType, String sNewPsw) {
        int ret = send(o -> {
            o.writeUTF("PSWD");
            o.writeUTF(sOldPsw);
        });
        if (ret < 0) {
            notice(Constants.NotifyMsgType.NMT_FAIL.name(), "SetNwPresenPsWd_Failed", -1, "", 0);
        }
        return ret;
    }

    /** Sends one frame of width*height 0xAARRGGBB pixels. */
    static int sendImagePixels(int[] pixels, int width, int height) {
        ByteBuffer bytes = ByteBuffer.allocate(width * height * 4);
        bytes.asIntBuffer().put(pixels, 0, width * height);
        return send(o -> {
            o.writeUTF("FRAME");
            o.writeInt(width);
            o.writeInt(height);
            o.write(bytes.array());
        });
    }

    private interface Message {
        void write(DataOutputStream o) throws IOException;
    }

    /** 1 when the message went out; -1 when there is no session or the LAN session broke. */
    private static int send(Message m) {
        Socket s;
        synchronized (PwmSdk.class) {
            s = socket;
            if (s == null) {
                return -1;
            }
            try {
                m.write(out);
                out.flush();
                return 1;
            } catch (IOException e) {
                // lost below, outside the lock
            }
        }
        lost(s);
        return -1;
    }

    private static void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
            out = null;
        }
    }

    /** Reads the projector's messages for one session and turns them into EventClient callbacks. */
    private static void read(Socket s) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            while (true) {
                String tag = in.readUTF();
                if (tag.equals("SESSION")) {
                    SessionInfo[] list = { new SessionInfo(in.readInt(), in.readInt()) };
                    post(() -> call("OnSessionListUpdate", new Class<?>[] { SessionInfo[].class, int.class }, list, 1));
                } else if (tag.equals("STATUS")) {
                    NDInfo info = status(in.readUTF(), in.readUTF(), in.readInt());
                    post(() -> call("OnDeviceStatusGot", new Class<?>[] { NDInfo.class, int.class, int.class }, info, 0, 0));
                } else if (tag.equals("NOTICE")) {
                    notice(in.readUTF(), in.readUTF(), in.readInt(), in.readUTF(), in.readInt());
                } else {
                    throw new IOException("unknown message " + tag);
                }
            }
        } catch (IOException e) {
            lost(s);
        }
    }

    /** The projector ended the session without being asked: the LAN session is lost. */
    private static void lost(Socket s) {
        synchronized (PwmSdk.class) {
            if (s != socket) {
                return;
            }
            close();
        }
        Configurer.getConfigurer().setSetLANSessionDisconnect(1);
        post(() -> call("OnSessionListUpdate", new Class<?>[0]));
    }

    private static void notice(String type, String txt, int msgid, String param, int number) {
        int msgtype = Constants.NotifyMsgType.valueOf(type).ordinal();
        post(() -> call("OnDeviceNotice",
                new Class<?>[] { int.class, int.class, String.class, int.class, String.class, int.class },
                0, msgtype, txt, msgid, param, number));
    }

    /** A device status with no client in its slots. */
    private static NDInfo status(String name, String ip, int displayMode) throws IOException {
        try {
            Constructor<NDInfo> c = NDInfo.class.getDeclaredConstructor(SlotStatusInfo[].class, int.class,
                    String.class, String.class, String.class, int.class, int.class, boolean.class, int.class,
                    int.class, int.class, boolean.class, int.class, int.class, int.class, int.class, int.class,
                    int.class, int.class, int.class, int.class, String.class, int.class);
            c.setAccessible(true);
            return c.newInstance(new SlotStatusInfo[0], 0, name, ip, "", PresentationChannel.PORT, displayMode,
                    true, 0, 0, 0, false, 0, 0, 0, 0, 0, 0, 0, 0, 0, "", 0);
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }

    private static void post(Runnable event) {
        events.schedule(event, EVENT_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    /** Calls one of EventClient's private static callbacks, as the native library does through JNI. */
    private static void call(String name, Class<?>[] types, Object... args) {
        try {
            Method m = EventClient.class.getDeclaredMethod(name, types);
            m.setAccessible(true);
            m.invoke(null, args);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }
}
