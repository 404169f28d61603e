/*
 * Shows gift cards in a grid and, when one is tapped, opens a dialog with a payment QR code.
 * bindGift fills a GiftViewHolder and attaches a click listener that reads the static
 * GiftsActivity.currentWallet and calls showQrDialog. If the wallet has no merchant URL, the QR
 * encodes the amount directly. Otherwise a Retrofit call fetches a payment code, a worker thread
 * joins it with the gift code, and generateQr renders the bitmap, with the UI updates passed to
 * AppUtils.runOnUiThread. GiftGridDecoration spaces the grid columns and rows.
 */
package app.welvovex.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.welvovex.activities.GiftsActivity;
import com.quadatro.viva.model.WelvoVexModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import app.wallet.model.TopUpState;
import app.ui.binding.WelvoVexGiftItemBinding;


import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftAdapter extends RecyclerView.Adapter {
    /**
     * Cards at positions 0 to 19 take these colors in order; position 20 and later are white.
     */
    public static final int[] colorPalette = {
            Color.parseColor("#FFB6C1"),        // Light Pink
            Color.parseColor("#FFDAB9"),        // Peach Puff
            Color.parseColor("#E6E6FA"),        // Lavender
            Color.parseColor("#98FB98"),        // Pale Green
            Color.parseColor("#FFFACD"),        // Lemon Chiffon
            Color.parseColor("#F0E68C"),        // Khaki
            Color.parseColor("#AFEEEE"),        // Pale Turquoise (Light Blue)
            Color.parseColor("#D8BFD8"),        // Thistle
            Color.parseColor("#B0E0E6"),        // Powder Blue
            Color.parseColor("#FFE4E1"),        // Misty Rose
            Color.parseColor("#F5DEB3"),        // Wheat
            Color.parseColor("#E0FFFF"),        // Light Cyan
            Color.parseColor("#FAFAD2"),        // Light Goldenrod Yellow
            Color.parseColor("#FFE4B5"),        // Moccasin
            Color.parseColor("#DDA0DD"),        // Plum
            Color.parseColor("#F0FFF0"),        // Honeydew
            Color.parseColor("#ADD8E6"),        // Light Blue
            Color.parseColor("#AFEEEE"),        // Pale Turquoise (Light Blue)
            Color.parseColor("#FFEFD5"),        // Papaya Whip
            Color.parseColor("#EEE8AA")        // Pale Goldenrod
    };
    /**
     * Raw list whose elements must all be WelvoVexModel.GiftDetails objects, since bindGift casts
     * each one.
     */
    public List gifts;
    /**
     * Used to build dialogs, toasts, layout inflation and screen-size queries, and as the target
     * for UI-thread updates.
     */
    public final Activity activity;

    public GiftAdapter(Activity activity, List gifts) {
        this.activity = activity;
        this.gifts = gifts;
    }

    public static class GiftGridDecoration extends RecyclerView.ItemDecoration {
        public final int spanCount;
        public final boolean reverseLayout;
        public final int spacing;

        public GiftGridDecoration(int spanCount, int heightDp, boolean reverseLayout) {
            this.spanCount = spanCount;
            this.spacing = AppUtils.dpToPxDensity(heightDp);
            this.reverseLayout = reverseLayout;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Column is the position modulo spanCount; with spanCount 2, position 5 is in column
            // 1.
            int column = position % spanCount;

            // When reverseLayout is true, the outer left and right edges also get spacing. With
            // spacing 16 and spanCount 2, column 0 gets left 16 and right 8, and column 1 gets
            // left 8 and right 16, so every gap is 16.
            if (reverseLayout) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                // In this branch only the first row gets top spacing, while every row gets bottom
                // spacing, so rows stay one spacing apart.
                if (position < spanCount) {
                    outRect.top = spacing; // top edge
                }
                outRect.bottom = spacing; // bottom edge
            } else {
                // When reverseLayout is false, no edge spacing is added. With spacing 16 and
                // spanCount 2, column 0 gets left 0 and right 8, and column 1 gets left 8 and
                // right 0, which leaves a 16 px gap between columns.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                // Every row after the first gets top spacing, so space appears only between rows.
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }

    public static class GiftViewHolder extends RecyclerView.ViewHolder {
        public final WelvoVexGiftItemBinding binding;

        public GiftViewHolder(WelvoVexGiftItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(WelvoVexModel.GiftDetails item) {
            binding.textTitle.setText(item.getName());
            binding.textDescription.setText(item.getDescription());
            binding.textPoints.setText(item.getPointsAmount() + " points");


            // As in the other adapters, the color depends on the holder's position, not on the
            // gift.
            int color = colorFor(getAdapterPosition());
            binding.getRoot().setCardBackgroundColor(color);
        }

        private int colorFor(int pos) {
            if (pos < getPalette().length) {
                return getPalette()[pos];
            } else {
                return Color.WHITE;
            }
        }
    }

    public static int[] getPalette() {
        return colorPalette;
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    /**
     * Builds a square QR bitmap, three quarters of the screen size, on the calling thread, then
     * passes the display step to AppUtils.runOnUiThread. If tranRef is null or empty, nothing is
     * drawn and the progress indicator stays visible. If generation throws, the error toast is
     * shown instead.
     */
    public final void generateQr(ImageView qr, ProgressBar progress, String tranRef) {
        try {
            if (!TextUtils.isEmpty(tranRef)) {
                int size = AppUtils.getThreeQuarterScreenSize(activity);
                Bitmap qrCode = AppUtils.generateQrBitmap(activity, tranRef, size, size);
                AppUtils.runOnUiThread(activity, () -> showQrBitmap(qr, qrCode, progress));
            }
        } catch (Exception e) {
            AppUtils.runOnUiThread(activity, () -> showQrError());
        }
    }

    /**
     * Must run on the UI thread because it changes views; it shows the bitmap and hides the
     * spinner.
     */
    public static void showQrBitmap(ImageView qr, Bitmap qrCode, ProgressBar progress) {
        qr.setImageBitmap(qrCode);
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGift((GiftViewHolder) holder, position);
    }

    public void bindGift(GiftViewHolder holder, int pos) {

        WelvoVexModel.GiftDetails gift = (WelvoVexModel.GiftDetails) gifts.get(pos);

        holder.bind(gift);

        // The wallet is read at click time, not bind time, so the dialog uses the merchant URL and
        // amount current when the card is tapped. The gift code becomes the cardGuid and, later,
        // the tranRef.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopUpState topUpState = GiftsActivity.currentWallet;
                openQrDialog(GiftAdapter.this, topUpState.merchantUrl, topUpState.amount, gift.getCode());
            }
        });

    }

    public final void showQrError() {
        Toast.makeText(activity, R.string.err_error_generating_qr_code, Toast.LENGTH_LONG).show();
    }

    /**
     * Because the dialog is not cancelable, it closes only through the Close button or one of the
     * dismiss paths below. The spinner is shown until a QR bitmap arrives.
     */
    public final void showQrDialog(String merchant, long amount, String cardGuid)
    {
        AlertDialog.Builder _dialogPayWithQr = new AlertDialog.Builder(activity);
        View _dialogPayWithQrLayout = activity.getLayoutInflater().inflate(R.layout.activity_pay_with_qr, null);
        _dialogPayWithQr.setView(_dialogPayWithQrLayout);
        _dialogPayWithQr.setCancelable(false);


        ImageView ivQrCode = _dialogPayWithQrLayout.findViewById(R.id.ivQrCode);
        CircularProgressIndicator progress = _dialogPayWithQrLayout.findViewById(R.id.progressBar);
        progress.setVisibility(View.VISIBLE);
        _dialogPayWithQr.setPositiveButton("Close", (dialogInterface, which) -> dismissDialog(dialogInterface, which));
        AlertDialog dialog = _dialogPayWithQr.create();

        // If merchant is null, the QR holds the amount as a decimal string (for example, 500
        // becomes "500") and cardGuid is not used.
        if (merchant == null) {
            generateQr(ivQrCode, progress, String.valueOf(amount));
        } else {
            ApiClientFactory.WelvoVexApi apiInterface = ApiClientFactory.createMerchantRetrofit(merchant).create(ApiClientFactory.WelvoVexApi.class);

            // The request runs asynchronously; dialog.show() at the end runs before the response
            // arrives.
            Call<ResponseBody> merchantLoginCall = apiInterface.requestPaymentCode(null, amount);

            merchantLoginCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Any status other than 200 closes the dialog. With a 200 and a null body,
                    // nothing is done and the spinner stays until the user presses Close.
                    if (response.code() == 200) {
                        ResponseBody body = response.body();
                        if (body != null) {
                            try {
                                // body.string() consumes the OkHttp response body, so it is read
                                // once here. QR generation is then moved to a new thread to keep
                                // the bitmap work off the callback thread.
                                JSONObject jObj = new JSONObject(body.string());
                                new Thread(() -> loadPaymentQr(ivQrCode, progress, jObj, cardGuid)).start();
                            } catch (IOException e) {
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
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On a network failure the dialog closes without a message.
                    dialog.dismiss();
                }

                // Appends "%" and the gift code to the server's PaymentCode; for example, "ABC"
                // with tranRef "G1" gives "ABC%G1". If PaymentCode is missing, a toast is shown
                // and the dialog stays open.
                public final void loadPaymentQr(ImageView ivQrCode, CircularProgressIndicator progress, JSONObject jObj, String tranRef) {
                    try {
                        String merchantPaymentCode = jObj.getString("PaymentCode");
                        merchantPaymentCode = merchantPaymentCode.concat("%").concat(tranRef);
                        loadQrCode(GiftAdapter.this, ivQrCode, progress, merchantPaymentCode);
                    } catch (JSONException e) {
                        AppUtils.runOnUiThread(activity, () -> showQrError());
                    }
                }


            });

        }

        dialog.show();
    }

    /**
     * Static method-reference target for the Close button.
     */
    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Static relay used by the click listener to reach the instance method.
     */
    public static void openQrDialog(GiftAdapter giftAdapter, String merchantUrl, long amount, String code) {
        giftAdapter.showQrDialog(merchantUrl, amount, code);
    }

    /**
     * Static relay from the callback's worker thread to generateQr.
     */
    public static void loadQrCode(GiftAdapter giftAdapter, ImageView ivQrCode, ProgressBar progress, String merchantPaymentCode) {
        giftAdapter.generateQr(ivQrCode, progress, merchantPaymentCode);
    }

    @Override
    public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        WelvoVexGiftItemBinding binding = WelvoVexGiftItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new GiftViewHolder(binding);
    }

    public void setGifts(List gifts) {
        this.gifts = gifts;
        // Every visible card is rebound, so the position-based colors are reassigned from the top.
        notifyDataSetChanged();
    }
}
