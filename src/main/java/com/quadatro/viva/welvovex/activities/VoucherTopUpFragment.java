/*
 * Inflates the voucher top-up layout and returns it unchanged; this class attaches no listeners or
 * data.
 */
package com.quadatro.viva.welvovex.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quadatro.viva.R;

public class VoucherTopUpFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_account_top_up_voucher_fragment, container, false);
        return view;
    }
}
