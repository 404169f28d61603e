// Stand-in for the social feed's interaction requests on the socket server: reactions, comments,
// reports and hides on Balbale posts, on comments and on profiles, kept as records
// ("api/postinteraction") that the feed's REST answers (ApiRoutes) count and list per viewer; and
// who follows whom ("api/follow"), from which those answers make the users' profiles and lists.
package com.quadatro.viva.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quadatro.viva.VivaAppManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

import static com.quadatro.viva.stubs.server.SocketServer.outputs;

public class SocialRequests {

    /** The records' kind in ServerState.records. */
    static final String KIND = "api/postinteraction";
    /** Reaction types: like, dislike, love, sad, angry, haha, wow, prayer; one per user and object. */
    static final List<Integer> REACTIONS = Arrays.asList(1, 3, 16, 17, 18, 19, 20, 21);
    /** Interaction types: a comment; a reaction taken back (2, 4); a hide, its undo, a report that hides. */
    static final int COMMENT = 5;
    static final int HIDE = 22;
    static final int UNHIDE = 23;
    static final int REPORT_HIDE = 24;
    /** The object type of a comment. */
    static final int ON_COMMENT = 2;

    private final ServerState state;

    public SocialRequests(ServerState state) {
        this.state = state;
    }

    public void install(SocketServer server) {
        // the three requests send the same fields (CommentsDetailsActivity, BalbalehWritePostActivity,
        // BalbaleHelper, BalbalePostDetailsActivity, BalbaleProfileDisplay)
        server.handle(VivaAppManager.REQ_POST_INTERACTION, this::interact);
        server.handle(VivaAppManager.REQ_SEND_INTERACTION, this::interact);
        server.handle(VivaAppManager.REQ_SEND_SOCIAL_INTERACTION, this::interact);
    }

    /**
     * Args: the sender (user id, account id or session key), the object's owner, object type (2 a
     * comment, 4 a user, else a post), object id (none: the owner's profile), interaction type,
     * text. The session's account reacts (replacing its reaction), takes it back (2, 4), comments
     * (5), reports (6), hides (22, 24) or unhides (23) a post, comment or profile the server knows;
     * no outputs.
     */
    private List<Object> interact(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = AccountRequests.account(state, null, r);
        long owner = Long.parseLong(r.args[1]);
        int objectType = Integer.parseInt(r.args[2]);
        String objectId = r.args[3] == null ? "" : r.args[3];
        int type = Integer.parseInt(r.args[4]);
        synchronized (state) {
            String kind = kind(state, owner, objectType, objectId);
            if (kind == null) {
                throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
            }
            // a reaction replaces or takes back the account's earlier one; an unhide its hides
            boolean reaction = REACTIONS.contains(type) || type == 2 || type == 4;
            for (Iterator<JsonElement> it = state.records(KIND).iterator(); it.hasNext(); ) {
                JsonObject record = it.next().getAsJsonObject();
                int was = record.get("TypeId").getAsInt();
                if (byId(record) == account.id && about(record, kind, owner, objectId)
                        && (reaction && REACTIONS.contains(was) || type == UNHIDE && (was == HIDE || was == REPORT_HIDE))) {
                    it.remove();
                }
            }
            if (type == 2 || type == 4 || type == UNHIDE) {
                return outputs();
            }
            JsonObject record = new JsonObject();
            record.addProperty("Id", state.nextId());
            record.add("By", user(account));
            record.addProperty("On", kind);
            record.addProperty("OwnerId", owner);
            record.addProperty("ObjectTypeId", objectType);
            record.addProperty("ObjectId", objectId);
            record.addProperty("TypeId", type);
            record.addProperty("Content", r.args[5] == null ? "" : r.args[5]);
            record.addProperty("PostedAt", now());
            state.records(KIND).add(record);
        }
        return outputs();
    }

    /**
     * What an object is: the owner's profile (no object id), a user (type 4), a stored comment
     * (type 2) or a stored post; the owner must hold it. Null when the server knows no such object.
     */
    static String kind(ServerState state, long owner, int objectType, String objectId) {
        if (objectId.isEmpty() || objectType == 4) {
            return state.accounts.containsKey(owner) ? (objectId.isEmpty() ? "profile" : "user") : null;
        }
        JsonObject comment = objectType == ON_COMMENT ? find(state.records(KIND), objectId) : null;
        if (comment != null && comment.get("TypeId").getAsInt() == COMMENT) {
            return byId(comment) == owner ? "comment" : null;
        }
        JsonObject post = find(state.records("api/postfeed"), objectId);
        return post != null && byId(post) == owner ? "post" : null;
    }

    /** Whether record is about the object: the same comment, post or user, or the same profile. */
    private static boolean about(JsonObject record, String kind, long owner, String objectId) {
        return record.get("On").getAsString().equals(kind) && (kind.equals("profile")
                ? record.get("OwnerId").getAsLong() == owner : record.get("ObjectId").getAsString().equals(objectId));
    }

    /**
     * A stored post as the viewer sees it: a copy with its reactions by type, the viewer's own
     * (MyReaction), the counts of reactions (-1), reposts (8) and comments (5) that it has, each
     * saying whether the viewer made one; its author whether the viewer follows it; a repost
     * carries its original post.
     */
    static JsonObject post(ServerState state, JsonObject stored, long viewer) {
        JsonObject post = stored.deepCopy();
        String id = post.get("Id").getAsString();
        post.getAsJsonObject("By").addProperty("Following", follows(state, viewer, byId(post)));
        int reposts = 0;
        boolean reposted = false;
        for (JsonElement element : state.records("api/postfeed")) {
            JsonObject other = element.getAsJsonObject();
            if (other.has("OriginalPostId") && other.get("OriginalPostId").getAsString().equals(id)) {
                reposts++;
                reposted |= byId(other) == viewer;
            }
        }
        count(state, post, "post", id, viewer);
        if (reposts > 0) {
            post.getAsJsonArray("Interactions").add(interaction(8, reposts, reposted));
        }
        if (post.has("OriginalPostId")) {
            JsonObject original = find(state.records("api/postfeed"), post.get("OriginalPostId").getAsString());
            if (original != null) {
                post.add("OriginalPost", post(state, original, viewer));
            }
        }
        return post;
    }

    /**
     * The interactions of a type on an object (its kind, owner and id; a profile by its owner),
     * newest first, from offset, at most limit (-1: all); -1 as type takes every
     * reaction. Each one's author says whether the viewer follows it; each comment comes with its
     * reactions, counts and replies (Details) as the viewer sees them.
     */
    static JsonArray interactions(ServerState state, int type, String kind, long owner, String objectId,
            int offset, int limit, long viewer) {
        JsonArray found = new JsonArray();
        JsonArray all = state.records(KIND);
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject record = all.get(i).getAsJsonObject();
            int was = record.get("TypeId").getAsInt();
            if ((was == type || type == -1 && REACTIONS.contains(was)) && about(record, kind, owner, objectId)) {
                found.add(record);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = offset; i < found.size() && (limit < 0 || page.size() < limit); i++) {
            JsonObject item = found.get(i).getAsJsonObject().deepCopy();
            item.getAsJsonObject("By").addProperty("Following", follows(state, viewer, byId(item)));
            if (type == COMMENT) {
                String id = item.get("Id").getAsString();
                count(state, item, "comment", id, viewer);
                item.add("Details", interactions(state, COMMENT, "comment", byId(item), id, 0, -1, viewer));
            }
            page.add(item);
        }
        return page;
    }

    /**
     * A profile's likes (1), dislikes (3) and comments (5), each with its count and whether the
     * viewer made one (LikeInterAction).
     */
    static JsonArray summary(ServerState state, long profile, long viewer) {
        JsonArray list = new JsonArray();
        for (int type : new int[] {1, 3, COMMENT}) {
            JsonArray found = interactions(state, type, "profile", profile, "", 0, -1, viewer);
            boolean mine = false;
            for (JsonElement record : found) {
                mine |= byId(record.getAsJsonObject()) == viewer;
            }
            JsonObject item = new JsonObject();
            item.addProperty("interactionTypeID", type);
            item.addProperty("count", found.size());
            item.addProperty("userHasInteraction", mine);
            list.add(item);
        }
        return list;
    }

    /** The post id is hidden by the viewer (22, 24). */
    static boolean hidden(ServerState state, String id, long viewer) {
        for (JsonElement element : state.records(KIND)) {
            JsonObject record = element.getAsJsonObject();
            int type = record.get("TypeId").getAsInt();
            if ((type == HIDE || type == REPORT_HIDE) && byId(record) == viewer && about(record, "post", 0, id)) {
                return true;
            }
        }
        return false;
    }

    /** Sets Reactions, MyReaction and the reaction and comment Interactions of object id. */
    private static void count(ServerState state, JsonObject target, String kind, String id, long viewer) {
        TreeMap<Integer, Integer> byType = new TreeMap<>();
        int mine = 0;
        int comments = 0;
        boolean commented = false;
        for (JsonElement element : state.records(KIND)) {
            JsonObject record = element.getAsJsonObject();
            if (!about(record, kind, 0, id)) {
                continue;
            }
            int type = record.get("TypeId").getAsInt();
            if (REACTIONS.contains(type)) {
                byType.merge(type, 1, Integer::sum);
                mine = byId(record) == viewer ? type : mine;
            } else if (type == COMMENT) {
                comments++;
                commented |= byId(record) == viewer;
            }
        }
        JsonArray reactions = new JsonArray();
        int total = 0;
        for (int type : byType.keySet()) {
            JsonObject reaction = new JsonObject();
            reaction.addProperty("TypeId", type);
            reaction.addProperty("Count", byType.get(type));
            reactions.add(reaction);
            total += byType.get(type);
        }
        JsonArray interactions = new JsonArray();
        if (total > 0) {
            interactions.add(interaction(-1, total, mine > 0));
        }
        if (comments > 0) {
            interactions.add(interaction(COMMENT, comments, commented));
        }
        target.add("Reactions", reactions);
        target.addProperty("MyReaction", mine);
        target.add("Interactions", interactions);
    }

    private static JsonObject interaction(int type, int count, boolean mine) {
        JsonObject interaction = new JsonObject();
        interaction.addProperty("TypeId", type);
        interaction.addProperty("Count", count);
        interaction.addProperty("HasInteraction", mine);
        return interaction;
    }

    static JsonObject find(JsonArray records, String id) {
        for (JsonElement record : records) {
            if (record.getAsJsonObject().get("Id").getAsString().equals(id)) {
                return record.getAsJsonObject();
            }
        }
        return null;
    }

    /** The id of the record's author (By.Id), 0 when it has none. */
    static long byId(JsonObject record) {
        return record.has("By") && record.get("By").isJsonObject() ? record.getAsJsonObject("By").get("Id").getAsLong() : 0;
    }

    /** An account as the feed shows a user (SocialUser). */
    static JsonObject user(ServerState.Account account) {
        JsonObject by = new JsonObject();
        by.addProperty("Id", account.id);
        by.addProperty("AccountName", account.username);
        by.addProperty("DisplayName", account.displayName);
        return by;
    }

    /**
     * A post's tags as sent (Users by their Id, or Bulk) filled in: each tagged user that the
     * server knows with its names, and the Preview line the post shows ("tagged A, B and C").
     */
    static void fillTags(ServerState state, JsonObject post) {
        if (!post.has("Tags") || !post.get("Tags").isJsonObject()) {
            return;
        }
        JsonObject tags = post.getAsJsonObject("Tags");
        List<String> names = new ArrayList<>();
        if (tags.has("Users") && tags.get("Users").isJsonArray()) {
            for (Iterator<JsonElement> it = tags.getAsJsonArray("Users").iterator(); it.hasNext(); ) {
                JsonObject tag = it.next().getAsJsonObject();
                ServerState.Account account = state.accounts.get(tag.getAsJsonObject("User").get("Id").getAsLong());
                if (account == null) {
                    it.remove();
                } else {
                    tag.add("User", user(account));
                    names.add(account.displayName);
                }
            }
        }
        boolean bulk = tags.has("Bulk") && tags.get("Bulk").getAsBoolean();
        String last = names.isEmpty() ? "" : names.remove(names.size() - 1);
        tags.addProperty("Preview", bulk ? "tagged all friends" : last.isEmpty() ? ""
                : "tagged " + (names.isEmpty() ? last : String.join(", ", names) + " and " + last));
    }

    /** The follows' kind in ServerState.records: FollowerId follows FollowingId. */
    static final String FOLLOWS = "api/follow";

    /** Whether follower follows following. */
    static boolean follows(ServerState state, long follower, long following) {
        for (JsonElement element : state.records(FOLLOWS)) {
            JsonObject record = element.getAsJsonObject();
            if (record.get("FollowerId").getAsLong() == follower && record.get("FollowingId").getAsLong() == following) {
                return true;
            }
        }
        return false;
    }

    /** Records or removes that follower follows following (once). */
    static void setFollowing(ServerState state, long follower, long following, boolean follow) {
        for (Iterator<JsonElement> it = state.records(FOLLOWS).iterator(); it.hasNext(); ) {
            JsonObject record = it.next().getAsJsonObject();
            if (record.get("FollowerId").getAsLong() == follower && record.get("FollowingId").getAsLong() == following) {
                it.remove();
            }
        }
        if (follow) {
            JsonObject record = new JsonObject();
            record.addProperty("FollowerId", follower);
            record.addProperty("FollowingId", following);
            state.records(FOLLOWS).add(record);
        }
    }

    /**
     * The accounts that follow user (followers) or that user follows, in the order followed, whose
     * account or display name holds text (none: all), from offset, at most limit, as the viewer
     * sees them.
     */
    static JsonArray follows(ServerState state, long user, boolean followers, String text, int offset, int limit, long viewer) {
        JsonArray found = new JsonArray();
        String wanted = text == null ? "" : text.toLowerCase(Locale.ROOT);
        for (JsonElement element : state.records(FOLLOWS)) {
            JsonObject record = element.getAsJsonObject();
            if (record.get(followers ? "FollowingId" : "FollowerId").getAsLong() != user) {
                continue;
            }
            ServerState.Account other = state.accounts.get(record.get(followers ? "FollowerId" : "FollowingId").getAsLong());
            if (other != null && (String.valueOf(other.username).toLowerCase(Locale.ROOT).contains(wanted)
                    || String.valueOf(other.displayName).toLowerCase(Locale.ROOT).contains(wanted))) {
                found.add(socialUser(state, other, viewer));
            }
        }
        JsonArray page = new JsonArray();
        for (int i = offset; i < found.size() && page.size() < limit; i++) {
            page.add(found.get(i));
        }
        return page;
    }

    /**
     * An account as the viewer sees its profile (SocialUser): whether the viewer follows it, its
     * counts of followers and of those it follows, a friend (every other account is a contact, as
     * the contacts reload lists them), blocked by it (MeBlocked) or by the viewer (OtherBlocked).
     */
    static JsonObject socialUser(ServerState state, ServerState.Account account, long viewer) {
        JsonObject user = user(account);
        user.addProperty("ProfilePicLastModified", String.valueOf(Arrays.hashCode(account.picture)));
        int followers = 0;
        int following = 0;
        for (JsonElement element : state.records(FOLLOWS)) {
            JsonObject record = element.getAsJsonObject();
            followers += record.get("FollowingId").getAsLong() == account.id ? 1 : 0;
            following += record.get("FollowerId").getAsLong() == account.id ? 1 : 0;
        }
        user.addProperty("Following", follows(state, viewer, account.id));
        user.addProperty("Friend", viewer != 0 && viewer != account.id && state.accounts.containsKey(viewer));
        user.addProperty("FollowersCount", followers);
        user.addProperty("FollowingCount", following);
        java.util.Set<Long> blockedByIt = state.blocked.get(account.id);
        java.util.Set<Long> blockedByViewer = state.blocked.get(viewer);
        user.addProperty("MeBlocked", blockedByIt != null && blockedByIt.contains(viewer));
        user.addProperty("OtherBlocked", blockedByViewer != null && blockedByViewer.contains(account.id));
        return user;
    }

    /** The time now as the feed writes PostedAt (UTC). */
    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
