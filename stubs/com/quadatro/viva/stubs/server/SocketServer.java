// Stand-in for the messenger's socket server: the TCP protocol that app.net2.ServerConnector /
// SocketClient (one request frame, one reply) and app.net.ServerConnection (a kept connection that
// the server pushes chat messages on) speak, framed as globaltools.Encoder frames it. It listens on
// this machine; the requests themselves are answered by the handlers registered with handle(). A
// message pushed on a kept connection counts as delivered (ServerState.delivered).
package com.quadatro.viva.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.quadatro.viva.globaltools.Encoder;
import com.quadatro.viva.globaltools.Encryptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class SocketServer {

    /** Message keys (FrameMessage.getKey()) that this server reads. */
    public static final int KEY_BULK = 451;
    public static final int KEY_TRAILER = 142;
    public static final int KEY_SYNC = 243;
    public static final int KEY_HEARTBEAT = 426;

    /** Reply error codes (ServerErrors): a refused request, and an unknown session. */
    public static final int ERROR_REFUSED = 5;
    public static final int ERROR_SESSION = 116;

    /** A request as the server reads it. */
    public static class Request {
        public int id;
        public int key;
        public String deviceId;
        public String sessionKey;
        public String appVersion;
        /** The request's own fields, "null" read as null. */
        public String[] args;
    }

    /** Answers one request; returns the outputs in order, or throws Refused. */
    public interface Handler {
        List<Object> handle(Request request) throws Refused;
    }

    public static class Refused extends Exception {
        public final int code;

        public Refused(int code) {
            this.code = code;
        }
    }

    /** Answers a frame that a kept connection sent (its content after the frame's head); returns the reply frame. */
    public interface FrameHandler {
        String handle(long account, int key, String content) throws Exception;
    }

    public final ServerState state;
    private final Map<Integer, Handler> handlers = new HashMap<>();
    private final Map<Integer, FrameHandler> frameHandlers = new HashMap<>();
    private ServerSocket serverSocket;
    private final List<Socket> sockets = new ArrayList<>();
    private volatile boolean running;

    public SocketServer(ServerState state) {
        this.state = state;
    }

    public void handle(int requestId, Handler handler) {
        handlers.put(requestId, handler);
    }

    /** Frames of this key (FrameMessage.getKey()) on a kept connection go to handler; others are dropped. */
    public void handleFrame(int key, FrameHandler handler) {
        frameHandlers.put(key, handler);
    }

    /** The key of a decoded frame (FrameMessage.getKey()): ten bits of its second and third characters. */
    private static int keyOf(String text) {
        return ((text.charAt(1) & 15) << 6) | (text.charAt(2) >> 2);
    }

    /** Listens on the loopback address, on port (0: any free port); returns the bound port. */
    public int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        running = true;
        Thread acceptor = new Thread(() -> {
            while (running) {
                try {
                    Socket socket = serverSocket.accept();
                    synchronized (sockets) {
                        sockets.add(socket);
                    }
                    new Thread(() -> serve(socket), "stub socket connection").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stub socket server");
        acceptor.setDaemon(true);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    public int start() throws IOException {
        return start(0);
    }

    public void stop() {
        running = false;
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }
        synchronized (sockets) {
            for (Socket socket : sockets) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            sockets.clear();
        }
        synchronized (state) {
            state.notifyAll();
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String raw;
            while (running && (raw = readFrame(in)) != null) {
                String text = Encoder.decodeFrame(raw, true);
                int key = keyOf(text);
                int code = (text.charAt(1) >> 4) & 15;
                String[] fields = text.substring(6, text.length() - 2).split("\u001f", -1);
                if (key == KEY_SYNC) {
                    push(socket, out, fields);
                    return;
                }
                if (key == KEY_HEARTBEAT) {
                    continue;
                }
                write(out, reply(key, code, text.substring(0, 3), fields), false);
            }
        } catch (Exception e) {
            // the client closed or sent a broken frame: the connection ends
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            synchronized (sockets) {
                sockets.remove(socket);
            }
        }
    }

    /** The decoded reply to a request frame: its first three characters, fields, error code. */
    private String reply(int key, int code, String start, String[] fields) {
        StringBuilder sb = new StringBuilder(start);
        int error = 0;
        if (key == KEY_BULK) {
            // version, device hash, session key, app version, time, 14 fields, status, revision
            Request request = new Request();
            request.key = key;
            request.deviceId = value(fields[1]);
            request.sessionKey = decrypt(value(fields[2]));
            request.appVersion = value(fields[3]);
            // the arguments: one JSON array in the first field (VivaAppManager.request)
            JsonArray args = JsonParser.parseString(fields[5]).getAsJsonArray();
            request.args = new String[Math.max(14, args.size())];
            for (int i = 0; i < args.size(); i++) {
                request.args[i] = args.get(i).isJsonNull() ? null : args.get(i).getAsString();
            }
            // The frame keeps only the low four bits of the request id: a full id comes in status.
            request.id = isNumber(fields[19]) ? Integer.parseInt(fields[19]) : code;
            for (int i = 0; i < 5; i++) {
                sb.append(fields[i]).append('\u001f');
            }
            Handler handler = handlers.get(request.id);
            List<Object> outputs = null;
            if (handler == null) {
                error = ERROR_REFUSED;
            } else {
                try {
                    outputs = handler.handle(request);
                } catch (Refused refused) {
                    error = refused.code;
                } catch (RuntimeException e) {
                    // arguments that don't read as the request's (a number that isn't one, ...)
                    error = ERROR_REFUSED;
                }
            }
            if (outputs != null) {
                appendOutputs(sb, outputs);
            }
        } else if (key != KEY_TRAILER) {
            error = ERROR_REFUSED;
        }
        sb.append(Encoder.bytesToString(Encoder.longToBytes(error, 2)));
        return sb.toString();
    }

    /**
     * BulkMessage reads two numbers, a count and that many integers; the outputs go there when all
     * are integers. The outputs as one JSON array follow as a last field, for text outputs.
     */
    private static void appendOutputs(StringBuilder sb, List<Object> outputs) {
        boolean numbers = true;
        for (Object output : outputs) {
            numbers &= output instanceof Integer || output instanceof Long;
        }
        sb.append(0).append('\u001f').append(0).append('\u001f');
        sb.append(numbers ? outputs.size() : 0).append('\u001f');
        if (numbers) {
            for (Object output : outputs) {
                sb.append(output).append('\u001f');
            }
        }
        sb.append(latin1(new Gson().toJson(outputs))).append('\u001f');
    }

    /**
     * A kept connection (SyncRequest: user name, password, user id, last id received, device id):
     * the messages to that user are pushed on it as they come.
     */
    private void push(Socket socket, OutputStream out, String[] fields) throws Exception {
        // an encrypted password may hold the field separator: the fields after it count from the end
        int shift = fields.length - 8;
        long userId = Long.parseLong(fields[3 + shift]);
        long lastId = Long.parseLong(fields[5 + shift]);
        // the device as verification bound it: one with no id of its own (as under the app's start) too
        ServerState.Account account;
        synchronized (state) {
            account = state.accounts.get(state.devices.get(value(fields[6 + shift])));
        }
        if (account == null || account.id != userId) {
            return;
        }
        // the client's own frames are read while messages are pushed: chat frames are answered
        // (handleFrame), heartbeats dropped
        InputStream in = socket.getInputStream();
        Thread reader = new Thread(() -> {
            try {
                String raw;
                while ((raw = readFrame(in)) != null) {
                    String text = Encoder.decodeFrame(raw, true);
                    int key = keyOf(text);
                    FrameHandler handler = frameHandlers.get(key);
                    if (handler != null) {
                        write(out, handler.handle(userId, key, text.substring(6, text.length() - 2)), true);
                    }
                }
            } catch (Exception ignored) {
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            synchronized (state) {
                state.notifyAll();
            }
        }, "stub socket reader");
        reader.start();
        while (running && !socket.isClosed()) {
            List<ServerState.Message> list;
            synchronized (state) {
                list = state.messagesFor(userId, lastId);
                if (list.isEmpty()) {
                    state.wait(1000);
                    continue;
                }
            }
            write(out, messagesFrame(list), true);
            state.delivered(list);
            lastId = list.get(list.size() - 1).id;
        }
    }

    /** A frame of messages (data type 195) as app.net2.FrameParser reads it. */
    public static String messagesFrame(List<ServerState.Message> list) throws UnsupportedEncodingException {
        SimpleDateFormat utc = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder sb = new StringBuilder("\u00fb");
        sb.append(Encoder.bytesToString(Encoder.longToBytes(195, 2)));
        sb.append(list.size()).append('\u001f');
        for (ServerState.Message message : list) {
            sb.append(message.id).append('\u001f').append(message.type).append('\u001f');
            String body = utf8(message.body == null ? "" : message.body);
            switch (message.type) {
                case 2:
                case 38:
                    sb.append(Encoder.bytesToString(Encoder.longToBytes(body.length(), 2))).append(body);
                    break;
                case 5:
                case 6:
                case 16:
                case 46:
                    byte[] thumbnail = message.thumbnail == null ? new byte[0] : message.thumbnail;
                    sb.append(body).append('\u001f').append(Encoder.bytesToString(Encoder.longToBytes(thumbnail.length, 2)))
                            .append(Encoder.bytesToString(thumbnail));
                    sb.append(message.sentAt).append('\u001f');
                    break;
                case 64:
                    sb.append(body).append('\u001f').append(message.sentAt).append('\u001f');
                    break;
                case 42:
                    // a file: its name, its thumbnail, "SN" and the time, as FileMessage sends it
                    byte[] icon = message.thumbnail == null ? new byte[0] : message.thumbnail;
                    sb.append(body).append('\u001f').append(Encoder.bytesToString(Encoder.longToBytes(icon.length, 2)))
                            .append(Encoder.bytesToString(icon)).append("SN").append(message.sentAt).append('\u001f');
                    break;
                default:
                    sb.append(body).append('\u001f');
            }
            sb.append(message.from).append('|').append(message.to).append('\u001f');
            sb.append(utc.format(new Date(message.sentAt))).append('\u001f');
            sb.append(0).append('\u001f').append('\u001f').append('\u001f');
            String header = utf8(message.header == null ? "" : message.header);
            sb.append(Encoder.bytesToString(Encoder.longToBytes(header.length(), 2))).append(header);
        }
        return sb.toString();
    }

    private static void write(OutputStream out, String text, boolean pushed) throws IOException {
        byte[] frame = Encoder.encodeFrame(text, false, true, pushed);
        synchronized (out) {
            out.write(frame, 0, frame.length);
            out.flush();
        }
    }

    /** Reads one raw frame (start, escaped length, body, crc, end and flag bytes); null at the end. */
    static String readFrame(InputStream in) throws IOException {
        int b;
        while ((b = in.read()) != 59) {
            if (b < 0) {
                return null;
            }
        }
        StringBuilder sb = new StringBuilder().append((char) b);
        int length = readEscaped(in, sb) << 8;
        length |= readEscaped(in, sb);
        sb.append((char) readByte(in));
        for (int d = 0; d < length; d++) {
            b = readByte(in);
            sb.append((char) b);
            if (b == 33) {
                sb.append((char) readByte(in));
                d++;
            }
        }
        for (int i = 0; i < 4; i++) {
            sb.append((char) readByte(in));
        }
        return sb.toString();
    }

    private static int readEscaped(InputStream in, StringBuilder sb) throws IOException {
        int b = readByte(in);
        sb.append((char) b);
        if (b == 33) {
            b = readByte(in);
            sb.append((char) b);
            return Encoder.unescapeByte((byte) b) & 0xff;
        }
        return b;
    }

    private static int readByte(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new IOException("frame cut");
        }
        return b;
    }

    static String value(String field) {
        return field == null || field.equals("null") ? null : field;
    }

    private static String decrypt(String text) {
        try {
            return Encryptor.getInstance().decrypt(text);
        } catch (Exception e) {
            return text;
        }
    }

    private static boolean isNumber(String text) {
        return text != null && text.matches("\\d{1,9}");
    }

    /** Text as its UTF-8 bytes, one character each: the form the client decodes. */
    static String utf8(String text) throws UnsupportedEncodingException {
        return Encoder.bytesToString(text.getBytes("UTF-8"));
    }

    /** JSON text with every character past ASCII escaped, so that it passes the 8-bit frame. */
    static String latin1(String json) {
        StringBuilder sb = new StringBuilder();
        for (char c : json.toCharArray()) {
            if (c < 128) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    static List<Object> outputs(Object... values) {
        return new ArrayList<>(Arrays.asList(values));
    }
}
