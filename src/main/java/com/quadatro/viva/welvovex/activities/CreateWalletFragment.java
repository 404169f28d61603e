/*
 * Lets the user pick one entry from a list loaded through WelvoVexClient.getEnvironments, then
 * fill an owner form that creates a wallet for it. onCreateView shows the list and hides the form;
 * onWalletSelected swaps the two and stores the tapped CardItem in selectedWallet, which
 * createWallet reads for the request's code and environment. The date of birth is picked in a
 * Material date picker whose header text is copied onto the date button, and createWallet reads
 * that label back as one of five required fields. A successful create closes the host activity
 * with RESULT_OK.
 */
package com.quadatro.viva.welvovex.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.WelvoVexModel;

import app.media.DebouncedClickListener;

import app.ui.binding.AddWalletBinding;

import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import app.welvovex.adapters.ColoredCardAdapter;

import app.wallet.model.CardItem;

import app.welvovex.WelvoVexClient;

public class CreateWalletFragment extends Fragment {
    public AddWalletBinding binding;
    /**
     * Built while the fragment is constructed, so buildDatePicker runs during field
     * initialization; the preset selection 0L is the epoch start in UTC milliseconds, and the
     * constraints end the calendar's range 18 years before now.
     */
    public final MaterialDatePicker datePicker = MaterialDatePicker.Builder.datePicker().setTitleText("SELECT A DATE").setSelection(0L).setCalendarConstraints(buildDatePicker()).build();
    public ColoredCardAdapter ownerAdapter;

    public CardItem selectedWallet;

    public static void openDatePicker(CreateWalletFragment fragment) {
        fragment.showDatePicker();
    }

    public static void submitForm(CreateWalletFragment fragment) {
        fragment.createWallet();
    }

    public static ColoredCardAdapter getOwnerAdapter(CreateWalletFragment fragment) {
        return fragment.ownerAdapter;
    }

    /**
     * Subtracts 18 years with Calendar.add, so a given day in year Y becomes the same day in year
     * Y minus 18; from a 29 February, Calendar.add lands on 28 February when the target year is
     * not a leap year.
     */
    private CalendarConstraints buildDatePicker() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -18);
        final long minDate = calendar.getTimeInMillis();
        return new CalendarConstraints.Builder().setEnd(minDate).build();
    }

    private void showDatePicker() {
        // The picker is one field reused on every open, so old listeners are cleared first;
        // otherwise each opening would add another listener and onDateSelected would run once per
        // earlier open.
        datePicker.clearOnPositiveButtonClickListeners();
        datePicker.addOnPositiveButtonClickListener(selection -> onDateSelected((Long) selection));
        datePicker.show(Objects.requireNonNull(getActivity()).getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
    }

    public final void createWallet() {
        // Get input values
        String firstName = binding.etFirstName.getText().toString().trim();
        String lastName = binding.etLastName.getText().toString().trim();
        String mobileNumber = binding.etMobileNumber.getText().toString().trim();
        String email = binding.etEmail.getText().toString().trim();
        // The date of birth comes from the button's label, which onDateSelected fills, not from
        // the picker's selection value.
        String dob = binding.datePickerButton.getText().toString().trim();
        // Values are trimmed first, so a field holding only spaces counts as empty and leads to
        // the toast in the else branch.
        if (!firstName.isEmpty() && !lastName.isEmpty() && !mobileNumber.isEmpty() && !email.isEmpty() && !dob.isEmpty()) {
            WelvoVexModel.WalletOwnerDetails owner = new WelvoVexModel.WalletOwnerDetails(firstName, lastName, dob, email, mobileNumber);
            // selectedWallet is assigned only in onWalletSelected; its code goes into the request
            // and its environment is passed to createWallet.
            WelvoVexModel.CreateWalletRequest request = new WelvoVexModel.CreateWalletRequest(selectedWallet.code, owner);
            WelvoVexClient.createWallet(Objects.requireNonNull(getActivity()), selectedWallet.environment, request, new WelvoVexClient.WalletCallback() {
                @Override
                public void onSuccess(Object result) {
                    AppUtils.showAlertDialog(getContext(), "Wallet created successfully!", null, (di, btnClicked)->{
                        // The dialog button can be pressed after the fragment has been detached,
                        // so the activity is checked for null before setting RESULT_OK and
                        // finishing.
                        if (getActivity() != null) {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    AppUtils.showError(getActivity(), e);
                }

                @Override
                public void onDone() {
                    AppUtils.showToastRes(getActivity(), R.string.msg_operation_already_in_task, Toast.LENGTH_LONG);
                }
            });
        } else {
            AppUtils.showToast(getActivity(), "Please fill all the fields", Toast.LENGTH_LONG);
        }
    }

    public final void onDateSelected(Long selection) {
        binding.datePickerButton.setText(datePicker.getHeaderText());
    }

    public final void loadOwners() {
        WelvoVexClient.getEnvironments(Objects.requireNonNull(this.getActivity()), "E", new WelvoVexClient.WalletCallback() {
            @Override
            public void onSuccess(Object result) {
                // The result is cast to a raw List and handed to the adapter unchecked; any other
                // result type throws ClassCastException here.
                List list = (List) result;
                getOwnerAdapter(CreateWalletFragment.this).setItems(list);
            }

            @Override
            public void onError(Exception e) {
                AppUtils.showError(getActivity(), e);;
            }

            @Override
            public void onDone() {
                AppUtils.showToastRes(getActivity(), R.string.msg_operation_already_in_task, Toast.LENGTH_LONG);
            }
        });
    }

    public final void onWalletSelected(CardItem item) {
        // Hides the list and shows the owner form, then remembers the tapped item as the target
        // for createWallet.
        binding.recyclerView.setVisibility(View.GONE);
        binding.walletCreationView.setVisibility(View.VISIBLE);
        selectedWallet = item;
    }

    public final void bindSubmitButton() {
        binding.btnCreateWallet.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                submitForm(CreateWalletFragment.this);
            }
        });
    }

    public final void setupRecyclerView() {
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.recyclerView.addItemDecoration(new ColoredCardAdapter.EdgeSpacingDecoration(12));
        ownerAdapter = new ColoredCardAdapter(null);
        binding.recyclerView.setAdapter(ownerAdapter);
        this.ownerAdapter.setOnItemClickListener(item -> onWalletSelected(item));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: the list starts visible and the form hidden, both buttons are wired,
        // setupRecyclerView creates ownerAdapter, and only then does loadOwners start the request
        // whose success fills that adapter.
        binding = AddWalletBinding.inflate(inflater, container, false);
        ConstraintLayout root = binding.getRoot();
        binding.recyclerView.setVisibility(View.VISIBLE);
        binding.walletCreationView.setVisibility(View.GONE);
        binding.datePickerButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                openDatePicker(CreateWalletFragment.this);
            }
        });
        setupRecyclerView();
        bindSubmitButton();
        loadOwners();
        return root;
    }
}
