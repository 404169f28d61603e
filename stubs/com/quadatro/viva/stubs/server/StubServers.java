// Stand-in for the whole of the app's backend on this machine: one in-memory state, the socket
// server with every part's requests, the HTTP(S) server and the carpooling server; start() brings
// them up and points the app's settings (GiphyConfig, the merchant's ApiEndpoints, the carpooling
// ApiConfig) at them.
package com.quadatro.viva.stubs.server;

import app.carpooling.ApiConfig;
import app.merchant.ApiEndpoints;

import com.quadatro.viva.globaltools.GiphyConfig;

public class StubServers {

    public final ServerState state = new ServerState();
    public final SocketServer socket = new SocketServer(state);
    public final WebServer web = new WebServer(state);
    public final CarpoolServer carpool = new CarpoolServer();

    public StubServers() {
        new AccountRequests(state).install(socket);
        new MessengerRequests(state).install(socket);
        new WalletRequests(state).install(socket);
        new VivaPayRequests(state).install(socket);
        new GroupRequests(state).install(socket);
        new ShopRequests(state).install(socket);
        new EventRequests(state).install(socket);
        new SocialRequests(state).install(socket);
        web.tracking.install(socket);
    }

    /** Starts the servers on free ports; returns the web server's port. */
    public int start() throws Exception {
        web.socketHost = "localhost";
        web.socketPort = socket.start();
        int port = web.start();
        String domain = web.domain();
        GiphyConfig.DEFAULT_SOCKET_HOST = web.socketHost;
        GiphyConfig.DEFAULT_SOCKET_PORT = web.socketPort;
        GiphyConfig.DEFAULT_PRIMARY_URL = domain;
        GiphyConfig.DEFAULT_SECONDARY_URL = domain;
        GiphyConfig.DEFAULT_TERTIARY_URL = domain;
        GiphyConfig.DEFAULT_QUATERNARY_URL = domain;
        GiphyConfig.baseUrl = "https://" + domain;
        GiphyConfig.bankGatewayUrl = "https://" + domain + "/BankGateway";
        GiphyConfig.yanGatewayUrl = "https://" + domain + "/YanGateway";
        GiphyConfig.paymentRequestUrl = "https://" + domain + "/PaymentRequest";
        GiphyConfig.eGovernmentUrl = "https://" + domain;
        ApiEndpoints.MERCHANT_API_URL = "https://" + domain + "/";
        ApiEndpoints.VOUCHER_API_URL = "https://" + domain + "/voucher/";
        ApiEndpoints.MERCHANT_TEST_API_URL = ApiEndpoints.MERCHANT_API_URL;
        ApiEndpoints.VOUCHER_TEST_API_URL = ApiEndpoints.VOUCHER_API_URL;
        carpool.start();
        ApiConfig.baseUrl = carpool.baseUrl();
        return port;
    }

    public void stop() {
        web.stop();
        socket.stop();
        carpool.stop();
    }

    /** The PIN of the last SMS sent to mobile, as the phone would show it. */
    public String lastSms(String mobile) {
        synchronized (state) {
            return state.smsOutbox.get(mobile);
        }
    }
}
