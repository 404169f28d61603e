/*
 * Applies the choice made in the spec popup. It clears every option's selected flag and the stored
 * value for this spec type. It then marks the first checked position and stores its valueID under
 * the spec type. Finally it updates the row found through Done's tag, recomputes the combination
 * and price, and dismisses the popup.
 */
package com.quadatro.viva.activities.services.catalog;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageButton;

import com.quadatro.viva.R;
import com.quadatro.viva.android.widget.RobotoTextView;
import com.quadatro.viva.model.ProductSpecs;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class SpecsSelectionDoneListener implements View.OnClickListener {
	public final ProductDisplayActivity.SelectionAdapter adapter;

	public final ArrayList<ProductDisplayActivity.SpecsOption> items;
	public final SpecsPickerClickListener listener;

	public SpecsSelectionDoneListener(final SpecsPickerClickListener listener, final ProductDisplayActivity.SelectionAdapter adapter, ArrayList<ProductDisplayActivity.SpecsOption> items) {
		this.listener = listener;
		this.adapter = adapter;
		this.items = items;
	}

	@Override
	public void onClick(View v) {

		SparseBooleanArray checkedItems = adapter.getCheckedItems();

		// Clearing first means pressing Done with no checked row leaves the spec unset instead of
		// keeping the old value.
		ProductDisplayActivity.deselectAll(items);

		ProductDisplayActivity.getSelectedSpecs(listener.activity).remove(listener.specs.specsType);

		ProductDisplayActivity.SpecsOption selected = null;
		// The array can hold positions whose value is false, so each value is tested, and the loop
		// stops at the first true; {0:false, 3:true} selects items.get(3).
		for (int k = 0; k < checkedItems.size(); k++) {
			int position = checkedItems.keyAt(k);
			if (checkedItems.get(position)) {
				selected = items.get(position);
				selected.setSelected(true);
				ProductDisplayActivity.getSelectedSpecs(listener.activity).put(listener.specs.specsType, ((ProductSpecs.specsItems) selected.getValue()).valueID);
				break;

			}
		}

		RobotoTextView seltxtView = (RobotoTextView) ((View) v.getTag()).findViewById(R.id.rtvSpecsValue);
		ImageButton clearBtn = (ImageButton) ((View) v.getTag()).findViewById(R.id.ibDiscardSelection);

		if (selected != null) {
			seltxtView.setText(selected.getItemName());
			seltxtView.setTextColor(ContextCompat.getColor(ProductDisplayActivity.getContext(listener.activity), R.color.grey));
			seltxtView.setVisibility(View.VISIBLE);
			clearBtn.setVisibility(View.VISIBLE);
			// Combinations are filtered only when a value was chosen, not when the selection is
			// cleared.
			ProductDisplayActivity.filterCombinations(listener.activity, listener.specs.specsType);
		} else {
			seltxtView.setVisibility(View.GONE);
			// INVISIBLE, unlike GONE, keeps the clear button's space in the layout.
			clearBtn.setVisibility(View.INVISIBLE);

		}

		ProductDisplayActivity.updateSelectedCombination(listener.activity);
		ProductDisplayActivity.updatePriceDisplay(listener.activity);
		if (ProductDisplayActivity.getPopup(listener.activity) != null
				&& ProductDisplayActivity.getPopup(listener.activity).isShowing()) {
			ProductDisplayActivity.getPopup(listener.activity).dismiss();
		}
	}
}
