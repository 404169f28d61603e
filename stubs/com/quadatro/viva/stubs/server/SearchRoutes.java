// Stand-in for the REST reads of the app's servers that answer a search from the request and the
// server's state: the partners page (partners by place and category, a partner's branches and
// sub-partners, branches by name, a branch's products), the transfer offers of one direction,
// the Balbale block list, the contacts sync's accounts with their relation, and an account's
// transactions. ApiRoutes asks it after ShopRoutes.
//
// The state it reads, per kind of ServerState.records:
// - "api/partnersearch": the partners (Partner fields; a sub-partner has the ParentPartnerId of
//   its partner; COUNTRY_ID, CASA_ID, TOWN_ID, CATEGORY_ID, SUB_CATEGORY_ID where a partner has
//   them); "api/partnerbranch": the branches (PartnerBranch fields, with PARTNER_ID);
//   "api/partnerproduct": the products (PartnerProduct fields, with BRANCH_ID, their branch's);
// - "api/transfersolution": the transfer offers (ReturnedSubmission fields; accountId, their
//   owner's account; fromCountryId 117 for an offer from Lebanon; dueDateTime as
//   yyyy-MM-ddTHH:mm:ss);
// - ServerState.blocked: the accounts that each account has blocked; WalletRequests' wallets
//   ("wallets_" + account id) and their operations ("transactions_" + wallet id).
package com.quadatro.viva.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SearchRoutes {

    /** The country that the transfer offers go from or to. */
    private static final String LEBANON = "117";
    /**
     * The key that AppUtils.encryptAes encrypts the uploaded phone book with, as it is written
     * there, and its IV: the session's device key, which no server gives (empty: sixteen zero bytes).
     */
    private static final String CONTACTS_KEY = "dml2YTIwMTBtYWthbmUyMDE4NHlvdTIwMjBwbnV2MTQ=";
    private static final String NO_DEVICE_KEY = "AAAAAAAAAAAAAAAAAAAAAA==";

    private final ServerState state;
    private final ApiRoutes api;

    SearchRoutes(ServerState state, ApiRoutes api) {
        this.state = state;
        this.api = api;
    }

    /** Answers the route when it is one of the searches computed here; false otherwise. */
    boolean serve(HttpExchange exchange, ApiRoutes.Route route, Map<String, String> query, byte[] body) throws Exception {
        Object answer;
        synchronized (state) {
            answer = answer(exchange, route, query, body);
        }
        return ShopRoutes.reply(exchange, answer);
    }

    private Object answer(HttpExchange exchange, ApiRoutes.Route route, Map<String, String> query, byte[] body) throws Exception {
        long viewer = api.viewer(exchange);
        switch (route.path) {
            case "api/partnerSearch/submit": {
                // the partners (not sub-partners) in the country (senderAccount), casa
                // (senderCategory) and town (senderValue) of the category (receiver) and
                // sub-category (receiverValue); -1 for any
                String[][] filters = {{"COUNTRY_ID", query.get("senderAccount")}, {"CASA_ID", query.get("senderCategory")},
                        {"TOWN_ID", query.get("senderValue")}, {"CATEGORY_ID", query.get("receiver")},
                        {"SUB_CATEGORY_ID", query.get("receiverValue")}};
                JsonArray found = new JsonArray();
                for (JsonObject partner : each("api/partnersearch")) {
                    boolean matches = number(partner, "ParentPartnerId") == 0;
                    for (String[] filter : filters) {
                        matches &= filter[1] == null || filter[1].equals("-1") || !partner.has(filter[0])
                                || partner.get(filter[0]).getAsString().equals(filter[1]);
                    }
                    if (matches) {
                        found.add(partner);
                    }
                }
                return found;
            }
            case "api/feedback/search":
                // the branches of the partner (comment)
                return where("api/partnerbranch", "PARTNER_ID", query.get("comment"));
            case "api/partnerBranchSearch/search":
                return where("api/partnerbranch", "PARTNER_ID", query.get("partnerId"));
            case "api/partnerBranchSearch/getBranches":
                // a (sub-)partner's (partnerId) branches; the map's search by place goes on to the records
                return query.containsKey("partnerId") ? where("api/partnerbranch", "PARTNER_ID", query.get("partnerId")) : null;
            case "api/partnerBranchCriteria/searchBranches": {
                // the branches whose name, or their partner's, holds the criteria
                String criteria = String.valueOf(query.get("criteria")).trim().toLowerCase(Locale.ROOT);
                JsonArray found = new JsonArray();
                for (JsonObject branch : each("api/partnerbranch")) {
                    String names = text(branch, "BRANCH_NAME") + "\n" + text(branch, "PARTNER_NAME");
                    for (JsonObject partner : each("api/partnersearch")) {
                        if (number(partner, "PARTNER_ID") == number(branch, "PARTNER_ID")) {
                            names += "\n" + text(partner, "PARTNER_NAME");
                        }
                    }
                    if (!criteria.isEmpty() && names.toLowerCase(Locale.ROOT).contains(criteria)) {
                        found.add(branch);
                    }
                }
                return found;
            }
            case "api/partner/getSubPartners":
                return where("api/partnersearch", "ParentPartnerId", query.get("partnerId"));
            case "api/partnerProduct/fetchProducts":
                // the products of the branch (arg5)
                return where("api/partnerproduct", "BRANCH_ID", query.get("arg5"));
            case "api/transferSolution/fetchLebanonOffers":
            case "api/transferSolution/fetchOffers":
                // the others' offers from Lebanon, or to it
                return viewer == 0 ? (Object) 401 : offers(viewer, route.path.endsWith("LebanonOffers"), null, 0);
            case "api/transferSolution/searchOffers": {
                // the others' offers of the other direction that can meet the submission (query):
                // in its currency, due within the filter's tolerance days (tolerance_Days) of it; due dates as
                // the screen that asks reads them (dd-MM-yyyy)
                JsonObject submission = null;
                for (JsonObject offer : each("api/transfersolution")) {
                    if (offer.has("accountId") && text(offer, "id").equals(query.get("query"))) {
                        submission = offer;
                    }
                }
                if (viewer == 0 || submission == null) {
                    return viewer == 0 ? (Object) 401 : new JsonArray();
                }
                JsonElement filter = body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                int tolerance = filter != null && filter.isJsonObject() && filter.getAsJsonObject().has("tolerance_Days")
                        ? filter.getAsJsonObject().get("tolerance_Days").getAsInt() : 0;
                JsonArray found = offers(viewer, !text(submission, "fromCountryId").equals(LEBANON), submission, tolerance);
                SimpleDateFormat dashed = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                for (JsonElement offer : found) {
                    // in the submission's currency, which the offers found share
                    offer.getAsJsonObject().add("appConvertedAmount", offer.getAsJsonObject().get("amount"));
                    if (offer.getAsJsonObject().has("dueDateTime")) {
                        offer.getAsJsonObject().addProperty("dueDateTime", dashed.format(day(text(offer.getAsJsonObject(), "dueDateTime"))));
                    }
                }
                return found;
            }
            case "api/blocklist/getBlockedUsers": {
                // the users that the session's account has blocked, as it sees them
                JsonArray found = new JsonArray();
                for (long id : state.blocked.getOrDefault(viewer, java.util.Collections.emptySet())) {
                    if (state.accounts.containsKey(id)) {
                        found.add(SocialRequests.socialUser(state, state.accounts.get(id), viewer));
                    }
                }
                return viewer == 0 ? (Object) 401 : found;
            }
            case "api/chatContact/getContacts":
            case "api/chatContact/retryGetContacts": {
                // the contacts sync's result for the account (userId), ready (STATUS 2): the other
                // accounts whose numbers are in the phone book it uploaded, as the socket's
                // contacts reload lists them, each with that phone book row's keys (LOOKUP_KEY,
                // DEVICE_ID) and its relation to the account (4: blocked by it)
                ServerState.Account account = state.findAccount(query.get("userId"));
                if (account == null) {
                    return 404;
                }
                java.util.Set<Long> blocked = state.blocked.getOrDefault(account.id, java.util.Collections.emptySet());
                List<String[]> phoneBook = phoneBook(account.id);
                JsonArray accounts = new JsonArray();
                for (ServerState.Account other : state.accounts.values()) {
                    String[] row = null;
                    for (String[] phone : phoneBook) {
                        if (sameNumber(phone[1], other.mobile)) {
                            row = phone;
                        }
                    }
                    if (other.id != account.id && row != null) {
                        JsonObject contact = new JsonObject();
                        contact.addProperty("DEVICE_ID", Long.parseLong(row[0]));
                        contact.addProperty("LOOKUP_KEY", row[2]);
                        contact.addProperty("ACCOUNT_ID", other.id);
                        contact.addProperty("ACCOUNT_NAME", other.username);
                        contact.addProperty("DISPLAY_NAME", other.displayName);
                        contact.addProperty("PERSONAL_MESSAGE", other.status);
                        contact.addProperty("IDENTIFIER", other.mobile);
                        contact.addProperty("QUADATRO_ID", String.valueOf(other.id));
                        contact.addProperty("VIVA_PIN", AccountRequests.pin(other));
                        contact.addProperty("RELATION_STATUS", blocked.contains(other.id) ? 4 : 0);
                        accounts.add(contact);
                    }
                }
                JsonObject contacts = new JsonObject();
                contacts.addProperty("STATUS", 2);
                contacts.add("viva_account", accounts);
                return contacts;
            }
            case "api/accountTransaction/getTransactions":
            case "api/accountTransaction/getAlternateTransactions":
                // the account's (accountId) wallet operations, as both tabs that ask read them
                return transactions(state.findAccount(query.get("accountId")), query.get("startDate"), query.get("finishDate"));
            default:
                return null;
        }
    }

    /**
     * The phone numbers of the phone book that the account's contacts sync uploaded (WebServer's
     * "C/" + account + "/E": the chunks of SQL that ContactSyncUtils writes, each encrypted by
     * AppUtils.encryptAes or, where that failed, plain), each as its DEVICE_CONTACT_ID,
     * CONTACT_PHONE and LOOKUP_KEY.
     */
    private List<String[]> phoneBook(long account) throws Exception {
        List<String[]> rows = new ArrayList<>();
        byte[] sent = state.media.get("C/" + account + "/E");
        if (sent == null) {
            return rows;
        }
        java.util.regex.Pattern values = java.util.regex.Pattern.compile(
                "\\(\\d+, ?(\\d+), ?'(?:[^']|'')*', ?'(?:[^']|'')*', ?'((?:[^']|'')*)', ?'((?:[^']|'')*)'\\)");
        for (String chunk : new String(sent, StandardCharsets.UTF_8).split("\n")) {
            String sql = chunk.startsWith("INSERT") || chunk.startsWith("/*") ? chunk
                    : com.quadatro.viva.globaltools.AesCipherHelper.getInstance().decrypt(chunk, CONTACTS_KEY, NO_DEVICE_KEY);
            for (String insert : sql.split("INSERT INTO ")) {
                java.util.regex.Matcher row = values.matcher(insert);
                while (insert.startsWith("android_contact_phone") && row.find()) {
                    rows.add(new String[] {row.group(1), row.group(2).replace("''", "'"), row.group(3).replace("''", "'")});
                }
            }
        }
        return rows;
    }

    /** Whether two phone numbers are one, as the app matches them: by their last eight digits. */
    private static boolean sameNumber(String a, String b) {
        String x = a == null ? "" : a.replaceAll("\\D", "");
        String y = b == null ? "" : b.replaceAll("\\D", "");
        return !x.isEmpty() && x.substring(Math.max(0, x.length() - 8)).equals(y.substring(Math.max(0, y.length() - 8)));
    }

    /**
     * The operations on the account's wallets (WalletRequests' "transactions_" + wallet id) from
     * the day start to the day finish (yyyy-MM-dd, both whole), newest first, as
     * AccountTransactionOther (the wallet's name, the amount, taken: less than 0, in its currency)
     * and AccountTransactionTransfer (Amount, Type, the balance after it).
     */
    private JsonArray transactions(ServerState.Account account, String start, String finish) throws ParseException {
        if (account == null) {
            return new JsonArray();
        }
        long from = day(start).getTime();
        long to = day(finish).getTime() + 86400000L;
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject wallet : each("wallets_" + account.id)) {
            for (JsonObject entry : each("transactions_" + wallet.get("Id").getAsLong())) {
                long date = number(entry, "Date");
                if (date >= from && date < to) {
                    double amount = entry.get("Amount").getAsDouble();
                    JsonObject transaction = new JsonObject();
                    transaction.addProperty("TransactionNb", text(entry, "Id"));
                    transaction.addProperty("TransactionDate", iso.format(new java.util.Date(date)));
                    transaction.addProperty("Total", String.valueOf(amount));
                    transaction.addProperty("CurrentTotal", text(entry, "Balance"));
                    transaction.addProperty("ServiceName", wallet.has("wallet_name") ? text(wallet, "wallet_name") : "Wallet " + text(wallet, "Id"));
                    transaction.addProperty("PaymentType", amount < 0 ? "Debit" : "Credit");
                    transaction.addProperty("PaymentState", "Paid");
                    transaction.addProperty("Currency", text(wallet, "Currency"));
                    transaction.addProperty("Amount", String.valueOf(amount));
                    transaction.addProperty("Type", amount < 0 ? "Debit" : "Credit");
                    transaction.addProperty("SenderAfterBalance", text(entry, "Balance"));
                    found.add(transaction);
                }
            }
        }
        found.sort((a, b) -> b.get("TransactionDate").getAsString().compareTo(a.get("TransactionDate").getAsString()));
        JsonArray answer = new JsonArray();
        found.forEach(answer::add);
        return answer;
    }

    /**
     * Copies of the open offers from Lebanon (or of the others) that aren't the viewer's; with a
     * submission, only those in its currency due within tolerance days of it.
     */
    private JsonArray offers(long viewer, boolean fromLebanon, JsonObject submission, int tolerance) throws ParseException {
        JsonArray found = new JsonArray();
        for (JsonObject offer : each("api/transfersolution")) {
            if (!offer.has("accountId") || number(offer, "accountId") == viewer
                    || text(offer, "fromCountryId").equals(LEBANON) != fromLebanon) {
                continue;
            }
            if (submission != null && (submission.has("currencyId") && offer.has("currencyId")
                    && number(submission, "currencyId") != number(offer, "currencyId")
                    || submission.has("dueDateTime") && offer.has("dueDateTime") && Math.abs(day(text(offer, "dueDateTime")).getTime()
                    - day(text(submission, "dueDateTime")).getTime()) > tolerance * 86400000L)) {
                continue;
            }
            found.add(offer.deepCopy());
        }
        return found;
    }

    /** The day of a yyyy-MM-dd... date. */
    private static java.util.Date day(String date) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
    }

    private JsonArray where(String kind, String field, String value) {
        return api.shop.where(kind, field, value);
    }

    private Iterable<JsonObject> each(String kind) {
        return api.shop.each(kind);
    }

    private static String text(JsonObject record, String field) {
        return record.has(field) && !record.get(field).isJsonNull() ? record.get(field).getAsString() : "";
    }

    private static long number(JsonObject record, String field) {
        return record.has(field) && !record.get(field).isJsonNull() ? record.get(field).getAsLong() : 0;
    }
}
