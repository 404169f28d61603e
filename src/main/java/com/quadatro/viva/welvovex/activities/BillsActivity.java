/*
 * Lists the bills stored in the local database and lets the user add more through a dialog.
 * onCreate reads the wallet and balance from the launching intent, loads every bill on the disk
 * executor and posts the list to the main thread, where showBills creates the adapter. The add
 * dialog re-runs validateInputs on each text or radio change. Its Add button inserts the bill on
 * the disk executor, re-reads the table and posts the result to refreshBills. Database calls stay
 * on the executor and view changes on the main looper; refreshBills needs showBills to have run
 * first.
 */
package com.quadatro.viva.welvovex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.quadatro.viva.R;
import com.quadatro.viva.welvovex.database.WelvoVexDatabase;

import app.base.BaseActivity;
import app.welvovex.adapters.AutoPaymentAdapter;
import app.wallet.model.Bill;
import app.wallet.model.TopUpState;
import app.media.DebouncedClickListener;
import app.ui.binding.BillActivityBinding;
import app.wallet.data.AppExecutors;

import java.util.ArrayList;
import java.util.List;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class BillsActivity extends BaseActivity {
    public BillActivityBinding binding;
    /**
     * Taken from the "wallet" intent extra; onCreate reads its name with no null check, so the
     * launching intent must carry it.
     */
    public TopUpState wallet;
    public String walletBalance;

    public WelvoVexDatabase database;
    public AutoPaymentAdapter adapter;
    /**
     * The add dialog currently built; validateInputs reads its positive button, so it is only
     * usable after showAddBillDialog has created and shown it.
     */
    public androidx.appcompat.app.AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = BillActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.toolbar.bringToFront();
        setSupportActionBar(binding.toolbar);
        // with back arrow
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final Intent data = getIntent();

        // The balance is shown exactly as passed, and only when it is not empty.
        walletBalance = data.getStringExtra("walletBalance");
        wallet = data.getParcelableExtra("wallet");

        if (!TextUtils.isEmpty(wallet.name)) {
            binding.walletNameText.setText(wallet.name);
        }
        if (!TextUtils.isEmpty(walletBalance)) {
            binding.walletBalanceText.setText(walletBalance);
        }

        database = WelvoVexDatabase.getInstance(getApplicationContext());

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.addItemDecoration(new AutoPaymentAdapter.AutoPaymentDecoration(12));

        // اقرأ من قاعدة البيانات واعرضها
        AppExecutors.getInstance().getDiskIO().execute(
                this::loadBills
        );

        binding.operationButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View view) {
                BillsActivity.this.showAddBillDialog();
            }
        });
    }

    /**
     * Runs on the disk executor. If the DAO throws, an empty list is used instead, so the screen
     * still gets an adapter with no rows.
     */
    public final void loadBills() {
        List<Bill> bills;
        try {
            bills = database.getBillDao().getAll();
        } catch (Exception ignored) {
            bills = new ArrayList<>();
        }

        final List<Bill> finalBills = bills;
        // The RecyclerView may only be touched on the main thread, so the result is posted to the
        // main looper.
        new Handler(Looper.getMainLooper()).post(() -> showBills(finalBills));
    }

    /**
     * Creates a new adapter on every call; it must run on the main thread.
     */
    public final void showBills(List<Bill> bills) {
         adapter = new AutoPaymentAdapter(bills);
         binding.recyclerView.setAdapter(adapter);
    }

    /**
     * Swaps the rows in the existing adapter, so showBills must already have set adapter.
     */
    public final void refreshBills(List<Bill> bills) {
        adapter.setItems(bills);
    }

    /**
     * Called on the disk executor. The insert is outside the try, so an insert failure ends the
     * task with nothing posted; only the re-read falls back to an empty list.
     */
    public final void saveBill(Bill bill) {
        database.getBillDao().insert(bill);

        List<Bill> bills;
        try {
            bills = database.getBillDao().getAll();
        } catch (Exception ignored) {
            bills = new ArrayList<>();
        }

        final List<Bill> finalBills = bills;
        new Handler(Looper.getMainLooper()).post(() -> refreshBills(finalBills));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void showAddBillDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, because the dialog supplies its own container for the view.
        View dialogView = inflater.inflate(R.layout.live_account_add_bill_activity, null);
        builder.setView(dialogView);

        // Without cancel-on-outside or back, only the Close and Add buttons dismiss the dialog.
        builder.setCancelable(false);


        MaterialAutoCompleteTextView edtBillType = dialogView.findViewById(R.id.edtBillType);
        TextInputLayout lyReference = dialogView.findViewById(R.id.lyReference);
        TextInputEditText etReference = dialogView.findViewById(R.id.etReference);
        RadioGroup radioGroupPayment = dialogView.findViewById(R.id.radioGroupPayment);
        MaterialRadioButton radioBtnManual = dialogView.findViewById(R.id.radioBtnManual);
        MaterialRadioButton radioBtnAuto = dialogView.findViewById(R.id.radioBtnAuto);


        String[] billTypes = {
                "Electricity",
                "Water",
                "Mechanic",
                "Landline",
                "Alfa",
                "Touch"
        };

        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(
                        this,
                        android.R.layout.simple_dropdown_item_1line,
                        billTypes
                );

        edtBillType.setAdapter(adapter);


        // Every edit of the type field re-runs validation, keeping the Add button's state current.
        edtBillType.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validateInputs(edtBillType,lyReference,etReference,radioGroupPayment);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etReference.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                validateInputs(edtBillType,lyReference,etReference,radioGroupPayment);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Manual is checked by default, so the group reports a checked id from the start.
        radioBtnManual.setChecked(true);

        radioGroupPayment.setOnCheckedChangeListener((group, checkedId) -> {
            validateInputs(edtBillType,lyReference,etReference,radioGroupPayment);
        });

        builder.setNegativeButton(
                "Close",
                (dialog, which) -> {
                    dialog.dismiss();
                }
        );

        builder.setPositiveButton(
                "Add",
                (dialog, which) -> {
                    // Add checks both fields again; isAuto is true only when the Auto button is
                    // the checked one.
                    String type = edtBillType.getText().toString();
                    String reference = etReference.getText().toString();

                    int checkedId = radioGroupPayment.getCheckedRadioButtonId();
                    boolean isAuto = (checkedId == R.id.radioBtnAuto);

                    if(!TextUtils.isEmpty(type) && !TextUtils.isEmpty(reference)) {
                        Bill bill = new Bill(type, reference, isAuto);
                        // The save goes to the disk executor so database work stays off the main
                        // thread, as in loadBills.
                        AppExecutors.getInstance().getDiskIO().execute(
                                () -> saveBill(bill)
                        );
                    }
                    // The dialog closes whether or not a bill was saved.
                    dialog.dismiss();
                }
        );

        // إنشاء وإظهار الـ Dialog
        dialog = builder.create();
        dialog.show();
        // This must follow show(), because AlertDialog.getButton returns null until the dialog has
        // been shown.
        validateInputs(edtBillType,lyReference,etReference,radioGroupPayment);

    }

    /**
     * Enables Add only when the type and the reference are both non-empty and some radio button is
     * checked. For example, type "Water" with an empty reference sets the reference error and
     * disables Add. The local isAuto here means that any button is checked, Manual included.
     */
    public final void validateInputs(
            MaterialAutoCompleteTextView edtBillType,
            TextInputLayout lyReference,
            TextInputEditText etReference,
            RadioGroup radioGroupPayment) {

        boolean typeEmpty = TextUtils.isEmpty(edtBillType.getText().toString());

        boolean refEmpty = TextUtils.isEmpty(etReference.getText().toString());
        int checkedId = radioGroupPayment.getCheckedRadioButtonId();
        boolean isAuto = checkedId != -1;

        // The error is set on the TextInputLayout so it appears under the reference field, and it
        // is cleared once text is entered.
        if(refEmpty) {
            lyReference.setError("Reference number cannot be empty");
        } else {
            lyReference.setError(null);
        }

        if (typeEmpty || refEmpty || !isAuto) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        } else {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        }
    }
}
