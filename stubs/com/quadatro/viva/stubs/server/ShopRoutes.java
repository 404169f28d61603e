// Stand-in for the shop and services side of the app's REST servers (catalog searches, shipping
// quotes, addresses, Balbale search, NGO, transfer solutions, elections, ZalbeTia): the paths whose
// answer is computed from the request and the server's state rather than kept as a record.
// ApiRoutes asks it after PaymentRoutes.
//
// The state it reads, per kind of ServerState.records:
// - "api/catalogpartner": the shop's partners (PreviewPartner fields, with MallId; a sub-partner
//   has the ParentId of its partner); "api/catalogproducts": products (CatalogProduct fields, with
//   PartnerId, and CategoryId, HAS_FREE_SHIPPING when they have them); "api/specscombination":
//   the spec combinations of a product (ProductSpecsCombination fields, with PRODUCT_ID);
//   "api/productdetails": a product's details (ProductDetails fields, the prices a unit's);
//   "api/branchdetails": the partners' branches (Branch fields, with user: their country, city:
//   their partner, branch: their Id), listed by productSpecs/updateStatus;
//   "api/shippingcompany": the shipping companies (ShippingCompany fields, Rate per unit, and a
//   COUNTRY_ID when one serves one country only); "api/catalogaddress": the users' addresses
//   (ShippingAddres fields), written by catalogAddress/update, their COUNTRY_NAME from the
//   countries of "api/shippingaddress" (getRegions);
// - "api/partnercountry": the countries, each stored with the fields of either reader
//   (AddressCountry: Id, Name, Code, MallId...; PartnerCountry: COUNTRY_ID, COUNTRY_NAME,
//   COUNTRY_CODE) and answered with both;
// - "api/postfeed": the Balbale posts; "api/ngopaymentmethod": payment methods (PaymentMethod
//   fields, with CampaignId); "api/ngocampaign": the campaigns (Campaign fields, with the bank
//   details BankAccountNb, BankName, IBAN, SwiftNb when they take transfers), "api/ngocampaigncurrency"
//   their currencies (CampaignCurrency fields); ShopRequests'
//   "purchases" and EventRequests' donations, answered as OrderDetails and Donation; "api/feespolicy": the transfer fees policy; "api/transfersolution":
//   the transfer offers (accountId: their owner's account) and the transfer numbers saved for them;
//   "api/transfersolution/" + currencies (Currency fields), banks (Bank fields, with CountryId) and
//   escrowaccounts (EscrowAccount fields): what a transfer request is made of;
//   "api/moneytransfer": the offers (submissionsXml, their ids) that a submission (submissionId)
//   marked as favourites, and the documents uploaded for it (Document fields, with docId);
//   "api/currencyrate": what one unit of a currency (fromCurrencyId) is
//   worth in another (currencyId), its Value, which a wallet of another currency (a currencyId in
//   its record) pays at, a store's pay code too (EventRequests);
// - "api/elections/delegates" (with UserId, the user's identifier), "api/elections/voters",
//   "api/elections/runninglists", "api/elections/candidates" (each with KALAM_ID, their room);
//   the posted votes and results go each to their own: "api/elections/" + secretvotes,
//   voterresults, votechecks, delegatevotes, candidatevotes;
// - "api/zalbetia/" + cities (with CountryId when given), sourcetypes, sources, addresstypes,
//   countries, branches (with City and Area), poboxes (cityName, mailboxNumber, postalCode) and
//   addresses (address, or buildingNumber, streetName, city, district, postalCode,
//   additionalCode).
package com.quadatro.viva.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

public class ShopRoutes {

    /** The fields of a ShippingAddres taken from the address XML's elements of the same name. */
    private static final String[] ADDRESS_FIELDS = {"COUNTRY_ID", "DISTRICT_ID", "CASA_ID", "TOWN_ID", "STATE", "CITY", "POB",
            "ZIP_CODE", "IS_DEFAULT", "ADDRESS_TYPE", "STREET", "BUILDING_NBR", "LONGITUDE", "LATITUDE", "ADDRESS_DESCRIPTION"};

    private final ServerState state;
    private final ApiRoutes api;

    ShopRoutes(ServerState state, ApiRoutes api) {
        this.state = state;
        this.api = api;
    }

    /** Answers the route when it is one of the shop and services paths computed here; false otherwise. */
    boolean serve(HttpExchange exchange, ApiRoutes.Route route, Map<String, String> query, byte[] body) throws Exception {
        Object answer;
        synchronized (state) {
            answer = answer(exchange, route, query, body);
        }
        return reply(exchange, answer);
    }

    /** Sends the answer (JSON, or an error status); false, sending nothing, when there is none. */
    static boolean reply(HttpExchange exchange, Object answer) throws java.io.IOException {
        if (answer == null) {
            return false;
        }
        if (answer instanceof Integer) {
            WebServer.send(exchange, (Integer) answer, "application/json", new byte[0]);
        } else {
            WebServer.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
        return true;
    }

    /** The answer (JSON, or an error status), or null for a path that isn't computed here. */
    private Object answer(HttpExchange exchange, ApiRoutes.Route route, Map<String, String> query, byte[] body) {
        long viewer = api.viewer(exchange);
        switch (route.path) {
            case "api/catalogPartner/submit": {
                // the mall's (id) top partners whose name, or one of whose products' names, holds
                // the keyword (project), from the 1-based position address, city at a time
                JsonArray found = new JsonArray();
                for (JsonObject partner : each("api/catalogpartner")) {
                    if (is(partner, "MallId", query.get("id")) && number(partner, "ParentId") == 0 && offers(partner, query.get("project"))) {
                        found.add(partner);
                    }
                }
                return page(found, query.get("address"), query.get("city"));
            }
            case "api/subPartner/submit": {
                // the sub-partners of the partner (serviceId) whose name holds the keyword (project)
                JsonArray found = new JsonArray();
                for (JsonObject partner : each("api/catalogpartner")) {
                    if (is(partner, "MallId", query.get("id")) && String.valueOf(number(partner, "ParentId")).equals(query.get("serviceId"))
                            && named(partner, query.get("project"))) {
                        found.add(partner);
                    }
                }
                return found;
            }
            case "api/catalogProducts/submit": {
                // the products of the partner (project) and category (message) whose name, or their
                // partner's name, holds the keyword (identity), from the 1-based position zipcode,
                // password at a time
                JsonArray found = new JsonArray();
                for (JsonObject product : each("api/catalogproducts")) {
                    if (is(product, "PartnerId", query.get("project")) && is(product, "CategoryId", query.get("message"))
                            && (named(product, query.get("identity")) || ofPartnerNamed(product, query.get("identity")))) {
                        found.add(product);
                    }
                }
                return page(found, query.get("zipcode"), query.get("password"));
            }
            case "api/partnerBranchSearch/setDefault":
                // the spec combinations of the product (branch)
                return where("api/specscombination", "PRODUCT_ID", query.get("branch"));
            case "api/productSpecs/updateStatus": {
                // the branches (BranchPreview fields of their details) of the partner (code) in
                // the country (id); it changes nothing
                JsonArray found = new JsonArray();
                for (JsonObject branch : each("api/branchdetails")) {
                    if (is(branch, "user", query.get("id")) && is(branch, "city", query.get("code"))) {
                        found.add(branch);
                    }
                }
                return found;
            }
            case "api/shippingRate/submit":
                return shippingQuote(viewer, query);
            case "api/walletBalance/getRecent":
                return viewer == 0 ? (Object) 401 : wallets(state.accounts.get(viewer));
            case "api/currencyRate/getExchangeRate": {
                // what one unit of the wallet's currency (currencyId) is worth in the store's (arg2),
                // its Value (1 in the same currency); none kept: null
                Double rate = String.valueOf(query.get("currencyId")).equals(query.get("arg2")) ? Double.valueOf(1)
                        : rate(state, query.get("currencyId"), query.get("arg2"));
                JsonObject value = new JsonObject();
                value.addProperty("Value", rate);
                return rate == null ? JsonNull.INSTANCE : value;
            }
            case "api/walletBalance/getPayments":
                return viewer == 0 ? (Object) 401 : payments(wallets(state.accounts.get(viewer)), query.get("start"), query.get("end"));
            case "api/productDetails/getDetails":
                return productDetails(query.get("accept"), query.get("birthYear"));
            case "api/catalogAddress/update":
                return viewer == 0 ? (Object) 401 : saveAddress(viewer, query.get("url"));
            case "api/catalogAddress/getBalance":
                return viewer == 0 ? (Object) 401 : where("api/catalogaddress", "USER_ID", String.valueOf(viewer));
            case "api/postSearch/searchPosts":
                return searchPosts(query, body);
            case "api/ngoPaymentMethod/getById":
                // the payment methods of the campaign (id)
                return where("api/ngopaymentmethod", "CampaignId", query.get("id"));
            case "api/catalogOrder/getOrderDetails": {
                // one of the session's (Authorization, or userPrincipal) purchases, by its number
                // (transNumber or transactionNumber); none such: null
                ServerState.Account account = viewer != 0 ? state.accounts.get(viewer) : state.accountOfSession(query.get("userPrincipal"));
                String number = query.containsKey("transNumber") ? query.get("transNumber") : query.get("transactionNumber");
                return account == null ? (Object) 401 : orderDetails(account, number);
            }
            case "api/ngoDonation/getBiller":
                // one of the session's donations, by its number (id); none such: null
                return viewer == 0 ? (Object) 401 : donation(state.accounts.get(viewer), query.get("id"));
            case "api/ngoDonation/getBillers": {
                // the session's donations, newest first
                JsonArray mine = new JsonArray();
                for (JsonObject stored : each(EventRequests.DONATIONS)) {
                    if (viewer != 0 && number(stored, "AccountId") == viewer) {
                        mine.asList().add(0, JsonParser.parseString(donation(state.accounts.get(viewer), stored.get("TransNb").getAsString())));
                    }
                }
                return viewer == 0 ? (Object) 401 : mine;
            }
            case "api/ngoCampaignCurrency/getByUser":
                // the currencies of the campaign that the donation screens send as user
                return where("api/ngocampaigncurrency", "CampaignId", query.get("user"));
            case "api/transferSolution/getAgreementInfo":
                return agreement(query.get("mainSubmissionInfoId"), query.get("submissionInfoId"));
            case "api/transferSolution/getCountries": {
                // the countries, with the fields of MoneyTransferSolution.Country
                JsonArray countries = new JsonArray();
                String[][] names = {{"countryId", "Id", "COUNTRY_ID"}, {"countryName", "Name", "COUNTRY_NAME"}, {"countryCode", "Code", "COUNTRY_CODE"},
                        {"isoCode2", "ISOCode2", "isoCode2"}};
                for (JsonObject stored : each("api/partnercountry")) {
                    JsonObject country = stored.deepCopy();
                    for (String[] name : names) {
                        country.add(name[0], stored.has(name[1]) ? stored.get(name[1]) : stored.get(name[2]));
                    }
                    countries.add(country);
                }
                return countries;
            }
            case "api/transferSolution/getFeesPolicy": {
                JsonArray policies = state.records("api/feespolicy");
                return policies.size() == 0 ? (Object) 404 : policies.get(policies.size() - 1);
            }
            case "api/transferSolution/getMyOffers": {
                JsonArray mine = new JsonArray();
                for (JsonElement offer : where("api/transfersolution", "accountId", String.valueOf(viewer))) {
                    mine.add(submission(offer.getAsJsonObject()));
                }
                return viewer == 0 ? (Object) 401 : mine;
            }
            case "api/transferSolution/getCurrencies":
                return state.records("api/transfersolution/currencies");
            case "api/transferSolution/getBanks":
                // the banks of the country (arg0)
                return where("api/transfersolution/banks", "CountryId", query.get("arg0"));
            case "api/transferSolution/getEscrowAccounts":
                return state.records("api/transfersolution/escrowaccounts");
            case "api/transferSolution/getSubmissionInfo": {
                // one of the session's offers
                JsonArray found = where("api/transfersolution", "id", query.get("submissionId"));
                return viewer == 0 ? (Object) 401 : found.size() == 0 || number(found.get(0).getAsJsonObject(), "accountId") != viewer
                        ? (Object) 404 : found.get(0);
            }
            case "api/transferSolution/submitOffer": {
                return viewer == 0 ? (Object) 401 : submitOffer(viewer, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            }
            case "api/moneyTransfer/getMyFavorites":
                return favorites(query.get("submissionId"));
            case "api/moneyTransfer/getDocuments":
                return documents(query.get("submissionId"), null);
            case "api/moneyTransfer/deleteDocument":
                return documents(query.get("submissionId"), String.valueOf(query.get("docId")));
            case "api/partnerCountry/getCountries": {
                // the countries that the query matches, each with the fields of both readers:
                // AddressCountry's (Id, Name, Code, MallId...) and PartnerCountry's (COUNTRY_ID...)
                JsonArray countries = JsonParser.parseString(api.records(route, query, body)).getAsJsonArray();
                String[][] names = {{"Id", "COUNTRY_ID"}, {"Name", "COUNTRY_NAME"}, {"Code", "COUNTRY_CODE"}};
                for (JsonElement record : countries) {
                    for (String[] name : names) {
                        JsonObject country = record.getAsJsonObject();
                        if (country.has(name[0]) && !country.has(name[1])) {
                            country.add(name[1], country.get(name[0]));
                        } else if (country.has(name[1]) && !country.has(name[0])) {
                            country.add(name[0], country.get(name[1]));
                        }
                    }
                }
                return countries;
            }
            case "api/elections/getDelegates":
                return where("api/elections/delegates", "UserId", query.get("userId"));
            case "api/elections/getVoters":
                return where("api/elections/voters", "KALAM_ID", query.get("kalamId"));
            case "api/elections/getRunningLists":
                return where("api/elections/runninglists", "KALAM_ID", query.get("kalamId"));
            case "api/elections/getCandidates":
                return where("api/elections/candidates", "KALAM_ID", query.get("kalamId"));
            case "api/elections/postSecretVoteList":
                return keep("api/elections/secretvotes", body);
            case "api/elections/postVoterList":
                return keep("api/elections/voterresults", body);
            case "api/elections/postDelegateVotes":
                return keep("api/elections/delegatevotes", body);
            case "api/elections/postCandidateVotes":
                return keep("api/elections/candidatevotes", body);
            case "api/elections/postRunningVotes":
                return keep("api/elections/votechecks", body);
            case "api/zalbeTia/getCities": {
                JsonArray found = new JsonArray();
                for (JsonObject city : each("api/zalbetia/cities")) {
                    if (is(city, "CountryId", query.get("country"))) {
                        found.add(city);
                    }
                }
                return found;
            }
            case "api/zalbeTia/getSourceTypes":
                return state.records("api/zalbetia/sourcetypes");
            case "api/zalbeTia/getSources":
                return state.records("api/zalbetia/sources");
            case "api/zalbeTia/getAddressTypes":
                return state.records("api/zalbetia/addresstypes");
            case "api/zalbeTia/getAddressCountries":
                return state.records("api/zalbetia/countries");
            case "api/zalbeTia/fetchBranches": {
                JsonArray found = new JsonArray();
                for (JsonObject branch : each("api/zalbetia/branches")) {
                    if (is(branch, "City", query.get("city")) && is(branch, "Area", query.get("area"))) {
                        found.add(branch);
                    }
                }
                return found;
            }
            case "api/zalbeTia/validatePoBox":
                return valid("api/zalbetia/poboxes", query, "cityName", "mailboxNumber", "postalCode");
            case "api/zalbeTia/validateAddress":
                return valid("api/zalbetia/addresses", query, "address");
            case "api/zalbeTia/validateStructuredAddress":
                return valid("api/zalbetia/addresses", query, "buildingNumber", "streetName", "city", "district", "postalCode",
                        "additionalCode");
            default:
                return null;
        }
    }

    /**
     * The shipping companies' quotes for the quantity (country) of the product (service) sent to
     * the address (phone): each company's rate per unit times the quantity, none for a product
     * with free shipping; a company that serves one country quotes only for an address there.
     */
    private Object shippingQuote(long viewer, Map<String, String> query) {
        JsonObject product = ShopRequests.find(state.records("api/catalogproducts"), "Id", String.valueOf(query.get("service")));
        JsonObject address = ShopRequests.find(state.records("api/catalogaddress"), "DEST_ADDRESS_ID", String.valueOf(query.get("phone")));
        if (product == null || address == null || number(address, "USER_ID") != viewer) {
            return 404;
        }
        double quantity = Double.parseDouble(query.get("country"));
        boolean free = product.has("HAS_FREE_SHIPPING") && "T".equals(product.get("HAS_FREE_SHIPPING").getAsString());
        JsonArray quotes = new JsonArray();
        for (JsonObject company : each("api/shippingcompany")) {
            if (is(company, "COUNTRY_ID", address.has("COUNTRY_ID") ? address.get("COUNTRY_ID").getAsString() : null)) {
                JsonObject quote = company.deepCopy();
                quote.remove("COUNTRY_ID");
                quote.addProperty("Rate", free ? 0 : company.get("Rate").getAsDouble() * quantity);
                quotes.add(quote);
            }
        }
        return quotes;
    }

    /**
     * The product (accept; its "api/productdetails" record, with a unit's ACCOUNT_PRICE,
     * ACCOUNT_PRICE_DisplayCurrency and PRODUCT_VAT) priced for the quantity (birthYear): the
     * QUANTITY, TOTAL_PRICE and PRODUCT_VAT (VAT_VALUE) of that many units, TTC_DisplayCurrency
     * their sum and TTC the same in the account's price; none for an unknown product.
     */
    private JsonArray productDetails(String productId, String quantity) {
        JsonArray found = new JsonArray();
        JsonObject product = ShopRequests.find(state.records("api/productdetails"), "PRODUCT_ID", String.valueOf(productId));
        if (product == null || quantity == null) {
            return found;
        }
        double units = Double.parseDouble(quantity);
        double price = decimal(product, "ACCOUNT_PRICE_DisplayCurrency");
        double vat = decimal(product, "PRODUCT_VAT");
        double accountPrice = decimal(product, "ACCOUNT_PRICE");
        JsonObject details = product.deepCopy();
        details.addProperty("QUANTITY", units);
        details.addProperty("TOTAL_PRICE", round(units * price));
        details.addProperty("PRODUCT_VAT", round(units * vat));
        details.addProperty("VAT_VALUE", round(units * vat));
        details.addProperty("TTC_DisplayCurrency", round(units * (price + vat)));
        details.addProperty("TTC", round(units * accountPrice * (price == 0 ? 1 : (price + vat) / price)));
        found.add(details);
        return found;
    }

    /**
     * The agreement of two transfer offers (records "api/transfersolution" with their accountId):
     * the main one's (ownerInfo) and its partner's (partnerInfo), each with the escrow bank's
     * receipt of its transfer: the transfer number saved for it (saveTransferNumber: id, id2,
     * transferNumber), pending (P) until one is. "null" when either offer is unknown.
     */
    private String agreement(String ownerId, String partnerId) {
        JsonObject owner = null;
        JsonObject partner = null;
        for (JsonObject offer : each("api/transfersolution")) {
            if (offer.has("accountId") && same(offer, "id", ownerId)) {
                owner = offer;
            } else if (offer.has("accountId") && same(offer, "id", partnerId)) {
                partner = offer;
            }
        }
        if (owner == null || partner == null) {
            return "null";
        }
        JsonObject agreement = new JsonObject();
        agreement.add("ownerInfo", owner);
        agreement.add("partnerInfo", partner);
        String[][] receipts = {{"bankDelivering", ownerId}, {"bankReceiving", partnerId}};
        for (String[] receipt : receipts) {
            JsonObject info = new JsonObject();
            info.addProperty("status", "P");
            info.addProperty("statusDescription", "Pending");
            for (JsonObject saved : each("api/transfersolution")) {
                if (!saved.has("accountId") && saved.has("transferNumber") && same(saved, "id", receipt[1])) {
                    info.add("receiptNumber", saved.get("transferNumber"));
                    info.addProperty("status", "A");
                    info.addProperty("statusDescription", "Received");
                }
            }
            agreement.add(receipt[0], info);
        }
        return agreement.toString();
    }

    /** The offers that postInterestedSubmissions marked for the submission (submissionId). */
    private JsonArray favorites(String submissionId) {
        JsonArray favorites = new JsonArray();
        for (JsonObject interest : each("api/moneytransfer")) {
            if (is(interest, "submissionId", submissionId) && interest.has("submissionsXml")) {
                for (JsonElement id : interest.getAsJsonArray("submissionsXml")) {
                    for (JsonElement offer : where("api/transfersolution", "id", id.getAsString())) {
                        // in the submission's currency, which the offers it may choose share
                        JsonObject favorite = offer.getAsJsonObject().deepCopy();
                        favorite.add("appConvertedAmount", favorite.get("amount"));
                        favorites.add(favorite);
                    }
                }
            }
        }
        return favorites;
    }

    /**
     * The documents uploaded for the submission (its records with a docId), each as stored
     * (docStatus 0); given a docId, only that one, removed.
     */
    private JsonArray documents(String submissionId, String docId) {
        JsonArray documents = new JsonArray();
        for (java.util.Iterator<JsonElement> it = state.records("api/moneytransfer").iterator(); it.hasNext(); ) {
            JsonObject record = it.next().getAsJsonObject();
            if (same(record, "submissionId", submissionId) && record.has("docId") && (docId == null || same(record, "docId", docId))) {
                documents.add(record.deepCopy());
                documents.get(documents.size() - 1).getAsJsonObject().addProperty("docStatus", 0);
                if (docId != null) {
                    it.remove();
                }
            }
        }
        return documents;
    }

    /**
     * The request (Submission fields) kept as the viewer's transfer offer: a new one (no id, or
     * none of the viewer's) with an id of its own and the status of a new request (Active); one
     * sent again with its id updates that record. Its countries' names and ISO codes, its
     * currency's, recipient bank's, escrow account's and tolerance currencies' records are taken
     * from what getCountries, getCurrencies, getBanks and getEscrowAccounts serve for their ids.
     */
    private JsonObject submitOffer(long viewer, JsonObject sent) {
        JsonArray kept = sent.has("id") ? where("api/transfersolution", "id", sent.get("id").getAsString()) : new JsonArray();
        JsonObject offer = kept.size() > 0 && number(kept.get(0).getAsJsonObject(), "accountId") == viewer ? kept.get(0).getAsJsonObject() : null;
        if (offer == null) {
            offer = new JsonObject();
            offer.addProperty("id", String.valueOf(state.nextId()));
            offer.addProperty("statusId", "A");
            offer.addProperty("statusName", "Active");
            offer.addProperty("ownerStatusId", "A");
            offer.addProperty("ownerStatusDesc", "Active");
            state.records("api/transfersolution").add(offer);
        }
        for (String field : sent.keySet()) {
            if (!field.equals("id")) {
                offer.add(field, sent.get(field));
            }
        }
        offer.addProperty("accountId", viewer);
        for (String side : new String[] {"from", "to"}) {
            for (JsonObject country : each("api/partnercountry")) {
                if (same(country, "Id", PaymentRoutes.text(sent, side + "CountryId")) || same(country, "COUNTRY_ID", PaymentRoutes.text(sent, side + "CountryId"))) {
                    offer.add(side + "CountryName", country.has("Name") ? country.get("Name") : country.get("COUNTRY_NAME"));
                    offer.add(side + "IsoCode2", country.get("ISOCode2"));
                }
            }
        }
        for (JsonElement currency : where("api/transfersolution/currencies", "CurrencyId", PaymentRoutes.text(sent, "currencyId"))) {
            offer.add("currencyName", currency.getAsJsonObject().get("CurrencyName"));
            offer.add("currencyAbreviation", currency.getAsJsonObject().get("CurrencyAbreviation"));
        }
        for (JsonElement bank : where("api/transfersolution/banks", "bankId", PaymentRoutes.text(sent, "toBankId"))) {
            offer.add("bankName", bank.getAsJsonObject().get("bankName"));
        }
        offer.remove("escrowAccount");
        for (JsonElement account : where("api/transfersolution/escrowaccounts", "accountId", PaymentRoutes.text(sent, "escrowAccountId"))) {
            offer.add("escrowAccount", account.deepCopy());
        }
        // the tolerance currencies as the currencies' records, as SubmissionInfo reads them
        JsonArray tolerance = new JsonArray();
        for (JsonElement id : sent.has("toleranceCurrencies") && sent.get("toleranceCurrencies").isJsonArray()
                ? sent.getAsJsonArray("toleranceCurrencies") : new JsonArray()) {
            tolerance.addAll(where("api/transfersolution/currencies", "CurrencyId", id.getAsString()));
        }
        offer.add("toleranceCurrencies", tolerance);
        return offer;
    }

    /** A copy of the transfer offer as the user's offers list answers it: has_favorites T once favourites were chosen for it. */
    private JsonObject submission(JsonObject offer) {
        JsonObject copy = offer.deepCopy();
        copy.addProperty("has_favorites", copy.has("id") && favorites(copy.get("id").getAsString()).size() > 0 ? "T" : "F");
        return copy;
    }

    /** The account's wallets as WalletBalance: the one flagged master, else the first, is the master. */
    private JsonArray wallets(ServerState.Account account) {
        JsonArray wallets = state.records("wallets_" + account.id);
        boolean flagged = false;
        for (JsonObject wallet : each("wallets_" + account.id)) {
            flagged |= wallet.has("isMaster") && "T".equals(wallet.get("isMaster").getAsString());
        }
        JsonArray balances = new JsonArray();
        for (int i = 0; i < wallets.size(); i++) {
            JsonObject wallet = wallets.get(i).getAsJsonObject();
            JsonObject balance = new JsonObject();
            balance.add("WalletId", wallet.get("Id"));
            balance.add("Balance", wallet.get("Balance"));
            balance.add("AvailableBalance", wallet.get("Balance"));
            balance.addProperty("AccountName", account.username);
            balance.addProperty("ClientName", account.displayName);
            balance.addProperty("WalletName", wallet.has("wallet_name") ? wallet.get("wallet_name").getAsString() : "Wallet " + wallet.get("Id"));
            balance.add("Currency", wallet.get("Currency"));
            if (wallet.has("currencyId")) {
                balance.add("CurrencyId", wallet.get("currencyId"));
            }
            balance.addProperty("BehaviourId", wallet.has("behaviourId") ? wallet.get("behaviourId").getAsInt() : 1);
            balance.addProperty("IsMaster", flagged ? wallet.has("isMaster") && "T".equals(wallet.get("isMaster").getAsString()) : i == 0);
            balance.addProperty("HasTransfer", true);
            balances.add(balance);
        }
        return balances;
    }

    /**
     * The wallets with the amount to pay (amount, in the currency of id currencyId) in their own
     * currency: the same amount in a wallet of that currency (or of any, when no product or
     * campaign names that currency), in a wallet of another currency (its currencyId) the amount
     * at the rate between the two.
     */
    private JsonArray payments(JsonArray wallets, String currencyId, String amount) {
        String currency = null;
        for (String[] named : new String[][] {{"api/ngocampaigncurrency", "CurrencyAbbreviation"}, {"api/catalogproducts", "Currency"}}) {
            for (JsonObject record : each(named[0])) {
                if (currency == null && is(record, "CurrencyId", currencyId) && record.has(named[1])) {
                    currency = record.get(named[1]).getAsString();
                }
            }
        }
        for (JsonElement wallet : wallets) {
            Double rate = currency == null || currency.equals(wallet.getAsJsonObject().get("Currency").getAsString()) ? Double.valueOf(1)
                    : rate(state, currencyId, wallet.getAsJsonObject().has("CurrencyId") ? wallet.getAsJsonObject().get("CurrencyId").getAsString() : null);
            if (rate != null) {
                wallet.getAsJsonObject().addProperty("AmountInWalletCurrency", round(Double.parseDouble(amount) * rate));
            }
        }
        return wallets;
    }

    /**
     * The rate from one currency to another (their ids), as currencyRate/getCurrencyRate answers
     * it from the records "api/currencyrate" (fromCurrencyId, currencyId, Value: what one unit of
     * the first is worth in the second), or the inverse of the other way's; null when none is kept.
     */
    static Double rate(ServerState state, String from, String to) {
        for (JsonElement each : state.records("api/currencyrate")) {
            JsonObject rate = each.getAsJsonObject();
            if (decimal(rate, "Value") != 0 && same(rate, "fromCurrencyId", from) && same(rate, "currencyId", to)) {
                return decimal(rate, "Value");
            }
            if (decimal(rate, "Value") != 0 && same(rate, "fromCurrencyId", to) && same(rate, "currencyId", from)) {
                return 1 / decimal(rate, "Value");
            }
        }
        return null;
    }

    /**
     * An address of the user's from the address XML: a new one gets its DEST_ADDRESS_ID, one with
     * the ADDRESS_ID of one of the user's own is changed; the user's first address, or one sent as
     * default, is the default. The saved address comes back, in a list.
     */
    private Object saveAddress(long viewer, String xml) {
        if (xml == null) {
            return 400;
        }
        String id = ShopRequests.tag(xml, "ADDRESS_ID");
        JsonObject address = id == null || id.isEmpty() ? null : ShopRequests.find(state.records("api/catalogaddress"), "DEST_ADDRESS_ID", id);
        if (address != null && number(address, "USER_ID") != viewer) {
            return 403;
        }
        JsonArray mine = where("api/catalogaddress", "USER_ID", String.valueOf(viewer));
        if (address == null) {
            address = new JsonObject();
            address.addProperty("DEST_ADDRESS_ID", state.nextId());
            address.addProperty("USER_ID", viewer);
            address.addProperty("IS_DEFAULT", mine.size() == 0 ? "T" : "F");
            state.records("api/catalogaddress").add(address);
        }
        for (String field : ADDRESS_FIELDS) {
            String value = ShopRequests.tag(xml, field);
            if (value != null && !value.isEmpty()) {
                address.addProperty(field, value);
            }
        }
        // the country's name, from the countries the address screens pick from
        JsonObject country = address.has("COUNTRY_ID")
                ? ShopRequests.find(state.records("api/shippingaddress"), "Id", address.get("COUNTRY_ID").getAsString()) : null;
        address.addProperty("COUNTRY_NAME", country == null || !country.has("Name") ? "" : country.get("Name").getAsString());
        String owner = ShopRequests.tag(xml, "ACCOUNT_ID");
        address.addProperty("ADDRESS_OWNER_ID", owner == null || owner.isEmpty() ? String.valueOf(viewer) : owner);
        String[][] renamed = {{"ADDRESS_TITLE", "CAPTION"}, {"CONTACT_NAME", "RECEIPIENT_NAME"}, {"CONTACT_MOBILE", "PHONE_NB"}};
        for (String[] names : renamed) {
            String value = ShopRequests.tag(xml, names[0]);
            if (value != null && !value.isEmpty()) {
                address.addProperty(names[1], value);
            }
        }
        if (mine.size() == 0) {
            // the user's first address is the default, whatever it was sent as
            address.addProperty("IS_DEFAULT", "T");
        }
        if ("T".equalsIgnoreCase(address.get("IS_DEFAULT").getAsString())) {
            for (JsonElement other : mine) {
                if (other != address) {
                    other.getAsJsonObject().addProperty("IS_DEFAULT", "F");
                }
            }
        }
        JsonArray saved = new JsonArray();
        saved.add(address);
        return saved;
    }

    /** The posts of the feed whose text holds one of the searched words (the body), as the viewer (authKey) sees them. */
    private JsonArray searchPosts(Map<String, String> query, byte[] body) {
        ServerState.Account account = state.accountOfSession(query.get("authKey"));
        long viewer = account == null ? 0 : account.id;
        JsonArray words = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonArray();
        JsonArray found = new JsonArray();
        for (JsonObject post : each("api/postfeed")) {
            String text = post.has("Content") && post.get("Content").isJsonPrimitive() ? post.get("Content").getAsString().toLowerCase(Locale.ROOT) : "";
            boolean matches = false;
            for (JsonElement word : words) {
                String searched = word.getAsString().toLowerCase(Locale.ROOT).replaceFirst("^#", "");
                matches |= !searched.isEmpty() && text.contains(searched);
            }
            if (matches && !SocialRequests.hidden(state, post.get("Id").getAsString(), viewer)) {
                found.add(SocialRequests.post(state, post, viewer));
            }
        }
        return found;
    }

    /** Answers IsValid: whether a stored record has each of the fields as sent (a field not sent matches only its absence). */
    private JsonObject valid(String kind, Map<String, String> query, String... fields) {
        boolean valid = false;
        for (JsonObject record : each(kind)) {
            boolean all = true;
            for (String field : fields) {
                String sent = query.get(field);
                String kept = record.has(field) ? record.get(field).getAsString() : null;
                all &= sent == null || sent.isEmpty() ? kept == null || kept.isEmpty() : sent.trim().equalsIgnoreCase(kept);
            }
            valid |= all;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("IsValid", valid);
        return answer;
    }

    /** Adds the posted record, or each of the posted list, to the kind's; answers them. */
    private JsonArray keep(String kind, byte[] body) {
        JsonElement posted = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        JsonArray sent = posted.isJsonArray() ? posted.getAsJsonArray() : new JsonArray();
        if (posted.isJsonObject()) {
            sent.add(posted);
        }
        state.records(kind).addAll(sent);
        return sent;
    }

    /** The records of the kind whose field has the value (as text). */
    JsonArray where(String kind, String field, String value) {
        JsonArray found = new JsonArray();
        for (JsonObject record : each(kind)) {
            if (same(record, field, value)) {
                found.add(record);
            }
        }
        return found;
    }

    Iterable<JsonObject> each(String kind) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonElement record : state.records(kind)) {
            list.add(record.getAsJsonObject());
        }
        return list;
    }

    /**
     * A purchase of the account's (ShopRequests' "purchases") as OrderDetails: its number, date and
     * amount, the currency of the wallet it was paid from, the product's supplier, and the product
     * (its name in the catalog, one unit at the amount, the voucher PIN, serial and expiry); made
     * on the mobile app (platform 2). "null" when the account has no such purchase.
     */
    private String orderDetails(ServerState.Account account, String number) {
        JsonObject purchase = ShopRequests.find(state.records("purchases"), "Id", String.valueOf(number));
        if (purchase == null || purchase.get("AccountId").getAsLong() != account.id) {
            return "null";
        }
        JsonObject catalog = ShopRequests.find(state.records("api/catalogproducts"), "Id", purchase.get("ProductId").getAsString());
        JsonObject wallet = WalletRequests.wallet(state, purchase.get("WalletId").getAsLong());
        JsonObject order = new JsonObject();
        order.addProperty("StoreName", catalog != null && catalog.has("SupplierName") ? catalog.get("SupplierName").getAsString() : "");
        order.add("TransactionNumber", purchase.get("Id"));
        order.add("TransactionDate", purchase.get("Date"));
        order.add("Total", purchase.get("Amount"));
        order.add("Currency", wallet != null ? wallet.get("Currency") : catalog != null ? catalog.get("Currency") : null);
        order.addProperty("Platform", 2);
        JsonObject product = new JsonObject();
        product.add("Name", catalog != null ? catalog.get("Name") : null);
        product.addProperty("Quantity", 1);
        product.addProperty("Unit", "Unit");
        product.add("Price", purchase.get("Amount"));
        product.add("Pin", purchase.get("Pin"));
        product.add("Serial", purchase.get("Serial"));
        product.add("ExpDate", purchase.get("Expiry"));
        JsonArray products = new JsonArray();
        products.add(product);
        order.add("Products", products);
        return order.toString();
    }

    /**
     * A donation of the account's (EventRequests' DONATIONS) as Donation: its number, date, amount
     * or items (Details), the campaign's title, NGO, currency (the paying wallet's for a wallet
     * payment), country and bank details, the payment method's name as the campaign lists it, the
     * donor, and whether it is paid. "null" when the account made no such donation.
     */
    private String donation(ServerState.Account account, String number) {
        JsonObject stored = ShopRequests.find(state.records(EventRequests.DONATIONS), "TransNb", String.valueOf(number));
        if (stored == null || stored.get("AccountId").getAsLong() != account.id) {
            return "null";
        }
        String campaignId = stored.get("CampaignId").getAsString();
        JsonObject campaign = ShopRequests.find(state.records("api/ngocampaign"), "Id", campaignId);
        // the method as the donation screen numbers it: items 4, and a bank transfer (sent as 3,
        // cash, paid by B) 6
        int method = stored.has("Items") ? 4 : stored.get("Method").isJsonNull() ? 0 : Integer.parseInt(stored.get("Method").getAsString());
        method = method == 3 && stored.has("PayBy") && "B".equals(stored.get("PayBy").isJsonNull() ? null : stored.get("PayBy").getAsString()) ? 6 : method;
        JsonObject donation = new JsonObject();
        donation.add("TransactionNb", stored.get("TransNb"));
        donation.add("DateTime", stored.get("DateTime"));
        donation.addProperty("DonorName", account.displayName);
        donation.addProperty("PaymentMethodId", method);
        for (JsonObject listed : each("api/ngopaymentmethod")) {
            if (number(listed, "Id") == method && is(listed, "CampaignId", campaignId)) {
                donation.add("PaymentMethodName", listed.get("Name"));
            }
        }
        boolean paid = stored.has("Paid") && stored.get("Paid").getAsBoolean();
        donation.addProperty("StatusId", paid ? "1" : "0");
        donation.addProperty("StatusName", paid ? "Paid" : "Pending");
        if (stored.has("Items")) {
            donation.addProperty("Details", stored.get("Items").toString());
        } else {
            donation.add("Total", stored.get("Amount"));
        }
        if (campaign != null) {
            donation.add("CampaignName", campaign.get("Title"));
            if (campaign.has("NGO") && campaign.get("NGO").isJsonObject()) {
                donation.add("NGOName", campaign.getAsJsonObject("NGO").get("Name"));
            }
            donation.add("CurrencySymbol", campaign.get("CurrencyAbbreviation"));
            donation.add("CountryId", campaign.get("CountryId"));
            for (String field : new String[] {"BankAccountNb", "BankName", "IBAN", "SwiftNb"}) {
                donation.add(field, campaign.get(field));
            }
        }
        JsonObject wallet = stored.has("WalletId") ? WalletRequests.wallet(state, stored.get("WalletId").getAsLong()) : null;
        if (wallet != null) {
            donation.add("CurrencySymbol", wallet.get("Currency"));
        }
        return donation.toString();
    }

    /** The records from the 1-based position start, size of them (all when not sent). */
    private static JsonArray page(JsonArray found, String start, String size) {
        int from = start == null ? 0 : Math.max(0, Integer.parseInt(start) - 1);
        int count = size == null ? Integer.MAX_VALUE : Integer.parseInt(size);
        JsonArray page = new JsonArray();
        for (int i = from; i < found.size() && page.size() < count; i++) {
            page.add(found.get(i));
        }
        return page;
    }

    /** True when the filter isn't sent, or the record has no such field, or the field has its value. */
    private static boolean is(JsonObject record, String field, String value) {
        return value == null || value.isEmpty() || !record.has(field) || record.get(field).getAsString().equals(value);
    }

    /** True when no keyword is sent or the record's Name holds it. */
    private static boolean named(JsonObject record, String keyword) {
        return keyword == null || keyword.isEmpty() || record.has("Name")
                && record.get("Name").getAsString().toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    /** True when the partner's name, or the name of one of its products, holds the keyword (or none is sent). */
    private boolean offers(JsonObject partner, String keyword) {
        for (JsonObject product : each("api/catalogproducts")) {
            if (same(product, "PartnerId", partner.get("Id").getAsString()) && named(product, keyword)) {
                return true;
            }
        }
        return named(partner, keyword);
    }

    /** True when the name of the product's partner holds the keyword: the partner search found it by that. */
    private boolean ofPartnerNamed(JsonObject product, String keyword) {
        for (JsonObject partner : each("api/catalogpartner")) {
            if (product.has("PartnerId") && same(partner, "Id", product.get("PartnerId").getAsString()) && named(partner, keyword)) {
                return true;
            }
        }
        return false;
    }

    /** True when the record's field has the value (as text). */
    private static boolean same(JsonObject record, String field, String value) {
        return value != null && record.has(field) && record.get(field).getAsString().equals(value);
    }

    private static double decimal(JsonObject record, String field) {
        return record.has(field) && !record.get(field).isJsonNull() ? record.get(field).getAsDouble() : 0;
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    private static long number(JsonObject record, String field) {
        return record.has(field) && !record.get(field).isJsonNull() ? record.get(field).getAsLong() : 0;
    }
}
