// Stand-in for the shop and services side of the app's REST servers (catalog searches, shipping
// quotes, addresses, Balbale search, NGO, transfer solutions, elections, ZalbeTia): the paths whose
// answer is computed from the request and the server's state rather than kept as a record.
// ApiRoutes asks it after PaymentRoutes.
package com.quadatro.viva.stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

public class ShopRoutes {

    private final ServerState state;
    private final ApiRoutes api;

    ShopRoutes(ServerState state, ApiRoutes api) {
        this.state = state;
        this.api = api;
    }

    /** Answers the route when it is one of the shop and services paths computed here; false otherwise. */
    boolean serve(HttpExchange exchange, ApiRoutes.Route route, Map<String, String> query, byte[] body) throws Exception {
        return false;
    }
}
