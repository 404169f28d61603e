// Stand-in for the data held by the app's servers (accounts, devices, sessions, messages and their
// deliveries, media), kept in memory and shared by the stand-in socket and HTTP servers of this package.
package com.quadatro.viva.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quadatro.viva.globaltools.Encryptor;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServerState {

    /** One user account. */
    public static class Account {
        public long id;
        public String username;
        public String mobile;
        public String displayName;
        public String password;
        public String walletPin;
        public String status = "";
        public byte[] picture;
        public JsonObject settings = new JsonObject();
    }

    /** A registration waiting for its SMS PIN. */
    public static class Registration {
        public String username;
        public String mobile;
        public String token;
        public String pin;
    }

    /** A chat message kept until its recipient has received it. */
    public static class Message {
        public long id;
        public long from;
        public long to;
        public int type;
        public String body;
        public String header;
        public long sentAt;
        public byte[] thumbnail;
        /** The id its sender got back: its own, or for a group message that of the last member's copy. */
        public long sentId;
        /** When it was pushed on its recipient's kept connection (ms; 0: not yet). */
        public long deliveredAt;
    }

    public final Map<Long, Account> accounts = new HashMap<>();
    /** The service's own accounts, apart from the users': 0, its news, which heads every contacts list, and 4, its support. */
    public final Map<Long, Account> systemAccounts = new HashMap<>();
    {
        for (String[] system : new String[][] {{"0", "Viva", "News and offers from Viva"}, {"4", "Viva Support", "Ask us anything about Viva"}}) {
            Account account = new Account();
            account.id = Long.parseLong(system[0]);
            account.username = account.displayName = system[1];
            account.status = system[2];
            systemAccounts.put(account.id, account);
        }
    }
    public final Map<String, Registration> registrations = new HashMap<>();
    /** The last SMS sent to each mobile number: the text a phone would show. */
    public final Map<String, String> smsOutbox = new HashMap<>();
    /** Device id to account id, bound at verification and login. */
    public final Map<String, Long> devices = new HashMap<>();
    /** Session token to account id. */
    public final Map<String, Long> sessions = new HashMap<>();
    public final List<Message> messages = new ArrayList<>();
    /** The messages pushed to their recipients, kept for their senders' delivery reports. */
    public final List<Message> delivered = new ArrayList<>();
    /** Group id to the ids of its members. */
    public final Map<Long, Set<Long>> groups = new HashMap<>();
    /** Group id to what its maker gave it: Owner, Name, Description, Public ("T"/"F"), Created. */
    public final Map<Long, JsonObject> groupInfo = new HashMap<>();
    /** Account id to the ids of the accounts it has exchanged direct messages with. */
    public final Map<Long, Set<Long>> correspondents = new HashMap<>();
    /** Account id to the ids of the accounts it has blocked. */
    public final Map<Long, Set<Long>> blocked = new HashMap<>();
    /** Stored files (pictures and media) by id. */
    public final Map<String, byte[]> media = new HashMap<>();
    /** Records of the other services, per kind, as the clients sent them. */
    public final Map<String, JsonArray> records = new HashMap<>();

    private final SecureRandom random = new SecureRandom();
    private long nextId = 1000;

    public synchronized long nextId() {
        return ++nextId;
    }

    /** Letters and digits only, so that the app's Encryptor accepts it. */
    public String randomText(int length) {
        String alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    /**
     * A random text for a secret or a session token. The app sends these through its Encryptor
     * in a field that ends at U+001F: a text whose encrypted form holds that character would be
     * cut, so none is given.
     */
    public String secret(int length) {
        while (true) {
            String text = randomText(length);
            try {
                if (Encryptor.getInstance().encrypt(text).indexOf('\u001f') < 0) {
                    return text;
                }
            } catch (Exception e) {
                return text;
            }
        }
    }

    public String randomPin() {
        return String.format("%04d", random.nextInt(10000));
    }

    /** The account whose username, mobile number or id is identifier. */
    public synchronized Account findAccount(String identifier) {
        if (identifier == null) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (identifier.equalsIgnoreCase(account.username) || identifier.equals(account.mobile)
                    || identifier.equals(String.valueOf(account.id))) {
                return account;
            }
        }
        return null;
    }

    public synchronized Account findByMobile(String mobile) {
        for (Account account : accounts.values()) {
            if (mobile != null && mobile.equals(account.mobile)) {
                return account;
            }
        }
        return null;
    }

    public synchronized Account accountOfDevice(String deviceId) {
        Long id = deviceId == null ? null : devices.get(deviceId);
        return id == null ? null : accounts.get(id);
    }

    public synchronized Account accountOfSession(String token) {
        Long id = token == null ? null : sessions.get(token);
        return id == null ? null : accounts.get(id);
    }

    public synchronized String openSession(Account account, String deviceId) {
        String token = secret(32);
        sessions.put(token, account.id);
        if (deviceId != null) {
            devices.put(deviceId, account.id);
        }
        return token;
    }

    public synchronized void closeSessions(long accountId) {
        sessions.values().removeIf(id -> id == accountId);
    }

    public synchronized Message addMessage(long from, long to, int type, String body, String header) {
        Message message = new Message();
        message.id = nextId();
        message.from = from;
        message.to = to;
        message.type = type;
        message.body = body;
        message.header = header;
        message.sentAt = System.currentTimeMillis();
        message.sentId = message.id;
        messages.add(message);
        notifyAll();
        return message;
    }

    /** The messages to account after the id afterId, oldest first. */
    public synchronized List<Message> messagesFor(long account, long afterId) {
        List<Message> list = new ArrayList<>();
        for (Message message : messages) {
            if (message.to == account && message.id > afterId) {
                list.add(message);
            }
        }
        return list;
    }

    /** These messages were pushed to their recipients now. */
    public synchronized void delivered(List<Message> list) {
        long now = System.currentTimeMillis();
        for (Message message : list) {
            if (message.deliveredAt == 0) {
                message.deliveredAt = now;
                delivered.add(message);
            }
        }
    }

    /**
     * The recipients' copies of the message known by this id (the id its sender got back, or the
     * id of one of its copies), delivered or not.
     */
    public synchronized List<Message> copiesOf(long id) {
        Set<Message> all = new LinkedHashSet<>(delivered);
        all.addAll(messages);
        long sentId = 0;
        for (Message message : all) {
            if (message.id == id || message.sentId == id) {
                sentId = message.sentId;
            }
        }
        List<Message> copies = new ArrayList<>();
        for (Message message : all) {
            if (sentId != 0 && message.sentId == sentId) {
                copies.add(message);
            }
        }
        return copies;
    }

    public synchronized JsonArray records(String kind) {
        JsonArray list = records.get(kind);
        if (list == null) {
            list = new JsonArray();
            records.put(kind, list);
        }
        return list;
    }
}
