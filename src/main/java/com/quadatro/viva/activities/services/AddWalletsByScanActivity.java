/*
 * Adds a card wallet from a scanned QR or Code 39 code plus a PIN the user types. On each new scan
 * result, a worker thread takes the text after "c=", decrypts it with Encryptor and writes the
 * card number into its field on the UI thread. The menu action validates both fields, encrypts the
 * PIN and calls submitWallet. That method runs VivaAppManager.addCardWallet on another thread,
 * then reloads wallets and finishes on success, or toasts the error detail. On Android M and
 * later, onResume checks the camera permission and asks for it at most once per activity instance.
 * A looping help video with a "got it" button shows only when the camera is usable.
 */
package com.quadatro.viva.activities.services;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.base.BaseActivity;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.globaltools.Encryptor;
import com.quadatro.viva.globaltools.ValueHolder;
import dialogs.LoadingDialog;

import java.util.Arrays;
import java.util.List;

public class AddWalletsByScanActivity extends BaseActivity {

	/**
	 * Request code matched in onRequestPermissionsResult to recognise the camera request.
	 */
	public static int cameraRequestCode = 250;

	public LoadingDialog loadingDialog;

	/**
	 * The last text the scanner reported. The continuous decoder repeats the same code while it
	 * stays in view, and comparing against this field means each distinct code is decoded only
	 * once.
	 */
	public String scannedData;

	public DecoratedBarcodeView barcodeView;

	public EditText pinField, cardNumberField;
	public VideoView videoView;

	public Button gotItButton,skipButton;
public Context context;

	
	/**
	 * Passed to addCardWallet; on failure its getDetail() text becomes the toast shown to the
	 * user.
	 */
	public ErrorHolder errorHelper = new ErrorHolder();
	
	
	public ProgressDialog processingDialog;
	
	public	long partnerId;
	
	public ValueHolder walletResult = new ValueHolder();

	/**
	 * Checks every field without stopping at the first error, so all bad fields show their errors
	 * together. The PIN is trimmed before checking: " 12 " becomes "12", which has length 2 and
	 * fails the at-least-4 rule. The card number is only checked for emptiness. Returns true only
	 * when no error was set.
	 */
	private boolean validateInputs() {

		boolean isError = false;

		if (TextUtils.isEmpty(pinField.getText().toString().trim())) {
			pinField.setError(getString(R.string.msg_pin_should_not_empty));
			isError = true;
		}

		else if (pinField.getText().toString().trim().length() < 4) {
			pinField.setError(getString(R.string.msg_pin_should_at_least_4_digits));
			isError = true;
		}

		if (TextUtils.isEmpty(cardNumberField.getText().toString().trim())) {
			cardNumberField.setError(getString(R.string.msg_card_should_not_empty));
			isError = true;
		}

		return !isError;

	}

	private void requestCameraPermission() {
		// With the permission already granted, the scanner simply resumes; otherwise the prompt is
		// shown only while the flag is false, so a denial is not followed by a new prompt on every
		// onResume.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			barcodeView.resume();
		} else if (! cameraPermissionRequested) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
			cameraPermissionRequested = true;
		}
	}

	public BarcodeCallback scanCallback = new BarcodeCallback() {

		@Override
		public void barcodeResult(BarcodeResult result) {
			if (result.getText() != null) {

				// Equal to the last result means the same code is still in view, so it is ignored.
				if (!result.getText().equals(scannedData)) {

					scannedData = result.getText();
					final String scanText = scannedData;

					if ((!TextUtils.isEmpty(scannedData)) && (cardNumberField != null)) {

						new Thread(new Runnable() {

							@Override
							public void run() {

								try {

									// Takes the text between the first "c=" and any later one; for
									// example, "x?c=ABC" yields "ABC". Text with no "c=" has no
									// index 1 and throws, which the catch below turns into the
									// detect-card error toast.
									final String card = scanText.split("c=")[1];

									final String decrypted = Encryptor.getInstance().decrypt(card);

									// The field and the toast are touched only on the UI thread,
									// because this code runs on the worker thread.
									runOnUiThread(new Runnable() {

										@Override
										public void run() {

											if ((!TextUtils.isEmpty(decrypted)) && (cardNumberField != null)) {
												// Clearing first means the field holds only the
												// decrypted number, not text from an earlier scan or
												// typing.
												cardNumberField.setText("");
												cardNumberField.append(decrypted);
											} else {
												Toast.makeText(context, getString(R.string.msg_err_detect_card_number), Toast.LENGTH_SHORT).show();
											}
										}
									});

								} catch (Exception e) {
									e.printStackTrace();
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(context, getString(R.string.msg_err_detect_card_number), Toast.LENGTH_SHORT).show();
										}
									});
								}
							}
						}).start();

					}
					loadingDialog.dismiss();
				}
			}
		}

		@Override
		public void possibleResultPoints(List resultPoints) {

		}
	};

	/**
	 * Shows a progress dialog that cannot be cancelled, then does the network work on a new
	 * thread. Any exception from addCardWallet skips the result handling and ends in a generic
	 * error toast instead.
	 */
	public final void submitWallet(final String card, final String pass) {

		processingDialog = ProgressDialog.show(context, null, getString(R.string.processing), true, false);
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					VivaAppManager vivaInstance = VivaAppManager.getInstance(context);
					
					// The card number arrives as typed; the PIN was already encrypted by the menu
					// handler.
					final boolean success = 	vivaInstance.addCardWallet(AppPreferences.getUserId(context), AppPreferences.getAuthToken(context), partnerId, 2, card, pass, walletResult, errorHelper);
 
					
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (processingDialog != null && processingDialog.isShowing()) {
								processingDialog.dismiss();
							}
						
							// On success, wallets reload with the same flags AddWalletsActivity
							// uses, a toast confirms, and the activity closes. An exception in
							// these steps skips whatever follows it.
							if (success) {

								try {
									VivaAppManager.getInstance(context).reloadWallets(true, true);
									Toast.makeText(context, getString(R.string.msg_wallets_added_successfully), Toast.LENGTH_LONG).show();
									finish();
								} catch (Exception e) {
									e.getMessage();
								}


							}
							else {

								Toast.makeText(context, errorHelper.getDetail(), Toast.LENGTH_LONG).show();
							}
						}
					});
				} catch (Exception e) {
				
					if (processingDialog != null && processingDialog.isShowing()) {
						processingDialog.dismiss();
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show();
						}
					});
				}
			}

		}).start();
		
	}

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.addwallet_scan_layout);

		barcodeView = (DecoratedBarcodeView) findViewById(R.id.barcode_scanner);
		// Only these two formats are decoded; any other code is never passed to scanCallback.
		List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE,BarcodeFormat.CODE_39);

		barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));

		// Continuous mode keeps delivering results instead of stopping after the first, which is
		// why the callback filters repeats.
		barcodeView.decodeContinuous(scanCallback);
		barcodeView.setStatusText(getString(R.string.scan_card_message));
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(R.string.add_wallet);
		}

		loadingDialog = new LoadingDialog(this);

		context = this;
		
		// Is -1 when the caller passed no "PartnerID". The value reaches addCardWallet
		// unchanged.
		partnerId = getIntent().getLongExtra("PartnerID", -1);
		
		pinField = (EditText) findViewById(R.id.et_pin);
		cardNumberField = (EditText) findViewById(R.id.et_pan);
		videoView = (VideoView) findViewById(R.id.videoview);
		gotItButton = (Button) findViewById(R.id.btn_gotit);
		gotItButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		
				videoView.setVisibility(View.GONE);
				gotItButton.setVisibility(View.GONE);
			}
		});
		skipButton = (Button) findViewById(R.id.skip_to_partner);
		skipButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		
			Intent intent = new Intent(context, VivaPayListActivty.class);		
			startActivity(intent);
			finish();
				
			}
		});
		Uri video = Uri.parse("android.resource://" + getPackageName() + "/2131886138");
		videoView.setVideoURI(video);

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Looping keeps the help video playing until "got it" hides it.
				mp.setLooping(true);
			}
		});

	
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
			}
		});
		updateVideoVisibility();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The item id 1 is what the "case 1" in onOptionsItemSelected matches.
		MenuItem addWalletItem=menu.add(1, 1, 1, R.string.addwallet);
		addWalletItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The scanner view gets the first chance at each key event; keys it does not use go to the
		// default handling.
		return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case 1:
			if (validateInputs()) {

				String pass = pinField.getText().toString();
				String card = cardNumberField.getText().toString();

				try {
					// Only the PIN passes through Encryptor; the card number is submitted as
					// entered.
					pass = Encryptor.getInstance().encrypt(pass);
				} catch (Exception e) {
					e.printStackTrace();
				}

				submitWallet(card, pass);
			}

			break;

		default:
			break;
		}

		// Every item, including handled ones, is also passed to the base class.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {

		super.onPause();

		// Playback stops here and onResume starts it again while the video is visible.
		if (videoView.getVisibility() == View.VISIBLE) {
			videoView.stopPlayback();
		}

		barcodeView.pause();

	}

	public boolean cameraPermissionRequested = false;

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		if (requestCode == cameraRequestCode) {

			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				barcodeView.resume();

				updateVideoVisibility();

				if (videoView.getVisibility() == View.VISIBLE) {
					videoView.start();
				}

			} else {
				showCameraErrorDialog();
			}
		}

	}

	@Override
	public void onResume() {

		super.onResume();

		if (videoView.getVisibility() == View.VISIBLE) {
			videoView.start();
		}

		// Below M the camera permission comes with installation, so the scanner resumes without a
		// runtime request.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestCameraPermission();
		} else {
			barcodeView.resume();
		}

	}

	public final void updateVideoVisibility() {

		// Visible when the camera can be used. bringToFront puts the video and button above the
		// scanner, and "got it" hides both again.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			videoView.setVisibility(View.VISIBLE);
			gotItButton.setVisibility(View.VISIBLE);
			videoView.bringToFront();
			gotItButton.bringToFront();

		} else {
			videoView.setVisibility(View.GONE);
			gotItButton.setVisibility(View.GONE);
		}

	}

	public void showCameraErrorDialog() {

		// No dialog is shown for an activity that is already closing.
		if (isFinishing()) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getString(R.string.zxing_app_name));
		builder.setMessage(getString(R.string.zxing_msg_camera_framework_bug));
		// OK and cancel both finish the activity, so the user cannot stay on a scanner with no
		// camera.
		builder.setPositiveButton(R.string.zxing_button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		builder.show();
	}
}
