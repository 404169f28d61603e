/*
 * Shows the signed-in messenger account's email and lets the user request a token through
 * WelvoVexClient.identify, then copy either value. onCreate inflates the binding, sets up the
 * toolbar, hides the token views, fills the email and wires the listeners, in that order, because
 * every later step reads the binding. The generate button keeps its mode in its view tag. Until a
 * token arrives it requests one; after that, the same button copies the token by firing the token
 * view's long-click listener. Both text views share one long-click handler that copies their text
 * and names the copied field in a snackbar.
 */
package com.quadatro.viva.welvovex.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.google.android.material.snackbar.Snackbar;
import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.Identification;
import com.quadatro.viva.model.WelvoVexModel;

import app.base.BaseActivity;
import app.ui.binding.LiveProfileBinding;
import app.welvovex.WelvoVexClient;
import app.media.DebouncedClickListener;

/**
 * Displays the live account profile with email and VNC token generation.
 */
public class LiveProfileActivity extends BaseActivity {

    public LiveProfileBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = LiveProfileBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupToolbar();
        hideInitialViews();
        loadEmail();
        setupListeners();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home because setupToolbar enables
        // home-as-up, and it is handled like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // -------------------------------------------------------------------------
    // Setup
    // -------------------------------------------------------------------------

    public final void setupToolbar() {
        // The toolbar is brought to the front so it draws above sibling views before it is
        // installed as the action bar.
        binding.toolbar.bringToFront();
        setSupportActionBar(binding.toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public final void hideInitialViews() {
        // The token view stays GONE until a request succeeds, while the spinner is INVISIBLE so it
        // keeps its space in the layout.
        binding.tvVnc.setVisibility(View.GONE);
        binding.pgVncLoading.setVisibility(View.INVISIBLE);
    }

    public final void loadEmail() {
        WelvoVexModel.MessengerAccount account = sessionManager.getMessengerAccount();
        // With no stored account the field is left blank instead of failing.
        binding.tvEmail.setText(account != null ? account.Email : "");
    }

    private void setupListeners() {
        // copyToClipboard returns true, which marks the long click as handled.
        View.OnLongClickListener copyListener = view -> copyToClipboard(view);
        binding.tvEmail.setOnLongClickListener(copyListener);
        binding.tvVnc.setOnLongClickListener(copyListener);

        binding.btnGenerateVnc.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Once a token is shown the tag is true, so a second press copies it through
                // tvVnc's long-click listener instead of requesting again.
                if (isCopyModeEnabled()) {
                    binding.tvVnc.performLongClick();
                    return;
                }

                Identification identification = null;
                try {
                    // A thrown exception only shows a toast; identification stays null and the
                    // request below is skipped.
                    identification = VivaAppManager.createIdentification(hostContext);
                } catch (Exception e) {
                    AppUtils.showToastRes(getApplicationContext(), R.string.err_error_occurred, Toast.LENGTH_LONG);
                }

                if (identification != null) {
                    // The button is hidden while the request runs, so it cannot be pressed again
                    // until setLoading restores it.
                    binding.btnGenerateVnc.setVisibility(View.INVISIBLE);
                    binding.pgVncLoading.setVisibility(View.VISIBLE);

                    WelvoVexClient.identify(activity, identification, new WelvoVexClient.WalletCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            // The data is cast to String, so the callback must deliver the token
                            // as a string.
                            switchToCopyMode();
                            binding.tvVnc.setText((String) data);
                            setLoading(true);
                        }

                        @Override
                        public void onDone() {
                            setLoading(false);
                        }

                        @Override
                        public void onError(Exception e) {
                            AppUtils.showToast(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG);
                            setLoading(false);
                        }

                        // Every outcome hides the spinner and shows the button again; only true
                        // reveals the token view, which onSuccess filled just before.
                        public final void setLoading(boolean isSuccess) {
                            binding.pgVncLoading.setVisibility(View.INVISIBLE);
                            binding.btnGenerateVnc.setVisibility(View.VISIBLE);
                            if (isSuccess) {
                                binding.tvVnc.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        });
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    public final boolean isCopyModeEnabled() {
        Object tag = binding.btnGenerateVnc.getTag();
        // A missing or non-Boolean tag counts as request mode, so a fresh button always starts by
        // requesting.
        return tag instanceof Boolean && (Boolean) tag;
    }

    public final boolean copyToClipboard(View view) {
        // This handler is only registered on TextViews, so the cast holds for both views.
        TextView textView = (TextView) view;
        String textToCopy = textView.getText().toString();

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("Copied Text", textToCopy));

        CharSequence label;
        // Views are told apart by id; any other TextView gets an empty label and the plain
        // message.
        if (textView.getId() == binding.tvEmail.getId()) {
            label = getText(R.string.email);
        } else if (textView.getId() == binding.tvVnc.getId()) {
            label = getText(R.string.vnc_token);
        } else {
            label = "";
        }

        CharSequence message;
        if (label.length() > 0) {
            String formatted = getText(R.string.msg_copied_to_clipboard).toString();
            // The message's first letter is lowercased so it reads as a continuation after the
            // label; for example, a message starting "Copied" appears after the label as "copied".
            // The string resource must be non-empty for charAt(0).
            char firstChar = Character.toLowerCase(formatted.charAt(0));
            String rest = formatted.substring(1);
            message = TextUtils.concat(label, " ", firstChar + rest, " \uD83D\uDCCB");
        } else {
            message = TextUtils.concat(getText(R.string.msg_copied_to_clipboard), " \uD83D\uDCCB");
        }

        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
        return true;
    }

    public final void switchToCopyMode() {
        // This sets the flag that isCopyModeEnabled reads and relabels the button for copying.
        binding.btnGenerateVnc.setTag(true);
        binding.btnGenerateVnc.setText(getText(R.string.menu_copy));
    }
}
