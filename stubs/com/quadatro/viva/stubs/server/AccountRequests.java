// Stand-in for the account side of the messenger's socket server: the requests of the start
// (registration with an SMS PIN, verification, password login, the first reloads), sessions and
// the profile (its display name among the statuses, each account's PIN), the user's shipping addresses (the records that ApiRoutes lists), the location the
// device reports (its position for the neighbours list), and the check of the call ports. The SMS that a phone would get is kept in
// ServerState.smsOutbox.
package com.quadatro.viva.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.Encryptor;
import com.quadatro.viva.globaltools.GiphyConfig;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static com.quadatro.viva.stubs.server.SocketServer.outputs;

public class AccountRequests {

    private final ServerState state;

    public AccountRequests(ServerState state) {
        this.state = state;
    }

    public void install(SocketServer server) {
        server.handle(VivaAppManager.REQ_VERIFY_MOBILE_NUMBER, this::verifyMobileNumber);
        server.handle(VivaAppManager.REQ_VERIFY_CODE, this::verifyCode);
        server.handle(VivaAppManager.REQ_LOGIN, this::login);
        server.handle(VivaAppManager.REQ_ACCOUNT_STATUS, r -> outputs(state.findAccount(r.args[0]) != null ? "T" : "F"));
        server.handle(VivaAppManager.REQ_ACCOUNT_PIN, r -> outputs(account(r.args[0], r).walletPin != null ? "T" : "F"));
        server.handle(VivaAppManager.REQ_LOGOUT, this::logout);
        server.handle(VivaAppManager.REQ_CHANGE_PASSWORD, this::changePassword);
        server.handle(VivaAppManager.REQ_SESSION_TOKEN, r -> outputs(state.openSession(account(r.args[0], r), r.deviceId)));
        server.handle(VivaAppManager.REQ_RELOAD, this::reload);
        server.handle(VivaAppManager.REQ_UPLOAD_FILE, this::uploadFile);
        server.handle(VivaAppManager.REQ_UPLOAD_PROFILE_PICTURE, this::uploadProfilePicture);
        server.handle(VivaAppManager.REQ_RENAME_ACCOUNT, this::renameAccount);
        server.handle(VivaAppManager.REQ_CHANGE_STATUS, this::changeStatus);
        server.handle(VivaAppManager.REQ_UPDATE_USER_SETTINGS, this::updateUserSettings);
        server.handle(VivaAppManager.REQ_DELETE_ACCOUNT_ON_SERVER, this::deleteAccount);
        server.handle(VivaAppManager.REQ_REGISTER_PUSH_TOKEN, this::registerPushToken);
        server.handle(VivaAppManager.REQ_REGISTER_DEVICE, this::registerDevice);
        server.handle(VivaAppManager.REQ_SAVE_SHIPPING_ADDRESS, this::shippingAddress);
        server.handle(VivaAppManager.REQ_SEND_LOCATION, this::sendLocation);
        server.handle(VivaAppManager.REQ_RESOLVE_ITEMS, this::checkPorts);
    }

    /**
     * A shipping address added, changed or removed, in the records that the address list
     * (ShippingAddressListApi) reads. Args: user name, password or session token, 1, user id,
     * action (A, U or D), address id, its owner's id, caption, recipient name, e-mail, phone,
     * country id, address. Only the owner changes an address; no outputs.
     */
    private List<Object> shippingAddress(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = state.findAccount(r.args[0]);
        if (account == null || !(matches(account.password, r.args[1]) || account == state.accountOfSession(r.args[1]))) {
            throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
        }
        String action = String.valueOf(r.args[4]);
        synchronized (state) {
            JsonArray addresses = state.records("api/shippingaddresslist");
            JsonObject address = null;
            for (JsonElement record : addresses) {
                JsonObject known = record.getAsJsonObject();
                if (String.valueOf(known.get("DEST_ADDRESS_ID")).equals(r.args[5])
                        && String.valueOf(known.get("USER_ID")).equals(String.valueOf(account.id))) {
                    address = known;
                }
            }
            if (action.equals("A")) {
                address = new JsonObject();
                address.addProperty("DEST_ADDRESS_ID", state.nextId());
                address.addProperty("USER_ID", account.id);
                addresses.add(address);
            } else if (address == null || !action.equals("U") && !action.equals("D")) {
                throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
            } else if (action.equals("D")) {
                addresses.remove(address);
                return outputs();
            }
            address.addProperty("CAPTION", r.args[7]);
            address.addProperty("RECEIPIENT_NAME", r.args[8]);
            address.addProperty("EMAIL", r.args[9]);
            address.addProperty("PHONE_NB", r.args[10]);
            address.addProperty("COUNTRY_ID", r.args[11]);
            address.addProperty("ADDRESS_DESCRIPTION", r.args[12]);
        }
        return outputs();
    }

    /**
     * The device's location (LocationWorker, LocationJobService): args latitude, longitude,
     * country id. It becomes the sender's position in the "Positions" records, one for each
     * account, that the neighbours list (GroupRequests) reads; no outputs.
     */
    private List<Object> sendLocation(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = account(null, r);
        JsonObject position = new JsonObject();
        position.addProperty("Id", account.id);
        position.addProperty("Latitude", Double.parseDouble(r.args[0]));
        position.addProperty("Longitude", Double.parseDouble(r.args[1]));
        position.addProperty("CountryId", Integer.parseInt(r.args[2]));
        position.addProperty("Date", System.currentTimeMillis());
        synchronized (state) {
            JsonArray positions = state.records("Positions");
            for (Iterator<JsonElement> it = positions.iterator(); it.hasNext(); ) {
                if (it.next().getAsJsonObject().get("Id").getAsLong() == account.id) {
                    it.remove();
                }
            }
            positions.add(position);
        }
        return outputs();
    }

    /**
     * The service check of the about screen: arg the call ports asked about, as a JSON array. Each
     * port of the call host is tried; the answer is the JSON list of {Port, Open}.
     */
    private List<Object> checkPorts(SocketServer.Request r) throws SocketServer.Refused {
        account(null, r);
        JsonArray ports = new JsonArray();
        for (JsonElement item : JsonParser.parseString(r.args[0]).getAsJsonArray()) {
            JsonObject port = new JsonObject();
            port.addProperty("Port", item.getAsInt());
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(GiphyConfig.DEFAULT_CALL_HOST, item.getAsInt()), 200);
                port.addProperty("Open", true);
            } catch (Exception e) {
                port.addProperty("Open", false);
            }
            ports.add(port);
        }
        return outputs(ports.toString());
    }

    /**
     * Args: account id, password, push registration id, push provider, flag. The account's push
     * address is kept; a result code of 0 and an empty error come back.
     */
    private List<Object> registerPushToken(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = account(r.args[0], r);
        synchronized (state) {
            account.settings.addProperty("PushRegistrationId", r.args[2]);
            account.settings.addProperty("PushProvider", r.args[3]);
        }
        return outputs(0, "");
    }

    /**
     * Args: mobile number, token, push registration id, device id, flag. The device is bound to
     * the account of that number; a result code of 0 and an empty error come back.
     */
    private List<Object> registerDevice(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = state.findByMobile(r.args[0]);
        if (account == null) {
            throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
        }
        synchronized (state) {
            state.devices.put(r.args[3], account.id);
            account.settings.addProperty("PushRegistrationId", r.args[2]);
        }
        return outputs(0, "");
    }

    /**
     * Args: captcha token, mobile number, user name. A user name held by another number gets an
     * empty token and suggestions; otherwise a PIN goes out by SMS and the registration token
     * comes back.
     */
    private List<Object> verifyMobileNumber(SocketServer.Request r) throws SocketServer.Refused {
        String mobile = r.args[1];
        String username = r.args[2];
        if (mobile == null || username == null || username.isEmpty()) {
            throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
        }
        synchronized (state) {
            ServerState.Account holder = state.findAccount(username);
            if (holder != null && !mobile.equals(holder.mobile)) {
                List<String> suggestions = new ArrayList<>();
                for (int n = 1; suggestions.size() < 3; n++) {
                    if (state.findAccount(username + n) == null) {
                        suggestions.add(username + n);
                    }
                }
                return outputs("", suggestions);
            }
            ServerState.Registration registration = new ServerState.Registration();
            registration.username = username;
            registration.mobile = mobile;
            registration.token = state.randomText(24);
            registration.pin = state.randomPin();
            state.registrations.put(username.toLowerCase(), registration);
            state.smsOutbox.put(mobile, registration.pin);
            return outputs(registration.token, new ArrayList<String>());
        }
    }

    /**
     * Args: user name, token, PIN, -, -, device id, app version, latitude, longitude. A right PIN
     * makes the account (or takes back the one of that number) and binds the device; the account
     * id, the user name and the account's secret come back.
     */
    private List<Object> verifyCode(SocketServer.Request r) throws SocketServer.Refused {
        synchronized (state) {
            ServerState.Registration registration = r.args[0] == null ? null : state.registrations.get(r.args[0].toLowerCase());
            if (registration == null || !registration.pin.equals(r.args[2])) {
                throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
            }
            state.registrations.remove(registration.username.toLowerCase());
            ServerState.Account account = state.findByMobile(registration.mobile);
            if (account == null) {
                account = new ServerState.Account();
                account.id = state.nextId();
                account.mobile = registration.mobile;
                account.displayName = registration.username;
                state.accounts.put(account.id, account);
                WalletRequests.openWallet(state, account);
            }
            account.username = registration.username;
            account.password = state.secret(16);
            state.devices.put(r.args[5] != null ? r.args[5] : r.deviceId, account.id);
            if (r.deviceId != null) {
                state.devices.put(r.deviceId, account.id);
            }
            return outputs(account.id, account.username, account.password);
        }
    }

    /** Args: user (name, number or id), encrypted password, push id, push provider, flag. */
    private List<Object> login(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = state.findAccount(r.args[0]);
        if (account == null || !matches(account.password, r.args[1])) {
            throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
        }
        return outputs(account.id, state.openSession(account, r.deviceId));
    }

    private List<Object> logout(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = account(r.args[0], r);
        state.closeSessions(account.id);
        return outputs();
    }

    /** Args: user name, old and new password, encrypted. */
    private List<Object> changePassword(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = account(r.args[0], r);
        synchronized (state) {
            if (account.password != null && !matches(account.password, r.args[1])) {
                throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
            }
            account.password = password(r.args[2]);
        }
        return outputs();
    }

    /** Args: what to reload, then its own arguments; the reply is the JSON of what was asked. */
    private List<Object> reload(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = account(null, r);
        String what = r.args[0] == null ? "" : r.args[0];
        synchronized (state) {
            switch (what) {
                case "Account":
                    return outputs(accountJson(account).toString());
                case "Wallets":
                    return outputs(state.records("wallets_" + account.id).toString());
                case "ClientSettings":
                    return outputs(account.settings.toString());
                case "Contacts": {
                    JsonArray contacts = new JsonArray();
                    for (ServerState.Account other : state.accounts.values()) {
                        if (other.id != account.id) {
                            contacts.add(accountJson(other));
                        }
                    }
                    return outputs(contacts.toString());
                }
                case "Groups":
                    return outputs(MessengerRequests.groupsOf(state, account.id).toString());
                case "Status":
                    return outputs(account.status);
                case "SystemAccounts": {
                    // the service's own accounts, always online (presence 5)
                    JsonArray systems = new JsonArray();
                    for (ServerState.Account system : state.systemAccounts.values()) {
                        JsonObject json = accountJson(system);
                        json.addProperty("Presence", 5);
                        systems.add(json);
                    }
                    return outputs(systems.toString());
                }
                default:
                    // Invitations, Services, MenuConfig, Upgrade: what was stored
                    return outputs(state.records(what + "_" + account.id).toString());
            }
        }
    }

    /** Args: file name, its bytes in Base64: kept as the account's last upload. */
    private List<Object> uploadFile(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = account(null, r);
        byte[] data = r.args[1] == null ? new byte[0] : Base64.getDecoder().decode(r.args[1]);
        synchronized (state) {
            state.media.put("upload/" + account.id, data);
        }
        return outputs();
    }

    /**
     * Args: account id, picture in Base64. No bytes remove the picture, one byte makes the last
     * upload the picture, more bytes are the picture.
     */
    private List<Object> uploadProfilePicture(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = account(r.args[0], r);
        byte[] picture = r.args[1] == null ? new byte[0] : Base64.getDecoder().decode(r.args[1]);
        synchronized (state) {
            if (picture.length == 1) {
                picture = state.media.get("upload/" + account.id);
                if (picture == null) {
                    throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
                }
            }
            account.picture = picture.length == 0 ? null : picture;
        }
        return outputs();
    }

    /** Args: account id, new display name. */
    private List<Object> renameAccount(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = account(r.args[0], r);
        synchronized (state) {
            account.displayName = r.args[1];
        }
        return outputs();
    }

    /** Args: status number, status text; status 38 is the display name (CreationActivity). */
    private List<Object> changeStatus(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = account(null, r);
        synchronized (state) {
            if ("38".equals(r.args[0])) {
                account.displayName = r.args[1];
            } else {
                account.status = r.args[1] == null ? "" : r.args[1];
            }
        }
        return outputs();
    }

    /**
     * Args: the settings as the privacy page writes them, assignments separated by commas
     * (ENABLE_LAST_SEEN='T',SHARE_INFO_LEVEL_ID=0); each replaces the stored value of its name.
     */
    private List<Object> updateUserSettings(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = account(null, r);
        java.util.regex.Matcher assignment = java.util.regex.Pattern
                .compile("(\\w+)\\s*=\\s*(?:'([^']*)'|([^,]*))").matcher(r.args[0] == null ? "" : r.args[0]);
        synchronized (state) {
            while (assignment.find()) {
                String quoted = assignment.group(2);
                account.settings.addProperty(assignment.group(1), quoted != null ? quoted : assignment.group(3).trim());
            }
        }
        return outputs();
    }

    private List<Object> deleteAccount(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = account(null, r);
        if (!String.valueOf(account.id).equals(r.args[0])) {
            // not the asker's own id: a contact invitation that the asker sent and now cancels
            // (InvitationsFragment); it leaves its recipient's list
            synchronized (state) {
                for (Map.Entry<String, JsonArray> kind : state.records.entrySet()) {
                    if (kind.getKey().startsWith("Invitations_")) {
                        kind.getValue().asList().removeIf(e -> String.valueOf(e.getAsJsonObject().get("Id")).equals(r.args[0])
                                && e.getAsJsonObject().get("From").getAsLong() == account.id);
                    }
                }
            }
            return outputs();
        }
        synchronized (state) {
            state.accounts.remove(account.id);
            state.devices.values().removeIf(id -> id == account.id);
            state.closeSessions(account.id);
        }
        return outputs();
    }

    static JsonObject accountJson(ServerState.Account account) {
        JsonObject json = new JsonObject();
        json.addProperty("Id", account.id);
        json.addProperty("Username", account.username);
        json.addProperty("Mobile", account.mobile);
        json.addProperty("DisplayName", account.displayName);
        json.addProperty("Status", account.status);
        json.addProperty("VivaPin", pin(account));
        return json;
    }

    /**
     * An account's PIN, made from its id: nine digits, written in the groups of three that the
     * app keeps and looks contacts up by (ContactSyncUtils.formatPhoneNumberSpaced).
     */
    static String pin(ServerState.Account account) {
        return String.valueOf(100000000 + account.id).replaceAll("(\\d{3})(?=\\d)", "$1 ");
    }

    /** The account of a PIN, sent with or without its spaces; null when none has it. */
    static ServerState.Account findByPin(ServerState state, String pin) {
        synchronized (state) {
            for (ServerState.Account account : state.accounts.values()) {
                if (pin != null && pin(account).replace(" ", "").equals(pin.replace(" ", ""))) {
                    return account;
                }
            }
        }
        return null;
    }

    /**
     * The account named by identifier, else the one of the request's session or device; a request
     * from no known account is refused as an unknown session.
     */
    static ServerState.Account account(ServerState state, String identifier, SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = identifier == null ? null : state.findAccount(identifier);
        if (account == null) {
            account = state.accountOfSession(r.sessionKey);
        }
        if (account == null) {
            account = state.accountOfDevice(r.deviceId);
        }
        if (account == null) {
            throw new SocketServer.Refused(SocketServer.ERROR_SESSION);
        }
        return account;
    }

    private ServerState.Account account(String identifier, SocketServer.Request r) throws SocketServer.Refused {
        return account(state, identifier, r);
    }

    /** A new password as sent: Encryptor takes letters and digits only, any other comes as it is. */
    static String password(String sent) {
        String plain = decrypt(sent);
        return plain != null && plain.matches("[\\p{L}\\p{N}]+") ? plain : sent;
    }

    /** A password as sent matches the stored one, sent through the app's Encryptor or as it is. */
    static boolean matches(String password, String sent) {
        return password != null && (password.equals(sent) || password.equals(decrypt(sent)));
    }

    /** The app sends passwords through its Encryptor; the server reads them back with it. */
    static String decrypt(String text) {
        try {
            return Encryptor.getInstance().decrypt(text);
        } catch (Exception e) {
            return text;
        }
    }
}
