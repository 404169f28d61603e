/*
 * Shows a small dialog-style card for one contact or group, found by the "_id" extra, with buttons
 * to open a chat, open the profile, start a voice or video call, or view the full picture.
 * onCreate loads the contact, picks which call buttons show, and loads the picture in two steps: a
 * thumbnail into the image view, then the full picture into pictureCallback, which also writes it
 * to avatarPath. The call service is bound in onStart and unbound in onStop, and calls are placed
 * only while isBound is true. A permission request that interrupts a call is kept in
 * pendingCallRequest and resumed from onActivityResult or onRequestPermissionsResult.
 */
package com.quadatro.viva.activities.messenger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.quadatro.viva.RemoteConfigManager;
import android.app.Activity;
import androidx.core.content.ContextCompat;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Target;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.base.BaseActivity;
import app.image.ImageLoaderHolder;

import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.PermissionsActivity;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.objects.ContactInfo2;
import com.quadatro.viva.vcall.CallUtils;
import com.quadatro.viva.vcall.ManageCallService;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;


public class QuickContactDialogActivity extends BaseActivity {

   public Context context;
   public ViewGroup rootView;
   public ViewGroup container;
   public TextView nameView;
   public AppCompatImageView pictureView;
   public ImageButton messageButton;
   public View callDivider;
   public ImageButton callButton;
   public View videoCallDivider;
   public ImageButton videoCallButton;
   public ImageButton infoButton;

   /**
    * Loaded once in onCreate and read by every click listener; when loading fails, onCreate
    * returns before any listener is attached, so none of them can see a null contact.
    */
   public ContactInfo2 contact;
   /**
    * JPEG path for the full picture inside the profile pictures folder, named by the "_id" extra,
    * for example 42 gives ".../42.jpg"; stays null if getting that folder throws IOException.
    */
   public String avatarPath;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.quick_contact);

      getWindow().setStatusBarColor(Color.TRANSPARENT);
      // The navigation bar gets a single colour blended by AppUtils.blendColors from the
      // disabled-image colour and the theme background colour.
      int colorFrom = ContextCompat.getColor(this, R.color.image_disabled);
      int colorTo = ContextCompat.getColor(this, R.color.theme_color_background);
      getWindow().setNavigationBarColor(AppUtils.blendColors(colorFrom, colorTo));

      this.context = this;
      this.rootView = findViewById(android.R.id.content);
      this.container = findViewById(R.id.container);
      nameView = findViewById(R.id.name);
      pictureView = findViewById(R.id.picture);
      messageButton = findViewById(R.id.message_btn);
      callDivider = findViewById(R.id.call_divider);
      callButton = findViewById(R.id.call_btn);
      videoCallDivider = findViewById(R.id.video_call_divider);
      videoCallButton = findViewById(R.id.video_call_btn);
      infoButton = findViewById(R.id.info_btn);

      // A missing extra gives 0, which is then looked up like any other id.
      long contactId = getIntent().getLongExtra("_id", 0);
      try {
         avatarPath = VivaAppManager.getInstance(context).getProfilePicturesPath() + "/" + contactId + ".jpg";
      } catch (IOException e) {
         e.printStackTrace();
      }

      contact = ContactSyncUtils.loadContact(QuickContactDialogActivity.this, contactId);
      // Leaving through onBackPressed runs the animated dismiss, and the return skips the
      // listeners and the call service start below.
      if (contact == null) {
         onBackPressed();
         return;
      }
      nameView.setText(contact.getDisplayName(false));

      // A voice call needs a non-group contact with a non-empty number; a group hides the button
      // even if it has a number.
      if (contact.isGroup() || TextUtils.isEmpty(contact.getPhoneNumber())) {
         callDivider.setVisibility(View.GONE);
         callButton.setVisibility(View.GONE);
      } else {
         callDivider.setVisibility(View.VISIBLE);
         callButton.setVisibility(View.VISIBLE);
      }
      // Video depends only on the remote feature flag and on not being a group, so a contact with
      // no number can still show the video button.
      if (RemoteConfigManager.getInstance().getFeatures().isVideoCallEnabled() && !contact.isGroup()) {
         videoCallButton.setVisibility(View.VISIBLE);
         videoCallDivider.setVisibility(View.VISIBLE);
      } else {
         videoCallButton.setVisibility(View.GONE);
         videoCallDivider.setVisibility(View.GONE);
      }
      int defaultIcon = contact.isGroup() ? R.drawable.avatar_group : R.drawable.avatar_contact;
      Drawable placeholder;
      // The placeholder is the contact's in-memory photo when present, else the default group or
      // contact icon.
      if (contact.getPhoto() == null) {
         placeholder = getResources().getDrawable(defaultIcon);
      } else {
         placeholder = new BitmapDrawable(getResources(), contact.getPhoto());
      }

      // Show the thumbnail first, then load the full picture over it
      String placeholderPath = ContactSyncUtils.getContactPinUri(contact).toString();
      String fullPath = ContactSyncUtils.getContactProfilePicUri(contact).toString();
      ImageLoaderHolder.getInstance()
            .load(placeholderPath)
            .placeholder(placeholder)
            .error(placeholder)
            .fit()
            .centerInside()
            .into(pictureView, new Callback() {
               @Override
               public void onSuccess() {
                  // The full load uses whatever the view now shows, the loaded thumbnail, as
                  // placeholder and error image, so a failed full load leaves the thumbnail in
                  // place; it goes into pictureCallback rather than the view so the bitmap can
                  // also be saved.
                  ImageLoaderHolder.getInstance()
                        .load(fullPath)
                        .placeholder(pictureView.getDrawable())
                        .error(pictureView.getDrawable())
                        .into(pictureCallback);
               }

               @Override
               public void onError(Exception e) {

               }
            });

      messageButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Intent chatIntent;
            // Groups open GroupsActivity; a contact with a negative id opens ChatsForwardActivity
            // and any other contact ChatsActivity; each gets the id as "account_id".
            if (contact.isGroup()) {
               chatIntent = new Intent(context, GroupsActivity.class);
            } else {
               if (contact.getId() < 0) {
                  chatIntent = new Intent(context, ChatsForwardActivity.class);
               } else {
                  chatIntent = new Intent(context, ChatsActivity.class);
               }
            }
            chatIntent.putExtra("account_id", contact.getId());
            startActivity(chatIntent);
            sendFinishBroadcast();
            finish();
         }
      });
      infoButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Contacts with a negative id have no profile screen here, so the tap does nothing.
            if (contact.getId() < 0) {
               return;
            }
            Intent infoIntent;
            if (contact.isGroup()) {
               infoIntent = new Intent(context, GroupProfileActivity.class);
            } else {
               infoIntent = new Intent(context, ContactProfileActivity.class);
            }
            infoIntent.putExtra("_id", contact.getId());
            startActivity(infoIntent);
            sendFinishBroadcast();
            finish();
         }
      });
      // One listener serves both call buttons; the tapped view's id decides voice or video when
      // the sequence runs.
      View.OnClickListener callClickListener = new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Taps before the service connects, or after onStop has unbound it, are ignored.
            if (isBound) {
               Runnable callSequence = new Runnable() {
                  @Override
                  public void run() {
                     boolean isVideoCall = view.getId() == R.id.video_call_btn;
                     pendingCallRequest = new AppPermissions.PermissionRequest(activity);
                     // The returned request is kept in the field so onActivityResult and
                     // onRequestPermissionsResult can resume this same call.
                     pendingCallRequest = CallUtils.dialOrRequestPermissions(
                           activity, callService, contact.getPhoneNumber(), isVideoCall);
                     // No permission request pending: the call was started, close shortly after
                     if (pendingCallRequest == null) {
                        new Handler().postDelayed(new Runnable() {
                           @Override
                           public void run() {
                              sendFinishBroadcast();
                              finish();
                           }
                        }, 1000);
                     }
                  }
               };
               // The call sequence is not run here; it is passed with the contact to
               // AppUtils.handleContactStatus.
               AppUtils.handleContactStatus(activity, contact, callSequence);
            }
         }
      };
      callButton.setOnClickListener(callClickListener);
      videoCallButton.setOnClickListener(callClickListener);
      container.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // The picture area opens the full picture only when the contact has a photo loaded;
            // Math.abs turns a negative id such as -42 into 42, and no finish broadcast is sent on
            // this path.
            if (contact.getPhoto() == null) {
               return;
            }
            Intent avatarIntent = new Intent(context, ProfilePictureActivity.class);
            avatarIntent.putExtra("_id", Math.abs(contact.getId()));
            startActivity(avatarIntent);
            finish();
         }
      });
      // Runs after the listeners are set; onStart, which follows onCreate, then binds to the same
      // service.
      CallUtils.startService(this, ManageCallService.class);
      // Taps that reach the content root without being handled by the card or its buttons dismiss
      // the dialog.
      rootView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            dismiss();
         }
      });
   }

   public ServiceConnection serviceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
         ManageCallService.LocalBinder callBinder = (ManageCallService.LocalBinder) iBinder;
         callService = callBinder.getService();
         // isBound turns true only when the binder yields a non-null service, and onBound is
         // called on every connect.
         if (callService != null) {
            isBound = true;
            callService.onBound();
         }
      }

      @Override
      public void onServiceDisconnected(ComponentName componentName) {
         isBound = false;
      }
   };
   public boolean isBound = false;
   /**
    * Tracks whether bindService was called, apart from isBound, because a bind can be requested
    * before the connection arrives.
    */
   private boolean isBindRequested = false;

   private void bindCallService() {
      if (serviceConnection == null) {
         return;
      }
      Intent bindIntent = new Intent(this, ManageCallService.class);
      bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
      isBindRequested = true;
   }

   /**
    * False for null or for a contact that is not displayable.
    */
   public static boolean isValidContact(ContactInfo2 contact) {
      return (contact != null) && contact.isDisplayable();
   }

   /**
    * Loads the contact afresh on every call, so it can be used without an instance of this
    * activity.
    */
   public static boolean isContactAvailable(Context context, long contactId) {
      ContactInfo2 contact = ContactSyncUtils.loadContact(context, contactId);
      return isValidContact(contact);
   }

   private void unbindCallService() {
      if (serviceConnection == null) {
         return;
      }
      // Unbinding a connection that is not bound throws IllegalArgumentException, so it is guarded
      // by isBindRequested.
      if (isBindRequested) {
         unbindService(serviceConnection);
         // Both flags are reset so the next onStart binds again and call taps are ignored until it
         // reconnects.
         isBindRequested = false;
         isBound = false;
      }
   }

   @Override
   public void onStart() {
      super.onStart();
      bindCallService();
   }

   @Override
   public void onStop() {
      unbindCallService();
      super.onStop();
   }

   /**
    * The action string comes from the broadcast_contacts_filter resource and the FINISH_ACTIVITY
    * code goes under "requestId"; LocalBroadcastManager delivers it only to receivers in this
    * app's process.
    */
   public final void sendFinishBroadcast() {
      Intent finishIntent = new Intent(getString(R.string.broadcast_contacts_filter));
      finishIntent.putExtra("requestId", ContactsFilterActivity.ActivityEvent.FINISH_ACTIVITY.getCode());
      LocalBroadcastManager.getInstance(context).sendBroadcast(finishIntent);
   }

   /**
    * Marks the result cancelled, then runs timed steps during the exit transition: after 20 ms the
    * buttons and name are hidden, and after 250 ms the container is clipped to a circle;
    * finishAfterTransition starts at once, so both timers fire while it runs.
    */
   public void dismiss() {
      setResult(RESULT_CANCELED);
      new Handler().postDelayed(new Runnable() {
         @Override
         public void run() {
            findViewById(R.id.buttons).setVisibility(View.GONE);
            findViewById(R.id.name).setVisibility(View.GONE);
         }
      }, 20);
      // Clipping is switched on now, but nothing is clipped to a circle until the outline provider
      // is set 250 ms later.
      container.setClipToOutline(true);
      // Clip the container to a small circle while the exit transition runs
      final ViewOutlineProvider outlineProvider = new ViewOutlineProvider() {
         @Override
         public void getOutline(View view, Outline outline) {
            // The oval starts at the container's top-left corner; a small_avatar_size of 40 px
            // gives an oval from (0,0) to (40,40).
            int diameter = getResources().getDimensionPixelSize(R.dimen.small_avatar_size);
            outline.setOval(0, 0, diameter, diameter);
         }
      };
      container.postDelayed(new Runnable() {
         @Override
         public void run() {
            container.setOutlineProvider(outlineProvider);
         }
      }, 250);
      finishAfterTransition();
   }

   @Override
   public void onBackPressed() {
      // Back goes through the same animated dismiss, which onCreate also uses when the contact
      // fails to load.
      dismiss();
   }

   public AppPermissions.PermissionRequest pendingCallRequest;

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Only RESULT_OK from request codes 2050 or 2051 is handled; unless PermissionsActivity
      // returned in settings mode, the stored request is sent to the system directly, and its
      // answer comes back through onRequestPermissionsResult.
      if ((requestCode == 2050 || requestCode == 2051) && (resultCode == RESULT_OK)) {
         if (!PermissionsActivity.isSettingsMode(data)) {
            AppPermissions.requestPermissionsDirectly(this, pendingCallRequest);
         }
      }
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // Codes 2050 and 2051 are both handled here, and 2051 alone makes the dial a video call; any
      // other code goes to the superclass.
      if (requestCode == 2050 || requestCode == 2051) {
         CallUtils.PermissionResultListener permissionResultListener = new CallUtils.PermissionResultListener() {
            @Override
            public void onPermissionDenied() {

            }

            @Override
            public void onPermissionGranted() {
               // A grant dials only if the service is still bound and the number is non-empty;
               // otherwise nothing happens and the dialog stays open.
               if (isBound) {
                  if (!TextUtils.isEmpty(contact.getPhoneNumber())) {
                     CallUtils.dialNumberOrVideo(callService, contact.getPhoneNumber(), (requestCode == 2051));
                     new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                           sendFinishBroadcast();
                           finish();
                        }
                     }, 1000);
                  }
               }
            }

            @Override
            public void onPermissionRequested(AppPermissions.PermissionRequest permissionRequest) {
               // The stored pendingCallRequest is passed on with the settings option set to true.
               PermissionsActivity.startPermissionRequestWithSettings(activity, pendingCallRequest, true);
            }
         };
         CallUtils.onPermissionsResult(context, permissions, grantResults, pendingCallRequest, permissionResultListener);
      } else {
         super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
   }

   /**
    * Set in onServiceConnected and not cleared on disconnect, so isBound, not a null check, guards
    * its use.
    */
   public ManageCallService callService;
   /**
    * Kept in a field because Picasso holds only a weak reference to a Target, and a Target with no
    * other reference could be collected before its callback runs.
    */
   public final Target pictureCallback = new Target() {
      @Override
      public void onPrepareLoad(Drawable drawable) {

      }

      @Override
      public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom source) {
         if (bitmap != null) {
            // The bitmap is shown first, so a failure while saving never affects what is on
            // screen.
            pictureView.setImageBitmap(bitmap);
            try {
               File picFile = new File(avatarPath);
               // Saves when the file is missing or empty or the bitmap came from the network; a
               // bitmap from memory or disk cache never overwrites an existing non-empty file.
               if (!picFile.exists() || source.equals(Picasso.LoadedFrom.NETWORK) || picFile.length() == 0) {
                  picFile.deleteOnExit();
                  FileOutputStream fOut = new FileOutputStream(avatarPath);
                  try {
                     // Written as JPEG at quality 100, the highest setting.
                     bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                  } finally {
                     fOut.close();
                  }
               }
               // After a network load, the cached thumbnail file for this id is deleted and the
               // contact's photo is reloaded.
               if (source.equals(Picasso.LoadedFrom.NETWORK)) {
                  String profileThumbPath = VivaAppManager.getInstance(context).getProfileThumbPath() + "/" + contact.getId() + ".jpg";
                  File cachedPicFile = new File(profileThumbPath);
                  cachedPicFile.delete();
                  contact.loadPhoto(context);
               }
            } catch (Exception ignored) {

            }
         }
      }

      @Override
      public void onBitmapFailed(Exception e, Drawable drawable) {

      }
   };
}
