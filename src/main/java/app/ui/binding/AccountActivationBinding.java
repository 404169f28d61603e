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
import com.quadatro.viva.R.ViewIds;
import com.quadatro.viva.android.widget.RobotoTextView;

import views.ViewFinder;

/**
 * Holds the root and 49 child views of R.layout.live_account_activation. bind constructs an
 * instance only after every lookup returned non-null, so on any instance it produced no field is
 * null. The fields are final, so a binding never switches to other views, and inflating again
 * gives a new binding.
 */
public final class AccountActivationBinding {
    /**
     * This is the same object as the view handed to bind, cast to ConstraintLayout. getRoot
     * returns it.
     */
    public final ConstraintLayout root;
    public final MaterialButton btnForgotPassword;
    public final MaterialButton btnLogout;
    public final MaterialButton btnSignIn;
    public final MaterialButton btnSignUp;
    public final MaterialButton btnVerify;
    public final ConstraintLayout constraintLayout4;
    public final MaterialTextView datePickerButton;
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
     * The five layout* containers are all ConstraintLayout, as is constraintLayout4. Each is found
     * by its own ID.
     */
    public final ConstraintLayout layoutForgotPassword;
    public final ConstraintLayout layoutSignIn;
    public final ConstraintLayout layoutSignUp;
    public final ConstraintLayout layoutSignedIn;
    public final ConstraintLayout layoutVerify;
    /**
     * These are not all one type. linearLayoutEmail, linearLayoutName and linearLayoutPassword are
     * LinearLayoutCompat, while linearLayoutGenderDate is a ConstraintLayout. Code that handles
     * them together must go by the declared type.
     */
    public final LinearLayoutCompat linearLayoutEmail;
    public final ConstraintLayout linearLayoutGenderDate;
    public final LinearLayoutCompat linearLayoutName;
    public final LinearLayoutCompat linearLayoutPassword;
    /**
     * Most ly* fields are TextInputLayout, but lyDate and lyGender are ConstraintLayout. Casting
     * those two to TextInputLayout fails.
     */
    public final TextInputLayout lyConfirmPassword;
    public final ConstraintLayout lyDate;
    public final TextInputLayout lyEmail;
    public final TextInputLayout lyFirstName;
    public final TextInputLayout lyForgotPasswordEmail;
    public final ConstraintLayout lyGender;
    public final TextInputLayout lyLastName;
    public final TextInputLayout lyLoginEmail;
    public final TextInputLayout lyLoginPassword;
    public final TextInputLayout lyPassword;
    public final TextInputLayout lyPinCode;
    /**
     * These two buttons are looked up by their own IDs, separately from radioGroupGender. Nothing
     * in this class ties them to that group.
     */
    public final MaterialRadioButton radioBtnDirectRecharge;
    public final MaterialRadioButton radioBtnGetPin;

    /**
     * This is the platform android.widget.RadioGroup, not a Material type.
     */
    public final RadioGroup radioGroupGender;
    public final MaterialTextView textView34;
    public final MaterialTextView textView36;
    public final MaterialToolbar toolbar;
    /**
     * tvAbout is filled from ViewIds.tv_about, not from a camel-case ID. Renaming either the field
     * or the ID must keep the lookup in bind pointing at the ID the layout declares.
     */
    public final MaterialTextView tvAbout;
    /**
     * These four are RobotoTextView, while the other text views are MaterialTextView. The layout
     * must declare each with a class assignable to its field type, or bind fails with
     * ClassCastException.
     */
    public final RobotoTextView txtBackToLogin;
    public final RobotoTextView txtForgotPassword;
    public final RobotoTextView txtLinkToSignIn;
    public final RobotoTextView txtLinkToSignUp;
    public final MaterialTextView txtPhoneNumber;
    public final MaterialTextView txtUsername;

    /**
     * Arguments are matched by position only, and many share a type: ten ConstraintLayout, nine
     * TextInputEditText, nine TextInputLayout, six MaterialTextView and five MaterialButton.
     * Putting two of the same type in the wrong order still compiles, yet binds for example
     * etLoginPassword to etPassword's view. The order here must match the argument list in bind
     * exactly.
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
     * Checks the 49 child views one at a time in a fixed order, each nested in the success branch
     * of the previous one. The first null result ends the chain, and the views after it are not
     * looked up at all. The reported view therefore follows this lookup order, not the order in
     * the layout. For example, if both btnLogout and txtUsername are missing, only btnLogout is
     * named, and the next failing bind names txtUsername. Adding a view takes five matching
     * changes: a field, a constructor parameter, an assignment, a nested lookup here and an
     * argument in the return.
     */
    public static AccountActivationBinding bind(View view) {
        // id always holds the ID of the lookup in progress, so when the chain stops it names the
        // view that was missing. Setting it before each lookup lets every failed branch share the
        // single exit at the bottom.
        int id = ViewIds.btnForgotPassword;
        // Each result is cast before its null check. A cast of null succeeds, so absence reaches
        // the null check. A view that exists but has another class throws ClassCastException here,
        // not the missing-view exception.
        MaterialButton btnForgotPassword = (MaterialButton) ViewFinder.findView(view,ViewIds.btnForgotPassword);
        if (btnForgotPassword != null) {
            id = ViewIds.btnLogout;
            MaterialButton btnLogout = (MaterialButton) ViewFinder.findView(view,ViewIds.btnLogout);
            if (btnLogout != null) {
                id = ViewIds.btnSignIn;
                MaterialButton btnSignIn = (MaterialButton) ViewFinder.findView(view,ViewIds.btnSignIn);
                if (btnSignIn != null) {
                    id = ViewIds.btnSignUp;
                    MaterialButton btnSignUp = (MaterialButton) ViewFinder.findView(view,ViewIds.btnSignUp);
                    if (btnSignUp != null) {
                        id = ViewIds.btnVerify;
                        MaterialButton btnVerify = (MaterialButton) ViewFinder.findView(view,ViewIds.btnVerify);
                        if (btnVerify != null) {
                            id = ViewIds.constraintLayout4;
                            ConstraintLayout constraintLayout4 = (ConstraintLayout) ViewFinder.findView(view,ViewIds.constraintLayout4);
                            if (constraintLayout4 != null) {
                                id = ViewIds.datePickerButton;
                                MaterialTextView datePickerButton = (MaterialTextView) ViewFinder.findView(view,ViewIds.datePickerButton);
                                if (datePickerButton != null) {
                                    // The nine et* fields are TextInputEditText, each found by its
                                    // own ID. None is derived from the ly* views found further
                                    // down.
                                    id = ViewIds.etConfirmPassword;
                                    TextInputEditText etConfirmPassword = (TextInputEditText) ViewFinder.findView(view,ViewIds.etConfirmPassword);
                                    if (etConfirmPassword != null) {
                                        id = ViewIds.etEmail;
                                        TextInputEditText etEmail = (TextInputEditText) ViewFinder.findView(view,ViewIds.etEmail);
                                        if (etEmail != null) {
                                            id = ViewIds.etFirstName;
                                            TextInputEditText etFirstName = (TextInputEditText) ViewFinder.findView(view,ViewIds.etFirstName);
                                            if (etFirstName != null) {
                                                id = ViewIds.etForgotPasswordEmail;
                                                TextInputEditText etForgotPasswordEmail = (TextInputEditText) ViewFinder.findView(view,ViewIds.etForgotPasswordEmail);
                                                if (etForgotPasswordEmail != null) {
                                                    id = ViewIds.etLastName;
                                                    TextInputEditText etLastName = (TextInputEditText) ViewFinder.findView(view,ViewIds.etLastName);
                                                    if (etLastName != null) {
                                                        id = ViewIds.etLoginEmail;
                                                        TextInputEditText etLoginEmail = (TextInputEditText) ViewFinder.findView(view,ViewIds.etLoginEmail);
                                                        if (etLoginEmail != null) {
                                                            id = ViewIds.etLoginPassword;
                                                            TextInputEditText etLoginPassword = (TextInputEditText) ViewFinder.findView(view,ViewIds.etLoginPassword);
                                                            if (etLoginPassword != null) {
                                                                id = ViewIds.etPassword;
                                                                TextInputEditText etPassword = (TextInputEditText) ViewFinder.findView(view,ViewIds.etPassword);
                                                                if (etPassword != null) {
                                                                    id = ViewIds.etPinCode;
                                                                    TextInputEditText etPinCode = (TextInputEditText) ViewFinder.findView(view,ViewIds.etPinCode);
                                                                    if (etPinCode != null) {
                                                                        id = ViewIds.layoutForgotPassword;
                                                                        ConstraintLayout layoutForgotPassword = (ConstraintLayout) ViewFinder.findView(view,ViewIds.layoutForgotPassword);
                                                                        if (layoutForgotPassword != null) {
                                                                            id = ViewIds.layoutSignIn;
                                                                            ConstraintLayout layoutSignIn = (ConstraintLayout) ViewFinder.findView(view,ViewIds.layoutSignIn);
                                                                            if (layoutSignIn != null) {
                                                                                id = ViewIds.layoutSignUp;
                                                                                ConstraintLayout layoutSignUp = (ConstraintLayout) ViewFinder.findView(view,ViewIds.layoutSignUp);
                                                                                if (layoutSignUp != null) {
                                                                                    id = ViewIds.layoutSignedIn;
                                                                                    ConstraintLayout layoutSignedIn = (ConstraintLayout) ViewFinder.findView(view,ViewIds.layoutSignedIn);
                                                                                    if (layoutSignedIn != null) {
                                                                                        id = ViewIds.layoutVerify;
                                                                                        ConstraintLayout layoutVerify = (ConstraintLayout) ViewFinder.findView(view,ViewIds.layoutVerify);
                                                                                        if (layoutVerify != null) {
                                                                                            id = ViewIds.linearLayoutEmail;
                                                                                            LinearLayoutCompat linearLayoutEmail = (LinearLayoutCompat) ViewFinder.findView(view,ViewIds.linearLayoutEmail);
                                                                                            if (linearLayoutEmail != null) {
                                                                                                id = ViewIds.linearLayoutGenderDate;
                                                                                                // This is cast to ConstraintLayout, so the layout
                                                                                                // must declare this ID on a ConstraintLayout or a
                                                                                                // subclass of it.
                                                                                                ConstraintLayout linearLayoutGenderDate = (ConstraintLayout) ViewFinder.findView(view,ViewIds.linearLayoutGenderDate);
                                                                                                if (linearLayoutGenderDate != null) {
                                                                                                    id = ViewIds.linearLayoutName;
                                                                                                    LinearLayoutCompat linearLayoutName = (LinearLayoutCompat) ViewFinder.findView(view,ViewIds.linearLayoutName);
                                                                                                    if (linearLayoutName != null) {
                                                                                                        id = ViewIds.linearLayoutPassword;
                                                                                                        LinearLayoutCompat linearLayoutPassword = (LinearLayoutCompat) ViewFinder.findView(view,ViewIds.linearLayoutPassword);
                                                                                                        if (linearLayoutPassword != null) {
                                                                                                            // Each TextInputLayout is found by its own ID. A
                                                                                                            // layout that nests an edit text in it still needs
                                                                                                            // both IDs present for bind to succeed.
                                                                                                            id = ViewIds.lyConfirmPassword;
                                                                                                            TextInputLayout lyConfirmPassword = (TextInputLayout) ViewFinder.findView(view,ViewIds.lyConfirmPassword);
                                                                                                            if (lyConfirmPassword != null) {
                                                                                                                id = ViewIds.lyDate;
                                                                                                                // lyDate is looked up as a ConstraintLayout, unlike
                                                                                                                // the TextInputLayout lookups around it.
                                                                                                                ConstraintLayout lyDate = (ConstraintLayout) ViewFinder.findView(view,ViewIds.lyDate);
                                                                                                                if (lyDate != null) {
                                                                                                                    id = ViewIds.lyEmail;
                                                                                                                    TextInputLayout lyEmail = (TextInputLayout) ViewFinder.findView(view,ViewIds.lyEmail);
                                                                                                                    if (lyEmail != null) {
                                                                                                                        id = ViewIds.lyFirstName;
                                                                                                                        TextInputLayout lyFirstName = (TextInputLayout) ViewFinder.findView(view,ViewIds.lyFirstName);
                                                                                                                        if (lyFirstName != null) {
                                                                                                                            id = ViewIds.lyForgotPasswordEmail;
                                                                                                                            TextInputLayout lyForgotPasswordEmail = (TextInputLayout) ViewFinder.findView(view,ViewIds.lyForgotPasswordEmail);
                                                                                                                            if (lyForgotPasswordEmail != null) {
                                                                                                                                id = ViewIds.lyGender;
                                                                                                                                // lyGender is likewise a ConstraintLayout.
                                                                                                                                ConstraintLayout lyGender = (ConstraintLayout) ViewFinder.findView(view,ViewIds.lyGender);
                                                                                                                                if (lyGender != null) {
                                                                                                                                    id = ViewIds.lyLastName;
                                                                                                                                    TextInputLayout lyLastName = (TextInputLayout) ViewFinder.findView(view,ViewIds.lyLastName);
                                                                                                                                    if (lyLastName != null) {
                                                                                                                                        id = ViewIds.lyLoginEmail;
                                                                                                                                        TextInputLayout lyLoginEmail = (TextInputLayout) ViewFinder.findView(view,ViewIds.lyLoginEmail);
                                                                                                                                        if (lyLoginEmail != null) {
                                                                                                                                            id = ViewIds.lyLoginPassword;
                                                                                                                                            TextInputLayout lyLoginPassword = (TextInputLayout) ViewFinder.findView(view,ViewIds.lyLoginPassword);
                                                                                                                                            if (lyLoginPassword != null) {
                                                                                                                                                id = ViewIds.lyPassword;
                                                                                                                                                TextInputLayout lyPassword = (TextInputLayout) ViewFinder.findView(view,ViewIds.lyPassword);
                                                                                                                                                if (lyPassword != null) {
                                                                                                                                                    id = ViewIds.lyPinCode;
                                                                                                                                                    TextInputLayout lyPinCode = (TextInputLayout) ViewFinder.findView(view,ViewIds.lyPinCode);
                                                                                                                                                    if (lyPinCode != null) {
                                                                                                                                                        id = ViewIds.radioBtnDirectRecharge;
                                                                                                                                                        MaterialRadioButton radioBtnDirectRecharge = (MaterialRadioButton) ViewFinder.findView(view,ViewIds.radioBtnDirectRecharge);
                                                                                                                                                        if (radioBtnDirectRecharge != null) {
                                                                                                                                                            id = ViewIds.radioBtnGetPin;
                                                                                                                                                            MaterialRadioButton radioBtnGetPin = (MaterialRadioButton) ViewFinder.findView(view,ViewIds.radioBtnGetPin);
                                                                                                                                                            if (radioBtnGetPin != null) {
                                                                                                                                                                id = ViewIds.radioGroupGender;
                                                                                                                                                                // The cast is to android.widget.RadioGroup, so the
                                                                                                                                                                // declared view must be that class or a subclass of
                                                                                                                                                                // it.
                                                                                                                                                                RadioGroup radioGroupGender = (RadioGroup) ViewFinder.findView(view,ViewIds.radioGroupGender);
                                                                                                                                                                if (radioGroupGender != null) {
                                                                                                                                                                    id = ViewIds.textView34;
                                                                                                                                                                    MaterialTextView textView34 = (MaterialTextView) ViewFinder.findView(view,ViewIds.textView34);
                                                                                                                                                                    if (textView34 != null) {
                                                                                                                                                                        id = ViewIds.textView36;
                                                                                                                                                                        MaterialTextView textView36 = (MaterialTextView) ViewFinder.findView(view,ViewIds.textView36);
                                                                                                                                                                        if (textView36 != null) {
                                                                                                                                                                            // This uses the same ViewIds.toolbar ID as the
                                                                                                                                                                            // wallet details binding, and the lookup starts from
                                                                                                                                                                            // the view passed in.
                                                                                                                                                                            id = ViewIds.toolbar;
                                                                                                                                                                            MaterialToolbar toolbar = (MaterialToolbar) ViewFinder.findView(view,ViewIds.toolbar);
                                                                                                                                                                            if (toolbar != null) {
                                                                                                                                                                                // The ID constant is ViewIds.tv_about, not
                                                                                                                                                                                // ViewIds.tvAbout.
                                                                                                                                                                                id = ViewIds.tv_about;
                                                                                                                                                                                MaterialTextView tvAbout = (MaterialTextView) ViewFinder.findView(view,ViewIds.tv_about);
                                                                                                                                                                                if (tvAbout != null) {
                                                                                                                                                                                    id = ViewIds.txtBackToLogin;
                                                                                                                                                                                    // This is cast to RobotoTextView. A plain
                                                                                                                                                                                    // MaterialTextView at this ID fails the cast.
                                                                                                                                                                                    RobotoTextView txtBackToLogin = (RobotoTextView) ViewFinder.findView(view,ViewIds.txtBackToLogin);
                                                                                                                                                                                    if (txtBackToLogin != null) {
                                                                                                                                                                                        id = ViewIds.txtForgotPassword;
                                                                                                                                                                                        RobotoTextView txtForgotPassword = (RobotoTextView) ViewFinder.findView(view,ViewIds.txtForgotPassword);
                                                                                                                                                                                        if (txtForgotPassword != null) {
                                                                                                                                                                                            id = ViewIds.txtLinkToSignIn;
                                                                                                                                                                                            RobotoTextView txtLinkToSignIn = (RobotoTextView) ViewFinder.findView(view,ViewIds.txtLinkToSignIn);
                                                                                                                                                                                            if (txtLinkToSignIn != null) {
                                                                                                                                                                                                id = ViewIds.txtLinkToSignUp;
                                                                                                                                                                                                RobotoTextView txtLinkToSignUp = (RobotoTextView) ViewFinder.findView(view,ViewIds.txtLinkToSignUp);
                                                                                                                                                                                                if (txtLinkToSignUp != null) {
                                                                                                                                                                                                    id = ViewIds.txtPhoneNumber;
                                                                                                                                                                                                    MaterialTextView txtPhoneNumber = (MaterialTextView) ViewFinder.findView(view,ViewIds.txtPhoneNumber);
                                                                                                                                                                                                    if (txtPhoneNumber != null) {
                                                                                                                                                                                                        id = ViewIds.txtUsername;
                                                                                                                                                                                                        MaterialTextView txtUsername = (MaterialTextView) ViewFinder.findView(view,ViewIds.txtUsername);
                                                                                                                                                                                                        if (txtUsername != null) {
                                                                                                                                                                                                                // Reached only when all 49 lookups succeeded. The
                                                                                                                                                                                                                // view itself becomes root through a cast, so the
                                                                                                                                                                                                                // inflated layout's top element must be a
                                                                                                                                                                                                                // ConstraintLayout or this throws ClassCastException
                                                                                                                                                                                                                // even though every child was found. The arguments
                                                                                                                                                                                                                // follow the constructor's order exactly.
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
        // Every failed null test falls through the closing braces to here. getResourceName gives
        // the full resource name in the form package:type/entry, so the message ends in something
        // like ":id/btnVerify".
        String missingId = view.getResources().getResourceName(id);
        // A missing view is reported by throwing, never by returning null. Callers of bind and
        // inflate get a NullPointerException with this message rather than a binding with empty
        // fields. Callers that can go on without the layout must catch it.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static AccountActivationBinding inflate(LayoutInflater from) {
        // With no parent, the root is not attached, and the inflater drops the root's layout_*
        // attributes because there is no parent type to build layout params from.
        return inflate(from, null, false);
    }

    public static AccountActivationBinding inflate(LayoutInflater from, ViewGroup parent, boolean attach) {
        // attachToRoot is always false. When parent is given, it only lets the inflater build
        // layout params from the root's layout_* attributes, and attaching is done below by hand.
        View root = from.inflate(R.layout.live_account_activation, parent, false);
        if (attach) {
            // Runs only when attach is true, and then parent must not be null. The root is added
            // before bind checks its children, so if bind throws the root is already in parent.
            parent.addView(root);
        }
        // Any layout change that removes or retypes one of the 49 views makes every inflate call
        // fail here.
        return bind(root);
    }

    /**
     * Returns the same object as the root field, typed as ConstraintLayout.
     */
    public ConstraintLayout getRoot() {
        return this.root;
    }
}
