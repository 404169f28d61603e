// Stand-in for the REST side of the app's servers: the paths of the Retrofit interfaces nested (at
// any depth) in globaltools.ApiClient, globaltools.ApiClientFactory and app.merchant.ApiFactory,
// read from their annotations (carpooling has its own CarpoolServer). Each path keeps records of its resource
// in memory: a read gives back the records that match its parameters (a read of one record that
// matches none: null, which the app reads as no body, or 404 where its callers tell it by the status), a write adds,
// changes or removes them. A few requests of the start have their own answers (phone check, user name of a
// number, client settings, the session's own shipping addresses), and so have a sent message's
// deliveries (the chat's message details) and the Balbale feed (and a profile's own posts): its
// posts with their publishes, reposts, edits and deletes, counted and listed with the interactions
// that SocialRequests keeps, per viewer, and comments deleted; and its users: a profile as the
// asking account sees it, follows and unfollows, the followers and following lists.
package com.quadatro.viva.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public class ApiRoutes {

    /** The classes whose nested interfaces declare the paths. */
    public static final String[] API_CLASSES = {
            "com.quadatro.viva.globaltools.ApiClient",
            "com.quadatro.viva.globaltools.ApiClientFactory",
            "app.merchant.ApiFactory"};

    /** Query parameters that say who asks or how, not what: never matched against records. */
    private static final List<String> NOT_FILTERS = java.util.Arrays.asList("username", "password", "command_id", "version",
            "offset", "limit", "token", "bearertoken", "new_token", "apikey", "userprincipal", "page", "pageindex", "count");

    /**
     * Object reads whose callers use the body of any 200 answer and tell a missing record by the
     * status: these answer 404 where the others answer null (no body).
     */
    private static final List<String> NOT_FOUND_BY_STATUS = java.util.Arrays.asList("api/settings/getSettings",
            "api/chatContact/getContacts", "api/chatContact/retryGetContacts");

    /** One annotated method: its HTTP method, path and Java method. */
    static class Route {
        String verb;
        String path;
        Method method;
    }

    private final ServerState state;
    public final MerchantRoutes merchant;
    final PaymentRoutes payments;
    final ShopRoutes shop;
    final SearchRoutes searches;
    private final List<Route> routes = new ArrayList<>();

    public ApiRoutes(ServerState state) {
        this.state = state;
        this.merchant = new MerchantRoutes(state);
        this.payments = new PaymentRoutes(state, this);
        this.shop = new ShopRoutes(state, this);
        this.searches = new SearchRoutes(state, this);
        for (String name : API_CLASSES) {
            try {
                addAll(Class.forName(name));
            } catch (ClassNotFoundException e) {
                // a part that is not built has no paths
            }
        }
    }

    /** The paths of the interfaces nested in type, at any depth (WelvoVexApi.DemoWalletApi). */
    private void addAll(Class<?> type) {
        for (Class<?> api : type.getDeclaredClasses()) {
            if (api.isInterface()) {
                for (Method method : api.getDeclaredMethods()) {
                    add(method);
                }
            }
            addAll(api);
        }
    }

    private void add(Method method) {
        Route route = new Route();
        route.method = method;
        if (method.getAnnotation(GET.class) != null) {
            route.verb = "GET";
            route.path = method.getAnnotation(GET.class).value();
        } else if (method.getAnnotation(POST.class) != null) {
            route.verb = "POST";
            route.path = method.getAnnotation(POST.class).value();
        } else if (method.getAnnotation(PUT.class) != null) {
            route.verb = "PUT";
            route.path = method.getAnnotation(PUT.class).value();
        } else if (method.getAnnotation(DELETE.class) != null) {
            route.verb = "DELETE";
            route.path = method.getAnnotation(DELETE.class).value();
        } else {
            return;
        }
        route.path = route.path.startsWith("/") ? route.path.substring(1) : route.path;
        routes.add(route);
    }

    void serve(HttpExchange exchange, String path, Map<String, String> query, byte[] body) throws Exception {
        Route route = find(exchange.getRequestMethod(), path);
        if (route == null) {
            WebServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        // a path asked with a COMMAND_ID (contacts, client settings, groups, ...) takes the caller's
        // credentials in the USERNAME and PASSWORD headers
        if (query.containsKey("COMMAND_ID") && (exchange.getRequestHeaders().getFirst("USERNAME") == null
                || exchange.getRequestHeaders().getFirst("PASSWORD") == null)) {
            WebServer.send(exchange, 401, "text/plain", new byte[0]);
            return;
        }
        if (merchant.serve(exchange, route.path, query, body) || payments.serve(exchange, route, query, body)
                || shop.serve(exchange, route, query, body) || searches.serve(exchange, route, query, body)) {
            return;
        }
        String answer;
        switch (route.path) {
            case "api/countryPhone/validatePhone":
                // a local number of 6 to 12 digits is well formed
                String number = String.valueOf(query.get("arg1"));
                WebServer.send(exchange, number.matches("\\d{6,12}") ? 200 : 400, "application/json", "{}".getBytes());
                return;
            case "api/chatGroup/getGroups":
                // the groups the user (userId) is a member of or invited to
                answer = MessengerRequests.chatGroups(state, Long.parseLong(query.get("userId"))).toString();
                break;
            case "api/chatGroup/getGroupInfo": {
                // the group (groupId) as getGroups gives it, to a member of it or one invited to it
                JsonArray found = new JsonArray();
                for (JsonElement group : MessengerRequests.chatGroups(state, Long.parseLong(query.get("userId")))) {
                    if (group.getAsJsonObject().get("GROUP_ID").getAsString().equals(query.get("groupId"))) {
                        found.add(group);
                    }
                }
                answer = found.toString();
                break;
            }
            case "api/identityInfo/getUsername": {
                ServerState.Account account = state.findByMobile(query.get("mobile"));
                if (account == null) {
                    WebServer.send(exchange, 404, "application/json", new byte[0]);
                    return;
                }
                JsonObject json = new JsonObject();
                json.addProperty("Username", account.username);
                answer = json.toString();
                break;
            }
            case "api/clientSettings/getClientSettings": {
                ServerState.Account account = state.findAccount(query.get("userId"));
                if (account == null) {
                    WebServer.send(exchange, 404, "application/json", new byte[0]);
                    return;
                }
                JsonObject json = account.settings.deepCopy();
                json.addProperty("CLIENT_ID", account.id);
                answer = json.toString();
                break;
            }
            case "api/clientSettings/setShareLocation": {
                ServerState.Account account = state.findAccount(query.get("userId"));
                if (account == null) {
                    WebServer.send(exchange, 404, "application/json", new byte[0]);
                    return;
                }
                synchronized (state) {
                    account.settings.addProperty("SHARE_LOCATION_LEVEL_ID", Integer.parseInt(query.get("level")));
                }
                answer = "{}";
                break;
            }
            case "api/welvoVex/setPaymentItems": {
                // the details of the wallets whose keys are sent (WALLET_ID): a read, not a write;
                // each with its id (the wallet's WALLET_ID), by which its balance is asked, and
                // hasLoyalty T when it earns points
                JsonArray found = new JsonArray();
                synchronized (state) {
                    for (JsonElement key : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonArray()) {
                        for (JsonElement record : state.records("api/welvovex")) {
                            if (record.getAsJsonObject().has("WALLET_ID") && record.getAsJsonObject().get("WALLET_ID")
                                    .equals(key.getAsJsonObject().get("WALLET_ID"))) {
                                JsonObject wallet = record.getAsJsonObject().deepCopy();
                                wallet.add("id", wallet.get("WALLET_ID"));
                                wallet.addProperty("hasLoyalty", PaymentRoutes.earnsPoints(state, wallet) ? "T" : "F");
                                found.add(wallet);
                            }
                        }
                    }
                }
                answer = found.toString();
                break;
            }
            case "api/postPublish/publishPost":
                // kept as sent (its tagged users named), and at the top of the feed with its author
                // and the time it came in; a publish from no known session (no author) is refused
                synchronized (state) {
                    if (state.accountOfSession(query.get("ownerKey")) == null) {
                        WebServer.send(exchange, 401, "application/json", new byte[0]);
                        return;
                    }
                    answer = records(route, query, body);
                    JsonObject post = JsonParser.parseString(answer).getAsJsonObject();
                    post.remove("ownerKey");
                    ServerState.Account account = state.accountOfSession(query.get("ownerKey"));
                    if (account != null) {
                        JsonObject by = new JsonObject();
                        by.addProperty("Id", account.id);
                        by.addProperty("AccountName", account.username);
                        by.addProperty("DisplayName", account.displayName);
                        post.add("By", by);
                    }
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    post.addProperty("PostedAt", format.format(new Date()));
                    post.add("Reactions", new JsonArray());
                    post.add("Interactions", new JsonArray());
                    SocialRequests.fillTags(state, post);
                    mediaAddresses(exchange, post, account);
                    state.records("api/postfeed").asList().add(0, post);
                }
                break;
            case "api/postPublish/rePost": {
                // the session's account reposts a post of the feed (a repost's original when it is
                // one): a post of its own at the top of the feed that carries the original
                ServerState.Account account = state.accountOfSession(query.get("bearerToken"));
                JsonObject sent = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                synchronized (state) {
                    JsonObject original = SocialRequests.find(state.records("api/postfeed"), sent.get("OriginalPostId").getAsString());
                    if (account == null || original == null) {
                        WebServer.send(exchange, account == null ? 401 : 404, "application/json", new byte[0]);
                        return;
                    }
                    JsonObject repost = new JsonObject();
                    repost.addProperty("Id", state.nextId());
                    repost.add("By", SocialRequests.user(account));
                    repost.addProperty("ObjectTypeId", sent.get("ObjectTypeId").getAsInt());
                    repost.addProperty("Content", "");
                    repost.addProperty("PostedAt", SocialRequests.now());
                    repost.add("OriginalPostId", original.has("OriginalPostId") ? original.get("OriginalPostId") : original.get("Id"));
                    repost.add("Attachments", new JsonArray());
                    repost.add("Reactions", new JsonArray());
                    repost.add("Interactions", new JsonArray());
                    state.records("api/postfeed").asList().add(0, repost);
                    JsonObject response = new JsonObject();
                    response.add("Id", repost.get("Id"));
                    answer = response.toString();
                }
                break;
            }
            case "api/undoRepost/undoRepost": {
                // the session's account's reposts of the post (ObjectId) leave the feed
                ServerState.Account account = state.accountOfSession(query.get("bearerToken"));
                String original = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().get("ObjectId").getAsString();
                boolean removed = false;
                synchronized (state) {
                    for (Iterator<JsonElement> it = state.records("api/postfeed").iterator(); it.hasNext(); ) {
                        JsonObject post = it.next().getAsJsonObject();
                        if (account != null && SocialRequests.byId(post) == account.id && post.has("OriginalPostId")
                                && post.get("OriginalPostId").getAsString().equals(original)) {
                            it.remove();
                            removed = true;
                        }
                    }
                }
                if (!removed) {
                    WebServer.send(exchange, account == null ? 401 : 404, "application/json", new byte[0]);
                    return;
                }
                answer = "{}";
                break;
            }
            case "api/postPublish/editPost": {
                // the session's account's own post (arg2) takes the sent text, attachments,
                // location, hashtags and tags
                ServerState.Account account = state.accountOfSession(query.get("ownerKey"));
                JsonObject sent = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                synchronized (state) {
                    JsonObject post = SocialRequests.find(state.records("api/postfeed"), String.valueOf(query.get("arg2")));
                    if (account == null || post == null || SocialRequests.byId(post) != account.id) {
                        WebServer.send(exchange, account == null ? 401 : post == null ? 404 : 403, "application/json", new byte[0]);
                        return;
                    }
                    for (String field : new String[] {"Content", "Attachments", "Location", "Hashtags", "Tags"}) {
                        post.remove(field);
                        if (sent.has(field)) {
                            post.add(field, sent.get(field));
                        }
                    }
                    SocialRequests.fillTags(state, post);
                    mediaAddresses(exchange, post, account);
                    JsonObject response = new JsonObject();
                    response.add("Id", post.get("Id"));
                    answer = response.toString();
                }
                break;
            }
            case "api/post/getPost": {
                // one post of the feed (postUrlExtra: its id) as the session's account sees it
                long viewer = viewer(exchange);
                synchronized (state) {
                    JsonObject post = SocialRequests.find(state.records("api/postfeed"), String.valueOf(query.get("postUrlExtra")));
                    if (post == null) {
                        WebServer.send(exchange, 404, "application/json", new byte[0]);
                        return;
                    }
                    answer = SocialRequests.post(state, post, viewer).toString();
                }
                break;
            }
            case "api/postInteraction/getInteractions":
            case "api/postInteraction/fetchInteractions":
            case "api/postInteraction/getPostInteractions": {
                // the interactions of a type (arg1) on an object (arg2: its id, none for a profile;
                // arg3: its owner; arg4: its type), from arg5, at most arg6 (-1: all); or the same
                // by name
                boolean named = query.containsKey("interactionType");
                int type = Integer.parseInt(query.get(named ? "interactionType" : "arg1"));
                String objectId = query.get(named ? "postId" : "arg2");
                objectId = objectId == null ? "" : objectId;
                long owner = Long.parseLong(query.get(named ? "ownerId" : "arg3"));
                int objectType = Integer.parseInt(query.get(named ? "objectType" : "arg4"));
                int offset = Integer.parseInt(query.get(named ? "offset" : "arg5"));
                int limit = Integer.parseInt(query.get(named ? "limit" : "arg6"));
                long viewer = viewer(exchange);
                synchronized (state) {
                    String kind = SocialRequests.kind(state, owner, objectType, objectId);
                    answer = kind == null ? "[]"
                            : SocialRequests.interactions(state, type, kind, owner, objectId, offset, limit, viewer).toString();
                }
                break;
            }
            case "api/likeInteraction/fetchInteractions":
                // a profile's likes, dislikes and comments, as the asking user (userId) sees them
                synchronized (state) {
                    answer = SocialRequests.summary(state, Long.parseLong(query.get("profileId")), Long.parseLong(query.get("userId"))).toString();
                }
                break;
            case "api/postDelete/deletePost": {
                // the session's account's own post (arg1) leaves the feed
                ServerState.Account account = state.accountOfSession(exchange.getRequestHeaders().getFirst("Authorization"));
                synchronized (state) {
                    JsonObject post = SocialRequests.find(state.records("api/postfeed"), String.valueOf(query.get("arg1")));
                    if (account == null || post == null || SocialRequests.byId(post) != account.id) {
                        WebServer.send(exchange, account == null ? 401 : post == null ? 404 : 403, "application/json", new byte[0]);
                        return;
                    }
                    state.records("api/postfeed").remove(post);
                }
                answer = "{}";
                break;
            }
            case "api/postComment/delete":
            case "api/postComment/deleteComment": {
                // a comment (commentId) leaves its post or profile: the session's account's own,
                // or one on the post or profile that the account owns
                long viewer = viewer(exchange);
                synchronized (state) {
                    JsonObject comment = SocialRequests.find(state.records(SocialRequests.KIND), String.valueOf(query.get("commentId")));
                    if (comment == null || comment.get("TypeId").getAsInt() != SocialRequests.COMMENT
                            || SocialRequests.byId(comment) != viewer && comment.get("OwnerId").getAsLong() != viewer) {
                        WebServer.send(exchange, comment == null ? 404 : 403, "application/json", new byte[0]);
                        return;
                    }
                    state.records(SocialRequests.KIND).remove(comment);
                }
                answer = "{}";
                break;
            }
            case "api/user/getSocialUser": {
                // a user (userId) as the session's account sees it: whether it follows, the counts
                // of its followers and of those it follows, the blocks either way
                long viewer = viewer(exchange);
                synchronized (state) {
                    ServerState.Account account = state.accounts.get(Long.parseLong(query.get("userId")));
                    answer = account == null ? "null" : SocialRequests.socialUser(state, account, viewer).toString();
                }
                break;
            }
            case "api/feeds/follow":
            case "api/feeds/unfollow": {
                // the session's account (bearerToken) starts (arg2) or stops (arg1) following a user
                ServerState.Account account = state.accountOfSession(query.get("bearerToken"));
                boolean follow = route.path.endsWith("/follow");
                synchronized (state) {
                    ServerState.Account other = state.findAccount(query.get(follow ? "arg2" : "arg1"));
                    if (account == null || other == null || other.id == account.id) {
                        WebServer.send(exchange, account == null ? 401 : other == null ? 404 : 400, "application/json", new byte[0]);
                        return;
                    }
                    SocialRequests.setFollowing(state, account.id, other.id, follow);
                    JsonObject response = new JsonObject();
                    response.addProperty("Id", other.id);
                    answer = response.toString();
                }
                break;
            }
            case "api/follower/getFollowers":
            case "api/following/getFollowing": {
                // the users who follow arg1, or whom arg1 follows, whose name holds the query, from
                // arg3, at most arg4, as the session's account sees them
                boolean followers = route.path.startsWith("api/follower/");
                long viewer = viewer(exchange);
                synchronized (state) {
                    answer = SocialRequests.follows(state, Long.parseLong(query.get("arg1")), followers, query.get("query"),
                            Integer.parseInt(query.get("arg3")), Integer.parseInt(query.get("arg4")), viewer).toString();
                }
                break;
            }
            case "api/friend/getFriendsByCountry": {
                // the session's friends (as the mutual-friends count has them) whose last location
                // report was in the country asked (countryId): where and when they checked in, and
                // how far (metres) from the session's own last position
                long viewer = viewer(exchange);
                JsonArray friends = new JsonArray();
                synchronized (state) {
                    Set<Long> mine = MessengerRequests.friends(state, viewer);
                    JsonObject me = null;
                    for (JsonElement record : state.records("Positions")) {
                        if (record.getAsJsonObject().get("Id").getAsLong() == viewer) {
                            me = record.getAsJsonObject();
                        }
                    }
                    for (JsonElement record : state.records("Positions")) {
                        JsonObject position = record.getAsJsonObject();
                        long id = position.get("Id").getAsLong();
                        if (id != viewer && mine.contains(id) && position.has("CountryId")
                                && position.get("CountryId").getAsString().equals(query.get("countryId"))) {
                            JsonObject friend = new JsonObject();
                            friend.addProperty("Id", id);
                            friend.addProperty("DisplayName", state.accounts.get(id).displayName);
                            friend.add("X", position.get("Longitude"));
                            friend.add("Y", position.get("Latitude"));
                            if (me != null) {
                                friend.addProperty("Distance", GroupRequests.distance(me.get("Latitude").getAsDouble(), me.get("Longitude").getAsDouble(),
                                        position.get("Latitude").getAsDouble(), position.get("Longitude").getAsDouble()));
                            }
                            friend.addProperty("CheckinAt", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                                    .format(new Date(position.get("Date").getAsLong())));
                            friends.add(friend);
                        }
                    }
                }
                answer = viewer == 0 ? "[]" : friends.toString();
                break;
            }
            case "api/shippingAddressList/fetch": {
                // the stored addresses that belong to the session's account (USER_ID)
                long owner = viewer(exchange);
                JsonArray mine = new JsonArray();
                for (JsonElement record : JsonParser.parseString(records(route, query, body)).getAsJsonArray()) {
                    if (record.getAsJsonObject().has("USER_ID") && record.getAsJsonObject().get("USER_ID").getAsLong() == owner) {
                        mine.add(record);
                    }
                }
                answer = mine.toString();
                break;
            }
            case "api/postFeed/fetchPosts": {
                // newest first: the posts after lastPostedAt when it is given, else the page of arg4
                // posts from the offset arg3 (a size of -1 takes all)
                String after = query.get("lastPostedAt");
                int offset = Integer.parseInt(query.get("arg3"));
                int size = Integer.parseInt(query.get("arg4"));
                List<JsonObject> feed = new ArrayList<>();
                JsonArray page = new JsonArray();
                synchronized (state) {
                    long viewer = viewer(exchange);
                    for (JsonElement record : state.records("api/postfeed")) {
                        String postedAt = record.getAsJsonObject().get("PostedAt").getAsString();
                        if ((after == null || after.isEmpty() || postedAt.compareTo(after) > 0)
                                && !SocialRequests.hidden(state, record.getAsJsonObject().get("Id").getAsString(), viewer)) {
                            feed.add(SocialRequests.post(state, record.getAsJsonObject(), viewer));
                        }
                    }
                    feed.sort((a, b) -> b.get("PostedAt").getAsString().compareTo(a.get("PostedAt").getAsString()));
                    for (int i = offset; i < feed.size() && (size < 0 || page.size() < size); i++) {
                        page.add(feed.get(i));
                    }
                    answer = page.toString();
                }
                break;
            }
            case "api/postFeed/fetchPostFeed": {
                // a profile's posts: those of the user arg2 (a repost with its original), newest
                // first, as the session's account sees them; the page of pageSize from the offset arg3
                int offset = Integer.parseInt(query.get("arg3"));
                int size = Integer.parseInt(query.get("pageSize"));
                List<JsonObject> posts = new ArrayList<>();
                JsonArray page = new JsonArray();
                synchronized (state) {
                    ServerState.Account account = state.accountOfSession(query.get("session"));
                    long viewer = account == null ? 0 : account.id;
                    for (JsonElement record : state.records("api/postfeed")) {
                        if (String.valueOf(SocialRequests.byId(record.getAsJsonObject())).equals(query.get("arg2"))
                                && !SocialRequests.hidden(state, record.getAsJsonObject().get("Id").getAsString(), viewer)) {
                            posts.add(SocialRequests.post(state, record.getAsJsonObject(), viewer));
                        }
                    }
                    posts.sort((a, b) -> b.get("PostedAt").getAsString().compareTo(a.get("PostedAt").getAsString()));
                    for (int i = offset; i < posts.size() && page.size() < size; i++) {
                        page.add(posts.get(i));
                    }
                    answer = page.toString();
                }
                break;
            }
            case "api/messageStatus/getDirectMessageStatus":
            case "api/messageStatus/getMessageStatus": {
                // a sent message (timestamp: the id its sender got back, or a copy's) as delivered
                // to each recipient (SocketServer.push); the app reports no reading to a server, so
                // none is read. A direct message: its copy's times; a group's: the members reached.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                List<ServerState.Message> copies = state.copiesOf(Long.parseLong(query.get("timestamp")));
                JsonArray times = new JsonArray();
                JsonArray receivedBy = new JsonArray();
                synchronized (state) {
                    for (ServerState.Message copy : copies) {
                        JsonObject time = new JsonObject();
                        JsonObject member = new JsonObject();
                        if (copy.deliveredAt > 0) {
                            time.addProperty("receivedAt", format.format(new Date(copy.deliveredAt)));
                            member.addProperty("memberID", copy.to);
                            member.addProperty("at", format.format(new Date(copy.deliveredAt)));
                            receivedBy.add(member);
                        }
                        times.add(time);
                    }
                }
                if (route.path.endsWith("getDirectMessageStatus")) {
                    answer = times.toString();
                    break;
                }
                if (copies.isEmpty()) {
                    WebServer.send(exchange, 404, "application/json", "{\"Message\":\"Not found\"}".getBytes());
                    return;
                }
                JsonObject status = new JsonObject();
                status.add("receivedBy", receivedBy);
                status.add("readBy", new JsonArray());
                answer = status.toString();
                break;
            }
            default:
                answer = records(route, query, body);
                if (answer.equals("null") && NOT_FOUND_BY_STATUS.contains(route.path)) {
                    WebServer.send(exchange, 404, "application/json", "{\"Message\":\"Not found\"}".getBytes());
                    return;
                }
        }
        WebServer.send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A post's video (attachment type 16) gets the addresses where this server serves it, as the
     * author's media (COMMAND_ID=M): OriginalUrl the file, PreviewUrl its thumb- copy.
     */
    private static void mediaAddresses(HttpExchange exchange, JsonObject post, ServerState.Account author) {
        String base = (exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://")
                + exchange.getRequestHeaders().getFirst("Host") + "/?COMMAND_ID=M&SENDER_ID=" + author.id + "&REQUESTED=";
        for (JsonElement element : post.has("Attachments") ? post.getAsJsonArray("Attachments") : new JsonArray()) {
            JsonObject attachment = element.getAsJsonObject();
            if (attachment.get("TypeId").getAsInt() == 16 && attachment.has("Content")) {
                attachment.addProperty("OriginalUrl", base + attachment.get("Content").getAsString());
                attachment.addProperty("PreviewUrl", base + "thumb-" + attachment.get("Content").getAsString());
            }
        }
    }

    /** The account of the request's session (its Authorization header), 0 when none. */
    /** The session's account, from its token, sent bare or (by the app's shared client) as a bearer; 0 without one. */
    long viewer(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        ServerState.Account account = state.accountOfSession(token == null ? null : token.replaceFirst("^Bearer ", ""));
        return account == null ? 0 : account.id;
    }

    Route find(String verb, String path) {
        for (Route route : routes) {
            if (route.verb.equals(verb) && matches(route.path, path)) {
                return route;
            }
        }
        return null;
    }

    /** The request path ends with the route's path; {name} parts match any one segment. */
    private static boolean matches(String pattern, String path) {
        String[] want = pattern.split("/");
        String[] have = path.split("/");
        if (have.length < want.length) {
            return false;
        }
        for (int i = 0; i < want.length; i++) {
            String part = have[have.length - want.length + i];
            if (!(want[i].startsWith("{") || want[i].equalsIgnoreCase(part))) {
                return false;
            }
        }
        return true;
    }

    /** The records of the route's resource, read, added, changed or removed as the method says. */
    String records(Route route, Map<String, String> query, byte[] body) {
        String name = route.method.getName().toLowerCase(Locale.ROOT);
        JsonObject fields = new JsonObject();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            if (!NOT_FILTERS.contains(entry.getKey().toLowerCase(Locale.ROOT))) {
                fields.addProperty(entry.getKey(), entry.getValue());
            }
        }
        JsonElement sent = null;
        if (body.length > 0) {
            try {
                sent = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // a form or a file: kept as its parameters only
            }
        }
        synchronized (state) {
            JsonArray records = state.records("api/" + resource(route));
            if (route.verb.equals("GET") || name.matches("(get|fetch|search|lookup|list|load|find|check|retrieve|retry|read).*")) {
                JsonArray found = new JsonArray();
                for (JsonElement record : records) {
                    if (matches(record.getAsJsonObject(), fields)) {
                        found.add(record);
                    }
                }
                int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
                int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : Integer.MAX_VALUE;
                JsonArray page = new JsonArray();
                for (int i = offset; i < found.size() && page.size() < limit; i++) {
                    page.add(found.get(i));
                }
                // one record asked for and none found: null, which the callers read as no body (not found)
                String shaped = shape(route, page);
                return page.size() == 0 && shaped.equals("{}") ? "null" : shaped;
            }
            if (name.matches("(delete|remove|unfollow|cancel).*")) {
                JsonArray removed = new JsonArray();
                for (Iterator<JsonElement> it = records.iterator(); it.hasNext(); ) {
                    JsonElement record = it.next();
                    if (matches(record.getAsJsonObject(), fields)) {
                        removed.add(record);
                        it.remove();
                    }
                }
                return shape(route, removed);
            }
            JsonArray written = new JsonArray();
            List<JsonObject> items = new ArrayList<>();
            if (sent != null && sent.isJsonArray()) {
                for (JsonElement item : sent.getAsJsonArray()) {
                    if (item.isJsonObject()) {
                        items.add(item.getAsJsonObject());
                    }
                }
            } else {
                items.add(sent != null && sent.isJsonObject() ? sent.getAsJsonObject() : new JsonObject());
            }
            for (JsonObject item : items) {
                for (String field : fields.keySet()) {
                    item.add(field, fields.get(field));
                }
                JsonObject record = name.matches("(update|edit|set|change|modify).*") ? byId(records, item) : null;
                if (record == null) {
                    record = item;
                    if (!record.has("Id")) {
                        record.addProperty("Id", state.nextId());
                    }
                    records.add(record);
                } else {
                    for (String field : item.keySet()) {
                        record.add(field, item.get(field));
                    }
                }
                written.add(record);
            }
            return shape(route, written);
        }
    }

    /**
     * The resource a path's records belong to: the segment after "api" ("api/catalogAddress/get"
     * gives catalogaddress), or for a one-segment path its name without the verb and the plural
     * ("api/getProducts" and "api/addProduct" both give product).
     */
    static String resource(Route route) {
        String[] parts = route.path.split("/");
        int at = parts.length > 1 && parts[0].equalsIgnoreCase("api") ? 1 : 0;
        String resource = parts[at];
        if (parts.length - at == 1) {
            resource = resource.replaceFirst("^(get|add|update|delete|remove|fetch|edit|set)", "").replaceFirst("^My", "");
            resource = resource.endsWith("s") ? resource.substring(0, resource.length() - 1) : resource;
        }
        return resource.toLowerCase(Locale.ROOT);
    }

    /** A record matches when each filter that it has a field for holds the same value. */
    private static boolean matches(JsonObject record, JsonObject filters) {
        for (String name : filters.keySet()) {
            for (String field : record.keySet()) {
                JsonElement value = record.get(field);
                if (field.equalsIgnoreCase(name) && value.isJsonPrimitive()
                        && !value.getAsString().equalsIgnoreCase(filters.get(name).getAsString())) {
                    return false;
                }
            }
        }
        return true;
    }

    private static JsonObject byId(JsonArray records, JsonObject item) {
        for (String key : new String[] {"Id", "id", "ID"}) {
            if (item.has(key)) {
                for (JsonElement record : records) {
                    JsonObject object = record.getAsJsonObject();
                    if (object.has(key) && object.get(key).getAsString().equals(item.get(key).getAsString())) {
                        return object;
                    }
                }
            }
        }
        return null;
    }

    /** The answer in the form the method's Call<T> reads: a list, one object (the first), or a boolean. */
    static String shape(Route route, JsonArray records) {
        Type type = route.method.getGenericReturnType();
        Type item = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
        Class<?> raw = item instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) item).getRawType()
                : item instanceof Class ? (Class<?>) item : Object.class;
        if (Collection.class.isAssignableFrom(raw) || raw.isArray() || raw.getName().equals("okhttp3.ResponseBody")) {
            return records.toString();
        }
        if (raw == Boolean.class) {
            // a yes/no question: yes when a record answers it
            return String.valueOf(records.size() > 0);
        }
        if (raw == String.class) {
            return records.size() == 0 ? "\"\"" : records.get(0).toString();
        }
        return records.size() == 0 ? "{}" : records.get(0).toString();
    }
}
