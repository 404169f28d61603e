/*
 * Runs the add-wallet form: a card-number field that groups its digits into blocks of four as the
 * user types, a scanner launched from the field's end icon, and a button that submits the card. A
 * scan result is cut down to the value after "c=" and sent through WelvoVexClient.getCard. Its
 * CardNumberCallback writes the returned number back into the same field through the public
 * binding. Submitting encrypts the PIN and builds an AddWalletRequest with the stored WelvoVex id.
 * On success the host activity is closed with RESULT_OK.
 */
package com.quadatro.viva.welvovex.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import app.welvovex.WelvoVexClient;
import app.media.DebouncedClickListener;
import app.ui.binding.WelvoVexAddWalletCardFragmentBinding;

import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.activities.ActivityScanQR;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.Encryptor;
import com.quadatro.viva.globaltools.InvalidInputException;
import com.quadatro.viva.model.Identification;
import com.quadatro.viva.model.WelvoVexModel;

public class AddWalletFragment extends Fragment {

    /**
     * Public so CardNumberCallback can set the card text; null between onDestroyView and the next
     * onCreateView.
     */
    public WelvoVexAddWalletCardFragmentBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = WelvoVexAddWalletCardFragmentBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        binding.etCardNumber.addTextChangedListener(new android.text.TextWatcher() {
            // Set when a change removes more characters than it inserts, such as a backspace;
            // afterTextChanged then leaves the text alone, so a deleted space is not put straight
            // back.
            private boolean deleting = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                deleting = count > after;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // intentionally empty — logic is in afterTextChanged
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                if (deleting) return;

                // Detaching the watcher first stops the setText below from re-entering
                // afterTextChanged; it is attached again at the end.
                binding.etCardNumber.removeTextChangedListener(this);

                // Remove existing spaces
                String digitsOnly = s.toString().replaceAll(" ", "");
                StringBuilder formatted = new StringBuilder();

                for (int i = 0; i < digitsOnly.length(); i++) {
                    formatted.append(digitsOnly.charAt(i));
                    // A space follows every fourth character except the last, so "12345" becomes
                    // "1234 5" and "12345678" becomes "1234 5678" with no trailing space.
                    if ((i + 1) % 4 == 0 && (i + 1) != digitsOnly.length()) {
                        formatted.append(' ');
                    }
                }

                // Set formatted text and keep cursor at end
                binding.etCardNumber.setText(formatted.toString());
                binding.etCardNumber.setSelection(formatted.length());
                binding.etCardNumber.addTextChangedListener(this);
            }
        });


        // Scan QR code from the TextInputLayout end icon
        ActivityResultLauncher<Intent> scanQRLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only an OK result with data is used; the scanner's text arrives in the
                    // "result" extra, and text without "c=" is dropped with no request sent.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            String scanned = data.getStringExtra("result");
                            String code = scanned == null ? null : extractCardNumber(scanned);
                            if (code == null) return;
                            WelvoVexModel.CardNumberRequest request = new WelvoVexModel.CardNumberRequest();
                            request.scannedCode = code;
                            // Inside this lambda `this` is the fragment, so the callback can write
                            // the fetched number into etCardNumber.
                            WelvoVexClient.getCard(getActivity(), request, new CardNumberCallback(this));
                        }
                    }
                }
        );

        binding.lycardNumber.setEndIconOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                scanQRLauncher.launch(new Intent(getActivity(), ActivityScanQR.class));
            }
        });


        binding.btnOperation.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                WelvoVexModel.AddWalletRequest request = new WelvoVexModel.AddWalletRequest();
                // The number is sent as displayed, including the spaces the watcher inserted.
                String cardNumber = binding.etCardNumber.getText().toString();
                String pinCode = "";
                try {
                    pinCode = Encryptor.getInstance().encrypt(binding.etPinCode.getText().toString());
                } catch (InvalidInputException e) {
                    // A failed encryption is rethrown as a RuntimeException, so no request is
                    // sent.
                    throw new RuntimeException(e);
                }

                request.setIdentification(new Identification(2, cardNumber, pinCode));
                request.setToken("");
                request.setWelvoVexID(AppPreferences.getInstance(getActivity()).getWelvoVexId());

                WelvoVexClient.addWallet(getActivity(), request, new WelvoVexClient.WalletCallback() {

                    @Override
                    public void onDone() {
                        AppUtils.showToastRes(getActivity(), R.string.msg_operation_already_in_task, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onError(Exception e) {
                        AppUtils.showError(getActivity(), e);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // OK passes RESULT_OK back to whatever started the host activity
                                // and closes it.
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }
                        };
                        AppUtils.showAlertDialog(getActivity(), "Wallet added successfully!", null, okClickListener);
                    }
                });
            }
        });

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view hierarchy; binding stays null until onCreateView runs again.
        binding = null;
    }

    /**
     * Returns the text after the first "c=" up to the next '&' or the end: "x?c=4111&t=1" gives
     * "4111", "c=4111" gives "4111", and text with no "c=" gives null. The argument must be
     * non-null.
     */
    public static String extractCardNumber(String scannedCode) {
        int index = scannedCode.indexOf("c=");
        if (index == -1) return null;
        int start = index + 2;
        int end = scannedCode.indexOf('&', start);

        if (end == -1) end = scannedCode.length();
        return scannedCode.substring(start, end);
    }
}
