/*
 * Shows the international address screen. onCreateView inflates its layout with no parent and
 * stores the host activity and context in public fields, adding no listeners or other behavior.
 */
package zalbetia;

import app.base.BaseFragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadatro.viva.R;

public class InternationalAddressFragment extends BaseFragment {
    public Activity activity;
    public Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_international_address, null);

        activity = getActivity();
        context = getContext();


        return view;
    }

}
