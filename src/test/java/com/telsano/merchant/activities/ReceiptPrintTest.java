package com.telsano.merchant.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TextView;
import app.cache.ResourceIds;
import app.database.TicketDao;
import app.merchant.SessionPrefs;
import app.transaction.filter2.Transaction2;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.google.gson.Gson;
import com.telsano.merchant.MerchantTestBase;
import com.telsano.merchant.models.Item;
import com.telsano.merchant.models.TerminalInfo;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** A stored ticket opened from the history and printed on the first paired printer. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptPrintTest extends MerchantTestBase {

    private TicketActivity screen;

    @Before
    public void storedTicket() {
        SessionPrefs.getInstance(app).setTerminalInfo(new Gson().fromJson("{\"StoreName\":\"Corner shop\"}", TerminalInfo.class));
        Transaction2 ticket = new Transaction2();
        ticket.setTransNumber("TX-1001");
        ticket.setTransDate(System.currentTimeMillis());
        ticket.setProductName("Voucher 10");
        ticket.setAmount(10.0);
        ticket.setCurrency("USD");
        Item item = new Item();
        item.setSerialNb("SN-55");
        ArrayList<Item> items = new ArrayList<>();
        items.add(item);
        ticket.setItems(items);
        assertTrue(TicketDao.insert(app, ticket, true));

        Intent open = new Intent(app, TicketActivity.class).putExtra(TicketActivity.EXTRA_TICKET_TRANS_NB, "TX-1001");
        screen = Robolectric.buildActivity(TicketActivity.class, open).setup().get();
    }

    private String printed() {
        return new String(BluetoothPrintersConnections.selectFirstPaired().getData(), StandardCharsets.UTF_8);
    }

    @Test
    public void thePrintMenuPrintsTheStoredTicket() throws Exception {
        assertEquals("TX-1001", ((TextView) screen.findViewById(ResourceIds.txtTransNb)).getText().toString());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH);
        int before = printed().length();

        screen.onOptionsItemSelected(new RoboMenuItem(ResourceIds.action_print));
        waitFor(() -> printed().length() > before);

        String receipt = printed().substring(before);
        assertTrue(receipt, receipt.contains("Corner shop"));
        assertTrue(receipt, receipt.contains("TX-1001"));
        assertTrue(receipt, receipt.contains("Voucher 10"));
        assertTrue(receipt, receipt.contains("SN-55"));
    }

    @Test
    public void withoutTheBluetoothPermissionItAsksAndPrintsNothing() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH);
        int before = printed().length();

        screen.onOptionsItemSelected(new RoboMenuItem(ResourceIds.action_print));

        assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertEquals(before, printed().length());
    }
}
