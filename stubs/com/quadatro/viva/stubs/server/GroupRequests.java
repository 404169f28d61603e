// Stand-in for the messenger's contacts, groups and profile requests on the socket server: contact
// invitations (type 11) and forward requests (type 36), kept for their recipient as its
// "Invitations" records and answered by it; each account's contacts and presence; the accounts'
// last positions ("Positions" records) for the neighbours list; conference groups made from a
// selection; group pictures, served where the app reads them (WebServer, COMMAND_ID=CP with
// IS_GROUP=T); the calls running in a group.
package com.quadatro.viva.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadatro.viva.VivaAppManager;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.quadatro.viva.stubs.server.SocketServer.outputs;

public class GroupRequests {

    /** Invitation types, as the app's invitations table keeps them. */
    static final int CONTACT_INVITATION = 11;
    static final int FORWARD_REQUEST = 36;
    /** The code the invitations screen reads as "that invitation is gone". */
    static final int ERROR_NO_INVITATION = 165;

    private final ServerState state;
    /** Account id to the ids of its contacts (both ways once an invitation is accepted). */
    private final Map<Long, Set<Long>> contacts = new HashMap<>();
    /** Account id to its presence: code, the ids it is hidden from, auto-reply text. */
    private final Map<Long, JsonObject> presence = new HashMap<>();

    public GroupRequests(ServerState state) {
        this.state = state;
    }

    public void install(SocketServer server) {
        server.handle(VivaAppManager.REQ_SEND_PROFILE_REQUEST, this::sendProfileRequest);
        server.handle(VivaAppManager.REQ_ANSWER_INVITATION, this::answerInvitation);
        server.handle(VivaAppManager.REQ_SEND_PRESENCE, this::sendInvitation);
        server.handle(VivaAppManager.REQ_ANSWER_FORWARD_REQUEST, this::answerForward);
        server.handle(VivaAppManager.REQ_CANCEL_FORWARD_REQUESTS, this::cancelForwards);
        server.handle(VivaAppManager.REQ_CREATE_CONFERENCE_GROUP, this::createConference);
        server.handle(VivaAppManager.REQ_UPLOAD_PROFILE_PICTURE_FILE, this::groupPicture);
        server.handle(VivaAppManager.REQ_FETCH_NEIGHBOURS, this::neighbours);
        server.handle(VivaAppManager.REQ_FETCH_GROUP_CALLS, this::groupCalls);
    }

    /**
     * Add a contact (AddContactTask). Args: 107, the contact's number (PIN or mobile), a note.
     * Outputs: result (0 invitation sent, 1 no such PIN, 2 contact added, 3 already a contact),
     * invitation id, then the contact's details as contactDetails gives them. An invitation that
     * the contact had sent the asker already is taken as accepted: both become contacts.
     */
    private List<Object> sendProfileRequest(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account asker = AccountRequests.account(state, null, r);
        synchronized (state) {
            ServerState.Account contact = AccountRequests.findByPin(state, r.args[1]);
            contact = contact != null ? contact : state.findAccount(r.args[1]);
            if (contact == null || contact.id == asker.id) {
                return outputs(1, 0);
            }
            if (contactsOf(asker.id).contains(contact.id)) {
                return outputs(3, 0);
            }
            JsonObject theirs = invitation(asker.id, CONTACT_INVITATION, contact.id);
            if (theirs != null) {
                invitations(asker.id).remove(theirs);
                connect(asker.id, contact.id);
                List<Object> out = outputs(2, theirs.get("Id").getAsLong());
                out.addAll(contactDetails(asker, contact));
                return out;
            }
            JsonObject mine = invitation(contact.id, CONTACT_INVITATION, asker.id);
            if (mine == null) {
                mine = invite(contact.id, CONTACT_INVITATION, asker.id, r.args[2]);
            }
            return outputs(0, mine.get("Id").getAsLong());
        }
    }

    /**
     * Accept ("T") or reject ("F") a contact invitation (InvitationsFragment). Args: invitation id,
     * "T"/"F". Outputs: the inviter's details (contactDetails); an invitation to someone else, or
     * one no longer there, is refused with ERROR_NO_INVITATION.
     */
    private List<Object> answerInvitation(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account asker = AccountRequests.account(state, null, r);
        long id = parseLong(r.args[0]);
        synchronized (state) {
            JsonObject found = null;
            for (JsonElement e : invitations(asker.id)) {
                JsonObject invitation = e.getAsJsonObject();
                if (invitation.get("Id").getAsLong() == id && invitation.get("Type").getAsInt() == CONTACT_INVITATION) {
                    found = invitation;
                }
            }
            ServerState.Account inviter = found == null ? null : state.accounts.get(found.get("From").getAsLong());
            if (inviter == null) {
                throw new SocketServer.Refused(ERROR_NO_INVITATION);
            }
            invitations(asker.id).remove(found);
            if ("T".equals(r.args[1])) {
                connect(asker.id, inviter.id);
            }
            return contactDetails(asker, inviter);
        }
    }

    /**
     * The presence (PmStatusActivity, ChangeAllStatusTask). Args: presence code, "T", "T" for all
     * contacts or "F" for all but the listed ones, the listed account ids, a text: the auto-reply
     * (code 6) or the account to forward to (code 7), who gets a forward request. No outputs.
     */
    private List<Object> sendInvitation(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account asker = AccountRequests.account(state, null, r);
        int code = (int) parseLong(r.args[0]);
        synchronized (state) {
            ServerState.Account forwardTo = null;
            if (code == 7) {
                forwardTo = state.accounts.get(parseLong(r.args[4]));
                if (forwardTo == null || forwardTo.id == asker.id) {
                    throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
                }
            }
            JsonObject p = new JsonObject();
            p.addProperty("Presence", code);
            p.add("HiddenFrom", "F".equals(r.args[2]) && r.args[3] != null ? JsonParser.parseString(r.args[3]) : new JsonArray());
            p.addProperty("AutoReply", code == 6 ? r.args[4] : null);
            presence.put(asker.id, p);
            if (forwardTo != null && invitation(forwardTo.id, FORWARD_REQUEST, asker.id) == null) {
                invite(forwardTo.id, FORWARD_REQUEST, asker.id, null);
            }
        }
        return outputs();
    }

    /**
     * Accept ("T") or reject/cancel ("F") the forward request that an account sent the asker
     * (InvitationsFragment2). Args: the requester's id, "T"/"F". Accepted, it stays as status 2;
     * rejected, it is dropped. No outputs; no such request is refused.
     */
    private List<Object> answerForward(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account asker = AccountRequests.account(state, null, r);
        long from = parseLong(r.args[0]);
        synchronized (state) {
            JsonObject request = invitation(asker.id, FORWARD_REQUEST, from);
            if (request == null) {
                throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
            }
            if ("T".equals(r.args[1])) {
                request.addProperty("Status", 2);
            } else {
                invitations(asker.id).remove(request);
            }
        }
        return outputs();
    }

    /**
     * Cancel the forward requests that the asker sent (InvitationsFragment2). Args: count, the
     * recipients' ids. No outputs; a recipient with no request from the asker is refused.
     */
    private List<Object> cancelForwards(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account asker = AccountRequests.account(state, null, r);
        JsonArray ids = r.args[1] == null ? new JsonArray() : JsonParser.parseString(r.args[1]).getAsJsonArray();
        synchronized (state) {
            for (JsonElement id : ids) {
                if (invitation(id.getAsLong(), FORWARD_REQUEST, asker.id) == null) {
                    throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
                }
            }
            for (JsonElement id : ids) {
                invitations(id.getAsLong()).remove(invitation(id.getAsLong(), FORWARD_REQUEST, asker.id));
            }
        }
        return outputs();
    }

    /**
     * A conference group of the selected contacts and the asker (SelectContactsGroupActivity).
     * Args: 0, the selected account ids. Output: the new group's id. Unknown accounts, or fewer
     * than two, are refused.
     */
    private List<Object> createConference(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account asker = AccountRequests.account(state, null, r);
        JsonArray ids = r.args[1] == null ? new JsonArray() : JsonParser.parseString(r.args[1]).getAsJsonArray();
        synchronized (state) {
            Set<Long> members = new LinkedHashSet<>();
            members.add(asker.id);
            for (JsonElement id : ids) {
                if (!state.accounts.containsKey(id.getAsLong())) {
                    throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
                }
                members.add(id.getAsLong());
            }
            if (members.size() < 3) {
                throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
            }
            long group = state.nextId();
            state.groups.put(group, members);
            return outputs(group);
        }
    }

    /**
     * A group's picture (NewCreateGroupActivity, CreateGroupActivity). Args: the picture's bytes
     * (Base64), the group id. Kept where the web server serves group pictures (CP, IS_GROUP=T);
     * an unknown group, or one the asker isn't in, is refused.
     */
    private List<Object> groupPicture(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account asker = AccountRequests.account(state, null, r);
        byte[] picture = r.args[0] == null ? new byte[0] : Base64.getDecoder().decode(r.args[0]);
        long group = parseLong(r.args[1]);
        synchronized (state) {
            Set<Long> members = state.groups.get(group);
            if (members == null || !members.contains(asker.id) || picture.length == 0) {
                throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
            }
            state.media.put("CP/G" + group, picture);
        }
        return outputs();
    }

    /**
     * The neighbours list (NeighboursListActivity). Args: the asker's latitude, longitude, kept as
     * its position (the "Positions" records), in the country of its last one. Output: the other
     * accounts with a known position, nearest first, each as a Place: placeCode (id), name,
     * address (time of the position), rating (distance in metres), capacity (mutual friends, as
     * MessengerRequests answers them), city ("T" for a contact), latitude, longitude, zipCode (the
     * account's PIN, which finds it).
     */
    private List<Object> neighbours(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account asker = AccountRequests.account(state, null, r);
        double lat = Double.parseDouble(r.args[0]);
        double lon = Double.parseDouble(r.args[1]);
        synchronized (state) {
            JsonArray positions = state.records("Positions");
            JsonObject mine = new JsonObject();
            for (int i = positions.size() - 1; i >= 0; i--) {
                if (positions.get(i).getAsJsonObject().get("Id").getAsLong() == asker.id) {
                    JsonObject last = positions.remove(i).getAsJsonObject();
                    if (last.has("CountryId")) {
                        mine.add("CountryId", last.get("CountryId"));
                    }
                }
            }
            mine.addProperty("Id", asker.id);
            mine.addProperty("Latitude", lat);
            mine.addProperty("Longitude", lon);
            mine.addProperty("Date", System.currentTimeMillis());
            positions.add(mine);
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : positions) {
                JsonObject position = e.getAsJsonObject();
                ServerState.Account other = state.accounts.get(position.get("Id").getAsLong());
                if (other == null || other.id == asker.id) {
                    continue;
                }
                double otherLat = position.get("Latitude").getAsDouble();
                double otherLon = position.get("Longitude").getAsDouble();
                Set<Long> mutual = MessengerRequests.mutualFriends(state, asker.id, other.id);
                JsonObject place = new JsonObject();
                place.addProperty("placeCode", other.id);
                place.addProperty("name", other.displayName);
                place.addProperty("address", position.get("Date").getAsString());
                place.addProperty("rating", (int) distance(lat, lon, otherLat, otherLon));
                place.addProperty("capacity", mutual.size());
                place.addProperty("city", contactsOf(asker.id).contains(other.id) ? "T" : "F");
                place.addProperty("latitude", otherLat);
                place.addProperty("longitude", otherLon);
                place.addProperty("zipCode", AccountRequests.pin(other));
                list.add(place);
            }
            list.sort((a, b) -> a.get("rating").getAsInt() - b.get("rating").getAsInt());
            JsonArray out = new JsonArray();
            list.forEach(out::add);
            return outputs(out);
        }
    }

    /**
     * The calls running in a group (GroupsActivity's call panel). Args: the group id. Output: the
     * list of its running calls. No stand-in of the call server tells of any, so a member gets an
     * empty list; an unknown group, or one the asker isn't in, is refused.
     */
    private List<Object> groupCalls(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account asker = AccountRequests.account(state, null, r);
        long group = parseLong(r.args[0]);
        synchronized (state) {
            Set<Long> members = state.groups.get(group);
            if (members == null || !members.contains(asker.id)) {
                throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
            }
            return outputs(new JsonArray());
        }
    }

    /**
     * A contact's details as the contact screens store them: its id, key (user name), identifier
     * (mobile), account name (user name), personal message (status), relation (4: the asker has
     * blocked it), quadatro id (its id), display name, PIN.
     */
    private List<Object> contactDetails(ServerState.Account asker, ServerState.Account contact) {
        Set<Long> blocked = state.blocked.get(asker.id);
        int relation = blocked != null && blocked.contains(contact.id) ? 4 : 0;
        return outputs(contact.id, contact.username, contact.mobile, contact.username, contact.status, relation,
                contact.id, contact.displayName, AccountRequests.pin(contact));
    }

    /** The invitations kept for an account: what its "Invitations" reload hands out. */
    private JsonArray invitations(long account) {
        return state.records("Invitations_" + account);
    }

    /** The invitation of that type from one account to another, or null. */
    private JsonObject invitation(long to, int type, long from) {
        for (JsonElement e : invitations(to)) {
            JsonObject invitation = e.getAsJsonObject();
            if (invitation.get("Type").getAsInt() == type && invitation.get("From").getAsLong() == from) {
                return invitation;
            }
        }
        return null;
    }

    private JsonObject invite(long to, int type, long from, String body) {
        JsonObject invitation = new JsonObject();
        invitation.addProperty("Id", state.nextId());
        invitation.addProperty("Type", type);
        invitation.addProperty("From", from);
        invitation.addProperty("Body", body);
        invitation.addProperty("Status", 1);
        invitation.addProperty("Date", System.currentTimeMillis());
        invitations(to).add(invitation);
        return invitation;
    }

    private Set<Long> contactsOf(long account) {
        return contacts.computeIfAbsent(account, id -> new LinkedHashSet<>());
    }

    private void connect(long a, long b) {
        contactsOf(a).add(b);
        contactsOf(b).add(a);
    }

    /** Metres between two positions (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static long parseLong(String text) throws SocketServer.Refused {
        try {
            return Long.parseLong(text);
        } catch (Exception e) {
            throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
        }
    }
}
