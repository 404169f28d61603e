/*
 * Shows a contact card that arrives as the "VCard" intent extra, decodes it with FrameCodec and
 * parses it with ContactSyncUtils into an ezvcard VCard, then builds the header and one row per
 * phone, email and address. The "type" extra picks the mode. In "View" mode, tapping a row dials
 * or composes mail. "Add" mode offers adding the card to the device contacts after a permission
 * check and a choose-existing-or-new dialog. In "Send" mode, checkboxes edit the shared phones,
 * emails and addresses lists, and the OK button returns a rebuilt card from them. Request code 10
 * links the permission callbacks, and request code 101 links the contact picker.
 */
package com.quadatro.viva.activities.messenger;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quadatro.viva.R;
import com.quadatro.viva.activities.PermissionsActivity;
import com.quadatro.viva.database.AccountsContentProvider;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.globaltools.FrameCodec;
import com.quadatro.viva.globaltools.TextSetting;

import app.base.BaseActivity;
import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.Photo;
import ezvcard.property.Telephone;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Handles its own three footer buttons through onClick. The fields below are filled in onCreate
 * and then read by the row listeners, onClick and launchContactEditor.
 */
public class VCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These row views are reassigned for every inflated row, so after onCreate they point at the
     * last row built. Row listeners read their entry from the view tag, not from these fields.
     */
    public TextView typeText;
    public TextView dataText;
    public TextView nameText;
    public TextView descriptionText;
    public ImageView photoImage;
    public ImageView typeImage;
    public CheckBox checkBox;

    public Button addContactButton;
    public Button okButton;
    public Button cancelButton;
    public FrameLayout addFooter;
    public FrameLayout sendFooter;

    /**
     * Holds the assembled display name first, then is reused as scratch for each phone or email
     * value while rows are built.
     */
    public String currentValue = "";
    public String pendingText = "";
    /**
     * First non-empty title of the card; it is shown under the name only when set.
     */
    public String subtitle = "";
    public String vCardData;
    /**
     * Mode string from the "type" extra: "View", "Add" or "Send". Each row builder compares it
     * against "Send" to decide between checkboxes and tap actions.
     */
    public String actionType;
    /**
     * Parsed card. It stays null if parsing throws, and onClick then ignores the add and OK
     * buttons.
     */
    public VCard contact;
    /**
     * Built in checkContactsPermission and reused by both permission callbacks, so it must be set
     * before either of them runs with code 10.
     */
    public AppPermissions.PermissionRequest permissionRequest;

    /**
     * Defaults to -1 when the extra is absent. In that case onClick skips the account lookup and
     * the result carries no account extras.
     */
    public long rawContactId;
    /**
     * Read only when the mode is "Add".
     */
    public long messageId;

    /**
     * In turn, these hold Telephone, Email and Address objects.
     */
    public ArrayList emails = new ArrayList<>();
    /**
     * Seeded in onCreate with the card's numbers, where a repeated number keeps only its first
     * entry. In Send mode, checkbox listeners append or remove entries through getPhones. onClick
     * writes the final list back into the returned card.
     */
    public ArrayList phones = new ArrayList<>();
    /**
     * Unlike phones and emails, addresses are copied without a duplicate check. The Send-mode
     * address checkboxes edit this list directly.
     */
    public ArrayList addresses = new ArrayList<>();


    /**
     * Wires the buttons, decodes and parses the card, picks the footer from the mode and fills the
     * rows. Rows are added in a fixed order: phones, then emails, then addresses.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vcard_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.messenger_contact);
        
        addContactButton = (Button) findViewById(R.id.add_contact_btn);
        okButton = (Button) findViewById(R.id.ok_btn);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        addContactButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        photoImage = (ImageView) findViewById(R.id.image);
        nameText = (TextView) findViewById(R.id.name);
        descriptionText = (TextView) findViewById(R.id.description);
        addFooter = (FrameLayout) findViewById(R.id.footer_add);
        sendFooter = (FrameLayout) findViewById(R.id.footer_send);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Read before decoding; the same field then receives the UTF-8 text when FrameCodec
        // succeeds.
        vCardData = extras.getString("VCard");

        // The card arrives encoded; if decoding fails the raw extra is used as is
        try
        {
            byte [] binary = FrameCodec.toBytes(vCardData);
            vCardData = new String (binary, "UTF-8");
        }
        catch (Throwable ex)
        {

        }

        // rawContactId falls back to -1, the sentinel that onClick tests before calling
        // queryAccountId.
        actionType = extras.getString("type");
        rawContactId = extras.getLong("rawContactId", -1);

        // "View" and any unrecognised type show no footer. "Add" shows the add footer and "Send"
        // shows the send footer.
        if (!actionType.equals("View")) {
            if (actionType.equals("Add")) {
                messageId = extras.getLong("messageID");
                addFooter.setVisibility(View.VISIBLE);
            } else if (actionType.equals("Send")) {
                sendFooter.setVisibility(View.VISIBLE);
            }
        }

        try {         	
          	// Any exception from here to the end of the row building falls to the outer catch. The
          	// rest of the screen is then left unfilled and contact may stay null.
          	contact = ContactSyncUtils.parseVCard(vCardData);

            // Only the first photo is used, and only when it carries inline bytes; those bytes are
            // decoded straight into a bitmap.
            List<Photo> photos = contact.getPhotos();
            if (photos != null && photos.size() > 0 && photos.get(0).getData() != null) {
                byte[] frame = photos.get(0).getData();
                BitmapDrawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(frame, 0, frame.length));
                photoImage.setImageDrawable(drawable);
            }

            // Builds the display name as given name, then each additional name, then family name,
            // with single spaces between parts. The first prefix is placed in front only if some
            // name was found. Example: given "Anna", additional ["Maria"], family "Smith", prefix
            // "Dr." gives "Dr. Anna Maria Smith".
            if ((contact.getStructuredName() != null)) {
                if (!TextUtils.isEmpty(contact.getStructuredName().getGiven()))
                    currentValue = contact.getStructuredName().getGiven();
                if (contact.getStructuredName().getAdditionalNames() != null && contact.getStructuredName().getAdditionalNames().size() > 0) {
                    List names = contact.getStructuredName().getAdditionalNames();
                    Iterator iterator = names.iterator();
                    while (iterator.hasNext()) {
                        String name = (String) iterator.next();
                        if (!TextUtils.isEmpty(currentValue))
                            currentValue += " ";
                        currentValue += name;
                    }
                }
                if (!TextUtils.isEmpty(contact.getStructuredName().getFamily())) {
                    if (!TextUtils.isEmpty(currentValue))
                        currentValue += " ";
                    currentValue += contact.getStructuredName().getFamily();
                }
                // A prefix alone never becomes the name, because it is prepended only when
                // currentValue is already non-empty.
                if (contact.getStructuredName().getPrefixes().size() > 0){
                    if (!TextUtils.isEmpty(currentValue))
                        currentValue = contact.getStructuredName().getPrefixes().get(0) + " " + currentValue;
                }
            }
            // Only the first title is considered, and an empty one leaves subtitle as "".
            if (!contact.getTitles().isEmpty()) {
                if (!TextUtils.isEmpty(contact.getTitles().get(0).getValue())) {
                    subtitle = contact.getTitles().get(0).getValue();
                }
            }
            // The name must be shown here, because currentValue is overwritten by each phone and
            // email value below.
            nameText.setText(currentValue);
            if (!TextUtils.isEmpty(subtitle))
                descriptionText.setText(subtitle);

            // hasPhone scans the entries already collected, so a number repeated in the card
            // yields one row. For example, "555 1234" listed twice becomes a single entry.
            // Matching is exact text, so "5551234" and "555 1234" both stay.
            if (!contact.getTelephoneNumbers().isEmpty()) {
                List list = contact.getTelephoneNumbers();
                for (int i = 0; i < list.size(); i++) {
                    Telephone entry = (Telephone) list.get(i);
                    if (!hasPhone(entry.getText()))
                        phones.add(entry);
                }
            }


            // Same exact-text de-duplication as for phones, done through hasEmail.
            if(!contact.getEmails().isEmpty()) {
                List list = contact.getEmails();
                for (int i = 0; i < list.size(); i++) {
                    Email entry = (Email) list.get(i);
                    if (!hasEmail(entry.getValue()))
                        emails.add(entry);
                }
            }

            if(!contact.getAddresses().isEmpty())
            {
                List list = contact.getAddresses();
                addresses.addAll(list);
            }

            // All rows are inflated into the layout's mylinear container, in the order of the
            // lists.
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.mylinear);
        
            // Each phone row is built inside its own try block. A failure on one entry drops only
            // that row, and the loop moves on to the next number.
            if(!phones.isEmpty()) {
                Iterator iterator = phones.iterator();
                while(iterator.hasNext()) {
                    Telephone entry = (Telephone) iterator.next();
                    try {
                        String typeName = "";
                        // The label is the value of the first TelephoneType, or "" when the entry
                        // has no types.
                        if (!entry.getTypes().isEmpty()){
                            List types = entry.getTypes();
                            if (types.size() > 0){
                                TelephoneType phoneType = (TelephoneType)types.get(0);
                                typeName = phoneType.getValue();
                            }
                        }

                        currentValue = entry.getText();
                        // Entries whose text is empty get no row at all, though they stay in
                        // phones and are written back on OK.
                        if (!TextUtils.isEmpty(currentValue)) {
                            View item = li.inflate(R.layout.vcard_item, null);
                            linearLayout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            typeText = (TextView) item.findViewById(R.id.vcardtype);
                            checkBox = (CheckBox) item.findViewById(R.id.checkVCarddata);
                            dataText = (TextView) item.findViewById(R.id.vcarddata);
                            typeImage = (ImageView) item.findViewById(R.id.imagetype);

                            // The layout's own label text is kept when no type is known.
                            if (!TextUtils.isEmpty(typeName))
                                typeText.setText(typeName);

                            // In Send mode the row shows a checkbox that starts checked and
                            // carries the Telephone as its tag.
                            if (actionType.equals("Send"))
                            {
                                checkBox.setVisibility(View.VISIBLE);
                                dataText.setText(entry.getText());
                                // The check is set before the listener is attached, so this
                                // initial state does not add the entry to phones a second time.
                                checkBox.setChecked(true);
                                checkBox.setTag(entry);
                                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                                {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        // Re-checking appends the entry at the end of phones, so
                                        // the order in the returned card follows the order of the
                                        // user's clicks.
                                        if (isChecked)
                                            getPhones(VCardActivity.this).add((Telephone) buttonView.getTag());
                                        else
                                            getPhones(VCardActivity.this).remove(buttonView.getTag());
                                    }
                                });



                            } else {

                                // In View and Add modes the checkbox is hidden and a tap on the
                                // row opens the dialer with that number.
                                checkBox.setVisibility(View.GONE);
                                dataText.setVisibility(View.VISIBLE);
                                dataText.setText(entry.getText());

                                item.setTag(entry);
                                item.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Telephone phoneEntry =  (Telephone)(v.getTag());
                                        Intent intent = createDialIntent(phoneEntry.getText());
                                        VCardActivity.this.startActivity(intent);
                                    }
                                });
                            }

                            typeImage.setImageResource(R.drawable.contact_phone);
                        }
                    }catch(Throwable ex){
                            ex.getMessage();
                    }  
                }
            }
                    
            // Email rows mirror the phone rows, except that the type label is always set, even
            // when it is "", and the value is shown at 14sp.
            if(!emails.isEmpty())
            {
                Iterator iterator = emails.iterator();
                while(iterator.hasNext()) {
                    Email entry = (Email) iterator.next();
                    try {
                        String typeName = "";
                        if (!entry.getTypes().isEmpty()){
                            List types = entry.getTypes();
                            if (types.size() > 0){
                                EmailType emailType = (EmailType)types.get(0);
                                typeName = emailType.getValue();
                            }
                        }
                        currentValue = entry.getValue();
                        if (!TextUtils.isEmpty(currentValue)) {
                            View item = li.inflate(R.layout.vcard_item, null);
                            linearLayout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            typeText = (TextView) item.findViewById(R.id.vcardtype);
                            checkBox = (CheckBox) item.findViewById(R.id.checkVCarddata);
                            dataText = (TextView) item.findViewById(R.id.vcarddata);
                            typeImage = (ImageView) item.findViewById(R.id.imagetype);
                            typeText.setText(typeName);

                            if (actionType.equals("Send"))
                            {
                                checkBox.setVisibility(View.VISIBLE);
                                dataText.setText(entry.getValue());
                                dataText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                                checkBox.setChecked(true);
                                checkBox.setTag(entry);
                                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                                {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        // Edits emails through getEmails; as with phones, a
                                        // re-checked entry moves to the end of the list.
                                        if (isChecked)
                                            getEmails(VCardActivity.this).add((Email) buttonView.getTag());
                                        else
                                            getEmails(VCardActivity.this).remove(buttonView.getTag());
                                    }
                                });

                            } else {
                                checkBox.setVisibility(View.GONE);
                                dataText.setVisibility(View.VISIBLE);
                                dataText.setText(entry.getValue());
                                dataText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                                item.setTag(entry);
                                item.setClickable(true);
                                // Tapping opens a send intent addressed to this email.
                                item.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Email emailEntry =  (Email) (v.getTag());
                                        Intent intent = createEmailIntent(emailEntry.getValue());
                                        VCardActivity.this.startActivity(intent);
                                    }
                                });
                            }
                            typeImage.setImageResource(R.drawable.contact_email);
                        }
                    }catch(Throwable ex){}  
                }
            }

            // Address rows are inflated before their type is read, so an exception later in this
            // block can leave a partly filled row on screen.
            if(!addresses.isEmpty()) {
                Iterator iterator = addresses.iterator();
                while(iterator.hasNext()) {
                    Address entry = (Address) iterator.next();
                    String typeName = "";
                    try
                    {
                        View item = li.inflate(R.layout.vcard_item, null);
                        linearLayout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        typeText = (TextView) item.findViewById(R.id.vcardtype);
                        checkBox = (CheckBox) item.findViewById(R.id.checkVCarddata);
                        dataText = (TextView) item.findViewById(R.id.vcarddata);
                        typeImage = (ImageView) item.findViewById(R.id.imagetype);

                        if (!entry.getTypes().isEmpty()){
                            List types = entry.getTypes();
                            if (types.size() > 0){
                                // The label is the value of the first AddressType, or "" when
                                // there is none.
                                typeName = ((AddressType)types.get(0)).getValue();
                            }
                        }

                        typeText.setText(typeName);
                        if(actionType.equals("Send"))
                        {
                            checkBox.setVisibility(View.VISIBLE);
                            String streetString = entry.getStreetAddress();
                            String localityString = entry.getLocality();
                            // Shows the street and locality on two lines; the other address parts
                            // are not displayed.
                            dataText.setText(streetString  + "\n" + localityString);
                            checkBox.setChecked(true);
                            checkBox.setTag(entry);
                            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                            {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
                                {
                                    // Acts on the addresses field directly, unlike the phone and
                                    // email rows, which go through the static getters.
                                    if (isChecked)
                                        addresses.add((Address) buttonView.getTag());
                                    else
                                        addresses.remove(buttonView.getTag());
                                }
                            });

                        }
                        else
                        {                               

                            String streetString = entry.getStreetAddress();
                            String localityString = entry.getLocality();
                        
                            checkBox.setVisibility(View.GONE);
                            dataText.setVisibility(View.VISIBLE);
                            dataText.setText(streetString  + "\n" + localityString);
                            // In non-Send modes the address row carries its entry as a tag but has
                            // no tap action.
                            item.setTag(entry);
                        }

                        typeImage.setImageResource(R.drawable.contact_address);
                    }catch(Exception ex){}
                }
            }

        } catch(Exception ex) {
            // Parsing or layout errors are only logged. The screen stays open with whatever rows
            // were built before the failure.
            ex.printStackTrace();
        }
    }  
    
    /**
     * Linear scan of the numbers collected so far; entries with empty text never match. It is
     * called per number while phones is being filled, so the cost grows with the square of the
     * count.
     */
    public final boolean hasPhone(String number) {
        Iterator list = phones.iterator();
        while (list.hasNext()) {
            Telephone entry = (Telephone)list.next();
            if (!TextUtils.isEmpty(entry.getText())) {
                if (entry.getText().equals(number)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same exact-match scan as hasPhone, over emails.
     */
    public final boolean hasEmail(String address) {
        Iterator list = emails.iterator();
        while (list.hasNext()) {
            Email entry = (Email)list.next();
            if (!TextUtils.isEmpty(entry.getValue())) {
                if (entry.getValue().equals(address)) {
                    return true;
                }
            }
        }
        return false;
    }
    

    /**
     * ACTION_DIAL opens the dialer with the number filled in; the user still has to start the
     * call.
     */
    public static Intent createDialIntent(String number) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:"+number));
        return intent;
    }
    /**
     * EXTRA_EMAIL takes an array of recipients, so the single address is wrapped in a one-element
     * array.
     */
    public static Intent createEmailIntent(String email){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        return intent;
    }


    /**
     * Uses request code 10. When ensurePermissions returns false, the add dialog appears at once.
     * Otherwise the dialog appears only later, from onRequestPermissionsResult, once code 10 is
     * granted.
     */
    public final void checkContactsPermission()
    {
        permissionRequest = AppPermissions.buildContactsRequest(this, R.string.permission_contacts_access_on_adding_contact_request, 10);
        if (!PermissionsActivity.ensurePermissions(this, permissionRequest))
        {
            showAddContactDialog();
        }
    }

    /**
     * Code 10 is the return from the permission screen. Code 101 is the return from the contact
     * picker started by showAddContactDialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case 10: {
                if (resultCode == RESULT_OK) {
                    // Only outside settings mode is the runtime request repeated. Its answer
                    // arrives in onRequestPermissionsResult with the same request.
                    if (!PermissionsActivity.isSettingsMode(data))
                        AppPermissions.requestPermissionsDirectly(this, permissionRequest);
                }
                break;
            }
            case 101: {
                // A cancelled pick returns null data and does nothing. Otherwise the picked
                // contact's id is read from the first row and the edit flow opens for that
                // contact.
                if (data != null) {
                    Uri contactUri = data.getData();
                    String[] projection = { ContactsContract.CommonDataKinds.Contactables._ID };
                    Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);
                    if (cursor.moveToFirst()) {
                        long contactId = cursor.getLong(0);
                        launchContactEditor(contactId, contact);
                    }
                    cursor.close();
                }
                break;
            }
        }
    }

    /**
     * Item 0 picks an existing contact, whose result comes back as code 101. Item 1 passes -1 to
     * launchContactEditor, which means creating a new contact.
     */
    public void showAddContactDialog() {
        String [] values = {getString(R.string.messenger_addtoexistcontact), getString(R.string.messenger_createnewcontact)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(values, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which)
                {
                    case 0:
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, 101);
                        break;
                    case 1:
                        launchContactEditor(-1, contact);
                        break;
                }
            }
        });
        AlertDialog create = builder.create();
        create.show();
    }

    /**
     * Builds the system contacts insert or edit intent and pre-fills it from the given card, then
     * starts it. Phones and emails are read from the card itself, not from the de-duplicated
     * lists.
     */
    private void launchContactEditor(long contactId, VCard contact) {
        Intent intent;
        // -1 is the sentinel for a new contact, so no contact URI is attached.
        if (contactId == -1) {
            intent = new Intent(Intent.ACTION_INSERT);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        } else {
            intent = new Intent(Intent.ACTION_EDIT);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            // Targets the chosen contact by appending its id to the contacts content URI, for
            // example id 42 gives ".../contacts/42".
            intent.setData(Uri.parse(ContactsContract.Contacts.CONTENT_URI.toString() + "/" + String.valueOf(contactId)));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Asks the editor to close once saving is complete.
            intent.putExtra("finishActivityOnSaveCompleted", true);
        }

        // Only the given and family names are used here. Prefixes and additional names shown on
        // screen are left out, so "Dr. Anna Maria Smith" is passed as "Anna Smith".
        String name = "";
        if ((contact.getStructuredName() != null)) {
            if(!TextUtils.isEmpty(contact.getStructuredName().getGiven()))
                name = contact.getStructuredName().getGiven();
            if(!TextUtils.isEmpty(contact.getStructuredName().getFamily())) {
                if (!TextUtils.isEmpty(name))
                    name += " ";
                name += contact.getStructuredName().getFamily();
            }
        }

        if (!TextUtils.isEmpty(name))
        {
            try
            {
                // The name is passed through the same decoding as the card itself. If decoding
                // throws, the plain name is kept.
                byte [] frame = FrameCodec.toBytes(name);
                name = new String(frame, "UTF-8");
            }
            catch (Throwable ex)
            {

            }

            intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        }

        // Only texts accepted by AppUtils.isPhoneNumber fill the three phone slots. The slots are
        // taken first free first, so numbers A, B, C, D give PHONE=A, SECONDARY_PHONE=B and
        // TERTIARY_PHONE=C, and D is dropped.
        if (!contact.getTelephoneNumbers().isEmpty()) {
            List phones = contact.getTelephoneNumbers();
            if (!phones.isEmpty()) {
                Iterator iterator = phones.iterator();
                while (iterator.hasNext()) {
                    Telephone entry = (Telephone) iterator.next();
                    if (!TextUtils.isEmpty(entry.getText())) {
                        if (AppUtils.isPhoneNumber(entry.getText()))
                        {
                            if (!intent.hasExtra(ContactsContract.Intents.Insert.PHONE))
                                intent.putExtra(ContactsContract.Intents.Insert.PHONE, entry.getText());
                            else if (!intent.hasExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE))
                                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, entry.getText());
                            else if (!intent.hasExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE))
                                intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, entry.getText());
                        }
                    }
                    // Type labels fill their own three slots in the same first-free order. They
                    // are independent of whether this entry's number was accepted above.
                    if (!entry.getTypes().isEmpty()) {
                        List types = entry.getTypes();
                        if (types.size() > 0) {
                            TelephoneType phoneType = (TelephoneType) types.get(0);
                            String typeText = phoneType.getValue();
                            if (!TextUtils.isEmpty(typeText)) {
                                if (!intent.hasExtra(ContactsContract.Intents.Insert.PHONE_TYPE))
                                    intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, typeText);
                                else if (!intent.hasExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE))
                                    intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, typeText);
                                else if (!intent.hasExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE))
                                    intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, typeText);
                            }
                        }
                    }
                }
            }
        }

        // Non-empty emails fill EMAIL, SECONDARY_EMAIL and TERTIARY_EMAIL in order, and any beyond
        // the third are ignored. Their type labels follow the same scheme in their own slots.
        if (!contact.getEmails().isEmpty()) {
            List emails = contact.getEmails();
            if (!emails.isEmpty()){
                Iterator iterator = emails.iterator();
                while(iterator.hasNext()) {
                    Email entry = (Email) iterator.next();
                    if (!TextUtils.isEmpty(entry.getValue())) {
                        if (!intent.hasExtra(ContactsContract.Intents.Insert.EMAIL))
                            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, entry.getValue());
                        else if (!intent.hasExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL))
                            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, entry.getValue());
                        else if (!intent.hasExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL))
                            intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL, entry.getValue());
                    }
                    if (!entry.getTypes().isEmpty()) {
                        List types = entry.getTypes();
                        if (types.size() > 0) {
                            EmailType emailType = (EmailType) types.get(0);
                            String typeText = emailType.getValue();
                            if (!TextUtils.isEmpty(typeText)) {
                                if (!intent.hasExtra(ContactsContract.Intents.Insert.EMAIL_TYPE))
                                    intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, typeText);
                                else if (!intent.hasExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE))
                                    intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE, typeText);
                                else if (!intent.hasExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE))
                                    intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE, typeText);
                            }
                        }
                    }
                }
            }
        }
        startActivity(intent);
    }

    /**
     * Handles the add, OK and cancel buttons. Add and OK do nothing unless parsing produced a
     * card.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_contact_btn:
                if (contact != null)
                    checkContactsPermission();
                break;
            case R.id.ok_btn:
                if (contact == null)
                    break;
                // Works on a copy of the card so that contact keeps its original properties.
                // Email, telephone and address properties are stripped and then re-added from the
                // lists, so entries unchecked in Send mode are left out.
                VCard clonedVcard = new VCard(contact);
                clonedVcard.removeProperties(Email.class);
                clonedVcard.removeProperties(Telephone.class);
                clonedVcard.removeProperties(Address.class);
                for (int i = 0; i < emails.size(); i++) {
                    Email emailEntry = (Email)emails.get(i);
                    clonedVcard.addEmail(emailEntry);
                }
                for (int j = 0; j < phones.size(); j++) {
                    Telephone phoneEntry = (Telephone)phones.get(j);
                    clonedVcard.addTelephoneNumber(phoneEntry);
                }
                for (int k = 0; k < addresses.size(); k++){
                    Address addressEntry = (Address)addresses.get(k);
                    clonedVcard.addAddress(addressEntry);
                }

                // When a raw contact id was passed in, its account row supplies the id and
                // identifier attached to the result.
                try {
                    TextSetting sourceId = new TextSetting();
                    long accountIdLongValue = -1;
                    if (rawContactId != -1){
                        accountIdLongValue = queryAccountId(rawContactId, sourceId);
                    }

                    Intent addContactIntent = new Intent();
                    // The rebuilt card is serialised with Ezvcard and returned under the same
                    // "VCard" key it arrived with, without the FrameCodec encoding.
                    addContactIntent.putExtra("VCard", Ezvcard.write(clonedVcard).go());
                    if (accountIdLongValue != -1){
                        addContactIntent.putExtra("account_id", accountIdLongValue);
                        addContactIntent.putExtra("identifier", sourceId.getText());
                    }
                    // The caller receives RESULT_OK with the card, and the activity closes.
                    setResult(RESULT_OK, addContactIntent);
                    finish();
                    
                } catch (Exception exception) {
                    // A failure while writing or querying is swallowed; the activity stays open
                    // and no result is set.
                    exception.getMessage();
                }
                break;
            case R.id.cancel_btn:
                onBackPressed();
                break;
        }
    }
    
    /**
     * The up arrow behaves like back. True is returned for every item, so the selection is always
     * treated as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch(item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return true;
    }

    /**
     * Looks up the accounts provider row whose raw_contact_id matches the given id. On a hit it
     * returns that row's _id and writes its identifier into sourceId. It returns -1 when the
     * cursor is null or empty, and sourceId is then left untouched.
     */
    public final long queryAccountId(long rawContactId, TextSetting sourceId) {
        long accountId = -1;
        Cursor dataCursor = getContentResolver().query(AccountsContentProvider.CONTENT_URI, new String[]{"_id", "identifier"}, "raw_contact_id=?", new String[]{String.valueOf(rawContactId)}, null);
        if (dataCursor != null) {
            if (dataCursor.moveToFirst()) {
                accountId = dataCursor.getLong(0);
                sourceId.setText(dataCursor.getString(1));
            }
            dataCursor.close();
        }

        return accountId;
    }

    /**
     * Give the anonymous checkbox listeners access to the lists. They return the live lists, so
     * changes made through them affect what onClick writes back.
     */
    public static ArrayList getPhones(VCardActivity vCardActivity) {
        return vCardActivity.phones;
    }

    public static ArrayList getEmails(VCardActivity vCardActivity) {
        return vCardActivity.emails;
    }

    public static VCard getContact(VCardActivity vCardActivity) {
        return vCardActivity.contact;
    }

    /**
     * Lets code holding the activity reach the private launchContactEditor; contactId -1 again
     * means a new contact.
     */
    public static void launchContactEditorFrom(VCardActivity vCardActivity, long contactId, VCard pluginInfo) {
        vCardActivity.launchContactEditor(contactId, pluginInfo);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10: {
                // A grant on code 10 continues straight to the add dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showAddContactDialog();
                } else {
                    // Only when denial is permanent does the flow move to the settings-based
                    // request. A plain denial ends the flow silently.
                    if (AppPermissions.isPermanentlyDenied(this, permissions, permissionRequest)){
                        PermissionsActivity.startPermissionRequestWithSettings(this, permissionRequest, true);
                    }
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }
}
