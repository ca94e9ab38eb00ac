/*
 * Stand-in for the ASMIRA video server, which can't be had here. It speaks the plain protocol of
 * the libasmira stand-in (stubs/libasmira/asmira.c) on this machine's loopback address, with the
 * accounts and rooms of a plain config file:
 *
 *   user NAME PASSWORD
 *   room NAME [frames=FILE width=W height=H fps=N] [lat=.. lon=..] [temperature=.. humidity=.. pressure=..]
 *
 * FILE holds raw YUV420P frames of W x H (relative to the config's folder); a room with frames has
 * a sender. Run: java -cp target/test-classes stubserver.VideoServer PORT CONFIG
 */
package stubserver;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class VideoServer implements Closeable {
    static final class Room {
        final String name;
        final Map<String, String> values = new LinkedHashMap<>();
        byte[] frames;
        int width, height, fps = 10;

        Room(String name) {
            this.name = name;
        }
    }

    private final Map<String, String> accounts = new LinkedHashMap<>();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextClientId = new AtomicInteger(1);
    private final ServerSocket serverSocket;

    public VideoServer(int port, Path config) throws IOException {
        for (String line : Files.readAllLines(config)) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("user") && f.length == 3) {
                accounts.put(f[1], f[2]);
            } else if (f[0].equals("room") && f.length >= 2) {
                Room room = new Room(f[1]);
                for (int i = 2; i < f.length; i++) {
                    String[] kv = f[i].split("=", 2);
                    if (kv.length == 2) room.values.put(kv[0], kv[1]);
                }
                if (room.values.containsKey("frames")) {
                    room.frames = Files.readAllBytes(config.toAbsolutePath().getParent().resolve(room.values.get("frames")));
                    room.width = Integer.parseInt(room.values.get("width"));
                    room.height = Integer.parseInt(room.values.get("height"));
                    room.fps = Integer.parseInt(room.values.getOrDefault("fps", "10"));
                }
                rooms.put(room.name, room);
            }
        }
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "stub-video-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** How many clients are connected now. */
    public int clientCount() {
        return clients.size();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        for (Client client : clients) client.close();
    }

    private void acceptLoop() {
        try {
            while (true) {
                Client client = new Client(serverSocket.accept());
                clients.add(client);
                Thread thread = new Thread(client, "stub-video-client");
                thread.setDaemon(true);
                thread.start();
            }
        } catch (IOException closed) {
            // the server socket was closed
        }
    }

    private final class Client implements Runnable {
        private final Socket socket;
        private final OutputStream out;
        private final int id = nextClientId.getAndIncrement();
        private volatile Room joined;
        private volatile Thread streamer;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            out = socket.getOutputStream();
        }

        private synchronized void send(String line, byte[] data, int offset, int length) throws IOException {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            if (data != null) out.write(data, offset, length);
            out.flush();
        }

        private void send(String... fields) throws IOException {
            send(String.join("\t", fields), null, 0, 0);
        }

        @Override
        public void run() {
            boolean authenticated = false;
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    String[] f = line.split("\t", -1);
                    if (f[0].equals("HELLO") && f.length == 3) {
                        authenticated = f[2].equals(accounts.get(f[1]));
                        send("AUTH", authenticated ? "OK" : "FAIL");
                        if (!authenticated) break;
                    } else if (!authenticated || f[0].equals("BYE")) {
                        break;
                    } else if (f[0].equals("LIST")) {
                        listRooms();
                    } else if (f[0].equals("JOIN") && f.length == 2) {
                        join(rooms.get(f[1]), f[1]);
                    } else if (f[0].equals("LEAVE") && f.length == 2) {
                        stopStreaming();
                        joined = null;
                        send("LEFT", f[1]);
                    }
                }
            } catch (IOException gone) {
                // the client went away
            } finally {
                close();
            }
        }

        private void listRooms() throws IOException {
            StringBuilder listing = new StringBuilder("ROOMS\t" + rooms.size());
            for (Room room : rooms.values()) {
                long viewers = clients.stream().filter(c -> c.joined == room).count();
                listing.append("\nROOM\t0\t").append(viewers).append('\t')
                        .append(room.frames != null ? 1 : 0).append('\t').append(room.name);
            }
            send(listing.toString(), null, 0, 0);
        }

        private void join(Room room, String name) throws IOException {
            stopStreaming();
            joined = room;
            if (room == null) {
                send("JOINED", "0", "0", name);
                return;
            }
            send("JOINED", "1", String.valueOf(id), name);
            Map<String, String> v = room.values;
            if (v.containsKey("lat") && v.containsKey("lon"))
                send("LOCATION", v.get("lat"), v.get("lon"), v.getOrDefault("alt", "0"),
                        v.getOrDefault("speed", "0"), v.getOrDefault("heading", "0"), "0");
            if (v.containsKey("temperature"))
                send("METEO", v.getOrDefault("humidity", "0"), v.getOrDefault("pressure", "0"), v.get("temperature"));
            if (room.frames != null) {
                Thread thread = new Thread(() -> stream(room), "stub-video-stream");
                thread.setDaemon(true);
                streamer = thread;
                thread.start();
            }
        }

        /** Sends the room's frames in a loop at its frame rate, each followed by a ping. */
        private void stream(Room room) {
            int frameSize = room.width * room.height * 3 / 2;
            int frameCount = room.frames.length / frameSize;
            try {
                for (int i = 0; streamer == Thread.currentThread() && frameCount > 0; i = (i + 1) % frameCount) {
                    send("FRAME\t" + room.width + "\t" + room.height, room.frames, i * frameSize, frameSize);
                    send("PING");
                    Thread.sleep(1000L / room.fps);
                }
            } catch (IOException | InterruptedException stopped) {
                // left, or the client went away
            }
        }

        private void stopStreaming() {
            Thread thread = streamer;
            streamer = null;
            if (thread != null) thread.interrupt();
        }

        void close() {
            stopStreaming();
            clients.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        VideoServer server = new VideoServer(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Stand-in ASMIRA video server on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
