package com.telsano.merchant.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import app.cache.ResourceIds;
import com.google.gson.JsonObject;
import com.telsano.merchant.MerchantTestBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The merchant main menu after the first login: every tile shows its label. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class MainMenuTilesTest extends MerchantTestBase {

    @Test
    public void everyTileOfTheMainMenuShowsItsLabel() throws Exception {
        JsonObject terminal = new JsonObject();
        terminal.addProperty("StoreName", "Corner shop");
        terminal.addProperty("IsSalesman", false);
        synchronized (servers.state) {
            servers.state.records("api/terminalinfo").add(terminal);
        }
        MainActivity main = logIn();
        GridView grid = main.findViewById(ResourceIds.grdViewM);
        shadowOf(main.getMainLooper()).idle();
        assertEquals(grid.getCount(), grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView label = grid.getChildAt(i).findViewById(ResourceIds.txtAppMenuItemName);
            assertTrue(label.getText().length() > 0);
            assertTrue(label.isShown() && label.getHeight() > 0);
        }
        // the toolbar stays at the top of the screen, the tiles under it
        View toolbar = main.findViewById(ResourceIds.toolbar);
        int[] bar = new int[2];
        int[] tiles = new int[2];
        toolbar.getLocationInWindow(bar);
        grid.getLocationInWindow(tiles);
        assertTrue(toolbar.isShown() && toolbar.getHeight() > 0 && bar[1] + toolbar.getHeight() <= tiles[1]);
    }
}
