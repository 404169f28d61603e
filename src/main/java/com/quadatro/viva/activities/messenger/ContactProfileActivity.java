package com.quadatro.viva.activities.messenger;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.quadatro.viva.R;
import com.quadatro.viva.activities.messenger.profilemedia.ProfileMediaTabActivity;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.objects.ContactInfo2;

import java.util.List;
import java.util.Locale;

import app.base.BaseActivity;

/**
 * Contact profile, opened with "_id" (the account id). It shows the contact, opens the chat and
 * the shared media, looks up the contact's last location and sets the secret (temporary) chat
 * timer.
 */
public class ContactProfileActivity extends BaseActivity {

    public ContactInfo2 contact;
    public boolean openedFromChat;
    public boolean isSecretChat;
    public int secretChatState;
    public SharedPreferences sharedPrefs;
    public SharedPreferences.Editor prefsEditor;
    public final ErrorHolder secretChatParams = new ErrorHolder();
    public View rootLayout;
    public ImageButton temporaryChatButton;
    public TextView locationView;
    public PopupWindow popupWindow;
    public ProgressDialog progressDialog;
    public String latitude;
    public String longitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_profile);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        long accountId = getIntent().getLongExtra("_id", getIntent().getLongExtra("account_id", 0L));
        openedFromChat = getIntent().getBooleanExtra("fromChat", false);
        contact = ContactSyncUtils.loadContact(this, accountId);
        if (contact == null) {
            contact = new ContactInfo2();
            contact.setId(accountId);
        }
        secretChatState = sharedPrefs.getInt("secret_chat_" + accountId, 0);
        isSecretChat = secretChatState != 0;

        rootLayout = findViewById(R.id.root_layout);
        ((TextView) findViewById(R.id.tv_name)).setText(contact.getDisplayName(false));
        ((TextView) findViewById(R.id.tv_status)).setText(contact.getStatusText());
        ((TextView) findViewById(R.id.tv_number)).setText(contact.getNumber());
        Bitmap photo = contact.getPhoto();
        ImageView photoView = findViewById(R.id.iv_profile_photo);
        if (photo != null) {
            photoView.setImageBitmap(photo);
        } else {
            photoView.setImageResource(R.drawable.contact);
        }
        locationView = findViewById(R.id.tv_location);
        temporaryChatButton = findViewById(R.id.btn_temporary_chat);
        temporaryChatButton.setOnClickListener(new TemporaryChatClickListener(this));

        findViewById(R.id.btn_chat).setOnClickListener(v -> {
            if (!openedFromChat) {
                Intent intent = new Intent(this, ChatsActivity.class);
                intent.putExtra("account_id", contact.getId());
                startActivity(intent);
            }
            finish();
        });
        findViewById(R.id.btn_media).setOnClickListener(v -> {
            Intent intent = new Intent(this, ProfileMediaTabActivity.class);
            intent.putExtra("accountID", contact.getId());
            startActivity(intent);
        });
        findViewById(R.id.btn_location).setOnClickListener(v -> {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.processing), true);
            new Thread(new LocationLoadTask(this, false)).start();
        });
        new Thread(new LocationLoadTask(this, true)).start();
    }

    /** Shows the address of the contact's last known location, when the geocoder finds one. */
    public void loadLocationDetails() {
        final double lat;
        final double lon;
        try {
            lat = Double.parseDouble(latitude);
            lon = Double.parseDouble(longitude);
        } catch (NumberFormatException e) {
            return;
        }
        new Thread(() -> {
            String text = latitude + ", " + longitude;
            try {
                List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(lat, lon, 1);
                if (addresses != null && !addresses.isEmpty() && !TextUtils.isEmpty(addresses.get(0).getAddressLine(0))) {
                    text = addresses.get(0).getAddressLine(0);
                }
            } catch (Exception ignored) {
            }
            final String shown = text;
            runOnUiThread(() -> {
                locationView.setText(shown);
                locationView.setVisibility(View.VISIBLE);
            });
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Accessors used by the screen's listeners and tasks.

    public static Context getAppContext(ContactProfileActivity activity) {
        return activity;
    }

    public static ContactInfo2 getContact(ContactProfileActivity activity) {
        return activity.contact;
    }

    public static String getLatitude(ContactProfileActivity activity) {
        return activity.latitude;
    }

    public static void setLatitude(ContactProfileActivity activity, String latitude) {
        activity.latitude = latitude;
    }

    public static String getLongitude(ContactProfileActivity activity) {
        return activity.longitude;
    }

    public static void setLongitude(ContactProfileActivity activity, String longitude) {
        activity.longitude = longitude;
    }

    public static PopupWindow getPopupWindow(ContactProfileActivity activity) {
        return activity.popupWindow;
    }

    public static void setPopupWindow(ContactProfileActivity activity, PopupWindow popupWindow) {
        activity.popupWindow = popupWindow;
    }

    public static ProgressDialog getProgressDialog(ContactProfileActivity activity) {
        return activity.progressDialog;
    }

    public static void setProgressDialog(ContactProfileActivity activity, ProgressDialog dialog) {
        activity.progressDialog = dialog;
    }

    public static ImageButton getTemporaryChatButton(ContactProfileActivity activity) {
        return activity.temporaryChatButton;
    }

    public static SharedPreferences getSharedPrefs(ContactProfileActivity activity) {
        return activity.sharedPrefs;
    }

    public static ErrorHolder getSecretChatParams(ContactProfileActivity activity) {
        return activity.secretChatParams;
    }

    public static boolean isOpenedFromChat(ContactProfileActivity activity) {
        return activity.openedFromChat;
    }
}
