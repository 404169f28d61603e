/*
 * Gives typed access to the child views of the live_account_wallet_activation layout. Both inflate
 * overloads build the layout and pass its root to bind, and bind can also be given a root inflated
 * elsewhere. bind finds every required child by id in one fixed order, casts each to its declared
 * class and passes all of them, with the root, to the constructor, whose positional arguments are
 * stored in final fields. Several fields are read from ids whose names differ from the field
 * names, so searching the layout for a field name will not always find its view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.quadatro.viva.R;
import androidx.viewbinding.ViewBindings;

/**
 * Holds references only and runs no code after construction, so the views' state and lifetime
 * belong to whoever keeps the root's view tree.
 */
public final class WalletActivationBinding {
  /**
   * Outer view of the layout; the cast at the end of bind is the only check that it is a
   * ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnActivate;

  /**
   * Filled from R.id.carModel, not from an id named carModelLayout; carYearLayout, casaLayout,
   * cityLayout, countryLayout and districtLayout are likewise filled from carYear, casa, city,
   * country and district.
   */
  @NonNull
  public final TextInputLayout carModelLayout;

  @NonNull
  public final TextInputLayout carYearLayout;

  @NonNull
  public final TextInputLayout casaLayout;

  @NonNull
  public final TextInputLayout cityLayout;

  @NonNull
  public final TextInputLayout countryLayout;

  /**
   * A MaterialTextView, not a Button subclass, whatever its name suggests.
   */
  @NonNull
  public final MaterialTextView datePickerButton;

  @NonNull
  public final TextInputLayout districtLayout;

  /**
   * The eight edt fields are MaterialAutoCompleteTextView, while etDetailedAddress, etFirstName
   * and etLastName are TextInputEditText; code that reads or fills them must use the API of the
   * matching class.
   */
  @NonNull
  public final MaterialAutoCompleteTextView edtCarModel;

  @NonNull
  public final MaterialAutoCompleteTextView edtCarYear;

  @NonNull
  public final MaterialAutoCompleteTextView edtCasa;

  @NonNull
  public final MaterialAutoCompleteTextView edtCity;

  @NonNull
  public final MaterialAutoCompleteTextView edtCountry;

  @NonNull
  public final MaterialAutoCompleteTextView edtDistrict;

  @NonNull
  public final MaterialAutoCompleteTextView edtMaritalStatusOptions;

  @NonNull
  public final MaterialAutoCompleteTextView edtProfessionOptions;

  @NonNull
  public final TextInputEditText etDetailedAddress;

  @NonNull
  public final TextInputEditText etFirstName;

  @NonNull
  public final TextInputEditText etLastName;

  /**
   * Typed and cast as ConstraintLayout, not a LinearLayout, despite its name; layout params set on
   * its direct children must therefore be ConstraintLayout ones.
   */
  @NonNull
  public final ConstraintLayout linearLayoutGenderDate;

  /**
   * LinearLayoutCompat from appcompat, which is a separate class from android.widget.LinearLayout,
   * so a cast between the two fails.
   */
  @NonNull
  public final LinearLayoutCompat linearLayoutName;

  @NonNull
  public final LinearLayoutCompat linearLayoutPhoneNumber;

  /**
   * lyAddress, lyCarDetails, lyDate and lyGender are ConstraintLayouts while lyDetailedAddress,
   * lyFirstName, lyLastName, lyMaritalStatus and lyProfession are TextInputLayouts; the ly prefix
   * alone does not tell which class a field has.
   */
  @NonNull
  public final ConstraintLayout lyAddress;

  @NonNull
  public final ConstraintLayout lyCarDetails;

  @NonNull
  public final ConstraintLayout lyDate;

  @NonNull
  public final TextInputLayout lyDetailedAddress;

  @NonNull
  public final TextInputLayout lyFirstName;

  @NonNull
  public final ConstraintLayout lyGender;

  @NonNull
  public final TextInputLayout lyLastName;

  @NonNull
  public final TextInputLayout lyMaritalStatus;

  @NonNull
  public final TextInputLayout lyProfession;

  /**
   * The two radio buttons and radioGroupGender are looked up independently; nothing here ties the
   * buttons to the group, so any such link comes from the layout itself.
   */
  @NonNull
  public final MaterialRadioButton radioBtnFemale;

  @NonNull
  public final MaterialRadioButton radioBtnMale;

  @NonNull
  public final RadioGroup radioGroupGender;

  @NonNull
  public final MaterialTextView textView34;

  @NonNull
  public final MaterialTextView textView36;

  /**
   * MaterialToolbar extends the appcompat Toolbar, so it can be passed wherever that type is
   * expected, such as setSupportActionBar.
   */
  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final MaterialTextView txtAddress;

  @NonNull
  public final MaterialTextView txtCarDetails;

  /**
   * Declared as plain TextView while the other txt fields are MaterialTextView; the cast in bind
   * accepts any TextView subclass.
   */
  @NonNull
  public final TextView txtPhoneNumber;

  /**
   * A ConstraintLayout found beneath rootView, so it is a separate view from rootView itself.
   */
  @NonNull
  public final ConstraintLayout walletActivationFirstPage;

  /**
   * Stores all 42 arguments as given with no null or type checks. Many share a class (seven
   * ConstraintLayout including the root, eleven TextInputLayout, eight
   * MaterialAutoCompleteTextView, five MaterialTextView), so swapping two of them compiles
   * silently; keep the order in step with the call at the end of bind.
   */
  public WalletActivationBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnActivate, @NonNull TextInputLayout carModelLayout,
      @NonNull TextInputLayout carYearLayout, @NonNull TextInputLayout casaLayout,
      @NonNull TextInputLayout cityLayout, @NonNull TextInputLayout countryLayout,
      @NonNull MaterialTextView datePickerButton, @NonNull TextInputLayout districtLayout,
      @NonNull MaterialAutoCompleteTextView edtCarModel,
      @NonNull MaterialAutoCompleteTextView edtCarYear,
      @NonNull MaterialAutoCompleteTextView edtCasa,
      @NonNull MaterialAutoCompleteTextView edtCity,
      @NonNull MaterialAutoCompleteTextView edtCountry,
      @NonNull MaterialAutoCompleteTextView edtDistrict,
      @NonNull MaterialAutoCompleteTextView edtMaritalStatusOptions,
      @NonNull MaterialAutoCompleteTextView edtProfessionOptions,
      @NonNull TextInputEditText etDetailedAddress, @NonNull TextInputEditText etFirstName,
      @NonNull TextInputEditText etLastName, @NonNull ConstraintLayout linearLayoutGenderDate,
      @NonNull LinearLayoutCompat linearLayoutName,
      @NonNull LinearLayoutCompat linearLayoutPhoneNumber, @NonNull ConstraintLayout lyAddress,
      @NonNull ConstraintLayout lyCarDetails, @NonNull ConstraintLayout lyDate,
      @NonNull TextInputLayout lyDetailedAddress, @NonNull TextInputLayout lyFirstName,
      @NonNull ConstraintLayout lyGender, @NonNull TextInputLayout lyLastName,
      @NonNull TextInputLayout lyMaritalStatus, @NonNull TextInputLayout lyProfession,
      @NonNull MaterialRadioButton radioBtnFemale, @NonNull MaterialRadioButton radioBtnMale,
      @NonNull RadioGroup radioGroupGender, @NonNull MaterialTextView textView34,
      @NonNull MaterialTextView textView36, @NonNull MaterialToolbar toolbar,
      @NonNull MaterialTextView txtAddress, @NonNull MaterialTextView txtCarDetails,
      @NonNull TextView txtPhoneNumber, @NonNull ConstraintLayout walletActivationFirstPage) {
    this.rootView = rootView;
    this.btnActivate = btnActivate;
    this.carModelLayout = carModelLayout;
    this.carYearLayout = carYearLayout;
    this.casaLayout = casaLayout;
    this.cityLayout = cityLayout;
    this.countryLayout = countryLayout;
    this.datePickerButton = datePickerButton;
    this.districtLayout = districtLayout;
    this.edtCarModel = edtCarModel;
    this.edtCarYear = edtCarYear;
    this.edtCasa = edtCasa;
    this.edtCity = edtCity;
    this.edtCountry = edtCountry;
    this.edtDistrict = edtDistrict;
    this.edtMaritalStatusOptions = edtMaritalStatusOptions;
    this.edtProfessionOptions = edtProfessionOptions;
    this.etDetailedAddress = etDetailedAddress;
    this.etFirstName = etFirstName;
    this.etLastName = etLastName;
    this.linearLayoutGenderDate = linearLayoutGenderDate;
    this.linearLayoutName = linearLayoutName;
    this.linearLayoutPhoneNumber = linearLayoutPhoneNumber;
    this.lyAddress = lyAddress;
    this.lyCarDetails = lyCarDetails;
    this.lyDate = lyDate;
    this.lyDetailedAddress = lyDetailedAddress;
    this.lyFirstName = lyFirstName;
    this.lyGender = lyGender;
    this.lyLastName = lyLastName;
    this.lyMaritalStatus = lyMaritalStatus;
    this.lyProfession = lyProfession;
    this.radioBtnFemale = radioBtnFemale;
    this.radioBtnMale = radioBtnMale;
    this.radioGroupGender = radioGroupGender;
    this.textView34 = textView34;
    this.textView36 = textView36;
    this.toolbar = toolbar;
    this.txtAddress = txtAddress;
    this.txtCarDetails = txtCarDetails;
    this.txtPhoneNumber = txtPhoneNumber;
    this.walletActivationFirstPage = walletActivationFirstPage;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root given to the constructor; when the instance was built through bind, every
    // other field was found beneath it.
    return rootView;
  }

  @NonNull
  public static WalletActivationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so layout_ attributes on the layout's top element are not resolved
    // against any container and the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WalletActivationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout's own root rather than parent;
    // parent only contributes layout params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.live_account_wallet_activation, parent, false);
    // Requires a non-null parent when attachToParent is true; with parent null, addView is called
    // on null and throws NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a required child is missing the root is already inside parent
    // when the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static WalletActivationBinding bind(@NonNull View rootView) {
    // id tracks the view currently looked up, so a missing one can be named in the error
    int id = R.id.btnActivate;
    // findChildViewById searches only the descendants of rootView, not rootView itself. A view
    // that has this id but another class fails the cast with ClassCastException, which bypasses
    // the missing-view message below.
    MaterialButton btnActivate = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.btnActivate);
    // Every later lookup sits inside this check, so each lookup runs only if all earlier ones
    // succeeded; when several views are missing, only the first in this order is reported.
    if (btnActivate != null) {
      id = R.id.carModel;
      // The id is R.id.carModel while the local is carModelLayout; the id assignment above must
      // use the same id that is looked up, or the error would name a different view from the one
      // that was missing.
      TextInputLayout carModelLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, R.id.carModel);
      if (carModelLayout != null) {
        id = R.id.carYear;
        // Same naming gap: R.id.carYear feeds carYearLayout, and the same holds for casa, city,
        // country and district below.
        TextInputLayout carYearLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, R.id.carYear);
        if (carYearLayout != null) {
          id = R.id.casa;
          TextInputLayout casaLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, R.id.casa);
          if (casaLayout != null) {
            id = R.id.city;
            TextInputLayout cityLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, R.id.city);
            if (cityLayout != null) {
              id = R.id.country;
              TextInputLayout countryLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, R.id.country);
              if (countryLayout != null) {
                id = R.id.datePickerButton;
                // Cast to MaterialTextView, so a Button or any other view that is not a
                // MaterialTextView with this id fails with ClassCastException.
                MaterialTextView datePickerButton = (MaterialTextView) ViewBindings.findChildViewById(rootView, R.id.datePickerButton);
                if (datePickerButton != null) {
                  id = R.id.district;
                  TextInputLayout districtLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, R.id.district);
                  if (districtLayout != null) {
                    id = R.id.edtCarModel;
                    // From here through edtProfessionOptions each id matches its local name, and
                    // each view is cast to MaterialAutoCompleteTextView; a plain
                    // AutoCompleteTextView with the id would fail the cast, since the material
                    // class is a subclass.
                    MaterialAutoCompleteTextView edtCarModel = (MaterialAutoCompleteTextView) ViewBindings.findChildViewById(rootView, R.id.edtCarModel);
                    if (edtCarModel != null) {
                      id = R.id.edtCarYear;
                      MaterialAutoCompleteTextView edtCarYear = (MaterialAutoCompleteTextView) ViewBindings.findChildViewById(rootView, R.id.edtCarYear);
                      if (edtCarYear != null) {
                        id = R.id.edtCasa;
                        MaterialAutoCompleteTextView edtCasa = (MaterialAutoCompleteTextView) ViewBindings.findChildViewById(rootView, R.id.edtCasa);
                        if (edtCasa != null) {
                          id = R.id.edtCity;
                          MaterialAutoCompleteTextView edtCity = (MaterialAutoCompleteTextView) ViewBindings.findChildViewById(rootView, R.id.edtCity);
                          if (edtCity != null) {
                            id = R.id.edtCountry;
                            MaterialAutoCompleteTextView edtCountry = (MaterialAutoCompleteTextView) ViewBindings.findChildViewById(rootView, R.id.edtCountry);
                            if (edtCountry != null) {
                              id = R.id.edtDistrict;
                              MaterialAutoCompleteTextView edtDistrict = (MaterialAutoCompleteTextView) ViewBindings.findChildViewById(rootView, R.id.edtDistrict);
                              if (edtDistrict != null) {
                                id = R.id.edtMaritalStatusOptions;
                                MaterialAutoCompleteTextView edtMaritalStatusOptions = (MaterialAutoCompleteTextView) ViewBindings.findChildViewById(rootView, R.id.edtMaritalStatusOptions);
                                if (edtMaritalStatusOptions != null) {
                                  id = R.id.edtProfessionOptions;
                                  MaterialAutoCompleteTextView edtProfessionOptions = (MaterialAutoCompleteTextView) ViewBindings.findChildViewById(rootView, R.id.edtProfessionOptions);
                                  if (edtProfessionOptions != null) {
                                    id = R.id.etDetailedAddress;
                                    // TextInputEditText, not MaterialAutoCompleteTextView like the
                                    // edt views above; a view of a different class with this id
                                    // fails the cast.
                                    TextInputEditText etDetailedAddress = (TextInputEditText) ViewBindings.findChildViewById(rootView, R.id.etDetailedAddress);
                                    if (etDetailedAddress != null) {
                                      id = R.id.etFirstName;
                                      TextInputEditText etFirstName = (TextInputEditText) ViewBindings.findChildViewById(rootView, R.id.etFirstName);
                                      if (etFirstName != null) {
                                        id = R.id.etLastName;
                                        TextInputEditText etLastName = (TextInputEditText) ViewBindings.findChildViewById(rootView, R.id.etLastName);
                                        if (etLastName != null) {
                                          id = R.id.linearLayoutGenderDate;
                                          // Cast to ConstraintLayout to match the field; if the
                                          // layout used a LinearLayout for this id, the cast would
                                          // fail here.
                                          ConstraintLayout linearLayoutGenderDate = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.linearLayoutGenderDate);
                                          if (linearLayoutGenderDate != null) {
                                            id = R.id.linearLayoutName;
                                            // Cast to LinearLayoutCompat, which does not extend
                                            // LinearLayout, so only that class or a subclass of it
                                            // passes.
                                            LinearLayoutCompat linearLayoutName = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, R.id.linearLayoutName);
                                            if (linearLayoutName != null) {
                                              id = R.id.linearLayoutPhoneNumber;
                                              LinearLayoutCompat linearLayoutPhoneNumber = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, R.id.linearLayoutPhoneNumber);
                                              if (linearLayoutPhoneNumber != null) {
                                                id = R.id.lyAddress;
                                                ConstraintLayout lyAddress = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.lyAddress);
                                                if (lyAddress != null) {
                                                  id = R.id.lyCarDetails;
                                                  ConstraintLayout lyCarDetails = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.lyCarDetails);
                                                  if (lyCarDetails != null) {
                                                    id = R.id.lyDate;
                                                    ConstraintLayout lyDate = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.lyDate);
                                                    if (lyDate != null) {
                                                      id = R.id.lyDetailedAddress;
                                                      TextInputLayout lyDetailedAddress = (TextInputLayout) ViewBindings.findChildViewById(rootView, R.id.lyDetailedAddress);
                                                      if (lyDetailedAddress != null) {
                                                        id = R.id.lyFirstName;
                                                        TextInputLayout lyFirstName = (TextInputLayout) ViewBindings.findChildViewById(rootView, R.id.lyFirstName);
                                                        if (lyFirstName != null) {
                                                          id = R.id.lyGender;
                                                          ConstraintLayout lyGender = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.lyGender);
                                                          if (lyGender != null) {
                                                            id = R.id.lyLastName;
                                                            TextInputLayout lyLastName = (TextInputLayout) ViewBindings.findChildViewById(rootView, R.id.lyLastName);
                                                            if (lyLastName != null) {
                                                              id = R.id.lyMaritalStatus;
                                                              TextInputLayout lyMaritalStatus = (TextInputLayout) ViewBindings.findChildViewById(rootView, R.id.lyMaritalStatus);
                                                              if (lyMaritalStatus != null) {
                                                                id = R.id.lyProfession;
                                                                TextInputLayout lyProfession = (TextInputLayout) ViewBindings.findChildViewById(rootView, R.id.lyProfession);
                                                                if (lyProfession != null) {
                                                                  id = R.id.radioBtnFemale;
                                                                  // MaterialRadioButton, so a plain RadioButton with
                                                                  // this id fails the cast.
                                                                  MaterialRadioButton radioBtnFemale = (MaterialRadioButton) ViewBindings.findChildViewById(rootView, R.id.radioBtnFemale);
                                                                  if (radioBtnFemale != null) {
                                                                    id = R.id.radioBtnMale;
                                                                    MaterialRadioButton radioBtnMale = (MaterialRadioButton) ViewBindings.findChildViewById(rootView, R.id.radioBtnMale);
                                                                    if (radioBtnMale != null) {
                                                                      id = R.id.radioGroupGender;
                                                                      // Cast to the platform RadioGroup, which any
                                                                      // subclass of it also satisfies.
                                                                      RadioGroup radioGroupGender = (RadioGroup) ViewBindings.findChildViewById(rootView, R.id.radioGroupGender);
                                                                      if (radioGroupGender != null) {
                                                                        id = R.id.textView34;
                                                                        MaterialTextView textView34 = (MaterialTextView) ViewBindings.findChildViewById(rootView, R.id.textView34);
                                                                        if (textView34 != null) {
                                                                          id = R.id.textView36;
                                                                          MaterialTextView textView36 = (MaterialTextView) ViewBindings.findChildViewById(rootView, R.id.textView36);
                                                                          if (textView36 != null) {
                                                                            id = R.id.toolbar;
                                                                            // Cast to MaterialToolbar; a plain appcompat Toolbar
                                                                            // with this id would fail, since the cast targets
                                                                            // the subclass.
                                                                            MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, R.id.toolbar);
                                                                            if (toolbar != null) {
                                                                              id = R.id.txtAddress;
                                                                              MaterialTextView txtAddress = (MaterialTextView) ViewBindings.findChildViewById(rootView, R.id.txtAddress);
                                                                              if (txtAddress != null) {
                                                                                id = R.id.txtCarDetails;
                                                                                MaterialTextView txtCarDetails = (MaterialTextView) ViewBindings.findChildViewById(rootView, R.id.txtCarDetails);
                                                                                if (txtCarDetails != null) {
                                                                                  id = R.id.txtPhoneNumber;
                                                                                  // Cast to TextView, so any TextView subclass,
                                                                                  // MaterialTextView included, passes.
                                                                                  TextView txtPhoneNumber = (TextView) ViewBindings.findChildViewById(rootView, R.id.txtPhoneNumber);
                                                                                  if (txtPhoneNumber != null) {
                                                                                    id = R.id.walletActivationFirstPage;
                                                                                    // Last of the 41 child lookups; reaching it means
                                                                                    // every earlier child was found.
                                                                                    ConstraintLayout walletActivationFirstPage = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.walletActivationFirstPage);
                                                                                    if (walletActivationFirstPage != null) {
                                                                                      // rootView is cast only here, after all children
                                                                                      // were found, so a root that is not a
                                                                                      // ConstraintLayout throws ClassCastException at this
                                                                                      // point. The arguments follow the constructor's
                                                                                      // parameter order exactly.
                                                                                      return new WalletActivationBinding((ConstraintLayout) rootView, btnActivate,
                                                                                          carModelLayout, carYearLayout, casaLayout, cityLayout,
                                                                                          countryLayout, datePickerButton, districtLayout, edtCarModel,
                                                                                          edtCarYear, edtCasa, edtCity, edtCountry, edtDistrict,
                                                                                          edtMaritalStatusOptions, edtProfessionOptions, etDetailedAddress,
                                                                                          etFirstName, etLastName, linearLayoutGenderDate, linearLayoutName,
                                                                                          linearLayoutPhoneNumber, lyAddress, lyCarDetails, lyDate,
                                                                                          lyDetailedAddress, lyFirstName, lyGender, lyLastName, lyMaritalStatus,
                                                                                          lyProfession, radioBtnFemale, radioBtnMale, radioGroupGender,
                                                                                          textView34, textView36, toolbar, txtAddress, txtCarDetails,
                                                                                          txtPhoneNumber, walletActivationFirstPage);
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
    // Reached when any lookup returns null, with id still set to that lookup. For example, if
    // btnActivate is found but the carModel view is not, id was last set to R.id.carModel, so
    // getResourceName yields a package:id/carModel name and the message names carModel, not
    // carModelLayout.
    String missingId = rootView.getResources().getResourceName(id);
    // Signalled as NullPointerException even though nothing was dereferenced; callers of bind or
    // either inflate overload must catch that type to recover.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
