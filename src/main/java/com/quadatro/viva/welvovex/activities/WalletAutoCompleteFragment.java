/*
 * Inflates a layout containing a wallet dropdown and fills it with the name of every wallet row
 * the local database returns, in the DAO's order.
 */
package com.quadatro.viva.welvovex.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.wallet.data.AppExecutors;
import app.wallet.model.TopUpState;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.welvovex.database.WelvoVexDatabase;

import java.util.List;

public  class WalletAutoCompleteFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_account_add_wallet_credit_card_fragment,
                container,
                false);
        MaterialAutoCompleteTextView dropdown = view.findViewById(R.id.edtWallet);
        // Load wallet names on a background thread, update the dropdown on the main thread
        WelvoVexDatabase db = WelvoVexDatabase.getInstance(AppUtils.getAppContext());
        AppExecutors.getInstance().getDiskIO().execute(() -> {
            List<TopUpState> credits = db.getWalletDao().getAll();
            // An empty table gives an empty array, which leaves the dropdown with no items.
            String[] names = new String[credits.size()];
            for (int i = 0; i < credits.size(); i++) {
                names[i] = credits.get(i).name;
            }
            // setSimpleItems touches a view, so it is posted to the main looper rather than run on
            // the disk thread.
            new Handler(Looper.getMainLooper()).post(() ->
                    dropdown.setSimpleItems(names)
            );
        });

        return view;
    }
}
