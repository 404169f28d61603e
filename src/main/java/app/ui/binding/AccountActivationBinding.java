/*
 * Binds the views of the live_account_activation layout to typed final fields, so callers reach
 * each view without doing their own lookups. Callers either use one of the inflate overloads,
 * which inflate the layout and hand its root to bind, or call bind directly on a view they already
 * inflated. bind looks up every required ID in a fixed order under the given view and casts each
 * result to its field's type. It builds the object only when every lookup succeeds, and it names
 * the first missing ID in a NullPointerException. Once built, the object holds nothing but the
 * view references set by the constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.quadatro.viva.R;
import com.quadatro.viva.android.widget.RobotoTextView;

import androidx.viewbinding.ViewBindings;

/**
 * The class is final and every field is final, so an instance is a fixed record of the references
 * bind found. If a view is later removed from the tree or replaced by another with the same ID,
 * the field still points at the old view.
 */
public final class AccountActivationBinding {
    /**
     * This is the very view passed to bind, cast to ConstraintLayout; getRoot returns this same
     * reference. Every other field was looked up under it.
     */
    public final ConstraintLayout root;
    /**
     * The fields from here on come in alphabetical order, and the constructor parameters and the
     * arguments in bind follow that order. Adding a view means adding it in the same position in
     * all four places: the field list, the constructor, the lookup chain and the final constructor
     * call.
     */
    public final MaterialButton btnForgotPassword;
    public final MaterialButton btnLogout;
    public final MaterialButton btnSignIn;
    public final MaterialButton btnSignUp;
    public final MaterialButton btnVerify;
    public final ConstraintLayout constraintLayout4;
    /**
     * This field is typed MaterialTextView, not a button class. bind casts the view with this ID
     * to MaterialTextView, so the layout must declare a MaterialTextView or a subclass here, or
     * bind throws ClassCastException.
     */
    public final MaterialTextView datePickerButton;
    /**
     * The nine TextInputEditText fields sit next to each other in the constructor, so swapping two
     * of them in a call still compiles. Only the field names show which one is which.
     */
    public final TextInputEditText etConfirmPassword;
    public final TextInputEditText etEmail;
    public final TextInputEditText etFirstName;
    public final TextInputEditText etForgotPasswordEmail;
    public final TextInputEditText etLastName;
    public final TextInputEditText etLoginEmail;
    public final TextInputEditText etLoginPassword;
    public final TextInputEditText etPassword;
    public final TextInputEditText etPinCode;
    /**
     * These five containers are required like every other view. bind throws if any one of them is
     * missing from the layout, even if a caller never touches it.
     */
    public final ConstraintLayout layoutForgotPassword;
    public final ConstraintLayout layoutSignIn;
    public final ConstraintLayout layoutSignUp;
    public final ConstraintLayout layoutSignedIn;
    public final ConstraintLayout layoutVerify;
    /**
     * LinearLayoutCompat comes from AppCompat rather than android.widget. The layout must use that
     * class, or a subclass of it, for the cast in bind to succeed.
     */
    public final LinearLayoutCompat linearLayoutEmail;
    /**
     * This field is declared ConstraintLayout, and bind casts the view with this ID to
     * ConstraintLayout. The layout element must match that type whatever the ID suggests.
     */
    public final ConstraintLayout linearLayoutGenderDate;
    public final LinearLayoutCompat linearLayoutName;
    public final LinearLayoutCompat linearLayoutPassword;
    /**
     * Nine of the ly fields are TextInputLayout, while lyDate and lyGender below are
     * ConstraintLayout. Each field's type, the cast in bind and the layout element must agree for
     * that ID.
     */
    public final TextInputLayout lyConfirmPassword;
    /**
     * This one is typed ConstraintLayout, unlike the TextInputLayout fields around it, so the view
     * with this ID must be a ConstraintLayout.
     */
    public final ConstraintLayout lyDate;
    public final TextInputLayout lyEmail;
    public final TextInputLayout lyFirstName;
    public final TextInputLayout lyForgotPasswordEmail;
    /**
     * This one is a ConstraintLayout too, not a TextInputLayout, which the cast in bind relies on.
     */
    public final ConstraintLayout lyGender;
    public final TextInputLayout lyLastName;
    public final TextInputLayout lyLoginEmail;
    public final TextInputLayout lyLoginPassword;
    public final TextInputLayout lyPassword;
    public final TextInputLayout lyPinCode;
    /**
     * The two MaterialRadioButton fields are looked up by their own IDs, the same way as every
     * other view. The binding does not check which RadioGroup, if any, contains them.
     */
    public final MaterialRadioButton radioBtnDirectRecharge;
    public final MaterialRadioButton radioBtnGetPin;

    /**
     * This is a plain android.widget.RadioGroup, not a Material class. It is found by its own ID,
     * apart from the two radio buttons above.
     */
    public final RadioGroup radioGroupGender;
    public final MaterialTextView textView34;
    public final MaterialTextView textView36;
    public final MaterialToolbar toolbar;
    /**
     * tvAbout is filled from R.id.tv_about, not from a camel-case ID. Renaming either the field
     * or the ID must keep the lookup in bind pointing at the ID the layout declares.
     */
    public final MaterialTextView tvAbout;
    /**
     * These four fields use RobotoTextView, and bind casts their views to that class. The layout's
     * element type for these IDs and the field types here must change together.
     */
    public final RobotoTextView txtBackToLogin;
    public final RobotoTextView txtForgotPassword;
    public final RobotoTextView txtLinkToSignIn;
    public final RobotoTextView txtLinkToSignUp;
    public final MaterialTextView txtPhoneNumber;
    public final MaterialTextView txtUsername;

    /**
     * The constructor stores each argument without any check. bind calls it only after every
     * lookup has returned non-null, but a direct caller may pass null, and that field then stays
     * null. Many neighbouring parameters share a type, so a misordered argument list still
     * compiles and puts views in the wrong fields.
     */
    public AccountActivationBinding(ConstraintLayout root, MaterialButton btnForgotPassword, MaterialButton btnLogout, MaterialButton btnSignIn, MaterialButton btnSignUp, MaterialButton btnVerify, ConstraintLayout constraintLayout4, MaterialTextView datePickerButton, TextInputEditText etConfirmPassword, TextInputEditText etEmail, TextInputEditText etFirstName, TextInputEditText etForgotPasswordEmail, TextInputEditText etLastName, TextInputEditText etLoginEmail, TextInputEditText etLoginPassword, TextInputEditText etPassword, TextInputEditText etPinCode, ConstraintLayout layoutForgotPassword, ConstraintLayout layoutSignIn, ConstraintLayout layoutSignUp, ConstraintLayout layoutSignedIn, ConstraintLayout layoutVerify, LinearLayoutCompat linearLayoutEmail, ConstraintLayout linearLayoutGenderDate, LinearLayoutCompat linearLayoutName, LinearLayoutCompat linearLayoutPassword, TextInputLayout lyConfirmPassword, ConstraintLayout lyDate, TextInputLayout lyEmail, TextInputLayout lyFirstName, TextInputLayout lyForgotPasswordEmail, ConstraintLayout lyGender, TextInputLayout lyLastName, TextInputLayout lyLoginEmail, TextInputLayout lyLoginPassword, TextInputLayout lyPassword, TextInputLayout lyPinCode, MaterialRadioButton radioBtnDirectRecharge, MaterialRadioButton radioBtnGetPin, RadioGroup radioGroupGender, MaterialTextView textView34, MaterialTextView textView36, MaterialToolbar toolbar, MaterialTextView tvAbout, RobotoTextView txtBackToLogin, RobotoTextView txtForgotPassword, RobotoTextView txtLinkToSignIn, RobotoTextView txtLinkToSignUp, MaterialTextView txtPhoneNumber, MaterialTextView txtUsername) {
        this.root = root;
        this.btnForgotPassword = btnForgotPassword;
        this.btnLogout = btnLogout;
        this.btnSignIn = btnSignIn;
        this.btnSignUp = btnSignUp;
        this.btnVerify = btnVerify;
        this.constraintLayout4 = constraintLayout4;
        this.datePickerButton = datePickerButton;
        this.etConfirmPassword = etConfirmPassword;
        this.etEmail = etEmail;
        this.etFirstName = etFirstName;
        this.etForgotPasswordEmail = etForgotPasswordEmail;
        this.etLastName = etLastName;
        this.etLoginEmail = etLoginEmail;
        this.etLoginPassword = etLoginPassword;
        this.etPassword = etPassword;
        this.etPinCode = etPinCode;
        this.layoutForgotPassword = layoutForgotPassword;
        this.layoutSignIn = layoutSignIn;
        this.layoutSignUp = layoutSignUp;
        this.layoutSignedIn = layoutSignedIn;
        this.layoutVerify = layoutVerify;
        this.linearLayoutEmail = linearLayoutEmail;
        this.linearLayoutGenderDate = linearLayoutGenderDate;
        this.linearLayoutName = linearLayoutName;
        this.linearLayoutPassword = linearLayoutPassword;
        this.lyConfirmPassword = lyConfirmPassword;
        this.lyDate = lyDate;
        this.lyEmail = lyEmail;
        this.lyFirstName = lyFirstName;
        this.lyForgotPasswordEmail = lyForgotPasswordEmail;
        this.lyGender = lyGender;
        this.lyLastName = lyLastName;
        this.lyLoginEmail = lyLoginEmail;
        this.lyLoginPassword = lyLoginPassword;
        this.lyPassword = lyPassword;
        this.lyPinCode = lyPinCode;
        this.radioBtnDirectRecharge = radioBtnDirectRecharge;
        this.radioBtnGetPin = radioBtnGetPin;
        this.radioGroupGender = radioGroupGender;
        this.textView34 = textView34;
        this.textView36 = textView36;
        this.toolbar = toolbar;
        this.tvAbout = tvAbout;
        this.txtBackToLogin = txtBackToLogin;
        this.txtForgotPassword = txtForgotPassword;
        this.txtLinkToSignIn = txtLinkToSignIn;
        this.txtLinkToSignUp = txtLinkToSignUp;
        this.txtPhoneNumber = txtPhoneNumber;
        this.txtUsername = txtUsername;
    }

    /**
     * bind builds the binding from an already inflated view. That view must be a ConstraintLayout
     * holding every ID looked up below. Each lookup is nested in the success branch of the one
     * before it, so the first null skips all later lookups and falls through to the throw at the
     * end. For example, if btnForgotPassword and btnLogout are found but btnSignIn is not, id
     * still holds R.id.btnSignIn when control leaves the nested blocks, and the exception names
     * that resource.
     */
    public static AccountActivationBinding bind(View view) {
        // id is always set just before its lookup, never after. At the throw it therefore names
        // the lookup that returned null, not the last one that succeeded.
        int id = R.id.btnForgotPassword;
        // The cast runs before the null check. A null casts without error and reaches the check
        // below, but a view with this ID of another type throws ClassCastException here, not the
        // missing-view exception.
        MaterialButton btnForgotPassword = (MaterialButton) ViewBindings.findChildViewById(view,R.id.btnForgotPassword);
        // No block has an else branch. Any null drops out through all the enclosing blocks to the
        // code after them, which is the only exit besides the return.
        if (btnForgotPassword != null) {
            id = R.id.btnLogout;
            MaterialButton btnLogout = (MaterialButton) ViewBindings.findChildViewById(view,R.id.btnLogout);
            if (btnLogout != null) {
                id = R.id.btnSignIn;
                MaterialButton btnSignIn = (MaterialButton) ViewBindings.findChildViewById(view,R.id.btnSignIn);
                if (btnSignIn != null) {
                    id = R.id.btnSignUp;
                    MaterialButton btnSignUp = (MaterialButton) ViewBindings.findChildViewById(view,R.id.btnSignUp);
                    if (btnSignUp != null) {
                        id = R.id.btnVerify;
                        MaterialButton btnVerify = (MaterialButton) ViewBindings.findChildViewById(view,R.id.btnVerify);
                        if (btnVerify != null) {
                            // The lookup order matches the field order, so the reported ID is the
                            // first missing one in that order, not the first in the layout's XML
                            // order.
                            id = R.id.constraintLayout4;
                            ConstraintLayout constraintLayout4 = (ConstraintLayout) ViewBindings.findChildViewById(view,R.id.constraintLayout4);
                            if (constraintLayout4 != null) {
                                id = R.id.datePickerButton;
                                MaterialTextView datePickerButton = (MaterialTextView) ViewBindings.findChildViewById(view,R.id.datePickerButton);
                                if (datePickerButton != null) {
                                    id = R.id.etConfirmPassword;
                                    TextInputEditText etConfirmPassword = (TextInputEditText) ViewBindings.findChildViewById(view,R.id.etConfirmPassword);
                                    if (etConfirmPassword != null) {
                                        id = R.id.etEmail;
                                        TextInputEditText etEmail = (TextInputEditText) ViewBindings.findChildViewById(view,R.id.etEmail);
                                        if (etEmail != null) {
                                            id = R.id.etFirstName;
                                            TextInputEditText etFirstName = (TextInputEditText) ViewBindings.findChildViewById(view,R.id.etFirstName);
                                            if (etFirstName != null) {
                                                id = R.id.etForgotPasswordEmail;
                                                TextInputEditText etForgotPasswordEmail = (TextInputEditText) ViewBindings.findChildViewById(view,R.id.etForgotPasswordEmail);
                                                if (etForgotPasswordEmail != null) {
                                                    id = R.id.etLastName;
                                                    TextInputEditText etLastName = (TextInputEditText) ViewBindings.findChildViewById(view,R.id.etLastName);
                                                    if (etLastName != null) {
                                                        id = R.id.etLoginEmail;
                                                        TextInputEditText etLoginEmail = (TextInputEditText) ViewBindings.findChildViewById(view,R.id.etLoginEmail);
                                                        if (etLoginEmail != null) {
                                                            id = R.id.etLoginPassword;
                                                            TextInputEditText etLoginPassword = (TextInputEditText) ViewBindings.findChildViewById(view,R.id.etLoginPassword);
                                                            if (etLoginPassword != null) {
                                                                id = R.id.etPassword;
                                                                TextInputEditText etPassword = (TextInputEditText) ViewBindings.findChildViewById(view,R.id.etPassword);
                                                                if (etPassword != null) {
                                                                    id = R.id.etPinCode;
                                                                    TextInputEditText etPinCode = (TextInputEditText) ViewBindings.findChildViewById(view,R.id.etPinCode);
                                                                    if (etPinCode != null) {
                                                                        id = R.id.layoutForgotPassword;
                                                                        ConstraintLayout layoutForgotPassword = (ConstraintLayout) ViewBindings.findChildViewById(view,R.id.layoutForgotPassword);
                                                                        if (layoutForgotPassword != null) {
                                                                            id = R.id.layoutSignIn;
                                                                            ConstraintLayout layoutSignIn = (ConstraintLayout) ViewBindings.findChildViewById(view,R.id.layoutSignIn);
                                                                            if (layoutSignIn != null) {
                                                                                id = R.id.layoutSignUp;
                                                                                ConstraintLayout layoutSignUp = (ConstraintLayout) ViewBindings.findChildViewById(view,R.id.layoutSignUp);
                                                                                if (layoutSignUp != null) {
                                                                                    id = R.id.layoutSignedIn;
                                                                                    ConstraintLayout layoutSignedIn = (ConstraintLayout) ViewBindings.findChildViewById(view,R.id.layoutSignedIn);
                                                                                    if (layoutSignedIn != null) {
                                                                                        id = R.id.layoutVerify;
                                                                                        ConstraintLayout layoutVerify = (ConstraintLayout) ViewBindings.findChildViewById(view,R.id.layoutVerify);
                                                                                        if (layoutVerify != null) {
                                                                                            // From here the casts target LinearLayoutCompat. A
                                                                                            // layout that uses android.widget.LinearLayout for
                                                                                            // this ID would throw ClassCastException at this
                                                                                            // cast, since neither class is a subclass of the
                                                                                            // other.
                                                                                            id = R.id.linearLayoutEmail;
                                                                                            LinearLayoutCompat linearLayoutEmail = (LinearLayoutCompat) ViewBindings.findChildViewById(view,R.id.linearLayoutEmail);
                                                                                            if (linearLayoutEmail != null) {
                                                                                                id = R.id.linearLayoutGenderDate;
                                                                                                ConstraintLayout linearLayoutGenderDate = (ConstraintLayout) ViewBindings.findChildViewById(view,R.id.linearLayoutGenderDate);
                                                                                                if (linearLayoutGenderDate != null) {
                                                                                                    id = R.id.linearLayoutName;
                                                                                                    LinearLayoutCompat linearLayoutName = (LinearLayoutCompat) ViewBindings.findChildViewById(view,R.id.linearLayoutName);
                                                                                                    if (linearLayoutName != null) {
                                                                                                        id = R.id.linearLayoutPassword;
                                                                                                        LinearLayoutCompat linearLayoutPassword = (LinearLayoutCompat) ViewBindings.findChildViewById(view,R.id.linearLayoutPassword);
                                                                                                        if (linearLayoutPassword != null) {
                                                                                                            id = R.id.lyConfirmPassword;
                                                                                                            TextInputLayout lyConfirmPassword = (TextInputLayout) ViewBindings.findChildViewById(view,R.id.lyConfirmPassword);
                                                                                                            if (lyConfirmPassword != null) {
                                                                                                                // lyDate is cast to ConstraintLayout here and
                                                                                                                // lyGender is too further down, while the other ly
                                                                                                                // IDs are cast to TextInputLayout. Each cast has to
                                                                                                                // match its field's declared type.
                                                                                                                id = R.id.lyDate;
                                                                                                                ConstraintLayout lyDate = (ConstraintLayout) ViewBindings.findChildViewById(view,R.id.lyDate);
                                                                                                                if (lyDate != null) {
                                                                                                                    id = R.id.lyEmail;
                                                                                                                    TextInputLayout lyEmail = (TextInputLayout) ViewBindings.findChildViewById(view,R.id.lyEmail);
                                                                                                                    if (lyEmail != null) {
                                                                                                                        id = R.id.lyFirstName;
                                                                                                                        TextInputLayout lyFirstName = (TextInputLayout) ViewBindings.findChildViewById(view,R.id.lyFirstName);
                                                                                                                        if (lyFirstName != null) {
                                                                                                                            id = R.id.lyForgotPasswordEmail;
                                                                                                                            TextInputLayout lyForgotPasswordEmail = (TextInputLayout) ViewBindings.findChildViewById(view,R.id.lyForgotPasswordEmail);
                                                                                                                            if (lyForgotPasswordEmail != null) {
                                                                                                                                id = R.id.lyGender;
                                                                                                                                ConstraintLayout lyGender = (ConstraintLayout) ViewBindings.findChildViewById(view,R.id.lyGender);
                                                                                                                                if (lyGender != null) {
                                                                                                                                    id = R.id.lyLastName;
                                                                                                                                    TextInputLayout lyLastName = (TextInputLayout) ViewBindings.findChildViewById(view,R.id.lyLastName);
                                                                                                                                    if (lyLastName != null) {
                                                                                                                                        id = R.id.lyLoginEmail;
                                                                                                                                        TextInputLayout lyLoginEmail = (TextInputLayout) ViewBindings.findChildViewById(view,R.id.lyLoginEmail);
                                                                                                                                        if (lyLoginEmail != null) {
                                                                                                                                            id = R.id.lyLoginPassword;
                                                                                                                                            TextInputLayout lyLoginPassword = (TextInputLayout) ViewBindings.findChildViewById(view,R.id.lyLoginPassword);
                                                                                                                                            if (lyLoginPassword != null) {
                                                                                                                                                id = R.id.lyPassword;
                                                                                                                                                TextInputLayout lyPassword = (TextInputLayout) ViewBindings.findChildViewById(view,R.id.lyPassword);
                                                                                                                                                if (lyPassword != null) {
                                                                                                                                                    id = R.id.lyPinCode;
                                                                                                                                                    TextInputLayout lyPinCode = (TextInputLayout) ViewBindings.findChildViewById(view,R.id.lyPinCode);
                                                                                                                                                    if (lyPinCode != null) {
                                                                                                                                                        // This lookup and the next one search the whole tree
                                                                                                                                                        // under view. They succeed wherever the radio
                                                                                                                                                        // buttons sit in it, inside or outside
                                                                                                                                                        // radioGroupGender.
                                                                                                                                                        id = R.id.radioBtnDirectRecharge;
                                                                                                                                                        MaterialRadioButton radioBtnDirectRecharge = (MaterialRadioButton) ViewBindings.findChildViewById(view,R.id.radioBtnDirectRecharge);
                                                                                                                                                        if (radioBtnDirectRecharge != null) {
                                                                                                                                                            id = R.id.radioBtnGetPin;
                                                                                                                                                            MaterialRadioButton radioBtnGetPin = (MaterialRadioButton) ViewBindings.findChildViewById(view,R.id.radioBtnGetPin);
                                                                                                                                                            if (radioBtnGetPin != null) {
                                                                                                                                                                id = R.id.radioGroupGender;
                                                                                                                                                                RadioGroup radioGroupGender = (RadioGroup) ViewBindings.findChildViewById(view,R.id.radioGroupGender);
                                                                                                                                                                if (radioGroupGender != null) {
                                                                                                                                                                    id = R.id.textView34;
                                                                                                                                                                    MaterialTextView textView34 = (MaterialTextView) ViewBindings.findChildViewById(view,R.id.textView34);
                                                                                                                                                                    if (textView34 != null) {
                                                                                                                                                                        id = R.id.textView36;
                                                                                                                                                                        MaterialTextView textView36 = (MaterialTextView) ViewBindings.findChildViewById(view,R.id.textView36);
                                                                                                                                                                        if (textView36 != null) {
                                                                                                                                                                            // This uses the same R.id.toolbar ID as the
                                                                                                                                                                            // wallet details binding, and the lookup starts from
                                                                                                                                                                            // the view passed in.
                                                                                                                                                                            id = R.id.toolbar;
                                                                                                                                                                            // If this returns null, the exception below names
                                                                                                                                                                            // the toolbar resource.
                                                                                                                                                                            MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(view,R.id.toolbar);
                                                                                                                                                                            if (toolbar != null) {
                                                                                                                                                                                // The ID constant is R.id.tv_about, not
                                                                                                                                                                                // R.id.tvAbout.
                                                                                                                                                                                id = R.id.tv_about;
                                                                                                                                                                                // The cast below needs the view with this ID to be a
                                                                                                                                                                                // MaterialTextView, while the txt fields that follow
                                                                                                                                                                                // are split between RobotoTextView and
                                                                                                                                                                                // MaterialTextView.
                                                                                                                                                                                MaterialTextView tvAbout = (MaterialTextView) ViewBindings.findChildViewById(view,R.id.tv_about);
                                                                                                                                                                                if (tvAbout != null) {
                                                                                                                                                                                    id = R.id.txtBackToLogin;
                                                                                                                                                                                    // Four RobotoTextView lookups come next. A mismatch
                                                                                                                                                                                    // of element type throws ClassCastException at the
                                                                                                                                                                                    // matching cast, before any null check runs.
                                                                                                                                                                                    RobotoTextView txtBackToLogin = (RobotoTextView) ViewBindings.findChildViewById(view,R.id.txtBackToLogin);
                                                                                                                                                                                    if (txtBackToLogin != null) {
                                                                                                                                                                                        id = R.id.txtForgotPassword;
                                                                                                                                                                                        RobotoTextView txtForgotPassword = (RobotoTextView) ViewBindings.findChildViewById(view,R.id.txtForgotPassword);
                                                                                                                                                                                        if (txtForgotPassword != null) {
                                                                                                                                                                                            id = R.id.txtLinkToSignIn;
                                                                                                                                                                                            RobotoTextView txtLinkToSignIn = (RobotoTextView) ViewBindings.findChildViewById(view,R.id.txtLinkToSignIn);
                                                                                                                                                                                            if (txtLinkToSignIn != null) {
                                                                                                                                                                                                id = R.id.txtLinkToSignUp;
                                                                                                                                                                                                RobotoTextView txtLinkToSignUp = (RobotoTextView) ViewBindings.findChildViewById(view,R.id.txtLinkToSignUp);
                                                                                                                                                                                                if (txtLinkToSignUp != null) {
                                                                                                                                                                                                    id = R.id.txtPhoneNumber;
                                                                                                                                                                                                    MaterialTextView txtPhoneNumber = (MaterialTextView) ViewBindings.findChildViewById(view,R.id.txtPhoneNumber);
                                                                                                                                                                                                    if (txtPhoneNumber != null) {
                                                                                                                                                                                                        id = R.id.txtUsername;
                                                                                                                                                                                                        // This is the last lookup in the chain. Reaching its
                                                                                                                                                                                                        // non-null branch means every required view was
                                                                                                                                                                                                        // found and cast.
                                                                                                                                                                                                        MaterialTextView txtUsername = (MaterialTextView) ViewBindings.findChildViewById(view,R.id.txtUsername);
                                                                                                                                                                                                        if (txtUsername != null) {
                                                                                                                                                                                                                // The return is reached only when all 49 lookups
                                                                                                                                                                                                                // have returned non-null. The cast of view itself to
                                                                                                                                                                                                                // ConstraintLayout comes last, so a view of another
                                                                                                                                                                                                                // type that still contains every ID passes all the
                                                                                                                                                                                                                // lookups and then throws ClassCastException here.
                                                                                                                                                                                                                return new AccountActivationBinding((ConstraintLayout) view, btnForgotPassword, btnLogout, btnSignIn, btnSignUp, btnVerify, constraintLayout4, datePickerButton, etConfirmPassword, etEmail, etFirstName, etForgotPasswordEmail, etLastName, etLoginEmail, etLoginPassword, etPassword, etPinCode, layoutForgotPassword, layoutSignIn, layoutSignUp, layoutSignedIn, layoutVerify, linearLayoutEmail, linearLayoutGenderDate, linearLayoutName, linearLayoutPassword, lyConfirmPassword, lyDate, lyEmail, lyFirstName, lyForgotPasswordEmail, lyGender, lyLastName, lyLoginEmail, lyLoginPassword, lyPassword, lyPinCode, radioBtnDirectRecharge, radioBtnGetPin, radioGroupGender, textView34, textView36, toolbar, tvAbout, txtBackToLogin, txtForgotPassword, txtLinkToSignIn, txtLinkToSignUp, txtPhoneNumber, txtUsername);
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
        }
        // getResourceName turns the int ID into its full package:type/name string for the message.
        // If the ID is not known to these resources, this call throws Resources.NotFoundException
        // instead of the exception below.
        String missingId = view.getResources().getResourceName(id);
        // Throwing, rather than returning null, means a caller never gets a partly filled binding.
        // With id left at R.id.etEmail, the message reads "Missing required view with ID: "
        // followed by that ID's full resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * This overload passes a null parent and attach false. The root is inflated without layout
     * params from a parent and is not added anywhere; the caller must place it in a view tree.
     */
    public static AccountActivationBinding inflate(LayoutInflater from) {
        return inflate(from, null, false);
    }

    /**
     * attach true needs a non-null parent, because parent.addView is called on it directly. With
     * attach false, parent may be null.
     */
    public static AccountActivationBinding inflate(LayoutInflater from, ViewGroup parent, boolean attach) {
        // attachToRoot is always false here, so inflate returns the layout's own root and not
        // parent, and bind receives the right view. When parent is non-null, LayoutInflater still
        // uses it to build the root's layout params.
        View root = from.inflate(R.layout.live_account_activation, parent, false);
        if (attach) {
            // addView runs before bind. If bind then throws, the root has already been added to
            // parent and stays there.
            parent.addView(root);
        }
        // bind receives the freshly inflated root, so the binding's root and getRoot are this
        // view, whether or not it was attached.
        return bind(root);
    }

    /**
     * getRoot returns the same reference as the public root field, the ConstraintLayout that bind
     * received.
     */
    public ConstraintLayout getRoot() {
        return this.root;
    }
}
