/*
 * Shows a QR code for a point-of-sale top-up in a dialog that opens when the lyPay view is tapped.
 * showPaymentDialog either encodes its numeric argument directly, when the wallet has no payment
 * code, or asks the merchant API built from that payment code for a "PaymentCode" value and
 * encodes that. Bitmaps are built by generateQrCode and always set on the main thread through
 * MainHandler, since on the API path they are rendered on a separate thread. Request, read and
 * parse failures dismiss the dialog, while QR generation errors show a toast.
 */
package com.quadatro.viva.welvovex.activities;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.MainHandler;


import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.wallet.model.TopUpState;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PosTopUpFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_account_top_up_pos_fragment, container, false);
        View lyPay = view.findViewById(R.id.lyPay);
        lyPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the static TopUpActivity.wallet on each tap; its id is what fills the long
                // parameter named amount.
                TopUpState wallet = TopUpActivity.wallet;
                openPaymentDialog(PosTopUpFragment.this, wallet.paymentCode, wallet.id);
            }
        });
        return view;
    }

    public static void openPaymentDialog(PosTopUpFragment fragment, String paymentCode, long amount) {
        fragment.showPaymentDialog(paymentCode, amount);
    }

    public static void loadQrCode(PosTopUpFragment fragment, ImageView qrView, ProgressBar progressBar, String paymentCode) {
        fragment.generateQrCode(qrView, progressBar, paymentCode);
    }

    private static void showQrCode(ImageView qrView, Bitmap qrBitmap, ProgressBar progressBar) {
        qrView.setImageBitmap(qrBitmap);
        progressBar.setVisibility(View.GONE);
    }

    private void showQrError() {
        Toast.makeText(getContext(), R.string.err_error_generating_qr_code, Toast.LENGTH_LONG).show();
    }

    /**
     * Empty data does nothing and leaves the spinner visible; otherwise the bitmap is square, each
     * side from getThreeQuarterScreenSize. Any exception during generation becomes the error toast
     * on the main thread.
     */
    private void generateQrCode(@NonNull ImageView qrView, @NonNull ProgressBar progressBar, @NonNull String data) {
        try {
            if (!TextUtils.isEmpty(data)) {
                int imageSize = AppUtils.getThreeQuarterScreenSize(getActivity());
                Bitmap qrBitmap = AppUtils.generateQrBitmap(getContext(), data, imageSize, imageSize);
                MainHandler.runOnMainThread(() -> showQrCode(qrView, qrBitmap, progressBar));
            }
        } catch (Exception e) {
            MainHandler.runOnMainThread(() -> showQrError());
        }
    }

    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showPaymentDialog(String paymentCode, long amount) {
        // Create and show a dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_pay_with_qr, null);

        builder.setView(dialogView);

        builder.setCancelable(false); //dialog non cancellabile

        ImageView qrView = dialogView.findViewById(R.id.ivQrCode);
        CircularProgressIndicator progressBar = dialogView.findViewById(R.id.progressBar);
        // The spinner stays visible until showQrCode hides it after setting the bitmap.
        progressBar.setVisibility(View.VISIBLE);

        // With cancel disabled, the Close button and the failure paths below are the only ways
        // this code dismisses the dialog.
        builder.setPositiveButton("Close", (dialog1, id) -> {
            dismissDialog(dialog1, id);
        });

        // Created before the request so the Retrofit callbacks can dismiss it; it is shown only at
        // the end of the method.
        final AlertDialog dialog = builder.create();

        if (paymentCode == null) {
            // Without a payment code the number itself is encoded, on the calling main thread.
            generateQrCode(qrView, progressBar, String.valueOf(amount));
        } else {
            ApiClient.MerchantWallet apiClient = ApiClient.createMerchantRetrofit(paymentCode).create(ApiClient.MerchantWallet.class);

            // The Call is raw, so the body must be cast below; the first argument to
            // requestPaymentCode is null.
            Call call = apiClient.requestPaymentCode(null, amount);

            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    // Only HTTP 200 is treated as success; any other code, even 201, dismisses the
                    // dialog. A 200 with a null body leaves the dialog open with its spinner.
                    if (response.code() == 200) {
                        // Parse the JSON data from the response body
                        ResponseBody responseBody = (ResponseBody) response.body();
                        if (responseBody != null) {
                            try {
                                // ResponseBody.string() reads the whole body in one go and cannot
                                // be read again afterwards.
                                String jsonData = responseBody.string();
                                JSONObject jsonObject = new JSONObject(jsonData);

                                // Render the QR code off the main thread
                                new Thread(()-> renderPaymentCode(qrView, progressBar, jsonObject)).start();
                            } catch (IOException e) {
                                // Read and parse errors close the dialog without a message.
                                dialog.dismiss();
                            } catch (JSONException e) {
                                dialog.dismiss();
                            }
                        }
                    } else {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    dialog.dismiss();
                }

                // Runs on the worker thread. A missing "PaymentCode" key shows the error toast
                // on the main thread.
                private void renderPaymentCode(ImageView qrView, ProgressBar progressBar, JSONObject jsonObject) {
                    try {
                        String paymentCode = jsonObject.getString("PaymentCode");
                        // Still on the worker thread, so generateQrCode builds the bitmap here and
                        // posts only the display step to the main thread.
                        loadQrCode(PosTopUpFragment.this, qrView, progressBar, paymentCode);
                    } catch (JSONException e) {
                        MainHandler.runOnMainThread(() -> showQrError());
                    }
                }
            });
        }

        // Show the dialog
        dialog.show();
    }
}
