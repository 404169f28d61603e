/*
 * Lets the user divide a bill amount between themself and chosen contacts, then returns the list
 * to the caller. billContacts holds one ContactEntry per participant, and its getTimeStamp value
 * is used as that participant's share. recalcSelfAmount recomputes the user's own entry, keyed by
 * clientId, as the bill minus everyone else's shares. Each participant has a pay row with price
 * and plus/minus buttons, and each other contact also has a share row with a remove button. Both
 * rows are tagged with the contact id, and rebuildViews reuses, adds or drops them to match the
 * list. Picking contacts splits the bill evenly; Send finishes with the list, and confirmed Back
 * finishes cancelled.
 */
package com.quadatro.viva.activities.services.catalog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import app.base.BaseActivity;
import app.data.ChatRepository;
import app.image.ImageLoaderHolder;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.activities.messenger.SelectContactsGroupActivity;
import com.quadatro.viva.android.widget.CirculImageView;
import com.quadatro.viva.android.widget.RobotoTextView;
import com.quadatro.viva.android.widget.RowLayout;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.objects.ProductOrder;
import com.quadatro.viva.objects.ContactEntry;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class SplitBillActivity extends BaseActivity implements View.OnClickListener {

    public Context context;
    /**
     * "#.##" prints at most two decimals and drops trailing zeros: 12.5 shows as "12.5", and 12.0
     * as "12".
     */
    public DecimalFormat priceFormat;
    public RobotoTextView  billAmountView;
    public ImageButton addContactButton;
    public RowLayout contactsShareLayout;
    public LinearLayout contactsPayLayout;
    public AppCompatButton sendRequestButton;
    /**
     * Total to split, from the "BillAmt" extra; zero or less makes onCreate finish at once.
     */
    public double billAmount;
    /**
     * Amount moved per plus or minus tap, from "StepAmt", default 1.
     */
    public double stepAmount;
    public String currencyAbbrev;
    /**
     * Id of the signed-in user; the entry with this id holds the remainder and gets no share row.
     */
    public long clientId;

    public ProductOrder productOrder;
    /**
     * Raw list of ContactEntry objects; the user's entry is added first in onCreate, and
     * addContacts keeps the ids unique.
     */
    public ArrayList billContacts;

    /**
     * These static accessors let AmountEditListener and AmountSaveListener reach this activity's
     * state and helpers.
     */
    public static ArrayList getBillContacts(SplitBillActivity activity) {
        return activity.billContacts;
    }

    public static long getClientId(SplitBillActivity activity) {
        return activity.clientId;
    }

    public static RowLayout getContactsShareLayout(SplitBillActivity activity) {
        return activity.contactsShareLayout;
    }

    public static LinearLayout getContactsPayLayout(SplitBillActivity activity) {
        return activity.contactsPayLayout;
    }

    public static void refreshSelfAmount(SplitBillActivity activity, boolean refreshPayViews) {
        activity.recalcSelfAmount(refreshPayViews);
    }

    public static double getStepAmount(SplitBillActivity activity) {
        return activity.stepAmount;
    }

    public static ContactEntry findContactOf(SplitBillActivity activity, long contactId) {
        return activity.findContactById(contactId);
    }

    public static Context getContext(SplitBillActivity activity) {
        return activity.context;
    }

    public static DecimalFormat getPriceFormat(SplitBillActivity activity) {
        return activity.priceFormat;
    }

    public static double getBillAmount(SplitBillActivity activity) {
        return activity.billAmount;
    }

    /**
     * Rounds an amount to cents, half to even, from the exact value of the double.
     */
    public static double roundCents(double amount) {
        // Example: 2.675 is stored as slightly below 2.675, so this returns 2.67, not 2.68.
        return new BigDecimal(amount).setScale(2, RoundingMode.HALF_EVEN).doubleValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.split_bill_layout);
        context = this;
        priceFormat = new DecimalFormat("#.##");
        clientId = UserSession.getUserId(context);
        // Without extras, billAmount stays 0 and the check below finishes the activity.
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                billAmount = getIntent().getExtras().getDouble("BillAmt", 0);
                stepAmount = getIntent().getExtras().getDouble("StepAmt", 1);
                currencyAbbrev = getIntent().getExtras().getString("CurrencyAbbrev", "USD");
                productOrder = getIntent().getExtras().getParcelable("productOrderDetails");
            }
        }

        // Nothing to split: leave before any view is looked up.
        if (billAmount <= 0) {
            finish();
            return;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        addContactButton = findViewById(R.id.ibAddContact);
        contactsShareLayout = findViewById(R.id.rwlContactsShareLayout);
        contactsPayLayout = findViewById(R.id.llContactsPayLayout);
        billAmountView = findViewById(R.id.rtvBillAmount);
        sendRequestButton = findViewById(R.id.btnSendRequest);
        billAmountView.setText(currencyAbbrev.concat(" ").concat(priceFormat.format(billAmount)));
        billContacts = new ArrayList();

        // The user's own entry starts with the whole bill and gets only a pay row, since
        // addShareRow skips clientId.
        ContactEntry contactEntry = new ContactEntry();
        contactEntry.setContactId(clientId);
        contactEntry.setIdentifier(getString(R.string.you));
        contactEntry.setTimeStamp(billAmount);
        contactEntry.setPhotoUri(UserSession.getCurrentUser(context).getAvatarUri());
        addContact(contactEntry);
        rebuildViews();

        addContactButton.setOnClickListener(this);
        sendRequestButton.setOnClickListener(this);
    }

    /**
     * Syncs both row containers with billContacts: rows of removed contacts go first, the user's
     * share is recomputed, then each contact's rows are created or refreshed. recalcSelfAmount
     * gets false because addPayRow rewrites every price text anyway.
     */
    private void rebuildViews() {

        if (AppUtils.isEmptyList(billContacts)) {
            contactsShareLayout.removeAllViews();
            contactsPayLayout.removeAllViews();
            return;
        }
        removeStaleShareViews();
        removeStalePayViews();
        recalcSelfAmount(false);

        for (ContactEntry contact : (ArrayList<ContactEntry>) billContacts) {

            addShareRow(contact);
            addPayRow(contact);
        }
    }

    /**
     * Creates the share row (avatar, name, remove button) for a contact other than the user; for
     * an existing row, found by its id tag, only the avatar and name are updated.
     */
    public final void addShareRow(ContactEntry accountInfo) {

        if (accountInfo == null) return;
        if (accountInfo.getContactId() == clientId) return;

        View root;
        boolean hasView = hasShareContactView(accountInfo.getContactId());
        if (!hasView) {

            root = getLayoutInflater().inflate(R.layout.split_bill_contact_share_layout, null);
        } else {

            root = contactsShareLayout.findViewWithTag(accountInfo.getContactId());
        }

        if (root == null) return;

        CirculImageView contactPhoto = root.findViewById(R.id.ivContact);
        RobotoTextView contactName = root.findViewById(R.id.rtvContactName);
        ImageButton removeContact = root.findViewById(R.id.ibRemove);

        loadContactAvatar(contactPhoto, accountInfo.getContactId(), accountInfo.getPhotoUri());

        contactName.setText(accountInfo.getIdentifier());

        // The tag and click handler are set only on a new row, so repeated calls never stack
        // listeners.
        if (!hasView) {

            //set view tag
            root.setTag(accountInfo.getContactId());

            removeContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Removing drops both of the contact's rows and its entry; the recalculation
                    // then hands its share back to the user and refreshes the prices.
                    contactsShareLayout.removeView(root);
                    View rowHolder = contactsPayLayout.findViewWithTag(accountInfo.getContactId());
                    if (rowHolder != null) {
                        contactsPayLayout.removeView(rowHolder);
                    }
                    billContacts.remove(accountInfo);
                    //Now re-calculate the owner own share
                    recalcSelfAmount(true);
                }
            });
            contactsShareLayout.addView(root);
        }
    }

    /**
     * Creates or refreshes the pay row of any participant, the user included; the price text is
     * rewritten on every call, while listeners and button state are set once, on a new row.
     */
    public final void addPayRow(ContactEntry accountInfo) {

        if (accountInfo == null) return;

        boolean hasView = hasPayContactView(accountInfo.getContactId());
        View root;
        if (!hasView) {
            // Inflating against contactsPayLayout without attaching gives the root LinearLayout
            // params, which the margin code below casts and changes.
            root = getLayoutInflater().inflate(R.layout.split_bill_contact_pay_layout, contactsPayLayout, false);

        } else {
            root = contactsPayLayout.findViewWithTag(accountInfo.getContactId());
        }

        if (root == null) return;

        CirculImageView contactPhoto = root.findViewById(R.id.ivContact);
        RobotoTextView contactName = root.findViewById(R.id.rtvContactName);
        ImageButton minusAmt = root.findViewById(R.id.ibMinus);
        RobotoTextView priceEditText = root.findViewById(R.id.rtvPrice);
        ImageButton addAmt = root.findViewById(R.id.ibPlus);

        loadContactAvatar(contactPhoto, accountInfo.getContactId(), accountInfo.getPhotoUri());

        contactName.setText(accountInfo.getIdentifier());
        priceEditText.setText(currencyAbbrev.concat(" ").concat(priceFormat.format(accountInfo.getTimeStamp())));

        if (!hasView) {

            final ContactEntry contact = accountInfo;
            root.setTag(accountInfo.getContactId());

            // Only other contacts get working buttons and an editable price; the user's row is
            // grey and disabled, since recalcSelfAmount sets its amount.
            if (accountInfo.getContactId() != clientId) {

                minusAmt.setColorFilter(getResources().getColor(R.color.primaryColor), PorterDuff.Mode.SRC_ATOP);
                addAmt.setColorFilter(getResources().getColor(R.color.primaryColor), PorterDuff.Mode.SRC_ATOP);
                minusAmt.setEnabled(true);
                addAmt.setEnabled(true);

                minusAmt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        double userAmt = contact.getTimeStamp();
                        if (userAmt <= 0) return;

                        // Takes off one step, or all that is left when less than a step remains:
                        // with step 1 and 0.5 owed, the share drops to 0, never below.
                        double deductValue = userAmt - stepAmount  >= 0 ?  stepAmount : userAmt;
                        contact.setTimeStamp(userAmt - deductValue);
                        //Now re-calculate the owner own share
                        recalcSelfAmount(true);
                    }
                });

                addAmt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Plus moves money from the user's share: a full step when the user holds
                        // at least that much, else whatever remains (0.4 with step 1); once the
                        // user holds 0, nothing changes.
                        ContactEntry contactInfo = findContactById(clientId);
                        if (contactInfo == null) return;

                        double userAmt = contact.getTimeStamp();
                        double ownerAmt = contactInfo.getTimeStamp();

                        if (ownerAmt <= 0) return;

                        double deductValue = ownerAmt - stepAmount  >= 0 ?  stepAmount : ownerAmt;
                        contact.setTimeStamp(userAmt + deductValue);
                        //Now re-calculate the owner own share
                        recalcSelfAmount(true);
                    }
                });

                // Tapping the price opens the typed-amount dialog for this contact.
                priceEditText.setOnClickListener(new AmountEditListener(SplitBillActivity.this, contact));

                // Only rows of other contacts get the 6dp top margin.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) root.getLayoutParams();
                lp.setMargins(0, AppUtils.dpToPx(context, 6), 0, 0);
                root.setLayoutParams(lp);

            } else {
                minusAmt.setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
                addAmt.setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
                minusAmt.setEnabled(false);
                addAmt.setEnabled(false);
            }
            contactsPayLayout.addView(root);
        }
    }

    /**
     * Wraps one entry in a list so that single and bulk adds share the same de-duplication.
     */
    public final void addContact(ContactEntry accountInfo) {

        if (accountInfo == null) return;
        ArrayList contactsToAdd = new ArrayList();
        contactsToAdd.add(accountInfo);

        addContacts(contactsToAdd);
    }

    /**
     * Appends each contact whose id is not yet present; for an id already present, the name, photo
     * and amount are copied onto the existing entry, so the list keeps one object per id.
     */
    public final void addContacts(ArrayList<ContactEntry> accountInfos) {

        if (AppUtils.isEmptyList(accountInfos)) return;

        for (ContactEntry contact : accountInfos) {
            if (!containsContact(contact.getContactId())) {
                billContacts.add(contact);
            } else {

                ContactEntry contactInfo = findContactById(contact.getContactId());
                if (contactInfo != null) {
                    contactInfo.setIdentifier(contact.getIdentifier());
                    contactInfo.setPhotoUri(contact.getPhotoUri());
                    contactInfo.setTimeStamp(contact.getTimeStamp());
                }
            }
        }
    }

    /**
     * Returns false only when the list holds at most one entry, that is just the user, with the
     * no-contacts text in message. Otherwise it returns true. The message stays empty when every
     * other contact owes more than 0. If not, it lists the names owing 0 or less, with a header
     * once and a continue question after them, and onClick turns that into a confirm dialog.
     */
    public final boolean validateRequest(StringBuilder message) {

        boolean isValid = true;

        if (billContacts == null || billContacts.size() <= 1) {

            message.append(getString(R.string.msg_no_contacts));
            isValid = false;

        } else {

            for (ContactEntry contact : (ArrayList<ContactEntry>) billContacts) {

                if (contact.getContactId() == clientId) continue;

                if (contact.getTimeStamp() <= 0) {

                    if (message.length() == 0) {
                        message.append(getString(R.string.split_bill_request_not_empty));
                        message.append(":\n");
                    }
                    message.append(contact.getIdentifier());
                    message.append("\n");
                }
            }
            if (message.length() > 0) {
                message.append("\n");
                message.append(getString(R.string.msg_wanna_continue));
            }
        }

        return isValid;
    }//end validateRequest

    /**
     * Check if the given contactId is in list
     *
     * @param contactId
     * @return true if exists else false
     */
    public final boolean containsContact(long contactId) {

        return findContactById(contactId) != null;
    }

    /**
     * Linear search by id, returning the first match, or null for an empty list or an unknown id.
     */
    public final ContactEntry findContactById(long contactId) {

        if (AppUtils.isEmptyList(billContacts)) return null;

        for (ContactEntry contact : (ArrayList<ContactEntry>) billContacts) {

            if (contact.getContactId() == contactId) {
                return contact;
            }
        }
        return null;
    }

    /**
     * Reads id, identifier, display name and photo URI for the given ids in one IN query, with one
     * bound argument per id. Columns are read by position, so they depend on the order of
     * ContactEntry.COLUMNS. Ids with no matching row are missing from the result, and each loaded
     * contact starts with a share of 0.
     */
    public final ArrayList loadContactsById(ArrayList<Long> contactIds) {

        if (AppUtils.isEmptyList(contactIds))
            return new ArrayList();

        ArrayList contactList = new ArrayList();
        ArrayList stringContactIds = AppUtils.toStringList(contactIds);
        String accountIdsIn = "_id IN(" + AppUtils.makePlaceholders(stringContactIds.size()) + ")";
        String[] accountIdsSelectionArgs = (String[]) stringContactIds.toArray(new String[stringContactIds.size()]);
        Cursor cursor = ChatRepository.queryAccounts(context, ContactEntry.COLUMNS,
                accountIdsIn, accountIdsSelectionArgs, null);
        if (cursor != null) {
            try {

                while (cursor.moveToNext()) {

                    long userId = cursor.getLong(0);
                    String accountIdentifier = cursor.getString(1);
                    String displayNameLocale = cursor.getString(2);
                    String photoURI = cursor.getString(3);
                    // A null identifier becomes empty before the shown name is chosen from the
                    // display name or the identifier.
                    if (accountIdentifier == null) accountIdentifier = "";
                    displayNameLocale = ContactSyncUtils.displayNameOrIdentifier(context, displayNameLocale, accountIdentifier);
                    if (photoURI == null) photoURI = "";

                    ContactEntry contactInfo = new ContactEntry();
                    contactInfo.setContactId(userId);
                    contactInfo.setIdentifier(displayNameLocale);
                    contactInfo.setPhotoUri(photoURI);
                    contactInfo.setTimeStamp(0);
                    contactList.add(contactInfo);
                }
            } finally {
                // Closed in finally, so the cursor is released even if reading a row throws.
                cursor.close();
            }
        }
        return contactList;
    }//end loadContactsById

    /**
     * Looks for a child of the chosen container whose tag equals the id; the tags are the Long ids
     * set when the rows were created.
     */
    public final boolean hasContactView(long contactId, boolean isShareLayout) {

        ViewGroup layout = isShareLayout ? contactsShareLayout : contactsPayLayout;
        if (layout.getChildCount() == 0) {
            return false;
        }

        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View roots = layout.getChildAt(i);

            if (contactId == ((Long) roots.getTag())) {
                return true;
            }
        }

        return false;
    }

    public final boolean hasPayContactView(long contactId) {
        return hasContactView(contactId, false);
    }

    public final boolean hasShareContactView(long contactId) {
        return hasContactView(contactId, true);
    }

    /**
     * Sets the user's share to the bill minus the sum of all other shares: a bill of 100 with
     * others at 30 and 25 gives 45. With refreshPayViews true, every pay row's price is rewritten,
     * which the buttons and the dialog need after changing one share.
     */
    public final void recalcSelfAmount(boolean refreshPayViews) {

        if (AppUtils.isEmptyList(billContacts)) return;

        double totalOwered = 0;
        for (ContactEntry contactInfo: (ArrayList<ContactEntry>) billContacts) {

            if (contactInfo.getContactId() == clientId) continue; //skip self
            totalOwered += contactInfo.getTimeStamp();
        }

        ContactEntry contact = findContactById(clientId);
        if (contact != null) {
            contact.setTimeStamp(billAmount - totalOwered);
        }
        //Update the views
        if (refreshPayViews) {
            for (ContactEntry contactInfo: (ArrayList<ContactEntry>) billContacts) {
                updatePriceView(contactInfo);
            }
        }
    }

    /**
     * Drops rows whose tagged id is no longer in billContacts.
     */
    public final void removeStaleViews(boolean shareLayout) {

        ViewGroup layout = shareLayout ? contactsShareLayout : contactsPayLayout;
        if (layout.getChildCount() == 0) return;
        View root;
        long contactId;
        // Rows are collected first and removed afterwards, because removing inside the index loop
        // would shift later children down and skip one.
        ArrayList stales = new ArrayList();
        for (int i = 0; i < layout.getChildCount(); i++) {
            root = layout.getChildAt(i);
            contactId = (Long)root.getTag();
            if (!containsContact(contactId)) {
                stales.add(root);
            }
        }
        if (stales.size() > 0) {
            Iterator iterator = stales.iterator();
            while (iterator.hasNext()) {
                layout.removeView((View)iterator.next());
                iterator.remove();
            }
        }
    }

    public final void removeStalePayViews() {
        removeStaleViews(false);
    }

    public final void removeStaleShareViews() {
        removeStaleViews(true);
    }

    public final void loadContactAvatar(ImageView ivPhoto, long contactId, String accountPhotoURI) {

        // The image URL carries the application's primary domain, the requested contact id, the
        // user id and the stored photo URI, so a changed photo URI gives a different URL.
        QuadatroApplication tlp = ((QuadatroApplication) context.getApplicationContext());
        String url = tlp.getPrimaryDomain() + "/?USERNAME=example_client&PASSWORD=PASSWORD_PLACEHOLDER&COMMAND_ID=CP&REQUESTED=" + contactId +
                "&CLIENT_ID=" + clientId + "&t=" + accountPhotoURI;

        // The default contact drawable shows while loading and on failure.
        ImageLoaderHolder.getInstance()
                .load(url)
                .placeholder(R.drawable.contact)
                .error(R.drawable.contact)
                .fit()
                .into(ivPhoto);
    }

    /**
     * Gives every contact other than the user a share rounded to cents and leaves the user's entry
     * to recalcSelfAmount. The base is bill divided by count, and it is lowered to the balance
     * (bill minus count-1 bases) when that is smaller. Example: bill 100 with 3 entries gives base
     * 33.33, 66.66 for two, and balance 33.34, so contacts get 33.33 and the user about 33.34.
     * Bill 0.05 with 3 entries gives base 0.02 and balance 0.01, so each contact gets 0.01.
     */
    public final void splitEvenly() {

        if (AppUtils.isEmptyList(billContacts)) return;
        double baseAmount = roundCents(billAmount / billContacts.size());
        double balanceAmount = 0;
        double contactCount = billContacts.size();
        double totalChunk = (contactCount - 1) * baseAmount;

        balanceAmount = billAmount - totalChunk;
        if (balanceAmount < baseAmount) {
            baseAmount = balanceAmount;
        }

        for (ContactEntry contact: (ArrayList<ContactEntry>) billContacts) {

            if (contact.getContactId() == clientId) continue;
            contact.setTimeStamp(baseAmount);
        }
    }

    /**
     * Rewrites only the price text of the contact's pay row, found by id tag; without a row,
     * nothing happens.
     */
    public final void updatePriceView(ContactEntry contact) {

        if (contact == null) return;

        View root = contactsPayLayout.findViewWithTag(contact.getContactId());
        if (root != null) {
            RobotoTextView priceEditText = root.findViewById(R.id.rtvPrice);
            priceEditText.setText(currencyAbbrev.concat(" ").concat(priceFormat.format(contact.getTimeStamp())));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 115 is the request code onClick uses to open the contact picker.
        if (requestCode == 115) {
            if (resultCode == RESULT_OK) {
                // The picker returns a count in "IDCOUNT" and ids as "id0", "id1", and so on; zero
                // ids and the user's own id are skipped.
                int amount = data.getIntExtra("IDCOUNT", 0);
                if (amount > 0) {
                    long userId;
                    ArrayList<Long> contactIds = new ArrayList();
                    for (int i = 0; i < amount; i++) {
                        userId = data.getLongExtra("id" + i, 0);
                        if (userId == 0) continue;
                        if (userId == clientId) continue;
                        contactIds.add(userId);
                    }
                    if (contactIds.size() > 0) {
                        ArrayList<ContactEntry> accountInfos = loadContactsById(contactIds);
                        addContacts(accountInfos);
                        // The even split overwrites every other contact's share, including shares
                        // adjusted earlier, before the rows are rebuilt.
                        splitEvenly();
                        //update the views
                        rebuildViews();
                    }
                }
            }//end if resultCode == RESULT_OK
        }// end if requestCode == 115
    }//end onActivityResult


    @Override
    public void onClick(View view) {

        int id = view.getId();

        if (id == R.id.ibAddContact) {

            Intent selectIntent = new Intent(context, SelectContactsGroupActivity.class);
            // Sends the current participants, the user included, in the count-and-indexed-id form
            // that onActivityResult reads back.
            selectIntent.putExtra("IDCOUNT", billContacts.size());
            for (int i = 0; i < billContacts.size(); i++) {
                selectIntent.putExtra("id" + i, ((ContactEntry)billContacts.get(i)).getContactId());
            }
            startActivityForResult(selectIntent, 115);
        } else if (id == R.id.btnSendRequest) {

            StringBuilder message = new StringBuilder("");
            // The no-contacts case shows its message with OK only. An empty message means every
            // other share is positive, so the full list, the user's entry included, is returned at
            // once.
            if (validateRequest(message)) {

                if (TextUtils.isEmpty(message)) {

                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("BillContact", billContacts);
                    setResult(RESULT_OK, intent);
                    finish();

                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(message.toString());
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            ContactEntry contactInfo;
                            // Confirming drops the user's own entry and every contact with no
                            // positive share before the list is returned.
                            Iterator iterator = billContacts.iterator();
                            while (iterator.hasNext()) {

                                contactInfo = (ContactEntry)iterator.next();
                                if (contactInfo.getContactId() == clientId || contactInfo.getTimeStamp() <= 0) {
                                    iterator.remove();
                                }
                            }
                            Intent intent = new Intent();
                            intent.putParcelableArrayListExtra("BillContact", billContacts);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                    builder.setNegativeButton(R.string.no, null);
                    builder.show();
                }

            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(message.toString());
                builder.setPositiveButton(R.string.ok, null);
                builder.show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isHandled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button goes through the same close confirmation as Back.
                onBackPressed();
                break;

            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }
        return isHandled;
    }

    @Override
    public void onBackPressed() {

        // Back does not close directly: only OK sets RESULT_CANCELED and finishes, while Cancel
        // keeps the activity open.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.close_view);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                setResult(RESULT_CANCELED);
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

}
