/*
 * Shows two tabs of InvitationsFragment, one for received and one for sent invitations, and adds a
 * toolbar action that lets the user invite a contact either by scanning a QR code or by typing a
 * PIN. The invite action opens a chooser dialog. Its choice leads either to startQrScan, whose
 * result arrives in onActivityResult, or to showPinDialog. Both paths end by running
 * AddContactTask with a PIN code and a message text. showPinDialog stores its two input fields in
 * pinCodeInput and messageInput, and the dialog's button handler reads them back through the
 * static getters.
 */
package com.quadatro.viva.fragments.messenger;

import app.base.BaseFragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.quadatro.viva.R;
import com.quadatro.viva.android.widget.SlidingTabLayout;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ParsedResult;

import java.util.Locale;

import app.contacts.AddContactTask;
import com.google.zxing.integration.android.IntentIntegrator;
import androidx.fragment.app.FragmentPagerAdapter;

public class InvitationTabsFragment extends BaseFragment {

    public ViewPager viewPager;
    /**
     * An inner, non-static class, so it can call the outer fragment's getString and getActivity
     * when it builds titles and pages.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count is fixed at two, and getPageTitle and getItem treat any position
            // other than 0 as the second (sent) page.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if(position == 0)
                return getString(R.string.received);
            return getString(R.string.sent);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // Tab 0 (received) passes DIRECTION 1 and tab 1 (sent) passes DIRECTION 0 as the page
            // fragment's argument.
            if(position == 0)
                bundle.putInt("DIRECTION", 1);
            else
                bundle.putInt("DIRECTION", 0);
            // The page is created by class name with the bundle as its arguments, so each page is
            // a fresh InvitationsFragment configured only by DIRECTION.
            return Fragment.instantiate(getActivity(), InvitationsFragment.class.getName(), bundle);
        }
    }
    public SlidingTabLayout tabLayout;
    public EditText pinCodeInput;
    public EditText messageInput;
    public ParsedResult utils = new ParsedResult();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The options menu flag is set here so that onCreateOptionsMenu gets called and the invite
        // item appears.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.simple_tabs, container, false);

        // The child fragment manager nests the page fragments inside this fragment rather than the
        // activity.
        final TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.setAdapter(adapter);

        tabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        tabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        tabLayout.setDistributeEvenly(true);

        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) { }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        // When the PinManage argument is true, the view opens on the sent tab (index 1). Missing
        // arguments or a missing key default to false and leave the received tab selected.
        if(getArguments() != null && getArguments().getBoolean("PinManage", false)) {
            viewPager.setCurrentItem(1);
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The item goes into group 1 with order 1. Its id, R.id.side_invite, is the one
        // onOptionsItemSelected reacts to.
        menu.add(1, R.id.side_invite, 1, R.string.invite).setIcon(R.drawable.ic_add_pin_invitation_icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int itemId = item.getItemId();
        switch (itemId) {
            case R.id.side_invite: {
                // The dialog is built only while the fragment is attached, since getActivity and
                // getString need a host.
                if(isAdded()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setItems(
                            new String[]{getString(R.string.menu_invitebyQRcode), getString(R.string.menu_invitebypin)},
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The which index follows the order of the items array: 0 is
                                    // the QR code entry and anything else is the PIN entry.
                                    if (which == 0) {
                                        openQrScan(InvitationTabsFragment.this);
                                    } else {
                                        openPinInvite(InvitationTabsFragment.this);
                                    }
                                }
                            });
                    builder.show();
                }
            } break;
        }
        // Control always reaches the superclass, including after the invite dialog is shown, so
        // the return value is whatever super decides.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationManager mNotifyManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Each time the screen resumes, the notification posted with id 13 is removed.
        mNotifyManager.cancel(13);
    }

    public static void openQrScan(InvitationTabsFragment invitationTabsFragment) {
        invitationTabsFragment.startQrScan();
    }

    public static void openPinInvite(InvitationTabsFragment invitationTabsFragment) {
        invitationTabsFragment.showPinDialog();
    }

    public static EditText getPinCodeInput(InvitationTabsFragment invitationTabsFragment) {
        return invitationTabsFragment.pinCodeInput;
    }

    public static EditText getMessageInput(InvitationTabsFragment invitationTabsFragment) {
        return invitationTabsFragment.messageInput;
    }

    /**
     * Builds a non-cancelable dialog from the send_pincode_invitation layout and keeps its two
     * EditTexts in fields, replacing any inputs from an earlier dialog.
     */
    public final void showPinDialog() {

        try {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
            mBuilder.setTitle(R.string.invitation_header);
            View layoutInflater = getLayoutInflater().inflate(R.layout.send_pincode_invitation, null, true);
            mBuilder.setView(layoutInflater);

            pinCodeInput = (EditText) layoutInflater.findViewById(R.id.tv_pinCode);
            messageInput = (EditText) layoutInflater.findViewById(R.id.tv_message);

            // An empty listener is registered so the builder creates a positive button at all. The
            // real handler replaces it after show.
            mBuilder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            mBuilder.setNegativeButton(R.string.cancel, null);

            final AlertDialog dialog = mBuilder.create();
            dialog.setCancelable(false);
            // getButton returns the button only after the dialog is shown, so the listener
            // override below has to come after this call.
            dialog.show();

            // Handle the positive button directly so the dialog stays open on invalid input
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String pinCode = getPinCodeInput(InvitationTabsFragment.this).getText().toString().trim();
                    // Checks run in order: empty message, then empty PIN, then PIN length. Each
                    // failure sets an error on its field and returns, so the dialog stays open.
                    if (TextUtils.isEmpty(getMessageInput(InvitationTabsFragment.this).getText().toString().trim())) {

                        getMessageInput(InvitationTabsFragment.this).setError(getString(R.string.msg_text_should_not_empty));
                        return;
                    }
                    if (TextUtils.isEmpty(pinCode)) {

                        getPinCodeInput(InvitationTabsFragment.this).setError(getString(R.string.msg_pin_should_not_empty));
                        return;
                    }

                    // Only trimmed PINs of 8 to 11 characters pass. For example, "1234567" (7
                    // characters) and "123456789012" (12) are rejected, while "12345678" is
                    // accepted.
                    if (pinCode.length() < 8 || pinCode.length() > 11) {

                        getPinCodeInput(InvitationTabsFragment.this).setError(getString(R.string.error_pin));
                        return;
                    }
                    // The keyboard is hidden while the input still exists, then the dialog closes
                    // before the contact task starts.
                    AppUtils.hideSoftKeyboard(getPinCodeInput(InvitationTabsFragment.this));
                    dialog.dismiss();
                    new AddContactTask(getContext(), pinCode, getMessageInput(InvitationTabsFragment.this).getText().toString().trim()).execute();
                }
            });
        } catch (Exception ex) {
            ex.getMessage();
        }
    }


    public final void startQrScan() {
        // Request code 8193 must match the check in onActivityResult, or the scan result is
        // ignored.
        IntentIntegrator.forSupportFragment(this)
            .setRequestCode(8193)
            .setPrompt(getString(R.string.scan_contact_message))
            .initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans and results from other requests fall through without any action.
        if(requestCode == 8193 && resultCode == Activity.RESULT_OK) {
            try {
                final String scanResult = data.getStringExtra("SCAN_RESULT");
                if(TextUtils.isEmpty(scanResult))
                    return;
                String pinCode = scanResult;
                // The prefix check is case-insensitive because of the Locale.US upper-casing. For
                // example, "pin: 12345678" yields "12345678", while text without the prefix is
                // used whole as the PIN.
                if(scanResult.toUpperCase(Locale.US).startsWith("PIN: "))
                    pinCode = scanResult.substring("PIN: ".length());
                // QR invitations always send the fixed invitation body string instead of a message
                // typed by the user.
                new AddContactTask(getContext(), pinCode,getString(R.string.viva_invitation_body)).execute();

            }catch (Exception ex){}
        }
    }

}
