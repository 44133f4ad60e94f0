/*
 * Stands in for a projector's network presentation service, the side of it that the PWM SDK
 * stand-in (stubs/pwmsdk/PwmSdk.java) talks to. One TCP connection on PORT is one session.
 * Each message is a UTF tag (DataOutputStream.writeUTF) followed by its fields:
 *   client -> projector: LOGIN name password | PORTION portion(int) ip region(int) | PMODE
 *                        | OPTION illustrate(bool) hasName(bool) name ip | PSWD password
 *                        | FRAME width(int) height(int) width*height 0xAARRGGBB ints | BYE
 *   projector -> client: SESSION id(int) region(int) | STATUS name ip displayMode(int)
 *                        | NOTICE type(NotifyMsgType name) text msgid(int) param number(int)
 * The projector ends a session by closing the connection.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

/**
 * The presentation channel of one ProjectorStandIn: keeps its network password, answers logins,
 * portion, presenter mode, option and password requests, and writes each frame of a session that
 * gave the right password to the frames folder as frame_NNNN.png and latest.png.
 */
public class PresentationChannel {
    public static final int PORT = 9740;

    private static final int POWER = 0x6000;
    private static final int DISPLAY_MODE_1PC = 1;
    private static final int PRESENTMODE_0 = 0x8127;
    private static final int ERR_SET_PRESENTERMODE = 0x8124;

    private final ProjectorStandIn pj;
    private final Set<Socket> sessions = ConcurrentHashMap.newKeySet();
    private final AtomicInteger sessionIds = new AtomicInteger();
    private final AtomicInteger frames = new AtomicInteger();
    private volatile String password;
    private ServerSocket server;
    private Thread acceptor;

    public PresentationChannel(ProjectorStandIn pj) {
        this.pj = pj;
    }

    public void start() throws IOException {
        password = pj.networkPassword == null ? "" : pj.networkPassword;
        final ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getByName(pj.ip), PORT));
        server = s;
        acceptor = daemon(() -> {
            while (!s.isClosed()) {
                try {
                    Socket c = s.accept();
                    sessions.add(c);
                    if (s.isClosed()) {
                        c.close();
                        return;
                    }
                    daemon(() -> serve(c));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /** Closes the port and every session; the port is free again when it returns. */
    public void stop() {
        try {
            if (server != null) {
                server.close();
                // the port is released only once the thread blocked in accept has left it
                acceptor.join(2000);
            }
        } catch (IOException | InterruptedException ignored) {
            // closed already
        }
        for (Socket c : sessions) {
            try {
                c.close();
            } catch (IOException ignored) {
                // closed already
            }
        }
        sessions.clear();
    }

    private Thread daemon(Runnable r) {
        Thread t = new Thread(r, "presentation-" + pj.ip);
        t.setDaemon(true);
        t.start();
        return t;
    }

    private boolean accepts(String given) {
        return password.isEmpty() || password.equals(given);
    }

    private void serve(Socket c) {
        int id = sessionIds.incrementAndGet();
        String given = "";
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(c.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(c.getOutputStream()));
            for (String tag = in.readUTF(); !tag.equals("BYE"); tag = in.readUTF()) {
                if (tag.equals("LOGIN")) {
                    in.readUTF();
                    given = in.readUTF();
                    out.writeUTF("SESSION");
                    out.writeInt(id);
                    out.writeInt(0);
                    out.writeUTF("STATUS");
                    out.writeUTF("");
                    out.writeUTF(pj.ip);
                    out.writeInt(DISPLAY_MODE_1PC);
                } else if (tag.equals("PORTION")) {
                    pj.portion = in.readInt();
                    in.readUTF();
                    in.readInt();
                    if (accepts(given)) {
                        notice(out, "NMT_SUCCESS", "SetMulDisplayReq_OK", -1);
                    } else {
                        notice(out, "NMT_PSWDINVALID", "SetMulDisplayReq_PsWdInvalid", -1);
                    }
                } else if (tag.equals("PMODE")) {
                    // a projector in standby takes no presenter
                    if (pj.get(POWER) == 0) {
                        notice(out, "NMT_FAIL", "", ERR_SET_PRESENTERMODE);
                    } else {
                        notice(out, "NMT_SUCCESS", "", PRESENTMODE_0);
                    }
                } else if (tag.equals("OPTION")) {
                    // illustrate mode and user name: kept, nothing on this projector shows them
                    pj.illustrate = in.readBoolean();
                    in.readBoolean();
                    pj.userName = in.readUTF();
                    in.readUTF();
                } else if (tag.equals("PSWD")) {
                    String pw = in.readUTF();
                    if (accepts(pw)) {
                        given = pw;
                        notice(out, "NMT_SUCCESS", "SetNwPresenPsWd_OK", -1);
                    } else {
                        notice(out, "NMT_PSWDINVALID", "SetNwPresenPsWd_PsWdInvalid", -1);
                    }
                } else if (tag.equals("FRAME")) {
                    int w = in.readInt();
                    int h = in.readInt();
                    byte[] bytes = new byte[w * h * 4];
                    in.readFully(bytes);
                    int[] px = new int[w * h];
                    ByteBuffer.wrap(bytes).asIntBuffer().get(px);
                    if (accepts(given)) {
                        show(px, w, h);
                    }
                } else {
                    break;
                }
                out.flush();
            }
        } catch (IOException e) {
            // the client went away or the channel stopped
        } finally {
            sessions.remove(c);
            try {
                c.close();
            } catch (IOException ignored) {
                // closed already
            }
        }
    }

    private static void notice(DataOutputStream out, String type, String text, int msgid) throws IOException {
        out.writeUTF("NOTICE");
        out.writeUTF(type);
        out.writeUTF(text);
        out.writeInt(msgid);
        out.writeUTF("");
        out.writeInt(0);
    }

    /** Writes the frame, alpha composited over black, as the next frame_NNNN.png and as latest.png. */
    private void show(int[] px, int w, int h) throws IOException {
        for (int i = 0; i < px.length; i++) {
            int a = px[i] >>> 24;
            px[i] = (((px[i] >> 16) & 0xFF) * a / 255) << 16 | (((px[i] >> 8) & 0xFF) * a / 255) << 8
                    | (px[i] & 0xFF) * a / 255;
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, w, h, px, 0, w);
        File dir = pj.framesDir;
        dir.mkdirs();
        File frame = new File(dir, String.format("frame_%04d.png", frames.incrementAndGet()));
        File tmp = File.createTempFile(".frame", ".tmp", dir);
        ImageIO.write(img, "png", tmp);
        Files.move(tmp.toPath(), frame.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        tmp = File.createTempFile(".frame", ".tmp", dir);
        Files.copy(frame.toPath(), tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.move(tmp.toPath(), new File(dir, "latest.png").toPath(), StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE);
    }
}
