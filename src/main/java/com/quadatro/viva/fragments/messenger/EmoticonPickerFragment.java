/*
 * Shows an EditTextHelper as this fragment's whole view, built from the type string stored in the
 * arguments. Picker events go to the parent fragment when this fragment is nested, and to the host
 * activity otherwise.
 */
package com.quadatro.viva.fragments.messenger;

import app.base.BaseFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.media.EditTextHelper;

public class EmoticonPickerFragment extends BaseFragment {

    public EditTextHelper emoticonPicker;

    /**
     * Stores the type under the key "Etype", which onCreateView reads back; it builds and returns
     * a separate fragment and leaves the one it is called on unchanged.
     */
    public EmoticonPickerFragment newInstance(String type)
    {
        EmoticonPickerFragment f = new EmoticonPickerFragment();
        Bundle args = new Bundle();
        args.putString("Etype", type);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        emoticonPicker = new EditTextHelper(getActivity(),null, getArguments().getString("Etype"));

        // A parent fragment takes precedence as listener; the activity is used only when there is
        // no parent.
        if(getParentFragment() != null)
            emoticonPicker.setEmoticonPickerListener(getParentFragment());
        else
            emoticonPicker.setEmoticonPickerListener(getActivity());
        return emoticonPicker;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }
}
