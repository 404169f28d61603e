/*
 * Scans QR codes continuously with the camera and, for a text that begins with "PIN: ", adds the
 * number after that prefix as a contact through AddContactTask while a loading dialog shows. A
 * canScan flag blocks further scans, and a handler countdown of ten one-second ticks lifts the
 * block. A successful add finishes the host activity; cancellation or failure only dismisses the
 * dialog. The camera view pauses and resumes with the fragment.
 */
package app.catalog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;

import app.contacts.AddContactTask;
import dialogs.LoadingDialog;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class QrScanFragment extends Fragment {

    public DecoratedBarcodeView barcodeView;
/**
 * Cleared on each accepted scan and set again only by countdownTask.
 */
public boolean canScan=true;
/**
 * Seconds left before canScan is restored; reset to 10 for each accepted scan.
 */
public int countdown=10;
    public final Handler handler = new Handler(Looper.getMainLooper());
        public LoadingDialog loadingDialog;

    public final BarcodeCallback barcodeCallback   = new BarcodeCallback() {
        @Override
        public void barcodeResult(final BarcodeResult result) {
            String mResultContents;

            // The prefix match ignores case because only an uppercased copy is tested, and
            // Locale.US keeps that uppercasing independent of the device language. Other texts are
            // ignored and leave canScan as it is.
            if (!TextUtils.isEmpty(mResultContents = result.getText()) && mResultContents.toUpperCase(Locale.US).startsWith("PIN: ")) {
            // Continuous decoding reports the same code again and again while it stays in view, so
            // this gate lets one scan through until the countdown ends.
            if(canScan){
                System.out.println("ANAHON NANO");
             canScan=false;
                countdown=10;
                handler.post(countdownTask);
                loadingDialog.show();
                AppUtils.hideSoftKeyboard(getActivity().getCurrentFocus());
                // Drops the five-character prefix from the original text, e.g. "pin: 12345" gives
                // "12345", keeping the scanned case.
                String number = mResultContents.substring(5);

                String strInvitationBody = getString(R.string.viva_invitation_body);
                AddContactTask addTask = new AddContactTask(getContext(), number, strInvitationBody);
                addTask.setCallback(new AddContactTask.Callback() {
                    @Override
                    public void onCancel() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onResult(boolean succeeded) {
                        loadingDialog.dismiss();
                        if (succeeded) {
                            finishActivity();
                        }
                    }

                    public final void finishActivity() {
                        Activity activity = getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            activity.finish();
                        }
                    }
                });
                addTask.execute(new String[0]);
            } // If the code starts with "PIN: "

        }
        }

        @Override
        public void possibleResultPoints(List resultPoints) {
        }
    };
    /**
     * Traced from countdown 10: each run with a positive value reposts itself one second later and
     * then decrements. Runs at 10 down to 1 repost, and the run that sees 0 restores canScan and
     * stops, about ten seconds after the scan.
     */
    public Runnable countdownTask =new Runnable() {
        @Override
        public void run() {
            if(countdown==0){
                canScan=true;
            }
            if (countdown>0){
                System.out.println("countr nano"+countdown);
                handler.postDelayed(this, TimeUnit.SECONDS.toMillis(1));
                countdown--;
            }else{
            canScan=true;
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.scanqrcode_layout, container, false);
        setHasOptionsMenu(false);


        barcodeView = (DecoratedBarcodeView) v.findViewById(R.id.barcode_scanner);
        barcodeView.decodeContinuous(barcodeCallback);


        loadingDialog = new LoadingDialog(getActivity());
        System.out.print("anahon na ");
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the camera while the fragment is not in the foreground; onResume starts it again.
        barcodeView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        barcodeView.resume();
    }
}
