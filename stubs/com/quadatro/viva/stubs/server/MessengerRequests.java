// Stand-in for the messenger side of the socket server: chat messages relayed between accounts
// (kept until the recipient's kept connection has taken them), groups and their members, presence.
package com.quadatro.viva.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadatro.viva.VivaAppManager;

import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.quadatro.viva.stubs.server.SocketServer.outputs;

public class MessengerRequests {

    private final ServerState state;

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
                    presence, null, picture, null, 0);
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
        int type = message.has("type") ? message.get("type").getAsInt() : 0;
        String body = message.has("body") && !message.get("body").isJsonNull() ? message.get("body").getAsString() : "";
        synchronized (state) {
            Set<Long> members = state.groups.get(to);
            if (members == null && (!state.accounts.containsKey(to) || blocked(to).contains(sender.id))) {
                throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
            }
            long id = 0;
            if (members == null) {
                id = state.addMessage(sender.id, to, type, body, null).id;
            } else {
                JsonObject header = new JsonObject();
                header.addProperty("Conversation", String.valueOf(to));
                for (long member : members) {
                    if (member != sender.id && !blocked(member).contains(sender.id)) {
                        id = state.addMessage(sender.id, member, type, body, header.toString()).id;
                    }
                }
            }
            return outputs(id);
        }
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
     * Args: account or group id, group id, "T" to add or "F" to remove, count, member ids. Adding
     * to a group that doesn't exist yet makes it, with the sender as its first member.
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
                if ("T".equals(r.args[2])) {
                    members.add(id.getAsLong());
                } else {
                    members.remove(id.getAsLong());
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

    private static long parseLong(String text) throws SocketServer.Refused {
        try {
            return Long.parseLong(text);
        } catch (Exception e) {
            throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
        }
    }
}
