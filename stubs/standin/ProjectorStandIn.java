/*
 * Stands in for a networked projector (a device, not available here). One instance is one projector
 * on one loopback address. It serves what the app asks of a projector: discovery answers (UDP
 * multicast 224.0.5.128:2363 on the loopback interface, answers to port 4001), command frames on
 * TCP 9720, the PJ-control password check on TCP 23, /ErrStatus/status.txt over HTTP on port 80,
 * and, through PresentationChannel, the presentation channel.
 *
 * Command frame (5 bytes): action (1 SET, 2 GET, 4 INC, 5 DEC, 6 EXE), command id low/high, value
 * low/high. Replies: 0x06 ACK, 0x15 NAK (unknown command), 0x1C ERROR (not possible in standby),
 * 0x1D low high (GET). On port 23 the frame is preceded by the password (length byte, UTF-8 bytes);
 * a wrong password gets 0x1F 0x04 0x00.
 */
package standin;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ProjectorStandIn {
    public static final int COMMAND_PORT = 9720;
    public static final int AUTH_PORT = 23;
    public static final int HTTP_PORT = 80;
    public static final String GROUP = "224.0.5.128";
    public static final int GROUP_PORT = 2363;
    public static final int ANSWER_PORT = 4001;
    /** Model name sent in the discovery answer; it starts with a prefix the app accepts. */
    public static final String MODEL_NAME = "CP-STANDIN";

    public static final int POWER = 0x6000;
    public static final int GET_MODEL = 0x1005;
    public static final int GET_RESOLUTION = 0x1006;
    public static final int ERROR_STATUS = 0x6020;
    public static final int LOG_INDEX = 0x6040;
    public static final int SERIAL_INDEX = 0x1018;
    public static final int SERIAL_CHAR = 0x1019;

    private static final int SET = 1, GET = 2, INC = 4, DEC = 5, EXE = 6;
    private static final byte ACK = 0x06, NAK = 0x15, ERROR = 0x1C, OK = 0x1D;

    public String ip = "127.0.0.1";
    /** Name in the discovery answer; null gives "Projector " + ip. */
    public String name;
    /** MAC in the discovery answer; null gives 02:00 followed by the four IP octets. */
    public byte[] mac;
    /** Password checked on port 23; null or empty accepts any. */
    public String pjControlPassword;
    /** Password of the presentation channel; null or empty = none. */
    public String networkPassword;
    /** Folder the presentation channel writes frames to. */
    public File framesDir = new File(System.getProperty("java.io.tmpdir"), "projector-frames");
    /** Current error code: GET 0x6020, log 0 of 0x6041 and ERR: of status.txt. */
    public volatile int errorCode;
    public String serialNumber = "SI00000001";
    /** Screen portion the presentation channel was last asked for (0 = the client shows nothing). */
    public volatile int portion = -1;
    /** Illustrate mode and user name of the last option request of the presentation channel. */
    public volatile boolean illustrate;
    public volatile String userName;

    /** Command values; log entries of 0x6041..0x604C are kept under id | (log index << 16). */
    private final Map<Integer, Integer> table = new ConcurrentHashMap<Integer, Integer>();
    private final Set<java.io.Closeable> open = Collections.synchronizedSet(new HashSet<java.io.Closeable>());
    private final List<Thread> acceptors = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Random random = new Random();
    private int servedErrorCode = -1;
    private long randomCode;
    private PresentationChannel presentation;

    public ProjectorStandIn() {
        int[][] values = {
                {POWER, 1}, {0x2000, 0}, {0x2001, 16}, {0x2002, 0}, {0x3020, 0}, {0x3002, 0},
                {GET_MODEL, 0x5091}, {GET_RESOLUTION, 2 << 11}, {0x1007, 0x0000}, {0x2892, 0x0001},
                {0x1090, 1200}, {0x109E, 0}, {0x1190, 1100}, {0x1191, 0}, {0x10A0, 300}, {0x109F, 0},
                {LOG_INDEX, 0}, {0x6042, 100}, {0x6043, 128 + 25}, {SERIAL_INDEX, 0},
                {0x1140, 0}, {0x1141, 0}, {0x1142, 0}, {0x1122, 1280}, {0x1112, 800}, {0x1113, 0},
                {0x1106, 60}, {0x1144, 0}, {0x1145, 0}, {0x2114, 41050},
                {0x330D, 6}, {0x109B, 3600}, {0x330B, 0}, {0x330C, 0}, {0x330E, 0},
                {0x285A, 0}, {0x3005, 0},
        };
        for (int[] v : values) {
            table.put(v[0], v[1]);
        }
        for (int n = 0; n < 20; n++) {
            table.put(0x2030 + n, 1); // an audio source is assigned to every input
        }
        for (int i = 0; i < 8; i++) {
            table.put(0x2905 + i, i < 3 ? 255 : 0); // wired mask 255.255.255.0, gateway 0.0.0.0
        }
        for (int id = 0x2981; id <= 0x298C; id++) {
            table.put(id, 0); // no wireless LAN
        }
    }

    /** Value a GET of commandId returns, -1 if the projector does not know it. */
    public int get(int commandId) {
        Integer v = read(commandId);
        return v == null ? -1 : v;
    }

    /** Sets a command value (also for ids the projector did not know yet); -1: the projector does not know it (NAK). */
    public void set(int commandId, int value) {
        table.put(commandId, value);
    }

    /** Sets the panel resolution code (0 SVGA .. 5 HD, 0x1F none) answered to 0x1006. */
    public void setPanel(int panel) {
        table.put(GET_RESOLUTION, panel << 11);
    }

    private Integer read(int id) {
        if (id == ERROR_STATUS) {
            return errorCode;
        }
        if (id == SERIAL_CHAR) {
            int i = table.get(SERIAL_INDEX);
            return i < serialNumber.length() ? (int) serialNumber.charAt(i) : 0;
        }
        if (id >= 0x2901 && id <= 0x2904) {
            return Integer.parseInt(ip.split("\\.")[id - 0x2901]);
        }
        if (id >= 0x6041 && id <= 0x604C) {
            int n = table.get(LOG_INDEX);
            Integer v = table.get(id | (n << 16));
            return v != null ? v : (n == 0 && id == 0x6041 ? errorCode : 0);
        }
        return table.get(id);
    }

    /** Runs one command and returns the reply bytes. */
    synchronized byte[] execute(int action, int id, int value) {
        if (action == GET) {
            Integer v = read(id);
            return v == null || v < 0 ? new byte[] {NAK} : new byte[] {OK, (byte) v.intValue(), (byte) (v >> 8)};
        }
        Integer v = table.get(id);
        if (v == null || v < 0 || (action != SET && action != INC && action != DEC && action != EXE)) {
            return new byte[] {NAK};
        }
        if (table.get(POWER) == 0 && id != POWER && id != LOG_INDEX && id != SERIAL_INDEX) {
            return new byte[] {ERROR};
        }
        if (action == SET) {
            table.put(id, value & 0xFFFF);
        } else if (action == INC) {
            table.put(id, Math.min(v + 1, 0xFFFF));
        } else if (action == DEC) {
            table.put(id, Math.max(v - 1, 0));
        }
        return new byte[] {ACK};
    }

    /** Binds discovery, 9720, 23, 80 and the presentation channel. */
    public synchronized void start() throws IOException {
        try {
            listen(COMMAND_PORT, false);
            listen(AUTH_PORT, true);
            listen(HTTP_PORT, null);
            startDiscovery();
            presentation = new PresentationChannel(this);
            presentation.start();
        } catch (IOException e) {
            stop();
            throw e;
        }
    }

    /** Closes every socket; the ports are free again when it returns. */
    public synchronized void stop() {
        if (presentation != null) {
            presentation.stop();
            presentation = null;
        }
        java.io.Closeable[] all;
        synchronized (open) {
            all = open.toArray(new java.io.Closeable[0]);
            open.clear();
        }
        for (java.io.Closeable c : all) {
            try {
                c.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        // a port is released only once the thread blocked in accept has left it
        for (Thread t : acceptors) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        acceptors.clear();
    }

    private Thread daemon(Runnable r) {
        Thread t = new Thread(r, "standin-" + ip);
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** auth: true = password check first, false = plain commands, null = HTTP. */
    private void listen(int port, final Boolean auth) throws IOException {
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        open.add(server);
        server.bind(new InetSocketAddress(InetAddress.getByName(ip), port));
        acceptors.add(daemon(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket s = server.accept();
                    open.add(s);
                    daemon(() -> {
                        try {
                            if (auth == null) {
                                serveHttp(s);
                            } else {
                                serveCommands(s, auth);
                            }
                        } catch (IOException ignored) {
                            // peer closed or stand-in stopped
                        } finally {
                            open.remove(s);
                            try {
                                s.close();
                            } catch (IOException ignored) {
                                // nothing left to do
                            }
                        }
                    });
                } catch (IOException e) {
                    return;
                }
            }
        }));
    }

    private void serveCommands(Socket s, boolean auth) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        byte[] f = new byte[5];
        if (auth) {
            byte[] pw = new byte[in.readUnsignedByte()];
            in.readFully(pw);
            String given = new String(pw, StandardCharsets.UTF_8);
            if (pjControlPassword != null && !pjControlPassword.isEmpty() && !pjControlPassword.equals(given)) {
                in.readFully(f);
                out.write(new byte[] {0x1F, 0x04, 0x00});
                return;
            }
        }
        while (true) {
            in.readFully(f);
            out.write(execute(f[0], (f[1] & 0xFF) | (f[2] & 0xFF) << 8, (f[3] & 0xFF) | (f[4] & 0xFF) << 8));
            out.flush();
        }
    }

    /** The body of /ErrStatus/status.txt; the random code changes whenever the error code does. */
    synchronized String statusText() {
        int code = errorCode;
        if (code != servedErrorCode) {
            servedErrorCode = code;
            randomCode = random.nextInt() & 0xFFFFFFFFL;
        }
        return String.format("VER:0x002 MAN:HM ERR:0x%04X 0x%08X", code & 0xFFFF, randomCode);
    }

    private void serveHttp(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        StringBuilder head = new StringBuilder();
        int c;
        while (!head.toString().endsWith("\r\n\r\n") && (c = in.read()) != -1) {
            head.append((char) c);
        }
        String[] request = head.toString().split(" ");
        boolean found = request.length > 1 && request[0].equals("GET") && request[1].equals("/ErrStatus/status.txt");
        byte[] body = (found ? statusText() : "Not Found").getBytes(StandardCharsets.UTF_8);
        String reply = (found ? "HTTP/1.0 200 OK" : "HTTP/1.0 404 Not Found") + "\r\nContent-Type: text/plain\r\n"
                + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        OutputStream out = s.getOutputStream();
        out.write(reply.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    private void startDiscovery() throws IOException {
        final InetAddress group = InetAddress.getByName(GROUP);
        final MulticastSocket socket = new MulticastSocket(null);
        socket.setReuseAddress(true);
        open.add(socket);
        socket.bind(new InetSocketAddress(group, GROUP_PORT));
        NetworkInterface lo = NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress());
        socket.joinGroup(new InetSocketAddress(group, GROUP_PORT), lo);
        daemon(() -> {
            byte[] buf = new byte[256];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    socket.receive(p);
                    if (p.getLength() >= 14 && buf[0] == 1 && buf[1] == 0
                            && new String(buf, 2, 12, StandardCharsets.US_ASCII).equals("DeviceSearch")) {
                        byte[] a = answer();
                        try (DatagramSocket reply = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(ip), 0))) {
                            reply.send(new DatagramPacket(a, a.length, p.getAddress(), ANSWER_PORT));
                        }
                    }
                } catch (IOException e) {
                    if (socket.isClosed()) {
                        return;
                    }
                }
            }
        });
    }

    /** DeviceAnswer: 1 1 "DeviceAnswer" IPv4 MAC name[64] "RN" model. */
    byte[] answer() throws IOException {
        byte[] model = MODEL_NAME.getBytes(StandardCharsets.US_ASCII);
        byte[] a = new byte[90 + model.length + 1];
        a[0] = 1;
        a[1] = 1;
        System.arraycopy("DeviceAnswer".getBytes(StandardCharsets.US_ASCII), 0, a, 2, 12);
        byte[] addr = InetAddress.getByName(ip).getAddress();
        System.arraycopy(addr, 0, a, 14, 4);
        byte[] m = mac != null ? mac : new byte[] {2, 0, addr[0], addr[1], addr[2], addr[3]};
        System.arraycopy(m, 0, a, 18, 6);
        byte[] n = (name != null ? name : "Projector " + ip).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(n, 0, a, 24, Math.min(n.length, 63));
        a[88] = 'R';
        a[89] = 'N';
        System.arraycopy(model, 0, a, 90, model.length);
        return a;
    }

    /** Options: --ip, --name, --password (PJ-control), --nwpassword, --error, --frames DIR. */
    public static void main(String[] args) throws Exception {
        final ProjectorStandIn pj = new ProjectorStandIn();
        for (int i = 0; i + 1 < args.length; i += 2) {
            String v = args[i + 1];
            switch (args[i]) {
                case "--ip": pj.ip = v; break;
                case "--name": pj.name = v; break;
                case "--password": pj.pjControlPassword = v; break;
                case "--nwpassword": pj.networkPassword = v; break;
                case "--error": pj.errorCode = Integer.decode(v); break;
                case "--frames": pj.framesDir = new File(v); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (args.length % 2 != 0) {
            throw new IllegalArgumentException("option without value: " + args[args.length - 1]);
        }
        pj.start();
        Runtime.getRuntime().addShutdownHook(new Thread(pj::stop));
        System.out.println("Projector stand-in \"" + (pj.name != null ? pj.name : "Projector " + pj.ip) + "\" on " + pj.ip
                + " (frames " + pj.framesDir + ")");
        Thread.currentThread().join();
    }
}
