package app.merchant;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telsano.merchant.MerchantTestBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The merchant services send the session's headers with every request. */
@RunWith(RobolectricTestRunner.class)
public class ApiFactoryTest extends MerchantTestBase {

    private JsonObject request(int index) {
        synchronized (servers.state) {
            JsonArray requests = servers.state.records("merchant/requests");
            return requests.get(index).getAsJsonObject();
        }
    }

    @Test
    public void everyRequestOfAServiceKeepsTheStoredSessionHeaders() throws Exception {
        SessionPrefs session = SessionPrefs.getInstance(app);
        session.setUser("shop1");
        session.setPasswordDoubleEncrypted("c2VjcmV0");
        session.setAuthToken("token-1");
        ApiFactory.TerminalInfoApi api = ApiFactory.createBackofficeService(app).create(ApiFactory.TerminalInfoApi.class);

        assertEquals(200, api.getTerminalInfo().execute().code());
        assertEquals(200, api.getTerminalInfo().execute().code());

        for (int i = 0; i < 2; i++) {
            JsonObject sent = request(i);
            assertEquals("api/TerminalInfo", sent.get("path").getAsString());
            assertEquals("shop1", sent.get("username").getAsString());
            assertEquals("c2VjcmV0", sent.get("password").getAsString());
            assertEquals("2", sent.get("dtype").getAsString());
            assertEquals(session.getDeviceSerial(app), sent.get("dserial").getAsString());
            assertEquals(session.getAuthHeader(), sent.get("authorization").getAsString());
        }
    }

    @Test
    public void theVoucherServiceSendsTheTerminalHeadersBesideTheRequestsOwn() throws Exception {
        SessionPrefs.getInstance(app).setUser("shop1");
        ApiFactory.createProductionService(app).create(ApiFactory.TerminalInfoApi.class).getTerminalInfo().execute();

        JsonObject sent = request(0);
        assertEquals("shop1", sent.get("username").getAsString());
        assertEquals("17", sent.get("terminalmodel").getAsString());
        assertEquals("application/json;charset=UTF-8", sent.get("content-type").getAsString());
    }
}
