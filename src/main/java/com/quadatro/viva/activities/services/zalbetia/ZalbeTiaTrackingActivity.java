/*
 * Lets the user fill a code field either by typing or by scanning with the ZXing scanner, whose
 * result comes back through onActivityResult under the same request code that onClick starts it
 * with. A text watcher on the field keeps the search and clear buttons exclusive: empty text shows
 * search, any text shows clear. Clearing the field and receiving a scan both go through setText,
 * so the watcher updates the buttons in each case.
 */
package com.quadatro.viva.activities.services.zalbetia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import app.base.BaseActivity;

import com.quadatro.viva.R;

import com.google.zxing.integration.android.IntentIntegrator;

public class ZalbeTiaTrackingActivity extends BaseActivity implements View.OnClickListener {

    public Context context;
    public ImageButton cameraButton;
    public ImageButton searchButton;
    public ImageButton clearButton;
    public EditText codeField;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 8193 is the request code used when starting the scanner
        if (resultCode == RESULT_OK && requestCode == 8193) {
            try {
                // If data is null this throws NullPointerException, which the catch below turns
                // into the error toast.
                String cardNumber = data.getStringExtra("SCAN_RESULT");
                // setText fires afterTextChanged, so a non-empty scan hides the search button and
                // shows the clear button.
                codeField.setText(cardNumber);
                Toast.makeText(context, cardNumber, Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(context, getString(R.string.msg_err_detect_card_number), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ibCamera) {
            new IntentIntegrator(this)
                    .setRequestCode(8193)
                    .initiateScan();
        } else if (id == R.id.ibClear) {
            // The empty text reaches afterTextChanged with length 0, which shows search again and
            // hides clear.
            codeField.setText("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saudiposttracking_layout);
        // Stored before any listener or result callback can read it; those use it for their
        // toasts.
        context = this;
        getSupportActionBar().setTitle(R.string.zalbetia_tracking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        cameraButton = findViewById(R.id.ibCamera);
        searchButton = findViewById(R.id.ibSearch);
        clearButton = findViewById(R.id.ibClear);
        codeField = findViewById(R.id.etCode);
        clearButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        codeField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit; for example, typing one character into an empty field
                // gives length 1, so search is hidden and clear appears.
                if (editable.length() == 0) {
                    searchButton.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.GONE);
                } else {
                    searchButton.setVisibility(View.GONE);
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result of super is ignored and true is returned for every item, so each menu event
        // counts as handled here.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
