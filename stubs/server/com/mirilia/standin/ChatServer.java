package com.mirilia.standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Stand-in for the backend's chat server: the plain TCP socket that the app's MessageService
 * reaches through the "message" domain. Frames are a 4-byte big-endian length and a body; a
 * one-byte body 0xFF is a keep-alive request (answered 0xFE). A client logs a uid in with a push
 * of CMD_LOGIN and is answered with a notify that carries the login result; a CMD_SEND it sends is
 * acknowledged with a response and relayed to the destination uid as a request whose section 0x03
 * holds the message record, at once when that uid is logged in, else when it next logs in.
 */
public class ChatServer {

    static final byte FLAG_REQUEST = 0x01;
    static final byte FLAG_RESPONSE = 0x02;
    static final byte FLAG_PUSH = 0x03;
    static final byte FLAG_NOTIFY = 0x04;
    static final byte KEEP_ALIVE_REQUEST = (byte) 0xFF;
    static final byte KEEP_ALIVE_RESPONSE = (byte) 0xFE;
    static final short CMD_LOGIN = 1;
    static final short CMD_LOGOUT = 2;
    static final short CMD_SEND = 3;
    static final short SECTION_LOGIN = 0x02;
    static final short SECTION_RECORDS = 0x03;
    static final short LOGIN_OK = 1;
    static final short LOGIN_REFUSED = 2;
    /** The longest frame the app's decoder takes (its ProtocolConstants.PROTOCOL_VERSION). */
    static final int MAX_FRAME = 100240;

    /** One relayed chat message. */
    public static class Message {
        public final int from;
        public final int to;
        public final byte type;
        public final long timestamp;
        public final int msgId;
        public final String content;

        Message(int from, int to, byte type, long timestamp, int msgId, String content) {
            this.from = from;
            this.to = to;
            this.type = type;
            this.timestamp = timestamp;
            this.msgId = msgId;
            this.content = content;
        }
    }

    private final ServerState state;
    private final ServerSocket socket;
    private final ExecutorService executor;
    private final Map<Integer, Connection> online = new HashMap<>();

    /** The messages relayed and those waiting for their uid to log in (server state: a reset drops them) */
    static class Mailbox {
        final Map<Integer, List<Message>> waiting = new HashMap<>();
        final List<Message> relayed = new ArrayList<>();
        /** The last msgId issued: the app reads a msgId as the message's time in server seconds. */
        int lastMsgId;
    }
    private int nextPackId = 1;

    private ChatServer(ServerState state, ServerSocket socket, ExecutorService executor) {
        this.state = state;
        this.socket = socket;
        this.executor = executor;
    }

    static ChatServer start(ServerState state, int port, ExecutorService executor) throws IOException {
        ChatServer chat = new ChatServer(state, new ServerSocket(port, 50, InetAddress.getLoopbackAddress()), executor);
        executor.execute(chat::accept);
        return chat;
    }

    public int port() {
        return socket.getLocalPort();
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // closing anyway
        }
        synchronized (this) {
            for (Connection connection : online.values()) {
                connection.close();
            }
            online.clear();
        }
    }

    /** True while a client has this uid logged in. */
    public synchronized boolean isOnline(int uid) {
        return online.containsKey(uid);
    }

    /** Every message sent through the socket so far (or by {@link #send}), oldest first. */
    public synchronized List<Message> messages() {
        return new ArrayList<>(mailbox().relayed);
    }

    /** Sends a message from one uid to another, as if the first had sent it from the app. */
    public Message send(int from, int to, byte type, String content) {
        return relay(from, to, type, System.currentTimeMillis(), content);
    }

    private Message relay(int from, int to, byte type, long timestamp, String content) {
        Message message;
        Connection target;
        synchronized (this) {
            Mailbox mailbox = mailbox();
            mailbox.lastMsgId = Math.max(mailbox.lastMsgId + 1, (int) (System.currentTimeMillis() / 1000));
            message = new Message(from, to, type, timestamp, mailbox.lastMsgId, content);
            mailbox.relayed.add(message);
            target = online.get(to);
            if (target == null) {
                mailbox.waiting.computeIfAbsent(to, k -> new ArrayList<>()).add(message);
            }
        }
        if (target != null) {
            target.deliver(message);
        }
        return message;
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                executor.execute(() -> new Connection(client).run());
            } catch (IOException e) {
                // the socket was closed
            }
        }
    }

    private Mailbox mailbox() {
        return state.part(Mailbox.class, Mailbox::new);
    }

    private synchronized int packId() {
        return nextPackId++;
    }

    private class Connection {
        private final Socket client;
        private DataOutputStream out;
        private int uid;
        private int level;

        Connection(Socket client) {
            this.client = client;
        }

        void run() {
            try (Socket s = client) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                out = new DataOutputStream(s.getOutputStream());
                while (true) {
                    int length = in.readInt();
                    if (length < 0 || length > MAX_FRAME) {
                        break;
                    }
                    byte[] body = new byte[length];
                    in.readFully(body);
                    if (length == 1) {
                        if (body[0] == KEEP_ALIVE_REQUEST) {
                            write(new byte[] { KEEP_ALIVE_RESPONSE });
                        }
                        continue;
                    }
                    if (!frame(ByteBuffer.wrap(body))) {
                        break;
                    }
                }
            } catch (EOFException e) {
                // the client hung up
            } catch (IOException | RuntimeException e) {
                // a broken frame or connection ends the session
            } finally {
                logOut();
            }
        }

        /** Handles one frame; false ends the session. */
        private boolean frame(ByteBuffer body) throws IOException {
            byte flag = body.get();
            int packId = body.getInt();
            if (flag == FLAG_RESPONSE) {
                return true; // the client's ack of a record we sent
            }
            if (flag != FLAG_REQUEST && flag != FLAG_PUSH) {
                return true;
            }
            body.getInt(); // level
            int code = body.getInt();
            body.getInt(); // length of what follows
            body.getShort(); // 0x0001
            short type = body.getShort();
            byte[] content = new byte[body.getInt()];
            body.get(content);
            switch (type) {
                case CMD_LOGIN:
                    return login(packId, code, ByteBuffer.wrap(content));
                case CMD_SEND:
                    if (uid != 0) {
                        send(packId, ByteBuffer.wrap(content));
                    }
                    return true;
                case CMD_LOGOUT:
                    return false;
                default:
                    return true;
            }
        }

        /**
         * The login content is clientType, platform, code, level and the token. The uid is the
         * frame's code; the content must name the same uid (its platform field is read both as an
         * int and as a length-prefixed text) and the uid must be an account.
         */
        private boolean login(int packId, int code, ByteBuffer content) throws IOException {
            int contentCode = 0;
            int contentLevel = 1;
            content.getInt(); // client type
            if (content.remaining() >= 12 && content.getInt(content.position() + 4) == code) {
                content.getInt();
            } else if (content.remaining() >= 4) {
                int platformLength = content.getInt();
                if (platformLength >= 0 && platformLength <= content.remaining() - 8) {
                    content.position(content.position() + platformLength);
                }
            }
            if (content.remaining() >= 8) {
                contentCode = content.getInt();
                contentLevel = content.getInt();
            }
            boolean accepted = code > 0 && contentCode == code && state.user(code) != null;
            level = contentLevel > 0 ? contentLevel : 1;
            ByteArrayOutputStream section = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(section);
            data.writeInt(code);
            data.writeInt(level);
            data.writeShort(accepted ? LOGIN_OK : LOGIN_REFUSED);
            write(packet(FLAG_NOTIFY, packId, code, SECTION_LOGIN, section.toByteArray()));
            if (!accepted) {
                return true;
            }
            List<Message> queued;
            Connection previous;
            synchronized (ChatServer.this) {
                uid = code;
                previous = online.put(uid, this);
                queued = mailbox().waiting.remove(uid);
            }
            if (previous != null && previous != this) {
                previous.close();
            }
            if (queued != null) {
                for (Message message : queued) {
                    deliver(message);
                }
            }
            return true;
        }

        /** timestamp, type, destination uid, content: acknowledged with the server time, then relayed. */
        private void send(int packId, ByteBuffer content) throws IOException {
            long timestamp = content.getLong();
            byte type = content.get();
            int to = content.getInt();
            byte[] text = new byte[content.getInt()];
            content.get(text);
            relay(uid, to, type, timestamp, new String(text, StandardCharsets.UTF_8));
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(response);
            data.writeByte(FLAG_RESPONSE);
            data.writeInt(packId);
            data.writeInt(level);
            data.writeInt(to);
            data.writeInt(4);
            data.writeInt((int) (System.currentTimeMillis() / 1000));
            write(response.toByteArray());
        }

        /** A request whose section 0x03 holds one record: timestamp, type, sender, msgId, mode, content. */
        void deliver(Message message) {
            try {
                ByteArrayOutputStream records = new ByteArrayOutputStream();
                DataOutputStream data = new DataOutputStream(records);
                byte[] text = message.content.getBytes(StandardCharsets.UTF_8);
                data.writeShort(1);
                data.writeLong(message.timestamp);
                data.writeByte(message.type);
                data.writeInt(message.from);
                data.writeInt(message.msgId);
                data.writeByte(0);
                data.writeInt(text.length);
                data.write(text);
                write(packet(FLAG_REQUEST, packId(), uid, SECTION_RECORDS, records.toByteArray()));
            } catch (IOException e) {
                close();
            }
        }

        /**
         * flag, packId, level, code, then the length of the rest, the section count (1), the
         * section's type and length, and the section.
         */
        private byte[] packet(byte flag, int packId, int code, short sectionType, byte[] section) throws IOException {
            ByteArrayOutputStream packet = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(packet);
            data.writeByte(flag);
            data.writeInt(packId);
            data.writeInt(level);
            data.writeInt(code);
            data.writeInt(2 + 2 + 4 + section.length);
            data.writeShort(1);
            data.writeShort(sectionType);
            data.writeInt(section.length);
            data.write(section);
            return packet.toByteArray();
        }

        private synchronized void write(byte[] body) throws IOException {
            out.writeInt(body.length);
            out.write(body);
            out.flush();
        }

        private void logOut() {
            synchronized (ChatServer.this) {
                if (uid != 0 && online.get(uid) == this) {
                    online.remove(uid);
                }
            }
        }

        void close() {
            try {
                client.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
