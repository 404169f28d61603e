/*
 * Shows the customer profile held in UserSession as read-only text fields. onCreate binds one
 * TextView per profile field and then asks UserSession for the profile. If one exists, showProfile
 * copies each field into its view. If not, the screen closes at once through onBackPressed.
 */
package com.quadatro.viva.activities.services;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import app.base.BaseActivity;

import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.model.ZalbeTia;

public class DisplayCustomerProfileActvity extends BaseActivity
{
    public TextView firstNameText;
    public TextView secondNameText;
    public TextView thirdNameText;
    public TextView lastNameText; 
    public TextView mobileText;
    public TextView emailText;
    public TextView idText; 
    public TextView birthDateText;
    public TextView birthDateHijriText;
    public TextView birthPlaceText;
    public TextView nationalityText;
    public TextView idVersionText;
    public TextView idIssueDateText;
    public TextView idIssuePlaceText;
    public TextView expiryDateHijriText;
    public TextView baridiIdText;
    public TextView sponsorIdText;
    public TextView sponsorNameText;

    /**
     * Expects a non-null profile and all views already bound by onCreate. Each field goes straight
     * to the matching TextView without formatting, so dates and codes appear exactly as the
     * profile stores them.
     */
    public final void showProfile(ZalbeTia.CustomerProfile profile)
    {
        firstNameText.setText(profile.FirstName);
        secondNameText.setText(profile.SecondName);
        thirdNameText.setText(profile.ThirdName);
        lastNameText.setText(profile.LastName);
        mobileText.setText(profile.MobileNumber);
        emailText.setText(profile.EmailID);
        birthDateText.setText(profile.DateOfBirth);
        birthDateHijriText.setText(profile.DateOfBirthHijri);
        birthPlaceText.setText(profile.PlaceOfBirth);
        nationalityText.setText(profile.NationalityCode);
        idText.setText(profile.Id);
        idVersionText.setText(profile.IdVersion);
        idIssueDateText.setText(profile.IdIssueDate);
        idIssuePlaceText.setText(profile.IdIssuePlace);
        expiryDateHijriText.setText(profile.ExpiryDateHijri);
        baridiIdText.setText(profile.MyBaridiID);
        sponsorIdText.setText(profile.SponsorId);
        sponsorNameText.setText(profile.SponsorName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.displaycustomerprofile_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.zalbetia_profile);

        firstNameText = (TextView)findViewById(R.id.tv_FirstName);
        secondNameText = (TextView)findViewById(R.id.tv_SecondName);
        thirdNameText = (TextView)findViewById(R.id.tv_ThirdName);
        lastNameText = (TextView) findViewById(R.id.tv_LastName);
        mobileText = (TextView)findViewById(R.id.tv_MobileNumber);
        emailText = (TextView)findViewById(R.id.tv_EmailID);
        birthDateText = (TextView)findViewById(R.id.tv_DateOfBirth);
        birthDateHijriText = (TextView)findViewById(R.id.tv_DateOfBirthHijri);
        birthPlaceText = (TextView)findViewById(R.id.tv_PlaceOfBirth);
        nationalityText = (TextView)findViewById(R.id.tv_NationalityCode);
        idText = (TextView)findViewById(R.id.tv_Id);
        idVersionText = (TextView)findViewById(R.id.tv_IdVersion);
        idIssueDateText = (TextView)findViewById(R.id.tv_IdIssueDate);
        idIssuePlaceText = (TextView)findViewById(R.id.tv_IdIssuePlace);
        expiryDateHijriText = (TextView)findViewById(R.id.tv_ExpiryDateHijri);
        baridiIdText = (TextView)findViewById(R.id.tv_MyBaridiID);
        sponsorIdText = (TextView)findViewById(R.id.tv_SponsorId);
        sponsorNameText = (TextView)findViewById(R.id.tv_SponsorName);

        // Views are bound first so showProfile can fill them. A null profile means nothing was
        // stored in the session, and the activity is left right away instead of showing empty
        // fields.
        ZalbeTia.CustomerProfile profile = UserSession.getInstance(this).getCustomerProfile();

        if(profile != null) {
            showProfile(profile);
        } else {
            onBackPressed();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();

        if(id == android.R.id.home) {
            onBackPressed();
        }

        // Every menu item is reported as handled, and Up behaves like the back button.
        return true;
    }

}
