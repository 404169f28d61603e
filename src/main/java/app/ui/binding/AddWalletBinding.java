/*
 * Gives typed access to a form layout made of four text inputs with their wrapping input layouts,
 * a text view, a create button, a list and a scroll container. The three-argument inflate builds
 * the tree and passes its root to bind, which resolves sixteen children by id in a fixed order and
 * throws on the first one absent. The constructor then stores all seventeen views, root included,
 * in final fields, so the instance is fixed to that one tree. Several fields carry names that
 * differ from their ids, so bind is the one place that shows which id feeds which field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.quadatro.viva.R;

public final class AddWalletBinding {
    public final ConstraintLayout rootView;
    public final MaterialButton btnCreateWallet;
    public final MaterialTextView datePickerButton;
    public final TextInputEditText etEmail;
    public final TextInputEditText etFirstName;
    public final TextInputEditText etLastName;
    public final TextInputEditText etMobileNumber;
    public final LinearLayoutCompat linearLayoutEmail;
    public final ConstraintLayout linearLayoutGenderDate;
    /**
     * Filled from R.id.lyDate. The four TextInputLayout fields below likewise come from lyEmail,
     * lyFirstName, lyLastName and lyMobileNumber.
     */
    public final ConstraintLayout layoutDate;
    public final TextInputLayout layoutEmail;
    public final TextInputLayout layoutFirstName;
    public final TextInputLayout layoutLastName;
    public final TextInputLayout layoutMobileNumber;
    public final RecyclerView recyclerView;
    /**
     * Filled from R.id.textView36.
     */
    public final MaterialTextView titleText;
    /**
     * Filled from R.id.walletCreation; as a ScrollView it can hold only one direct child.
     */
    public final ScrollView walletCreationView;

    /**
     * Takes seventeen views in the exact order bind passes them. Neighbouring parameters share
     * types: four TextInputEditText, then four TextInputLayout. Swapping two of them still
     * compiles but wires the wrong view to a field.
     */
    public AddWalletBinding(ConstraintLayout rootView, MaterialButton btnCreateWallet,
            MaterialTextView datePickerButton, TextInputEditText etEmail, TextInputEditText etFirstName,
            TextInputEditText etLastName, TextInputEditText etMobileNumber, LinearLayoutCompat linearLayoutEmail,
            ConstraintLayout linearLayoutGenderDate, ConstraintLayout layoutDate, TextInputLayout layoutEmail,
            TextInputLayout layoutFirstName, TextInputLayout layoutLastName, TextInputLayout layoutMobileNumber,
            RecyclerView recyclerView, MaterialTextView titleText, ScrollView walletCreationView) {
        this.rootView = rootView;
        this.btnCreateWallet = btnCreateWallet;
        this.datePickerButton = datePickerButton;
        this.etEmail = etEmail;
        this.etFirstName = etFirstName;
        this.etLastName = etLastName;
        this.etMobileNumber = etMobileNumber;
        this.linearLayoutEmail = linearLayoutEmail;
        this.linearLayoutGenderDate = linearLayoutGenderDate;
        this.layoutDate = layoutDate;
        this.layoutEmail = layoutEmail;
        this.layoutFirstName = layoutFirstName;
        this.layoutLastName = layoutLastName;
        this.layoutMobileNumber = layoutMobileNumber;
        this.recyclerView = recyclerView;
        this.titleText = titleText;
        this.walletCreationView = walletCreationView;
    }

    /**
     * Returns the ConstraintLayout root that bind received and cast.
     */
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * This is the class's only inflate overload, so callers always pass a parent. The parent may
     * be null only when attachToParent is false, since addView would otherwise throw. attachToRoot
     * stays false, so parent just lends layout params and attachment happens explicitly.
     */
    public static AddWalletBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.live_account_add_wallet_viva_wallet_fragment, parent, false);
        if (attachToParent) parent.addView(view);
        return bind(view);
    }

    /**
     * Declared field types must match the view classes in the layout. findChildViewById returns a
     * generic type, so a mismatch fails as a ClassCastException at the assignment, not as the
     * missing-view error. Each nested if is entered only after the previous view was found, so the
     * constructor receives sixteen non-null children.
     */
    public static AddWalletBinding bind(View rootView) {
        int id = R.id.btnCreateWallet;
        MaterialButton btnCreateWallet = ViewBindings.findChildViewById(rootView, id);
        if (btnCreateWallet != null) {
            id = R.id.datePickerButton;
            MaterialTextView datePickerButton = ViewBindings.findChildViewById(rootView, id);
            if (datePickerButton != null) {
                id = R.id.etEmail;
                TextInputEditText etEmail = ViewBindings.findChildViewById(rootView, id);
                if (etEmail != null) {
                    id = R.id.etFirstName;
                    TextInputEditText etFirstName = ViewBindings.findChildViewById(rootView, id);
                    if (etFirstName != null) {
                        id = R.id.etLastName;
                        TextInputEditText etLastName = ViewBindings.findChildViewById(rootView, id);
                        if (etLastName != null) {
                            id = R.id.etMobileNumber;
                            TextInputEditText etMobileNumber = ViewBindings.findChildViewById(rootView, id);
                            if (etMobileNumber != null) {
                                id = R.id.linearLayoutEmail;
                                LinearLayoutCompat linearLayoutEmail = ViewBindings.findChildViewById(rootView, id);
                                if (linearLayoutEmail != null) {
                                    id = R.id.linearLayoutGenderDate;
                                    ConstraintLayout linearLayoutGenderDate = ViewBindings.findChildViewById(rootView, id);
                                    if (linearLayoutGenderDate != null) {
                                        // From here the ids use a ly prefix: lyDate fills
                                        // layoutDate, and each following ly id fills the layout
                                        // field of the same suffix.
                                        id = R.id.lyDate;
                                        ConstraintLayout layoutDate = ViewBindings.findChildViewById(rootView, id);
                                        if (layoutDate != null) {
                                            id = R.id.lyEmail;
                                            TextInputLayout layoutEmail = ViewBindings.findChildViewById(rootView, id);
                                            if (layoutEmail != null) {
                                                id = R.id.lyFirstName;
                                                TextInputLayout layoutFirstName = ViewBindings.findChildViewById(rootView, id);
                                                if (layoutFirstName != null) {
                                                    id = R.id.lyLastName;
                                                    TextInputLayout layoutLastName = ViewBindings.findChildViewById(rootView, id);
                                                    if (layoutLastName != null) {
                                                        id = R.id.lyMobileNumber;
                                                        TextInputLayout layoutMobileNumber = ViewBindings.findChildViewById(rootView, id);
                                                        if (layoutMobileNumber != null) {
                                                            id = R.id.recyclerView;
                                                            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
                                                            if (recyclerView != null) {
                                                                id = R.id.textView36;
                                                                MaterialTextView titleText = ViewBindings.findChildViewById(rootView, id);
                                                                if (titleText != null) {
                                                                    id = R.id.walletCreation;
                                                                    ScrollView walletCreationView = ViewBindings.findChildViewById(rootView, id);
                                                                    if (walletCreationView != null) {
                                                                        // The root cast requires a ConstraintLayout; any
                                                                        // other root class throws ClassCastException even
                                                                        // after all sixteen lookups succeed.
                                                                        return new AddWalletBinding((ConstraintLayout) rootView, btnCreateWallet,
                                                                                datePickerButton, etEmail, etFirstName, etLastName, etMobileNumber,
                                                                                linearLayoutEmail, linearLayoutGenderDate, layoutDate, layoutEmail,
                                                                                layoutFirstName, layoutLastName, layoutMobileNumber, recyclerView,
                                                                                titleText, walletCreationView);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached on the first null lookup, with id still set to that lookup's id. For example, if
        // the first six views resolve but linearLayoutEmail does not, the message ends with the
        // full resource name of linearLayoutEmail. The nine later views are never searched.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
