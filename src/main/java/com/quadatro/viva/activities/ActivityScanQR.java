/*
 * Shows a camera scanner in a window sized to 85% of the screen width and 70% of its height,
 * decodes one QR or Code 39 code and returns its text to the caller as the extra "result" with
 * RESULT_OK. onCreate sets up the decoder and a single-decode callback, marks scanning true and
 * starts a countdown on the main-looper handler that finishes the activity after about ten
 * seconds. onResume checks the camera permission on API 23 and later and asks at most once per
 * instance. onRequestPermissionsResult resumes the view on grant, or hides it and may offer a
 * settings dialog on denial.
 */
package com.quadatro.viva.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.AppUtils;

import com.google.zxing.client.android.InactivityTimer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.google.zxing.BarcodeFormat;

public class ActivityScanQR extends Activity implements View.OnClickListener {

    /**
     * Both the countdown post and its removal in resetScanState go through this one handler, so
     * removeCallbacks finds the pending run.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public InactivityTimer inactivityTimer; 
    
    public Activity activity;
    public DecoratedBarcodeView barcodeView;
    /**
     * Seconds left before the countdown closes the activity; resetScanState sets it back to 10.
     */
    public int countdownSeconds = 10;
    public boolean scanning;
    public AppPermissions.PermissionRequest permissionRequestCode;
    /**
     * Set after the first request because checkCameraPermission runs on every onResume; without
     * it, a denial followed by a resume would ask again.
     */
    public boolean permissionRequested = false;
    
    public final void checkCameraPermission() 
    {
        if (AppPermissions.canUseCamera(activity)) 
        {
        	barcodeView.setVisibility(View.VISIBLE);
        	barcodeView.resume();
        } 
        else if(!permissionRequested)
        {
            requestCameraPermission();
            permissionRequested = true;
        }
    }
    
    
    /**
     * Uses request code 250, which onRequestPermissionsResult matches, and keeps the request for
     * the shouldRequestPermission and settings calls there; the listener passed last hides the
     * scanner view when its dialog button is pressed.
     */
    public final boolean requestCameraPermission() 
    {    	
        permissionRequestCode = AppPermissions.buildCameraRequest(this, 
        		R.string.permission_scan_qr_code_access_request, 
        		250);
        
           return AppPermissions.requestWithRationaleDialog(activity, 
        		   permissionRequestCode, 
        		   null, 
        		   new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {						
						barcodeView.setVisibility(View.GONE);
						
					}
				});
    }
    
    /**
     * Clearing scanning makes any run already in progress return at once, and removeCallbacks
     * drops the pending post.
     */
    public void resetScanState() {
        scanning = false;
        handler.removeCallbacks(countdownRunnable);
        countdownSeconds = 10;
	}
    
    public void stopScanning() {        
        resetScanState();
	}


	public BarcodeCallback scanCallback = new BarcodeCallback() {

        @Override
        public void barcodeResult(BarcodeResult result) {

        	String qrcode = result.getText();

            // A result with no text is ignored and nothing is returned.
            if(qrcode == null) {return;}
         
            // The inactivity timer and the countdown are stopped before the result is set, so
            // neither can finish the activity first.
            inactivityTimer.cancel();
            AppUtils.hideSoftKeyboard(activity.getCurrentFocus());
            stopScanning();
            Intent returnIntent = new Intent();
    		returnIntent.putExtra("result", qrcode);
    		setResult(Activity.RESULT_OK, returnIntent);
    		finish();
        }

        @Override
        public void possibleResultPoints(List resultPoints) {

        }
    };
    
    // Closes the scanner once the countdown runs out while scanning
    public Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if(!scanning) return;
            // The run reposts itself before decrementing. Starting at 10, the run at 0 s leaves 9,
            // the run at 9 s leaves 0, and the run at about 10 s finishes.
            if(countdownSeconds > 0) {
                handler.postDelayed(this, TimeUnit.SECONDS.toMillis(1));
                countdownSeconds--;
            } else {
                finish();
            }
        }
    };
	
	
	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent intent) 
	  {
	    super.onActivityResult(requestCode, resultCode, intent);	   
	  }
	  
	  /**
	   * Only finishes, so no result is set and the caller gets the default canceled result.
	   */
	  public void onBackPressed()
	  {
		  finish();
	  }
	  
	  @Override
		public void onCreate(Bundle bundle) 
		{
			super.onCreate(bundle);
			setContentView(R.layout.activity_scan_qr);
			
			activity = this;
			
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			int width;
			int height;
			display.getSize(size);
			width = size.x;
			height = size.y;
			
			// For example, a 1080x1920 display gives a 918x1344 window.
			getWindow().setLayout((int)(width * 0.85), (int)(height * 0.7));                
			
			barcodeView = (DecoratedBarcodeView) findViewById(R.id.barcode_scanner);
	        inactivityTimer = new InactivityTimer(this, this::finish);
	        
	        List<BarcodeFormat> formats = Arrays.asList(
	                BarcodeFormat.QR_CODE,
	                BarcodeFormat.CODE_39
	        );
	      
	        // Limits decoding to the two listed formats; decodeSingle delivers one result to
	        // scanCallback.
	        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
	        barcodeView.decodeSingle(scanCallback);
	        barcodeView.setStatusText("");
	        scanning = true;
	        
	        // The first run happens at once and starts the roughly ten-second countdown.
	        handler.post(countdownRunnable);
	        barcodeView.setVisibility(View.VISIBLE);
	 
		}
	  
	  
	  public void onDestroy()
	  {
		  stopScanning();
		  super.onDestroy();
	  }
	     
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	      // The barcode view gets each key first; the default handling runs only if the view does
	      // not consume it.
	      return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	  }
	  
	  public boolean onOptionsItemSelected(MenuItem item) {

		    switch (item.getItemId()) {
		    case android.R.id.home:
		      onBackPressed();
		      return true;
		    default:
		      return super.onOptionsItemSelected(item);
		    }
		  }

	  public void onPause() {
	      super.onPause();
	      // Releases the camera while the activity is not in front; onResume resumes it.
	      barcodeView.pause();
	  }
	  
	  @Override	
	  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	        switch (requestCode) {
	            case 250: {	            	
	                // An empty array counts as a denial.
	                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) 
	                {
	                	barcodeView.resume();	           
	                } else 
	                {
	                	barcodeView.setVisibility(View.GONE);
	                	// The settings dialog opens only when a permission name came back and
	                	// shouldRequestPermission agrees; otherwise the view just stays hidden.
	                	if (permissions.length > 0 && AppPermissions.shouldRequestPermission(this, permissions[0], permissionRequestCode)) 
	                   {
	                        AppPermissions.openSettingsDialog(this, permissionRequestCode);	                        
	                    } 	
	                	
	                }
	                break;
	            }
	            default: {
	                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	            }
	        }	      
	    }
	  
	  public void onResume() {
	        super.onResume();
	        AppUtils.hideSoftKeyboard(activity.getCurrentFocus());
	        // Before API 23 permissions are granted at install, so the view is resumed without a
	        // check.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
	        {
	        	checkCameraPermission();	        	
	        }
	        else 
	        {
	        	barcodeView.resume();
	        }
	  }


	@Override
	public void onClick(View view) 
	{
	}

}
