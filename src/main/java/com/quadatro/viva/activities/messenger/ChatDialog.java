/*
 * A pop-up activity that can appear over the lock screen shows incoming messages for one account
 * as swipeable pages, each a MessageFragment, with a circle indicator. It also lets the user send
 * a reply or open the full conversation. A local broadcast receiver adds a page for each new
 * message of the same account that has not been shown yet and records its id. On destroy all
 * recorded ids are batch-updated in the chat content provider. A reply is stored through
 * VivaAppManager, wrapped in a GroupMessage or ScheduledMessage frame depending on
 * contact.isFavorite(), and sent through BackgroundMessengerService, which is bound in onStart and
 * unbound in onStop. The page list, its adapter and the indicator are static fields shared by all
 * instances and replaced on each onCreate.
 */
package com.quadatro.viva.activities.messenger;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.data.ChatRepository;
import app.net2.FrameMessage;
import app.net.ServerConnection;
import app.pager.PageIndicator;
import app.protocol.message.GroupMessage;
import app.protocol.message.ScheduledMessage;

import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.database.ChatsContentProvider;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.globaltools.EmojiUtils;
import com.quadatro.viva.globaltools.Encryptor;
import com.quadatro.viva.globaltools.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;
import com.quadatro.viva.globaltools.InvalidInputException;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.objects.ChatMessage;
import com.quadatro.viva.objects.ContactInfo2;
import com.quadatro.viva.objects.Message2;
import com.quadatro.viva.services.BackgroundMessengerService;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class ChatDialog extends BaseActivity
{
    /**
     * Ids of every message shown; the receiver checks it to skip duplicates, and onDestroy updates
     * each one's status.
     */
    public ArrayList messageIds;

    public static List pages;

    public String message;

    public ViewPager viewPager;

    public static DialogPagerAdapter pagerAdapter;

    public static PageIndicator pageIndicator;

    public Context context;

    public int pageCount = 1;

    /**
     * A positive value means the message carries a sender account, which triggers a name prefix
     * and marks the dialog as a group.
     */
    public long sourceId;

    public boolean isGroup = false;

    public AppCompatEditText textInput;

    public AppCompatButton viewButton;

    public AppCompatImageButton sendButton;

    public ContactInfo2 contact;

    public long accountId;

    public BackgroundMessengerService messengerService;

    public boolean serviceBound;

    public NumericStringValue numericValue = new NumericStringValue();

    public ChatMessage lastMessage;

    /**
     * Stays -1 if getMaxTextLength throws; passed as the last argument of encodeFrame when a reply
     * is sent.
     */
    public int dialogType = -1;

    public BroadcastReceiver messageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only messages for this dialog's account and not yet shown are added; e.g. a second
            // broadcast with _id 17 after 17 was recorded is ignored.
            long account_id = intent.getExtras().getLong("account_id");

            String realMsg = intent.getExtras().getString("message");

            long messageID = intent.getExtras().getLong("_id");
            if ((account_id == accountId) && (!messageIds.contains( messageID)))
            {
                long sourceId = intent.getExtras().getLong("source_id");

                if (sourceId > 0)
                {
                    realMsg = prefixSenderName(sourceId, realMsg);
                }

                messageIds.add(messageID);
                addMessagePage(realMsg);

                // Re-adds the lock-screen and screen-on window flags for the newly arrived
                // message.
                applyWindowFlags();
            }
        }
    };

    /**
     * sendMessage calls messengerService, so it depends on onServiceConnected having stored the
     * service; a disconnect sets it back to null.
     */
    public ServiceConnection connection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            BackgroundMessengerService.LocalBinder binder = (BackgroundMessengerService.LocalBinder)service;
            messengerService = binder.getService();
        }

        public void onServiceDisconnected(ComponentName className)
        {
            messengerService = null;
        }
    };

    public void onClose(View v)
    {
        finish();
    }

    /**
     * create adapter and @see MessageFragment fragments for pager view
     *
     * @see DialogPagerAdapter
     * @see MessageFragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            dialogType = NotificationHelper.getMaxTextLength(this);
        }
        catch (Exception e)
        {
        }

        context = this;

        // Window flags are applied before the layout is set.
        applyWindowFlags();

        setContentView(R.layout.chat_dialog);

        textInput = findViewById(R.id.dialogtext);

        // A new list on each creation replaces the static one shared with the adapter.
        pages = new Vector();

        Bundle extras = getIntent().getExtras();
        message = extras.getString("message");

        if (TextUtils.isEmpty(message))
        {
            finish();
        }
        sourceId = extras.getLong("source_id");
        accountId = extras.getLong("account_id");

        messageIds = new ArrayList<>();
        // The first message's id is recorded so a broadcast for the same message does not add a
        // second page.
        messageIds.add(extras.getLong("_id"));
        viewButton = findViewById(R.id.btn_view);
        sendButton = findViewById(R.id.btn_send);

        TextView tv_name, tv_status;

        tv_name = findViewById(R.id.tv_name);
        tv_status = findViewById(R.id.tv_status);

        // When no stored contact is found, a bare one is built from the account id and the
        // identifier kept in ChatRepository.
        contact = ContactSyncUtils.loadContact(this, accountId);
        if(contact == null) {
            contact = new ContactInfo2();
            contact.setId(accountId);
            contact.setNumber(ChatRepository.getInstance(this).getAccountIdentifier(accountId));
        }

        tv_name.setText(contact.getDisplayName(false));
        tv_status.setText(EmojiUtils.getSpannable(this, contact.getAlias()));

        Bitmap photo = contact.getPhoto();
        // Falls back to the default contact drawable when the contact has no photo.
        if (photo == null) {
            photo = BitmapFactory.decodeResource(getResources(), R.drawable.contact);
        }
        ((ImageView)findViewById(R.id.cb_contact_image)).setImageDrawable(new BitmapDrawable(getResources(), photo));

        // A sender id both prefixes the text with the sender's name and sends the view action to
        // GroupsActivity instead of ChatsActivity.
        if (sourceId > 0)
        {
            message = prefixSenderName(sourceId, message);
            isGroup = true;
        }
        pages.add(MessageFragment.newInstance(message));
        pageCount += 1;

        // The adapter holds the same list object as pages, so addMessagePage only has to append
        // and notify.
        pagerAdapter = new DialogPagerAdapter(getSupportFragmentManager(), pages);
        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        pageIndicator.setViewPager(viewPager);

        // Opens the full conversation for this account and carries any typed text along as the
        // "message" extra, then closes the dialog; view(View) does the same.
        viewButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View paramView)
            {
                Intent mIntent = null;
                if (!isGroup)
                {
                    mIntent = new Intent(context, ChatsActivity.class);
                }
                else
                {
                    mIntent = new Intent(context, GroupsActivity.class);
                }

                mIntent.putExtra("account_id", accountId);


                String typedText = textInput.getText().toString();
                if (!TextUtils.isEmpty(typedText))
                {
                    mIntent.putExtra("message", typedText);
                }
                startActivity(mIntent);
                ChatDialog.this.finish();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View paramView)
            {
                sendMessage();
            }
        });
        // Registered for the local broadcast action named by R.string.new_dialog_chat; onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(getString(R.string.new_dialog_chat)));
    }

    /**
     * Empty input does nothing and leaves the dialog open. Otherwise it asks for a push if
     * ServerConnection.canSend is false, stores the message locally, then builds and sends a frame
     * through the bound service, and finishes.
     */
    public final void sendMessage()
    {
        String messageTxt = textInput.getText().toString();

        if (!TextUtils.isEmpty(messageTxt))
        {
            if (!ServerConnection.canSend)
            {
                Intent intent = new Intent(getString(R.string.broadcast_push));

                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }

            // a Message2, as GroupMessage takes its items
            lastMessage = new Message2(accountId, 0, 2,
                    messageTxt, new Date(), 0,
                    0L, null, 0,
                    0l, "");
            VivaAppManager.getInstance(this).insertMessage(lastMessage, numericValue);


            // The token stays an empty string if encryption throws InvalidInputException.
            String encrypted_token = "";
            try {
                encrypted_token = Encryptor.getInstance().encrypt(UserSession.getSessionToken(this));
            } catch (InvalidInputException e) {
            }
            String userId = UserSession.getUserIdentifier(this);
            // The counter is passed to checkNetworkConnected, and its value becomes the frame's
            // sequence argument in encodeFrame.
            IntCounter sequence = new IntCounter();
            NotificationHelper.checkNetworkConnected(this, sequence);

            // The device key's UTF-8 bytes are re-encoded with FrameCodec; on any failure the raw
            // key string is used as is.
            String key = UserSession.getDeviceKey(this);
            try {
                key = FrameCodec.bytesToString(key.getBytes("UTF-8"));
            } catch (Throwable e) {
            }
            FrameMessage frame;
            String encodedFrame;

            // A favorite contact gets a GroupMessage carrying a one-entry map of conversation id
            // to "T" and a list holding only lastMessage; otherwise a ScheduledMessage is built
            // from lastMessage's fields. Each branch passes its own constant code to sendTrame.
            if(contact.isFavorite()) { //Groupchat
                ArrayList<ChatMessage> messageList = new ArrayList<>();
                messageList.add(lastMessage);

                HashMap<Long, String> accountIdFavoriteMap = new HashMap<Long, String>();
                accountIdFavoriteMap.put(lastMessage.getConversationId(), "T");

                frame = new GroupMessage(key, encrypted_token, userId, UserSession.getProfileId(this),
                        0, accountIdFavoriteMap, "", "", messageList, lastMessage.getPriority(),
                        lastMessage.getReplyDetailsJson());

                encodedFrame = frame.encodeFrame(sequence.getValueAsInt(), true, dialogType);
                messengerService.sendTrame(encodedFrame, lastMessage.getMessageId(), Integer.parseInt("402"));
            } else {
                frame = new ScheduledMessage(key, encrypted_token, userId,
                        UserSession.getProfileId(this), lastMessage.getConversationId(), lastMessage.getMessageId(),
                        lastMessage.getType2(), lastMessage.getBody(), lastMessage.getTtl(), lastMessage.getAuthor(),
                        lastMessage.getSequence(),
                        lastMessage.getPriority(), lastMessage.getReplyDetailsJson());
                encodedFrame = frame.encodeFrame(sequence.getValueAsInt(), true, dialogType);
                messengerService.sendTrame(encodedFrame, lastMessage.getMessageId(), Integer.parseInt("143"));

            }
            finish();

        }
    }
    /**
     * Appends a page, notifies both the adapter and the indicator, then jumps to the last page;
     * e.g. with 2 pages, the new size 3 gives setCurrentItem(2).
     */
    public void addMessagePage(String message)
    {
        pages.add(MessageFragment.newInstance(message));
        pagerAdapter.notifyDataSetChanged();
        ChatDialog.pageIndicator.notifyDataSetChanged();

        viewPager.setCurrentItem(-1 + pages.size());
    }

    /**
     * Looks up the account row for sourceId and prefixes "name : ". display_name is preferred;
     * otherwise the comma-separated identifier is used, taking its only entry, the second entry
     * when the first contains "@", or else the first. E.g. "a@x,555" with "hi" gives "555 : hi".
     * With no row, or empty name and identifier, the message is returned unchanged.
     */
    public String prefixSenderName(long sourceId, String message)
    {
        String format = message;

        String projection[] = {"_id", "display_name", "identifier"};
        String sourceIdSelection = "_id=?";
        String sourcesIdSelectionArgs[] = {String.valueOf(sourceId)};
        Cursor cur = ChatRepository.queryAccounts(this, projection, sourceIdSelection, sourcesIdSelectionArgs, null);

        if (cur.moveToFirst())
        {
            String displayName = cur.getString(1);
            if (!TextUtils.isEmpty(displayName))
            {
                format = displayName + " : " + message;
            }
            else
            {
                String peers = cur.getString(2);
                if (!TextUtils.isEmpty(peers))
                {
                    String[] identifiers = peers.split("[,]");

                    if (identifiers.length == 1)
                    {
                        format = identifiers[0] + " : " + message;
                    }
                    else if (identifiers[0].contains("@"))
                    {
                        format = identifiers[1] + " : " + message;
                    }
                    else
                    {
                        format = identifiers[0] + " : " + message;
                    }
                }
            }
        }
        // The cursor is closed on every path before returning.
        cur.close();
        return format;
    }

    /**
     * Lets the window show over the keyguard, dismiss it and turn the screen on.
     */
    public final void applyWindowFlags()
    {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    /**
     * Unregisters the receiver before updating the shown messages, so no page is added once
     * teardown starts.
     */
    public void onDestroy()
    {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        updateMessageStatusAsSeen();
    }

    /**
     * Builds one update per recorded id, setting message_status to 5, and applies them as one
     * batch with yield allowed; a failure is printed and the statuses are left as they were.
     */
    private void updateMessageStatusAsSeen()
    {
        int noOfMessages = messageIds.size();

        ArrayList<ContentProviderOperation> updateConversationStatus = new ArrayList<>();

        int i = 0;
        while (i < noOfMessages)
        {
            long messageID = (long) messageIds.get(i);
            updateConversationStatus.add(ContentProviderOperation.newUpdate(ChatsContentProvider.CONTENT_URI)
                    .withSelection("_id=?", new String[]{String.valueOf(messageID)})
                    .withValue("message_status", Integer.valueOf(5))
                    .withYieldAllowed(true).build());
            i++;
        }

        try
        {
            // This authority string must match the one ChatsContentProvider is registered under.
            getContentResolver().applyBatch("com.quadatro.viva.chat_log.contentprovider", updateConversationStatus);
        }
        catch (RemoteException|OperationApplicationException e1)
        {
            e1.printStackTrace();
        }
    }

    public void onStart()
    {
        super.onStart();
        Intent intent = new Intent(this, BackgroundMessengerService.class);
        // serviceBound records whether binding succeeded, so onStop unbinds only a connection that
        // exists.
        serviceBound = bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void onStop()
    {
        super.onStop();
        if (serviceBound)
        {
            unbindService(connection);
            serviceBound = false;
        }
    }

    public void view(View view)
    {
        Intent mIntent = null;
        if (!isGroup)
        {
            mIntent = new Intent(this, ChatsActivity.class);
        }
        else
        {
            mIntent = new Intent(this, GroupsActivity.class);
        }

        mIntent.putExtra("account_id", accountId);

        String typedText = textInput.getText().toString();
        if (!TextUtils.isEmpty(typedText))
        {
            mIntent.putExtra("message", typedText);
        }
        startActivity(mIntent);
        ChatDialog.this.finish();
    }

    /**
     * FragmentStatePagerAdapter over the shared pages list; getCount follows the list's current
     * size.
     */
    public static class DialogPagerAdapter extends FragmentStatePagerAdapter
    {
        public List fragments;

        public DialogPagerAdapter(FragmentManager fm, List fragments)
        {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            return ((Fragment) fragments.get(position));
        }
    }

    /**
     * Shows one message; newInstance stores the text under the "num" argument, and onCreate falls
     * back to "hello" when there are no arguments.
     */
    public static class MessageFragment extends Fragment
    {
        public String message;

        public static MessageFragment newInstance(String title)
        {
            MessageFragment f = new MessageFragment();

            Bundle args = new Bundle();
            args.putString("num", title);
            f.setArguments(args);

            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            message = getArguments() != null ? getArguments().getString("num") : "hello";
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // Without a container no view is created.
            if (container == null)
            {
                return null;
            }
            RelativeLayout layout = new RelativeLayout(getActivity());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The text is centered in a wrap-content RelativeLayout with a 20 px top margin.
            params.topMargin = 20;

            TextView tx = new TextView(getActivity());
            tx.setText(EmojiUtils.getSpannable(getActivity(), message));
            tx.setTextColor(Color.BLACK);

            layout.addView(tx, params);
            return layout;
        }
    }
}
