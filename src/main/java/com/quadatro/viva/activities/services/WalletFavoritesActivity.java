/*
 * Lets a logged-in user mark wallets as favorites, with the wallets grouped by environment, and
 * writes the choices back to the wallets content provider. loadWallets reads every row, drops
 * wallets whose excluded modules contain "1", groups the rest by EnvironmentKey and calls
 * buildRadioButtons, which offers one radio button per environment when there are several. Picking
 * an environment first copies the current list's checks into the Wallet objects through
 * updateFavoriteFlags; showWallets then rebuilds the list and records the new key. On back, the
 * shown environment's checks are copied once more and saveFavorites stores the flags of all
 * environments at once.
 */
package com.quadatro.viva.activities.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.google.gson.internal.LinkedTreeMap;
import androidx.appcompat.app.AppCompatActivity;

import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.database.WalletsContentProvider;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.Wallet;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Activity to select favorite wallets
 */
public class WalletFavoritesActivity  extends AppCompatActivity {

    public Context context;
    public ArrayList allWallets = new ArrayList();
    /**
     * Maps each environment key to its list of Wallet objects, in the order each key first appears
     * in the cursor. The Wallet objects hold the working favorite flags until saveFavorites writes
     * them.
     */
    public LinkedTreeMap walletsByEnvironment = new LinkedTreeMap();
    public ListView walletList;
    public FavoritesAdapter walletAdapter;
    /**
     * Key of the environment whose wallets are on screen. It stays null until showWallets runs,
     * and while it is null updateFavoriteFlags does nothing.
     */
    public String environmentKey;
    /**
     * Holds the check state of the shown list; showWallets replaces it with a new instance each
     * time it runs.
     */
    public FavoritesList selectionHelper;
    public ArrayList pendingWallets;
    public ArrayList selectedItems;
    public LinearLayout favoritesContainer;

    @Override
    public void onBackPressed() {
        // super.onBackPressed only starts finishing the activity, so the update and save below
        // still run. The update must come first so that the shown checks reach the Wallet objects
        // before saveFavorites reads them.
        super.onBackPressed();
        // update the flags
        updateFavoriteFlags();
        saveFavorites();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.regular_list);
        context = this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.wallets);

        walletList = (ListView) findViewById(R.id.list);
        favoritesContainer = (LinearLayout) findViewById(R.id.container);
        // set padding
        int padding = AppUtils.dpToPx(this, 5);
        walletList.setPadding(padding, padding, padding, padding);
        selectionHelper = new FavoritesList(this);

        // When the user is not logged in, the screen is left at once without loading.
        if (AppPreferences.getInstance(this.context).isLoggedIn()) {
            loadWallets();
        } else {
            onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    public void loadWallets() {
        try {
            if (AppPreferences.getInstance(this.context).isLoggedIn()) {
                // A null projection returns all columns, so the reads below depend on the
                // provider's column order; columns 11 and 15 are not read.
                Cursor cursor = getContentResolver().query(WalletsContentProvider.contentUri, null, null, null,null);
                try {
                // With no cursor or no rows, the maps keep their previous contents and no selector
                // is built.
                if (cursor != null && cursor.getCount() > 0) {
                    walletsByEnvironment = new LinkedTreeMap();
                    pendingWallets = new ArrayList();
                    allWallets = new ArrayList();

                    while (cursor.moveToNext()) {
                        Wallet wallet = new Wallet();

                        wallet.walletId = cursor.getLong(0);
                        wallet.walletDisplayName = cursor.getString(1);
                        wallet.hasRefill = cursor.getString(2);
                        wallet.isMaster = cursor.getString(3);
                        wallet.currency = cursor.getString(4);
                        wallet.ownerStoreId = cursor.getLong(5);
                        wallet.behaviourId = cursor.getInt(6);
                        wallet.activatedAt = cursor.getString(7);
                        wallet.excludedModules = cursor.getString(8);
                        wallet.hasLoyalty = cursor.getString(9);
                        wallet.hasCoupon = cursor.getString(10);
                        wallet.hasTransfer = cursor.getString(12);
                        wallet.additionalInfo = cursor.getString(13);
                        // Only the exact text "T" counts as favorite; any other value is false.
                        wallet.isFavorite = cursor.getString(14).equals("T");
                        wallet.EnvironmentKey = cursor.getString(16);

                        // check for excluded wallets
                        if (wallet.excludedModules.contains("1")) {
                            continue; // reject the wallet
                        }
                        // group the wallets by environment
                        ArrayList<Wallet> environmentWallets = null;

                        // The list is fetched or created, then put back under its key; the put is
                        // what stores a newly created list.
                        if (walletsByEnvironment.containsKey(wallet.EnvironmentKey)) {
                            environmentWallets = (ArrayList<Wallet>) walletsByEnvironment.get(wallet.EnvironmentKey);
                        } else {
                            environmentWallets = new ArrayList<Wallet>();
                        }

                        environmentWallets.add(wallet);

                        walletsByEnvironment.put(wallet.EnvironmentKey, environmentWallets);
                        allWallets.add(wallet);
                    }
                    // build the environment selector

                    buildRadioButtons();
                }
                } finally {
                    // Closed in finally so the cursor is released even when reading a row throws.
                    AppUtils.closeQuietly(cursor);
                }
            }
        }
        catch (Exception ex) {
            // A thrown exception ends loading here: whatever was grouped before it stays in the
            // maps, and buildRadioButtons is not reached.
            ex.getMessage();
        }
    }

    /**
     * Chooses how the environments are offered. Two or more get a radio group. A single
     * environment gets a hidden container and its wallets shown directly. With none, the list
     * keeps its current adapter.
     */
    public final void buildRadioButtons() {

        if (walletsByEnvironment.size() > 1) {

            favoritesContainer.removeAllViews();

            RadioGroup favoritesGroup = new RadioGroup(this);
            // This one LayoutParams object is shared by the group and every button, so the bottom
            // margin set in the loop applies to all of them.
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            favoritesContainer.addView(favoritesGroup, lp);

            int global_margin = AppUtils.dpToPx(this, 5F);
            boolean isFirst = true;
            for (String environment:((Set<String>)walletsByEnvironment.keySet())) {
                lp.setMargins(0, 0, 0, global_margin);
                AppCompatRadioButton mb = new AppCompatRadioButton(this);
                mb.setLayoutParams(lp);
                mb.setText(environment);
                mb.setTag(environment);
                mb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {

                        // Unchecking the previous button also fires this listener; only the newly
                        // checked button acts.
                        if (isChecked) {
                            // Runs before showWalletsFor while environmentKey still names the old
                            // environment, so that environment's checks are kept in its Wallet
                            // objects. Reversing the order would drop them.
                            updateFavoriteFlags();
                            String key = (String)buttonView.getTag();
                            showWalletsFor(key);
                        }
                    }
                });
                favoritesGroup.addView(mb);
                // need to set the checked to the first element
                if (isFirst) {
                    isFirst = false;
                    mb.setChecked(true);
                }
            }

            favoritesContainer.setVisibility(View.VISIBLE);
        } else {
            favoritesContainer.setVisibility(View.GONE);
            if (walletsByEnvironment.size() == 1) {
                // get the first element
                String key = (String)((Map.Entry) walletsByEnvironment.entrySet().iterator().next()).getKey();
                showWalletsFor(key);
            }
        }
    }

    /**
     * Does nothing for an unknown key or an empty list, which leaves the previous adapter in
     * place.
     */
    public final void showWalletsFor(String key) {

        if (walletsByEnvironment.containsKey(key)) {
            ArrayList<Wallet> environmentWallets = (ArrayList<Wallet>) walletsByEnvironment.get(key);

            if (environmentWallets.size() > 0) {
                showWallets(environmentWallets);
            }
        }
    }

    public final void showWallets(ArrayList<Wallet> environmentWallets) {

        // Rebuilt on each call so that only the chosen environment's wallets are listed, each with
        // its current flag.
        selectedItems = new ArrayList<ListItem.DetailItem>();

        // load the new wallets

        for (int i = 0; i < environmentWallets.size(); i++) {
            Wallet wallet = environmentWallets.get(i);

            // Both branches pass the wallet's own flag.
            if (wallet.isFavorite) {
                selectedItems.add(new ListItem.DetailItem(wallet.walletId, wallet.walletDisplayName, true));
            } else {
                selectedItems.add(new ListItem.DetailItem(wallet.walletId, wallet.walletDisplayName, false));
            }
        }

        // All wallets in one list were grouped under the same key, so the first wallet supplies
        // it; the list is non-empty because showWalletsFor checked its size.
        this.environmentKey = environmentWallets.get(0).EnvironmentKey;

        // A fresh helper replaces the last one, which is why updateFavoriteFlags must run before
        // this to keep the old environment's checks.
        selectionHelper = new FavoritesList(this);
        selectionHelper.addFavorites(selectedItems);
        // and we load the list with the custom adapter
        walletAdapter = new FavoritesAdapter(this, selectionHelper, 3);
        walletList.setAdapter(walletAdapter);
    }

    /**
     * Copies the shown list's checks into that environment's Wallet objects; other environments
     * are untouched.
     */
    public final void updateFavoriteFlags() {

        if (TextUtils.isEmpty(this.environmentKey)) {
            return;
        }

        // get the selected favorite wallets
        ArrayList favoriteWallets = selectionHelper.getFavoriteIds();
        // With nothing checked every wallet of the environment is marked as not favorite.
        ArrayList<Wallet> environmentWallets = (ArrayList<Wallet>) walletsByEnvironment.get(this.environmentKey);
        for (int i = 0; i < environmentWallets.size(); i++) {
            Wallet wallet = environmentWallets.get(i);
            // Ids come back as strings, so the long id is compared as text: wallet 42 is a
            // favorite only if "42" is in the list.
            environmentWallets.get(i).isFavorite = favoriteWallets.contains(String.valueOf(wallet.walletId));
        }

        // The list is the same object already in the map, so this put stores it under its own key
        // again.
        walletsByEnvironment.put(this.environmentKey, environmentWallets);
    }

    public final void saveFavorites() {
        // get the favorites from all the environments

        ArrayList trueWallets = this.collectFavoriteIds();

        // Every row is reset to "F", then any collected ids are set to "T", with one bound
        // argument per id.
        ContentValues values = new ContentValues();
        values.put("isFavorite", "F"); //false
        getContentResolver().update(WalletsContentProvider.contentUri, values, null, null);

        if (trueWallets.size() > 0) {
            ContentValues favoriteValues = new ContentValues();
            favoriteValues.put("isFavorite", "T"); // true

            // For three ids this becomes an _id IN clause with three placeholders, bound to the
            // three id strings.
            String updateList = "_id IN ( " + AppUtils.makePlaceholders(trueWallets.size()) + ")";

            String[] inValues = new String[trueWallets.size()];
            // The array is sized to the list, so toArray fills it and returns it.
            String[] inParms = (String[]) trueWallets.toArray(inValues);
            getContentResolver().update(WalletsContentProvider.contentUri, favoriteValues, updateList, inParms);
        }
    }

    /**
     * Walks the environments in key order and returns the ids of flagged wallets as strings, ready
     * to bind as selection arguments; an empty map gives an empty list.
     */
    public ArrayList collectFavoriteIds() {
        ArrayList<String> trueWallets = new ArrayList<String>();
        if (walletsByEnvironment.size() > 0) {

            for (String environmentKey:((Set<String>)walletsByEnvironment.keySet())) {
                ArrayList<Wallet> environmentWallets = (ArrayList<Wallet>) walletsByEnvironment.get(environmentKey);

                for (Wallet walletDetail:environmentWallets) {
                    if (walletDetail.isFavorite) {
                        trueWallets.add(String.valueOf(walletDetail.walletId));
                    }
                }
            }
        }

        return trueWallets;
    }
}
