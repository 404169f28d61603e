package com.quadatro.viva.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseActivity;
import app.image.ImageLoaderHolder;

import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.messenger.PmStatusActivity;
import com.quadatro.viva.activities.messenger.ProfilePictureActivity;
import com.quadatro.viva.globaltools.EmojiUtils;

/**
 * The user's own profile, opened from the header of the main screen's side drawer: picture,
 * display name, status, VIVA PIN and phone number. The picture opens ProfilePictureActivity and
 * the status opens PmStatusActivity, the same screens the drawer and the contact popup use.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {

    public ImageView profileImage;
    public TextView nameText;
    public TextView statusText;
    public TextView pinText;
    public TextView phoneText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.profile);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        profileImage = (ImageView) findViewById(R.id.img_profile);
        nameText = (TextView) findViewById(R.id.tv_name);
        statusText = (TextView) findViewById(R.id.tv_status);
        pinText = (TextView) findViewById(R.id.tv_pin);
        phoneText = (TextView) findViewById(R.id.tv_phone);

        profileImage.setOnClickListener(this);
        statusText.setOnClickListener(this);
    }

    /**
     * Binds in onResume, so a status or picture changed in the screens opened from here shows on
     * return.
     */
    @Override
    public void onResume() {
        super.onResume();

        nameText.setText(UserSession.getDisplayName(this));
        statusText.setText(EmojiUtils.getSpannable(this, UserSession.getInstance(this).getStatus()));
        pinText.setText(UserSession.getVivaPin(this));
        phoneText.setText(UserSession.getMobileNumber(this));

        // The same picture request as the drawer header; the version makes the URL change with
        // the picture.
        long accountId = UserSession.getAccountId(this);
        String imageUrl = ((QuadatroApplication) getApplicationContext()).getPrimaryDomain()
                + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=" + accountId
                + "&CLIENT_ID=" + accountId + "&t=" + UserSession.getInstance(this).getProfileImageVersion();
        ImageLoaderHolder.getInstance().load(imageUrl).placeholder(R.drawable.contact).error(R.drawable.contact)
                .into(profileImage);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_profile) {
            Intent intent = new Intent(this, ProfilePictureActivity.class);
            intent.putExtra("_id", AppPreferences.getClientId(this));
            startActivity(intent);
        } else if (id == R.id.tv_status) {
            startActivity(new Intent(this, PmStatusActivity.class));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
