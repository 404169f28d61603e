// Stand-in for the payment side of the app's REST servers (VivaPay and WelvoVex wallets, the
// merchant's payments): the paths whose answer is computed from the request and the server's
// state rather than kept as a record. ApiRoutes asks it first.
package com.quadatro.viva.stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

public class PaymentRoutes {

    private final ServerState state;
    private final ApiRoutes api;

    PaymentRoutes(ServerState state, ApiRoutes api) {
        this.state = state;
        this.api = api;
    }

    /** Answers the route when it is one of the payment paths computed here; false otherwise. */
    boolean serve(HttpExchange exchange, ApiRoutes.Route route, Map<String, String> query, byte[] body) throws Exception {
        return false;
    }
}
