// Stand-in for the messenger side of the socket server: chat messages relayed between accounts
// (kept until the recipient's kept connection has taken them), broadcasts sent now or at a set
// time, groups (made, joined, left, paused, closed), their members and the invitations to them
// (kept with the invitee's "Invitations" records), presence, mutual friends, the secret-chat check
// and ratings of contacts. The pop-up chat's frames on the kept connection (ScheduledMessage,
// GroupMessage) are relayed as the requests' messages are, and acknowledged.
package com.quadatro.viva.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.Encoder;

import java.util.ArrayList;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import static com.quadatro.viva.stubs.server.SocketServer.outputs;

public class MessengerRequests {

    /** An invitation to a group, as the app's invitations table keeps its type; its Id is the group's. */
    static final int GROUP_INVITATION = 25;

    private final ServerState state;
    /** Group id to the members who paused it: none of its messages reach them until they resume. */
    private final Map<Long, Set<Long>> paused = new HashMap<>();
    /** Schedule id to the account whose timed messages wait for their date. */
    private final Map<Long, Long> schedules = new HashMap<>();
    /** Sends the timed messages at their date; made with the first schedule. */
    private Timer timer;

    public MessengerRequests(ServerState state) {
        this.state = state;
    }

    public void install(SocketServer server) {
        server.handle(VivaAppManager.REQ_SEND_MESSAGE, this::sendMessage);
        server.handle(VivaAppManager.REQ_PUSH_RECEIVED, this::pushReceived);
        server.handle(VivaAppManager.REQ_DELETE_CHAT_HISTORY, this::deleteChatHistory);
        server.handle(VivaAppManager.REQ_SEND_GROUP_UPDATE, this::groupUpdate);
        server.handle(VivaAppManager.REQ_FETCH_PROFILE_INFO, this::profileInfo);
        server.handle(VivaAppManager.REQ_FETCH_ACCOUNT_INFO, this::accountInfo);
        server.handle(VivaAppManager.REQ_UPDATE_RELATION_STATUS, this::relationStatus);
        server.handle(VivaAppManager.REQ_FETCH_MUTUAL_FRIENDS, this::mutualFriends);
        server.handle(VivaAppManager.REQ_SEND_BULK_MESSAGES, this::sendBulk);
        server.handle(VivaAppManager.REQ_SCHEDULE_BULK_MESSAGES, this::scheduleBulk);
        server.handle(VivaAppManager.REQ_CANCEL_SCHEDULE, this::cancelSchedule);
        server.handle(VivaAppManager.REQ_CREATE_OR_CLOSE_GROUP, this::makeOrCloseGroup);
        server.handle(VivaAppManager.REQ_SET_GROUP_MEMBERSHIP, this::membership);
        server.handle(VivaAppManager.REQ_REQUEST_SECRET_CHAT, this::secretChat);
        server.handle(VivaAppManager.REQ_SEND_RATING, this::rate);
        server.handleFrame(KEY_SCHEDULED_MESSAGE, this::frameSent);
        server.handleFrame(KEY_GROUP_MESSAGE, this::frameSent);
    }

    /** The keys of the chat frames (app.protocol.message ScheduledMessage, GroupMessage). */
    static final int KEY_SCHEDULED_MESSAGE = 143;
    static final int KEY_GROUP_MESSAGE = 402;

    /** Reads a frame's content: fields up to the separator, and pieces behind a two-byte length. */
    private static final class FrameReader {
        final String text;
        int at;

        FrameReader(String text) {
            this.text = text;
        }

        String field() {
            int end = text.indexOf('\u001f', at);
            String field = text.substring(at, end);
            at = end + 1;
            return field;
        }

        /** The piece behind a two-byte length. */
        String sized() {
            int length = (int) Encoder.bytesToLong(Encoder.toBytes(text.substring(at, at + 2)));
            at += 2 + length;
            return text.substring(at - length, at);
        }

        static String utf8(String bytes) {
            return new String(Encoder.toBytes(bytes), StandardCharsets.UTF_8);
        }
    }

    /**
     * A chat message that the kept connection of account sent: key 143 (ScheduledMessage) to the
     * account or group of its conversation, key 402 (GroupMessage) its items to the conversations of
     * its map. Each is relayed as sendMessage relays; the acknowledgement that FrameParser reads
     * comes back: the header, then per message its local id, the id kept and its status (1 sent,
     * -1 refused).
     */
    private String frameSent(long account, int key, String content) throws Exception {
        FrameReader in = new FrameReader(content);
        StringBuilder ack = new StringBuilder("\u00fb").append(Encoder.bytesToString(Encoder.longToBytes(key, 2)));
        for (int i = 0; i < 5; i++) {
            // version, owner, recipient, reference, time
            ack.append(in.field()).append('\u001f');
        }
        List<Long> to = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        List<JsonObject> messages = new ArrayList<>();
        if (key == KEY_SCHEDULED_MESSAGE) {
            // the profile, the conversation, the separator, the local id, the type, the body, its extras
            in.field();
            to.add(Long.parseLong(in.field()));
            in.field();
            ids.add(in.field());
            messages.add(item(Integer.parseInt(in.field()), new FrameReader(in.sized()), in.sized()));
        } else {
            // the time, the flags, the conversations ("T" and the id), "|", the items
            in.field();
            in.field();
            for (int n = Integer.parseInt(in.field()); n > 0; n--) {
                to.add(Long.parseLong(in.field().substring(1)));
            }
            in.field();
            for (int n = Integer.parseInt(in.field()); n > 0; n--) {
                ids.add(in.field());
                messages.add(item(Integer.parseInt(in.field()), new FrameReader(in.sized()), in.sized()));
            }
            ack.append(messages.size()).append('\u001f');
        }
        for (int i = 0; i < messages.size(); i++) {
            long id = 0;
            synchronized (state) {
                for (long conversation : to) {
                    if (reaches(account, conversation)) {
                        id = Math.max(id, relay(account, conversation, messages.get(i)));
                    }
                }
            }
            ack.append(ids.get(i)).append('\u001f').append(id).append('\u001f').append(id > 0 ? 1 : -1).append('\u001f');
        }
        return ack.toString();
    }

    /** A frame's message as the relay takes it: type, body (a text's own length and UTF-8 bytes), the reply its extras quote. */
    private static JsonObject item(int type, FrameReader body, String extras) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.addProperty("body", FrameReader.utf8(type == 2 ? body.sized() : body.field()));
        if (!extras.isEmpty()) {
            JsonObject json = JsonParser.parseString(FrameReader.utf8(extras)).getAsJsonObject();
            if (json.has("ExtraInfo")) {
                message.addProperty("priority", json.get("SendingType").getAsInt());
                message.addProperty("replyDetailsJson", json.get("ExtraInfo").getAsString());
            }
        }
        return message;
    }

    /**
     * Args: kind of look-up, account (id, user name or number). Its id, identifier (the number),
     * user name, relation to the asker (4: blocked), id, display name, presence, card, picture
     * (Base64), PIN and profile type come back; it has no card or PIN here.
     */
    private List<Object> accountInfo(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account asker = AccountRequests.account(state, null, r);
        synchronized (state) {
            ServerState.Account account = state.findAccount(r.args[1]);
            if (account == null) {
                throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
            }
            int relation = blocked(asker.id).contains(account.id) ? 4 : 0;
            int presence = state.devices.containsValue(account.id) ? 1 : 0;
            String picture = account.picture == null ? null : Base64.getEncoder().encodeToString(account.picture);
            return outputs(account.id, account.mobile, account.username, relation, account.id, account.displayName,
                    presence, null, picture, AccountRequests.pin(account), 0);
        }
    }

    /** Args: "T" to block (else unblock), the account ids, "T" when reported, the reason. */
    private List<Object> relationStatus(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = AccountRequests.account(state, null, r);
        JsonArray ids = r.args[1] == null ? new JsonArray() : JsonParser.parseString(r.args[1]).getAsJsonArray();
        synchronized (state) {
            Set<Long> blocked = blocked(account.id);
            for (JsonElement id : ids) {
                if ("true".equals(r.args[0]) || "T".equals(r.args[0])) {
                    blocked.add(id.getAsLong());
                } else {
                    blocked.remove(id.getAsLong());
                }
            }
            if ("true".equals(r.args[2]) || "T".equals(r.args[2])) {
                JsonObject report = new JsonObject();
                report.addProperty("By", account.id);
                report.add("Accounts", ids);
                report.addProperty("Reason", r.args[3]);
                state.records("reports").add(report);
            }
        }
        return outputs();
    }

    /** The ids that account has blocked. */
    private Set<Long> blocked(long account) {
        return state.blocked.computeIfAbsent(account, id -> new LinkedHashSet<>());
    }

    /**
     * Args: recipient (an account or a group), the message as JSON (ChatMessage). The message is
     * kept for the recipient, or for each member of the group but the sender; its id comes back.
     */
    private List<Object> sendMessage(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account sender = AccountRequests.account(state, null, r);
        long to = parseLong(r.args[0]);
        JsonObject message = r.args[1] == null ? new JsonObject() : JsonParser.parseString(r.args[1]).getAsJsonObject();
        synchronized (state) {
            if (!reaches(sender.id, to)) {
                throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
            }
            return outputs(relay(sender.id, to, message));
        }
    }

    /** Whether a message from sender can go to to: a group, or an account that hasn't blocked sender. */
    private boolean reaches(long sender, long to) {
        return state.groups.containsKey(to) || state.accounts.containsKey(to) && !blocked(to).contains(sender);
    }

    /**
     * Keeps message (ChatMessage JSON: type, body, thumbnail, the reply it quotes) for to, or for each member of the group to but
     * the sender, those who blocked the sender and those who paused the group; the id of the last
     * one kept comes back (0: none).
     */
    private long relay(long from, long to, JsonObject message) {
        int type = message.has("type") ? message.get("type").getAsInt() : 0;
        String body = message.has("body") && !message.get("body").isJsonNull() ? message.get("body").getAsString() : "";
        // a media message's thumbnail (attachmentData) and the quoted reply (priority and its details, the frames'
        // SendingType and ExtraInfo) go along, where FrameParser reads them
        byte[] thumbnail = message.has("attachmentData") ? new Gson().fromJson(message.get("attachmentData"), byte[].class) : null;
        JsonObject header = new JsonObject();
        if (message.has("replyDetailsJson") && !message.get("replyDetailsJson").isJsonNull()) {
            header.addProperty("SendingType", message.has("priority") ? message.get("priority").getAsInt() : 0);
            header.addProperty("ExtraInfo", message.get("replyDetailsJson").getAsString());
        }
        Set<Long> members = state.groups.get(to);
        if (members == null) {
            if (!reaches(from, to)) {
                return 0;
            }
            correspondents(state, from).add(to);
            correspondents(state, to).add(from);
            ServerState.Message kept = state.addMessage(from, to, type, body, header.size() > 0 ? header.toString() : null);
            kept.thumbnail = thumbnail;
            return kept.id;
        }
        long id = 0;
        header.addProperty("Conversation", String.valueOf(to));
        List<ServerState.Message> copies = new ArrayList<>();
        for (long member : members) {
            if (member != from && !blocked(member).contains(from) && !paused(to).contains(member)) {
                ServerState.Message kept = state.addMessage(from, member, type, body, header.toString());
                kept.thumbnail = thumbnail;
                id = kept.id;
                copies.add(kept);
            }
        }
        // the copies are one message to the sender: its delivery report names them by the id it got
        for (ServerState.Message copy : copies) {
            copy.sentId = id;
        }
        return id;
    }

    /** Args: account id, ids of the messages received: those are done with. */
    private List<Object> pushReceived(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = AccountRequests.account(state, r.args[0], r);
        Set<Long> ids = new LinkedHashSet<>();
        if (r.args[1] != null) {
            for (JsonElement id : JsonParser.parseString(r.args[1]).getAsJsonArray()) {
                ids.add(id.getAsLong());
            }
        }
        synchronized (state) {
            state.messages.removeIf(m -> m.to == account.id && ids.contains(m.id));
        }
        return outputs();
    }

    /** Args: account id, message id: the message is dropped. */
    private List<Object> deleteChatHistory(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = AccountRequests.account(state, r.args[0], r);
        long id = parseLong(r.args[1]);
        synchronized (state) {
            state.messages.removeIf(m -> m.id == id && (m.to == account.id || m.from == account.id));
        }
        return outputs();
    }

    /**
     * Args: account or group id, group id, "T" to invite or "F" to remove, count, member ids. An
     * account invited (the screens keep it as status 0) becomes a member when it joins
     * (membership); removing drops a member or its invitation. Inviting to a group that doesn't
     * exist yet makes it, with the sender as its first member.
     */
    private List<Object> groupUpdate(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = AccountRequests.account(state, null, r);
        long group = parseLong(r.args[1]);
        JsonArray ids = r.args[4] == null ? new JsonArray() : JsonParser.parseString(r.args[4]).getAsJsonArray();
        synchronized (state) {
            Set<Long> members = state.groups.get(group);
            if (members == null) {
                if (!"T".equals(r.args[2])) {
                    throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
                }
                members = new LinkedHashSet<>();
                members.add(account.id);
                state.groups.put(group, members);
            }
            for (JsonElement id : ids) {
                JsonObject invitation = groupInvitation(id.getAsLong(), group);
                if ("T".equals(r.args[2])) {
                    if (!members.contains(id.getAsLong()) && invitation == null) {
                        invitation = new JsonObject();
                        invitation.addProperty("Id", group);
                        invitation.addProperty("Type", GROUP_INVITATION);
                        invitation.addProperty("From", account.id);
                        invitation.addProperty("Status", 1);
                        invitation.addProperty("Date", System.currentTimeMillis());
                        invitations(id.getAsLong()).add(invitation);
                    }
                } else {
                    members.remove(id.getAsLong());
                    invitations(id.getAsLong()).remove(invitation);
                }
            }
        }
        return outputs();
    }

    /** Args: account id; its presence, status text and the time of its last message come back. */
    private List<Object> profileInfo(SocketServer.Request r) throws SocketServer.Refused {
        long id = parseLong(r.args[0]);
        synchronized (state) {
            ServerState.Account account = state.accounts.get(id);
            if (account == null) {
                throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
            }
            long last = 0;
            for (ServerState.Message message : state.messages) {
                if (message.from == id) {
                    last = Math.max(last, message.sentAt);
                }
            }
            int presence = state.devices.containsValue(id) ? 1 : 0;
            return outputs(presence, account.status, last);
        }
    }

    /**
     * Args: account id. The ids (as text) of the asker's friends who are that account's friends
     * too come back; an account's friends are those it has exchanged messages with or shares a
     * group with.
     */
    private List<Object> mutualFriends(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account asker = AccountRequests.account(state, null, r);
        long other = parseLong(r.args[0]);
        synchronized (state) {
            if (!state.accounts.containsKey(other)) {
                throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
            }
            List<String> ids = new ArrayList<>();
            for (long id : mutualFriends(state, asker.id, other)) {
                ids.add(String.valueOf(id));
            }
            return outputs(ids);
        }
    }

    /**
     * The friends that two accounts share (the mutual-friends request, and the nearby list's count
     * in GroupRequests): the accounts each has exchanged messages with or shares a group with,
     * both of them left out.
     */
    static Set<Long> mutualFriends(ServerState state, long account, long other) {
        Set<Long> mutual = friends(state, account);
        mutual.retainAll(friends(state, other));
        mutual.remove(account);
        mutual.remove(other);
        return mutual;
    }

    /** The accounts that account has exchanged messages with, and the members of its groups. */
    static Set<Long> friends(ServerState state, long account) {
        Set<Long> friends = new LinkedHashSet<>(correspondents(state, account));
        for (Set<Long> members : state.groups.values()) {
            if (members.contains(account)) {
                friends.addAll(members);
            }
        }
        return friends;
    }

    /**
     * Args: 1 for all contacts (else 0), the recipients as JSON (id to "T" for a group, "F" for an
     * account; empty with 1: every account), -, -, the messages as JSON (ChatMessage list). Each
     * message is relayed to each recipient; a map of each message's messageId to the id of its
     * last relayed copy comes back. Refused when no recipient can be reached.
     */
    private List<Object> sendBulk(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account sender = AccountRequests.account(state, null, r);
        synchronized (state) {
            List<Long> to = recipients(sender.id, r.args[0], r.args[1]);
            JsonObject ids = new JsonObject();
            for (JsonElement message : array(r.args[4])) {
                long last = 0;
                for (long id : to) {
                    last = Math.max(last, relay(sender.id, id, message.getAsJsonObject()));
                }
                ids.addProperty(message.getAsJsonObject().get("messageId").getAsString(), last);
            }
            return outputs(ids);
        }
    }

    /**
     * Args: the date to send at (ms), then those of sendBulk. The messages wait for the date and
     * then go as sendBulk sends them, unless the schedule is cancelled first. The schedule id and
     * a map of each message's messageId to an id of its own come back. Refused for a date past or
     * when no recipient can be reached.
     */
    private List<Object> scheduleBulk(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account sender = AccountRequests.account(state, null, r);
        long at = parseLong(r.args[0]);
        synchronized (state) {
            List<Long> to = recipients(sender.id, r.args[1], r.args[2]);
            if (at <= System.currentTimeMillis()) {
                throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
            }
            JsonArray messages = array(r.args[5]);
            JsonObject ids = new JsonObject();
            for (JsonElement message : messages) {
                ids.addProperty(message.getAsJsonObject().get("messageId").getAsString(), state.nextId());
            }
            long schedule = state.nextId();
            schedules.put(schedule, sender.id);
            if (timer == null) {
                timer = new Timer("stub timed messages", true);
            }
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (state) {
                        if (schedules.remove(schedule) != null) {
                            for (JsonElement message : messages) {
                                for (long id : to) {
                                    relay(sender.id, id, message.getAsJsonObject());
                                }
                            }
                        }
                    }
                }
            }, new java.util.Date(at));
            return outputs(schedule, ids);
        }
    }

    /** The recipients of a bulk send that the sender can reach; refused when there are none. */
    private List<Long> recipients(long sender, String mode, String chosen) throws SocketServer.Refused {
        JsonObject map = chosen == null ? new JsonObject() : JsonParser.parseString(chosen).getAsJsonObject();
        List<Long> to = new ArrayList<>();
        if ("1".equals(mode) && map.size() == 0) {
            to.addAll(state.accounts.keySet());
        }
        for (String id : map.keySet()) {
            to.add(parseLong(id));
        }
        to.removeIf(id -> id == sender || !reaches(sender, id));
        if (to.isEmpty()) {
            throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
        }
        return to;
    }

    /** Args: schedule id. The timed messages not yet sent are dropped; only their sender may. */
    private List<Object> cancelSchedule(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = AccountRequests.account(state, null, r);
        long schedule = parseLong(r.args[0]);
        synchronized (state) {
            Long owner = schedules.get(schedule);
            if (owner == null || owner != account.id) {
                throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
            }
            schedules.remove(schedule);
        }
        return outputs();
    }

    /**
     * Args: account id, "A" to make a group or "D" to close one, group id, name, description,
     * picture (Base64), "T" for a public group. "A" makes a group with the sender as its owner and
     * only member, keeps its picture (served as the CP picture of the group) and gives its id
     * back. "D" closes the group: only its owner may.
     */
    private List<Object> makeOrCloseGroup(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = AccountRequests.account(state, null, r);
        synchronized (state) {
            if ("A".equals(r.args[1]) && r.args[3] != null && !r.args[3].trim().isEmpty()) {
                long group = state.nextId();
                Set<Long> members = new LinkedHashSet<>();
                members.add(account.id);
                state.groups.put(group, members);
                JsonObject info = new JsonObject();
                info.addProperty("Owner", account.id);
                info.addProperty("Name", r.args[3]);
                info.addProperty("Description", r.args[4]);
                info.addProperty("Public", "T".equals(r.args[6]) ? "T" : "F");
                info.addProperty("Created", new java.text.SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", java.util.Locale.US).format(new java.util.Date()));
                state.groupInfo.put(group, info);
                byte[] picture = r.args[5] == null ? new byte[0] : Base64.getDecoder().decode(r.args[5]);
                if (picture.length > 0) {
                    state.media.put("CP/G" + group, picture);
                }
                return outputs(group);
            }
            if ("D".equals(r.args[1])) {
                long group = parseLong(r.args[2]);
                if (!state.groups.containsKey(group) || owner(state, group) != account.id) {
                    throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
                }
                state.groups.remove(group);
                state.groupInfo.remove(group);
                paused.remove(group);
                return outputs();
            }
            throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
        }
    }

    /** The owner of a group: its maker, or the first member of a group made by adding members. */
    static long owner(ServerState state, long group) {
        JsonObject info = state.groupInfo.get(group);
        return info != null ? info.get("Owner").getAsLong() : state.groups.get(group).iterator().next();
    }

    /**
     * Args: group id, "T" to join it (an invitation accepted), "F" to leave it (or decline), "P"
     * to pause it or "U" to resume it, a flag. Joining gives back the count of the other members
     * and each of them as "id;user name;number"; joining a group that isn't public needs an
     * invitation to it. A paused member gets none of the group's messages until it resumes.
     * Pausing or resuming a group one isn't in is refused.
     */
    private List<Object> membership(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = AccountRequests.account(state, null, r);
        long group = parseLong(r.args[0]);
        String action = r.args[1] == null ? "" : r.args[1];
        synchronized (state) {
            Set<Long> members = state.groups.get(group);
            if (members == null || (action.equals("P") || action.equals("U")) && !members.contains(account.id)) {
                throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
            }
            JsonObject invitation = groupInvitation(account.id, group);
            switch (action) {
                case "T": {
                    if (invitation == null && !members.contains(account.id) && !isPublic(group)) {
                        throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
                    }
                    invitations(account.id).remove(invitation);
                    members.add(account.id);
                    List<String> others = new ArrayList<>();
                    for (long member : members) {
                        ServerState.Account other = state.accounts.get(member);
                        if (member != account.id && other != null) {
                            others.add(member + ";" + text(other.username) + ";" + text(other.mobile));
                        }
                    }
                    return outputs(others.size(), others);
                }
                case "F":
                    members.remove(account.id);
                    invitations(account.id).remove(invitation);
                    paused(group).remove(account.id);
                    return outputs();
                case "P":
                    paused(group).add(account.id);
                    return outputs();
                case "U":
                    paused(group).remove(account.id);
                    return outputs();
                default:
                    throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
            }
        }
    }

    /**
     * Args: contact id, 505 (may a secret chat start with it?). "T" comes back when the contact's
     * app is on a device to take part, "F" when it has none; refused for a contact unknown or one
     * who blocked the asker.
     */
    private List<Object> secretChat(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account asker = AccountRequests.account(state, null, r);
        long contact = parseLong(r.args[0]);
        synchronized (state) {
            if (!"505".equals(r.args[1]) || !state.accounts.containsKey(contact) || blocked(contact).contains(asker.id)) {
                throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
            }
            return outputs(state.devices.containsValue(contact) ? "T" : "F");
        }
    }

    /**
     * Args: kind (4: a contact), the rated account id, stars (above 0, up to 5), comment. The
     * asker's rating of that account is kept in the "ratings" records, replacing an earlier one.
     */
    private List<Object> rate(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account asker = AccountRequests.account(state, null, r);
        long rated = parseLong(r.args[1]);
        double stars = Double.parseDouble(r.args[2]);
        synchronized (state) {
            if (!state.accounts.containsKey(rated) || rated == asker.id || stars <= 0 || stars > 5) {
                throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
            }
            JsonArray ratings = state.records("ratings");
            for (int i = ratings.size() - 1; i >= 0; i--) {
                JsonObject old = ratings.get(i).getAsJsonObject();
                if (old.get("By").getAsLong() == asker.id && old.get("Rated").getAsLong() == rated) {
                    ratings.remove(i);
                }
            }
            JsonObject rating = new JsonObject();
            rating.addProperty("By", asker.id);
            rating.addProperty("Rated", rated);
            rating.addProperty("Kind", r.args[0]);
            rating.addProperty("Stars", stars);
            rating.addProperty("Comment", r.args[3]);
            ratings.add(rating);
        }
        return outputs();
    }

    /** Whether its maker made the group public: anyone may join it. */
    private boolean isPublic(long group) {
        JsonObject info = state.groupInfo.get(group);
        return info != null && "T".equals(info.get("Public").getAsString());
    }

    /** The invitations kept for an account (contact invitations and forward requests too: GroupRequests). */
    private JsonArray invitations(long account) {
        return state.records("Invitations_" + account);
    }

    /** The account's invitation to the group, or null. */
    private JsonObject groupInvitation(long account, long group) {
        for (JsonElement e : invitations(account)) {
            JsonObject invitation = e.getAsJsonObject();
            if (invitation.get("Type").getAsInt() == GROUP_INVITATION && invitation.get("Id").getAsLong() == group) {
                return invitation;
            }
        }
        return null;
    }

    private Set<Long> paused(long group) {
        return paused.computeIfAbsent(group, id -> new LinkedHashSet<>());
    }

    private static Set<Long> correspondents(ServerState state, long account) {
        return state.correspondents.computeIfAbsent(account, id -> new LinkedHashSet<>());
    }

    private static JsonArray array(String json) {
        return json == null ? new JsonArray() : JsonParser.parseString(json).getAsJsonArray();
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    /** The groups that account belongs to, as JSON. */
    static JsonArray groupsOf(ServerState state, long account) {
        JsonArray list = new JsonArray();
        synchronized (state) {
            for (Map.Entry<Long, Set<Long>> group : state.groups.entrySet()) {
                if (group.getValue().contains(account)) {
                    JsonObject json = new JsonObject();
                    json.addProperty("Id", group.getKey());
                    JsonArray members = new JsonArray();
                    for (long member : group.getValue()) {
                        members.add(member);
                    }
                    json.add("Members", members);
                    list.add(json);
                }
            }
        }
        return list;
    }

    /** The accounts invited to the group: those whose invitations hold one to it. */
    static List<Long> invited(ServerState state, long group) {
        List<Long> invited = new ArrayList<>();
        for (Map.Entry<String, JsonArray> kind : state.records.entrySet()) {
            if (!kind.getKey().startsWith("Invitations_")) {
                continue;
            }
            for (JsonElement e : kind.getValue()) {
                if (e.getAsJsonObject().get("Type").getAsInt() == GROUP_INVITATION && e.getAsJsonObject().get("Id").getAsLong() == group) {
                    invited.add(Long.parseLong(kind.getKey().substring("Invitations_".length())));
                }
            }
        }
        return invited;
    }

    /**
     * A group as the group screens and the group sync read it: GROUP_ID, what its maker gave it
     * (GROUP_NAME, GROUP_DESCRIPTION, GROUP_CREATIONDATE, IS_PUBLIC; type 3, or 1 for a
     * conference made by adding members, which has none), OWNER_ID and MEMBERS, each with
     * CONTACT_ID, ACCOUNT_NAME, CONTACT_MOBILE and MEMBERSHIP_STATUS_ID (1 joined; 0 invited,
     * listed when asked).
     */
    static JsonObject chatGroup(ServerState state, long group, boolean withInvited) {
        JsonObject info = state.groupInfo.get(group);
        JsonObject json = new JsonObject();
        json.addProperty("GROUP_ID", group);
        json.addProperty("GROUP_NAME", info == null ? "" : info.get("Name").getAsString());
        json.addProperty("GROUP_DESCRIPTION", info == null || info.get("Description").isJsonNull() ? "" : info.get("Description").getAsString());
        json.addProperty("GROUP_CREATIONDATE", info == null ? "" : info.get("Created").getAsString());
        json.addProperty("GROUP_TYPE_ID", info == null ? 1 : 3);
        json.addProperty("IS_PUBLIC", info == null ? "F" : info.get("Public").getAsString());
        json.addProperty("OWNER_ID", owner(state, group));
        JsonArray members = new JsonArray();
        for (long id : state.groups.get(group)) {
            members.add(member(state, id, 1));
        }
        for (long id : withInvited ? invited(state, group) : new ArrayList<Long>()) {
            members.add(member(state, id, 0));
        }
        json.add("MEMBERS", members);
        return json;
    }

    private static JsonObject member(ServerState state, long id, int status) {
        ServerState.Account account = state.accounts.get(id);
        JsonObject member = new JsonObject();
        member.addProperty("CONTACT_ID", id);
        member.addProperty("ACCOUNT_NAME", account == null || account.username == null ? "" : account.username);
        member.addProperty("CONTACT_MOBILE", account == null || account.mobile == null ? "" : account.mobile);
        member.addProperty("MEMBERSHIP_STATUS_ID", status);
        return member;
    }

    /**
     * The groups of the account (api/chatGroup/getGroups), as chatGroup gives them, with its own
     * membership: MY_MEMBERSHIP_STATUS_ID 1 in those it is a member of, 0 in those it is invited to.
     */
    static JsonArray chatGroups(ServerState state, long account) {
        JsonArray list = new JsonArray();
        synchronized (state) {
            for (Map.Entry<Long, Set<Long>> group : state.groups.entrySet()) {
                boolean member = group.getValue().contains(account);
                if (!group.getValue().isEmpty() && (member || invited(state, group.getKey()).contains(account))) {
                    JsonObject json = chatGroup(state, group.getKey(), true);
                    json.addProperty("MY_MEMBERSHIP_STATUS_ID", member ? 1 : 0);
                    list.add(json);
                }
            }
        }
        return list;
    }

    private static long parseLong(String text) throws SocketServer.Refused {
        try {
            return Long.parseLong(text);
        } catch (Exception e) {
            throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
        }
    }
}
