/*
 * Login screen that pre-fills the stored username and sends the entered credentials to
 * VivaAppManager on a background thread. On success it stores the password, marks the session
 * logged in, starts the messenger and call services and opens MessengerMainActivity. A second
 * button opens a dialog that sends an account identifier to fetchAccountStatus, also off the main
 * thread, and shows the returned transaction text or the error text. Each worker thread goes back
 * through runOnUiThread to dismiss its progress dialog and touch views. If ensureSyncAccount fails
 * in onCreate, the messenger service is stopped and the activity closes before its fields are set.
 */
package com.quadatro.viva.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.base.BaseActivity;

import com.quadatro.viva.PushRegistration;
import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.globaltools.MessageOptions;
import com.quadatro.viva.globaltools.TransactionHolder;
import com.quadatro.viva.services.BackgroundMessengerService;
import com.quadatro.viva.vcall.CallUtils;
import com.quadatro.viva.vcall.ManageCallService;

public class AuthenticationActivity extends BaseActivity {

	/**
	 * The login thread fills this holder and the UI callback reads its detail for the failure
	 * toast; the forgot-password flow uses its own holders instead.
	 */
	public ErrorHolder errorHolder;

	public EditText passwordField;

	/**
	 * Latest progress dialog. The forgot-password callbacks dismiss it through this field, while
	 * login dismisses its own local copy.
	 */
	public ProgressDialog processingDialog;

	public EditText usernameField;

	/**
	 * Set to this in onCreate and null until then, so the dialogs and threads depend on onCreate
	 * having run.
	 */
	public Context context;

	public AuthenticationActivity() {
		super();
		this.errorHolder = new ErrorHolder();
	}

	/**
	 * Send needs a non-empty identifier, otherwise only a toast is shown. Pressing a button closes
	 * this dialog, so the outcome appears in a second dialog.
	 */
	public final void showForgotPasswordDialog() {

		  AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
	        
	        builder.setTitle(R.string.forgetpassword);
	        
	        View promptsView = this.getLayoutInflater().inflate(R.layout.forgetpass, null, true);	        
	        final EditText identifierField = (EditText ) promptsView.findViewById(R.id.et_identifier);	
	        builder.setView(promptsView);
	      
	        builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener()
	        {
	            @Override
	            public void onClick(DialogInterface dialog, int which)
	            {	
	            	if(!TextUtils.isEmpty(identifierField.getText().toString()))
	            	{
	            		processingDialog = ProgressDialog.show(context, "", getString(R.string.loading), false);
	            		
						// The account lookup runs on a new thread; views and dialogs are touched
						// only inside runOnUiThread.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								
								try
	            				{
									final TransactionHolder transactionHolder = new TransactionHolder();
									final ErrorHolder errorHolder = new ErrorHolder();
									
									// The identifier is read on the worker thread, and the boolean
									// result picks which holder's text is shown.
									final boolean userExists = VivaAppManager.getInstance(context).fetchAccountStatus(identifierField.getText().toString(), transactionHolder ,errorHolder);
									
	            					AuthenticationActivity.this.runOnUiThread(new Runnable() {
										
										@Override
										public void run() 
										{
											processingDialog.dismiss();	
											AlertDialog.Builder resultBuilder = new AlertDialog.Builder(context);
								       
											resultBuilder.setTitle(R.string.forgetpassword);	           
										
											// For example, true shows the credentials-sent string,
											// a space and the transaction text; false shows the
											// error string, a newline and the error text.
											if(userExists)
												resultBuilder.setMessage(getString(R.string.credentialssent) + " " + transactionHolder.getText()	);
											else
												resultBuilder.setMessage(getString(R.string.error) + "\n" + errorHolder.getText());
											
											resultBuilder.setPositiveButton(R.string.ok, null);
											
											resultBuilder.show();                
										}
	            					});
	            				}
	            				catch(Exception ex){
	            					// On any exception the progress dialog is closed and an
	            					// error toast is shown.
	            					AuthenticationActivity.this.runOnUiThread(new Runnable() {
	            						@Override
	            						public void run() {
	            							processingDialog.dismiss();
	            							Toast.makeText(context, getString(R.string.error), Toast.LENGTH_LONG).show();
	            						}
	            					});
	            				}
								
								
							}
						}).start();
	            	}
	            	else
	            		Toast.makeText(AuthenticationActivity.this.context, getString(R.string.nodatafilled), Toast.LENGTH_LONG).show();
	            }
	        });
	        builder.setNegativeButton(R.string.cancel, null);
			
	        builder.show();
		
	}
	
	
	@Override
    public void onCreate(final Bundle savedInstanceState) 
	{
        
        super.onCreate(savedInstanceState);	
        
        setContentView(R.layout.authentication_layout);
        
        this.context = this;
        
        // Without a sync account the messenger service is stopped and onCreate returns early, so
        // the fields and listeners below are never set.
        if(!AppUtils.ensureSyncAccount(this))
        {
        	AppUtils.stopServiceSafely(this.context, com.quadatro.viva.services.BackgroundMessengerService.class);
        	finish(); 
        	return;
        }
        
        usernameField = (EditText) findViewById(R.id.et_username);
        
        passwordField = (EditText) findViewById(R.id.et_password);
        
    	Button activateButton = (Button)findViewById(R.id.b_activate);
        
        Button forgetButton = (Button)findViewById(R.id.b_forgetpassword);
        
        usernameField.setText(UserSession.getUsername(this));      
        
        activateButton.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v)
            {            	
            	// Hides the keyboard before the progress dialog appears.
            	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    		    imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
    		    
            	// Only the password is checked for emptiness; an empty username is still sent.
            	if(!TextUtils.isEmpty(passwordField.getText().toString()))
            	{            		
            		// The dialog is not indeterminate and can be cancelled by the user; the UI
            		// callback dismisses this local reference.
            		final ProgressDialog loginProgress = ProgressDialog.show(context, null, getString(R.string.processing), false, true);
            		processingDialog = loginProgress;
            		
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							
							// Field text is read on the worker thread, just after the click.
							String password = passwordField.getText().toString();
							// The push registration and provider ids are sent with the
							// credentials; the shared errorHolder is passed so the UI thread can
							// show why login failed.
							final boolean login = VivaAppManager.getInstance(context).loginWithCredentials(
									usernameField.getText().toString(), 
									password, 
									PushRegistration.getRegistrationId(context), 
									PushRegistration.getProviderId(context),
									"T", 
									new MessageOptions(),
									new TransactionHolder(), 
									errorHolder);
							
							AuthenticationActivity.this.runOnUiThread(new Runnable() {
								
								@Override
								public void run() 
								{						
									loginProgress.dismiss();
									
									if(login)
									{
										// The password and the logged-in flag are stored before
										// the services start and the main screen opens.
										UserSession.savePassword(context, passwordField.getText().toString());
										UserSession.getInstance(context).setLoggedIn(true);
										
										// REORDER_TO_FRONT brings an existing
										// MessengerMainActivity in the task forward instead of
										// starting a second one.
										final Intent intent_main = new Intent(context, MessengerMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										
										AppUtils.startServiceDeferred(context, BackgroundMessengerService.class);
										CallUtils.startActivity(context, ManageCallService.class);							
												
										startActivity(intent_main);
										// Finishing removes the login screen, so Back from the
										// main screen does not return here.
										finish();
									}
									else
										Toast.makeText(context, errorHolder.getDetail(), Toast.LENGTH_LONG).show();									
								}
							});
														
						}
					}).start();
            		      		
            	}
            	else            		
            		passwordField.setError(getString(R.string.Login_emptypassword));            	
            }
                
            });   
        
        // Opens the identifier dialog; all of its work happens in showForgotPasswordDialog.
        forgetButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

	        	showForgotPasswordDialog();
			}
		});
        
    }  
}
