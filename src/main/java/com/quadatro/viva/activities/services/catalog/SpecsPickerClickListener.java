/*
 * Opens a popup at the bottom of the screen listing the choices for one spec type of the product
 * shown by ProductDisplayActivity. It shows a "please wait" toast until the extras state is
 * LOAD_SUCCESS_INFO_DONE, and a "not loaded" toast when the specs map has no options for this
 * type. Otherwise it builds a single-choice list with SelectionAdapter and gives the Done button
 * to SpecsSelectionDoneListener.
 */
package com.quadatro.viva.activities.services.catalog;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.quadatro.viva.R;
import com.quadatro.viva.android.widget.RobotoTextView;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.ProductSpecs;

import java.util.ArrayList;

public class SpecsPickerClickListener implements View.OnClickListener {
	public final ProductSpecs specs;
	public final ProductDisplayActivity activity;

	public SpecsPickerClickListener(final ProductDisplayActivity activity, ProductSpecs specs) {
		this.activity = activity;
		this.specs = specs;
	}

	@Override
	public void onClick(View v) {

		if (ProductDisplayActivity.getExtrasState(activity) != ProductDisplayActivity.LoadState.LOAD_SUCCESS_INFO_DONE) {
			Toast.makeText(ProductDisplayActivity.getContext(activity), R.string.pleasewait, Toast.LENGTH_LONG).show();
			return;
		}


		ArrayList<ProductDisplayActivity.SpecsOption> selectionItems = (ArrayList<ProductDisplayActivity.SpecsOption>) ProductDisplayActivity.getSpecsMap(activity).get(specs.specsType);
		if (selectionItems != null && selectionItems.size() > 0) {



			// A popup that is already showing is dismissed before a new one is built, so at most
			// one is open.
			if (ProductDisplayActivity.getPopup(activity) != null
					&& ProductDisplayActivity.getPopup(activity).isShowing()) {
				ProductDisplayActivity.getPopup(activity).dismiss();
			}

			ProductDisplayActivity.SelectionAdapter adapter;

			View rootView = activity.getLayoutInflater().inflate(R.layout.layout_list_selection_main, null, false);

			RobotoTextView listTitle = (RobotoTextView) rootView
					.findViewById(R.id.rtvTitle);
			Button doneBtn = (Button) rootView
					.findViewById(R.id.btnDone);

			ListView listContainer = (ListView) rootView.findViewById(R.id.lst);

			adapter = new ProductDisplayActivity.SelectionAdapter(
					ProductDisplayActivity.getContext(activity),
					selectionItems,
					ProductDisplayActivity.SelectionMode.SPECS_SINGLE_SELECTION);

			listContainer.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listContainer.setAdapter(adapter);
			listTitle.setText(specs.specsType);
			// Done takes over the clicked view's tag, which SpecsSelectionDoneListener reads to
			// find that row's value text and clear button.
			doneBtn.setTag(v.getTag());

			doneBtn.setOnClickListener(new SpecsSelectionDoneListener(this, adapter, selectionItems));
			ProductDisplayActivity.showSelectionPopup(activity, rootView);

			AppUtils.hideCursor(ProductDisplayActivity.getSpecsEditText(activity));
			// The popup is placed at the bottom of the window that holds the clicked view.
			ProductDisplayActivity.getPopup(activity).showAtLocation(v, Gravity.BOTTOM, 0, 0);
		} else {
			Toast.makeText(ProductDisplayActivity.getContext(activity), R.string.msg_product_info_not_loaded_yet, Toast.LENGTH_LONG).show();
		}


	}

}
