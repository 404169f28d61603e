/*
 * Lists the messenger conversations from ConversationsContentProvider through loader 0 and handles
 * the actions on them: opening chats, group and event invitations and split-bill requests, and the
 * context-menu group and contact actions. Loader 0 is restarted on every list change (onStart,
 * onAction, onText with a search constraint, pushed intents), and onCreateLoader builds the
 * selection from an account search and an optional conversation_type argument. Group work runs on
 * plain threads, and the listener and task classes of this package read and write this fragment's
 * public fields, mainly progressDialog, messageHolder and the relation and result holders. Those
 * threads post their results back through showTaskResult or runOnUiThread. Accepting an invitation
 * starts in showInvitationDialog, whose background download fills ownerId, date, the members and
 * the group name before acceptGroupInvitation writes the group account, the system messages and
 * the member rows.
 */
package com.quadatro.viva.fragments.messenger;

import app.base.ActionCallback;
import app.base.BaseLazyFragment;
import app.data.ChatRepository;
import app.image.ImageLoaderHolder;
import app.media.ActivityUtils;
import app.media.EmptyLoader;
import retrofit2.Response;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.DisplayEventsActivity;
import com.quadatro.viva.activities.messenger.AccountExportTask;
import com.quadatro.viva.activities.messenger.ChatListAdapter2;
import com.quadatro.viva.activities.messenger.ChatsActivity;
import com.quadatro.viva.activities.messenger.ChatsForwardActivity;
import com.quadatro.viva.activities.messenger.ContactProfileActivity;
import com.quadatro.viva.activities.messenger.ConversationExportTask;
import com.quadatro.viva.activities.messenger.GroupsActivity;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.activities.services.ContextMenuListener;
import com.quadatro.viva.activities.services.RowClickListener;
import com.quadatro.viva.activities.services.catalog.SplitBillRequestActivity;
import com.quadatro.viva.android.widget.CirculImageView;
import com.quadatro.viva.database.AccountsContentProvider;
import com.quadatro.viva.database.ChatsContentProvider;
import com.quadatro.viva.database.ConversationsContentProvider;
import com.quadatro.viva.database.GroupContactsContentProvider;
import com.quadatro.viva.database.InvitationsContentProvider;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.globaltools.ApiClient.ChatGroupApi;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.globaltools.EmojiUtils;
import com.quadatro.viva.globaltools.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;
import com.quadatro.viva.globaltools.IntentFactory;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.globaltools.ProgressDialogs;
import com.quadatro.viva.globaltools.TextSetting;
import com.quadatro.viva.globaltools.ValueHolder;
import com.quadatro.viva.model.ChatGroup;
import com.quadatro.viva.objects.ContactInfo2;
import com.quadatro.viva.objects.Message2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Serves as the LoaderCallbacks for loader 0. The overridden onAction, onText and onIntent all end
 * in a restart of that loader, apart from the typing notice in onIntent.
 */
public class MessengerConversationsFragment extends BaseLazyFragment implements ActionCallback, LoaderManager.LoaderCallbacks
{
	 public ChatListAdapter2 adapter;
	 public RecyclerView recyclerView;
	    public ProgressBar progressBar;
	    public TextView emptyView;
	
	public String baseUrl;
	/**
	 * Shared by the group actions: each listener or reject handler assigns a new dialog here
	 * before starting its worker, and the result runnables dismiss whatever this field holds when
	 * they run.
	 */
	public ProgressDialog progressDialog;
	public SimpleDateFormat dateFormat;
	public long clientId;
	/**
	 * Set by showInvitationDialog to the parsed invitation date, or to now; acceptGroupInvitation
	 * formats it into the type 27 created-at message.
	 */
	public Date date;
	/**
	 * The download in showInvitationDialog resets this field to a list of "id|name|status" strings
	 * for MembersAdapter. acceptGroupInvitation works on its own members parameter, a list of
	 * ChatGroup.GroupMember, and only resets this field.
	 */
	public ArrayList members;
	/**
	 * Set to -1 at the start of each showInvitationDialog and then to the downloaded OWNER_ID.
	 * acceptGroupInvitation fetches the group again while it is still -1, and uses it as the
	 * owner's account id and as the source_id of its messages.
	 */
	public long ownerId;
	/**
	 * Out-holders passed to the VivaAppManager calls; LeaveGroupFailure toasts messageHolder's
	 * detail after a failed call. onContextItemSelected replaces relationHolder and resultHolder
	 * with new ones on each selection, and searchHolder goes to every insertMessage call.
	 */
	public ParsedResult messageHolder = new ParsedResult();
	public IntCounter relationHolder = new IntCounter();
	public ValueHolder resultHolder = new ValueHolder();
	public NumericStringValue searchHolder = new NumericStringValue();
	
	/**
	 * Projection of loader 0. The row-click and context-menu code read the cursor by position, so
	 * index 0 is _id, 1 account_id, 3 conversation_type and 4 conversation_subject; reordering
	 * these names changes what those reads get.
	 */
	public String[] conversationColumns =
	{
		"_id",
		"account_id",
		"message_id",
		"conversation_type",
		"conversation_subject"
	};
	
	/**
	 * Projection of the invitation query made on a type 2 row click; showInvitationDialog reads
	 * invitation_id, account_id and invitation_body from it by name.
	 */
	public String[] invitationColumns =
	{
		"_id",
		"account_id",
		"direction",
		"invitation_type",
		"invitation_body",
		"invitation_date",
		"invitation_id",
		"status"
	};
	/**
	 * The elapsedRealtime value of the last accepted row click; any click within 1000 ms of it is
	 * dropped.
	 */
	public long lastClickTime=0;

	/**
	 * Calls renameAccount with newName on a new thread and restarts loader 0 on the UI thread only
	 * when that returns true; a false result shows nothing. ResumeGroupKeepMissing and
	 * ResumeGroupRetrieveMissing call it with "F" and "T".
	 */
	void updateAccountAsync(final long accountId, final String newName)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run() {
                if (VivaAppManager.getInstance(getActivity()).renameAccount(accountId, newName, messageHolder)) {
                    getActivity().runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            onAction();
                        }

                    });
                }
            }
        }).start();

    }
	/**
	 * Swaps the list and the spinner. onActivityCreated hides the list, and applyCursor's onLoaded
	 * callback shows it again.
	 */
	private void setContentVisible(boolean visible) {
		if (visible) {
			progressBar.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);

		} else {
			recyclerView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Runs on the main thread from the delete-conversation dialog. It removes every conversation
	 * row of the account, then the local account, then restarts loader 0 so the row goes from the
	 * list, and toasts conversation_deleted.
	 */
	private void deleteAccountData(final long clickedId) {

		Uri uri = ConversationsContentProvider.contentUri;

		String[] selectionKeys =
			{
				String.valueOf(clickedId)
			};

		getActivity().getContentResolver().delete(uri, "account_id = ?", selectionKeys);
		VivaAppManager.getInstance(getActivity()).deleteLocalAccount(clickedId);

		onAction();

		ActivityUtils.showShortToast(getActivity(), getString(R.string.conversation_deleted));
	}
	/**
	 * Ignored until isLoaded(), and a closed cursor is skipped. The list is shown and the parent's
	 * chat badge refreshed only once the adapter reports the data as loaded.
	 */
	public void applyCursor(Loader loader, Cursor data)
	{
		if (!isLoaded())
			return;
		
		try{
			if (!data.isClosed())
			{
				adapter.changeCursorAsync(data, new ChatListAdapter2.DataLoadedListener()
						{

							@Override
							public void onLoaded()
							{
								setContentVisible(true);
								if(getParentFragment() != null)
								{
									((MessengerTabsFragment)getParentFragment()).refreshChatsBadge();
								}
							}
						}
						);
			}
		}
		catch(Exception ex){}	
	}
	
	/**
	 * Chains to the lazy-load base first. The posted onAction restarts loader 0 a tenth of a
	 * second later, so onCreateLoader runs again after super.load() has run.
	 */
	@Override
	public void load() {
		super.load();

		//Add a slight delay before loading 
		new Handler(Looper.getMainLooper()).postDelayed(this::onAction, 100);
		
	}
	
	/**
	 * Accepts a group invitation on a worker thread and seeds the local database for the group.
	 * groupId must parse as a long. invitationId is the invitation row's id, or -1 for a group
	 * opened without an invitation. members must hold ChatGroup.GroupMember objects, as
	 * showInvitationDialog's memberList does; inside the thread it shadows the field of the same
	 * name. The server call comes first, and nothing is written locally when it fails.
	 */
	public final void acceptGroupInvitation(final String groupId, final String groupName, final String description, final String isPublic, final long invitationId, final ArrayList members)	
	{
		progressDialog = ProgressDialogs.showProgressCancelable(getActivity(), null, getString(R.string.accepting_invitation), true, false);

		new Thread(new Runnable()
				{

					@Override
					public void run()
					{
						Context context = getActivity();

						// On failure the UI is updated only while the fragment is added, and the
						// worker returns either way.
						if(!VivaAppManager.getInstance(context).setGroupMembership(Long.parseLong(groupId), "T", "T", relationHolder, resultHolder, messageHolder))
						{
							if(isAdded())
							{
								getActivity().runOnUiThread(new Runnable()
										{
											@Override
											public void run()
											{
												AppUtils.dismissSafely(progressDialog);
												((MessengerMainActivity)getActivity()).refreshMenuCounts();
												Toast.makeText(getActivity(), getString(R.string.messenger_acceptinvitationfailed), Toast.LENGTH_SHORT).show();
											}
										}
								);	
							}

							return;
						}

						try
						{
							// The group is read again when the dialog's download has not set
							// ownerId or no members were passed, for example when Accept is tapped
							// before that download ends.
							if(ownerId == -1 || members == null || members.size() == 0)
							{
								ChatGroupApi apiService = ApiClient.createAppRetrofit(context).create(ChatGroupApi.class);

								Response response = apiService.getGroupInfo(
										"TLPHttpClient",
										"YOUR_API_PASSWORD",
										"G", 
										""+groupId, 
										""+UserSession.getUserId(context), 
										"1"
										).execute();

								ArrayList<ChatGroup> chatGroupList = null;

								if (response.isSuccessful()) {
									chatGroupList = (ArrayList<ChatGroup>) response.body();
								}

								// This line resets the field. The members used below is the
								// parameter list: it is cleared and refilled with the downloaded
								// GroupMember objects for the member loop further down.
								MessengerConversationsFragment.this.members = new ArrayList();

								if(chatGroupList != null && chatGroupList.size() > 0)
								{
									ChatGroup chatGroup = chatGroupList.get(0);

									members.clear();
									members.addAll(chatGroup.GroupMembers);
									ownerId = chatGroup.OWNER_ID;
								}
							}
						}
						catch(Exception ex)
						{
							ex.getMessage();
						}

						//Insert the quadatro profile to AccountsContentProvider

						ContentValues accountValues = new ContentValues();

						// The group account row keeps the owner id in quadatro_id and marks itself
						// isgroup "T", unsynced, with no raw contact (-1) and group_type 3.
						accountValues.put("_id", groupId);
						accountValues.put("display_name", groupName);
						accountValues.put("personal_message", description);
						accountValues.put("isgroup", "T");
						accountValues.put("synced", "F");
						accountValues.put("ispublicgroup", isPublic);
						accountValues.put("raw_contact_id", -1);
						accountValues.put("quadatro_id", ownerId);
						accountValues.put("group_type", 3);

						context.getContentResolver().insert(AccountsContentProvider.CONTENT_URI, accountValues);

						//Resolve the name of the inviter/owner
						String unknown = context.getString(R.string.unknown);
						String name = unknown;	
						String selection = "_id = " + ownerId;

						Cursor accountCursor = ChatRepository.queryAccounts(context, null, selection, null , null);

						// Owner name order: the stored display_name first. If that is empty, the
						// comma-separated identifier is used, taking the second entry when there
						// are two or more and the first contains "@", and the first entry
						// otherwise. With no identifier the name is unknown. For "x@y,555" the
						// name is "555", and for "555,x@y" it is also "555".
						if(accountCursor.moveToFirst())
						{
							name = accountCursor.getString(accountCursor.getColumnIndex("display_name"));

							if(TextUtils.isEmpty(name))
							{
								String identifier = accountCursor.getString(accountCursor.getColumnIndex("identifier"));

								if(!TextUtils.isEmpty(identifier))
								{
									String[] identifiers = identifier.split("[,]");

									if(identifiers.length > 1)
									{
										if(identifiers[0].contains("@"))
											name = identifiers[1];
										else
											name = identifiers[0];
									}

									else
										name = identifiers[0];
								}
								else
									name = unknown;
							}
						}

						else
						{
							TextSetting identifiers = new TextSetting(), accountName = new TextSetting(), displayName = new TextSetting(), personalMessage = new TextSetting(), vivaPin = new TextSetting();
							IntCounter relationStatus = new IntCounter();
							IntCounter result = new IntCounter();
							ValueHolder pinHolder = new ValueHolder();
							NumericStringValue quadatroId = new NumericStringValue();
							IntCounter profileType = new IntCounter();

							// With no stored owner row, the owner is fetched with
							// fetchAccountInfo; when that succeeds, the owner is inserted so later
							// lookups find it, and the name comes from the fetched identifiers by
							// the same rule. A failed fetch leaves the name unknown.
							if(!VivaAppManager.getInstance(context).fetchAccountInfo(105, String.valueOf(ownerId), new NumericStringValue(), identifiers, accountName, relationStatus, quadatroId, displayName, result, personalMessage, pinHolder, vivaPin, profileType, messageHolder))
								name = unknown;
							else
							{
								ContentValues values = new ContentValues();

								values.put("_id", ownerId);
								values.put("identifier", identifiers.getText());
								values.put("quadatro_id", quadatroId.getNumber());
								values.put("account_name", accountName.getText());
								values.put("vivapin", vivaPin.getText());
								values.put("profile_type", profileType.getValueAsInt());
								// relation_status is stored as 1 only when getValueAsInt() is 4; every
								// other value is stored as 0.
								values.put("relation_status", relationStatus.getValueAsInt() == 4 ? 1 : 0);

								ChatRepository.insertAccount(context, values);

								if(!TextUtils.isEmpty(identifiers.getText()))
								{
									String[] ids = identifiers.getText().split("[,]");

									if(ids.length > 1)
									{
										if(ids[0].contains("@"))
											name = ids[1];
										else
											name = ids[0];
									}

									else
										name = ids[0];
								}
								else
									name = unknown;
							}
						}

						accountCursor.close();						
						// Removes the invitation's row from the conversation list.
						// conversation_type 2 rows carry the invitation id in account_id, which
						// the row click also uses to find the invitation.
						String inviteSelection = "account_id =? AND conversation_type =? ";
						String[] inviteKeys = { String.valueOf(invitationId), String.valueOf(2)};

						context.getContentResolver().delete(ConversationsContentProvider.contentUri, inviteSelection, inviteKeys);
						
						selection = "account_id =?  AND message_type =?  AND source_id =? ";

						String[] keys = {groupId, String.valueOf(27), String.valueOf(ownerId)};

						ContentResolver resolver = context.getContentResolver();

						Uri uri = ChatsContentProvider.contentUri;
						String[] projection =
							{
								"account_id"
							};

						Cursor cursor = resolver.query(uri, projection, selection, keys, null);

						// The type 27 message is added only once per group and owner. The date
						// comes from the field set while parsing the invitation, or now when
						// there is none.
						if(cursor != null && cursor.getCount() == 0)
						{
							Locale locale = Locale.getDefault();

							// A local format, so the dateFormat field keeps the pattern set in
							// onActivityCreated that showInvitationDialog parses later invitations with.
							SimpleDateFormat createdAtFormat = new SimpleDateFormat("dd/MM/yyyy", locale);

							Message2 message = new Message2(Long.parseLong(groupId), 1, 27, context.getString(R.string.messenger_createdat, groupName, createdAtFormat.format(date)), new Date(), 5, 0, null ,0 ,0, ownerId, "");

							VivaAppManager.getInstance(context).insertMessage(message, searchHolder);

							cursor.close();
						}

						selection = "account_id =?  AND message_type =?  AND source_id =? ";

						String[] keys2 = {groupId, String.valueOf(100), String.valueOf(ownerId)};

						// The same one-time check for the owner's type 100 message. The first
						// time, it also stores the owner as a group contact with status 1.
						Cursor cursor2 = context.getContentResolver().query(ChatsContentProvider.contentUri, projection, selection, keys2, null);

						if(cursor2 != null && cursor2.getCount() == 0)
						{
							Message2 message2 = new Message2(Long.parseLong(groupId), 1, 100, context.getString(R.string.hasjoined, name), new Date(), 4, 0, null, 0, 0, ownerId, "");

							ContentValues groupContactsValues = new ContentValues();

							groupContactsValues.put("_id", groupId);
							groupContactsValues.put("account_id", ownerId);
							groupContactsValues.put("status", 1);
							context.getContentResolver().insert(GroupContactsContentProvider.contentUri, groupContactsValues);

							VivaAppManager.getInstance(context).insertMessage(message2, searchHolder);
						}

						// Walks the GroupMember list. Only members with MEMBERSHIP_STATUS_ID 1 or
						// 0 get a message and a group-contact row; all others are skipped.
						if(members != null && members.size() > 0)
						{
							for(Object member : members)
							{
								int contactStatus = ((ChatGroup.GroupMember)member).MEMBERSHIP_STATUS_ID;

								if(contactStatus == 1 || contactStatus == 0)
								{
									int messageType = contactStatus == 1 ? 100 : 105; //Joined members get a "has joined" message, pending ones a "has invited" message

									long clientId = ((ChatGroup.GroupMember)member).CONTACT_ID;
									String mobile = "";

									String sel = "_id = " + clientId;

									// Member name: the stored display_name, or else the mobile. A
									// member with no account row is stored as a placeholder and
									// named by the mobile, which may be empty.
									Cursor cursor1 = ChatRepository.queryAccounts(context, new String[]{"display_name"}, sel, null , null);

									if(!TextUtils.isEmpty(((ChatGroup.GroupMember)member).CONTACT_MOBILE))
										mobile = ((ChatGroup.GroupMember)member).CONTACT_MOBILE;

									if(cursor1.moveToFirst())
									{
										name = cursor1.getString(0);

										if(TextUtils.isEmpty(name))
											name = mobile;
									}

									else
									{
										// An unknown member is stored as a non-group placeholder
										// account with relation_status 0 and no raw contact or
										// quadatro id (-1).
										ContentValues accountValue = new ContentValues();

										accountValue.put("_id", clientId);
										accountValue.put("account_name", ((ChatGroup.GroupMember)member).ACCOUNT_NAME);
										accountValue.put("identifier", mobile);
										accountValue.put("relation_status", 0);
										accountValue.put("isgroup", "F");
										accountValue.put("raw_contact_id", -1);
										accountValue.put("quadatro_id", -1);

										ChatRepository.insertAccount(context, accountValue);

										name = mobile;
									}

									cursor1.close();								

									//Skip members whose message already exists
									selection = "account_id =?  AND message_type =?  AND source_id =? ";

									String[] keys3 = {groupId, String.valueOf(messageType), String.valueOf(clientId)};

									cursor = resolver.query(ChatsContentProvider.contentUri, projection, selection, keys3, null);

									if(cursor != null && cursor.getCount() == 0)
									{
										String memberName = contactStatus == 1 ? context.getString(R.string.hasjoined, name) : context.getString(R.string.hasInvited, name);

										Message2 message = new Message2(Long.parseLong(groupId), 1, messageType, memberName, new Date(), 4, 0, null, 0, 0, clientId, "");

										//Insert group contacts to GroupContactsContentProvider
										selection = "_id =?  AND account_id =?";
										String[] groupKeys = { groupId, String.valueOf(clientId)};

										// Deleting before inserting keeps one group-contact row
										// per group and member, holding the latest status.
										context.getContentResolver().delete(GroupContactsContentProvider.contentUri, selection, groupKeys);

										ContentValues groupContactsValues = new ContentValues();

										groupContactsValues.put("_id", groupId);
										groupContactsValues.put("account_id", clientId);
										groupContactsValues.put("status", contactStatus);
										context.getContentResolver().insert(GroupContactsContentProvider.contentUri, groupContactsValues);

										VivaAppManager.getInstance(context).insertMessage(message, searchHolder);
									}

									if(cursor != null)
										cursor.close();
								}
							}
						}

						//remove the invitation
						selection = "_id = " + invitationId;

						// Removes the invitation message from the chats table by its _id, then the
						// invitation itself. For a group accepted without an invitation, both
						// deletions use -1.
						uri = ChatsContentProvider.contentUri;

						context.getContentResolver().delete(uri, selection, null);

						selection = "invitation_id = " + invitationId;

						context.getContentResolver().delete(InvitationsContentProvider.contentUri, selection, null);

						// The final UI step runs only while the fragment is attached. It dismisses
						// the dialog, refreshes the menu counts, which needs a
						// MessengerMainActivity host, and opens GroupsActivity with the group id
						// as account_id.
						if(isAdded())
						{
							getActivity().runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											try
											{
												if(progressDialog != null && progressDialog.isShowing())
													progressDialog.dismiss();
											}
											catch(Exception ex)
											{
												ex.getMessage();
											}

											((MessengerMainActivity)getActivity()).refreshMenuCounts();
											Intent intent = new Intent(getActivity(), GroupsActivity.class);
											intent.putExtra("account_id", Long.parseLong(groupId));
											startActivity(intent);
										}
									}
							);	
						}
					}
				}
				).start();
	}
	
	public void showEventInvitation(String body, final long accountId)
	{
		AlertDialog.Builder builder = AppUtils.createThemedDialogBuilder(getActivity());

		final String[] bodyDetails = body.split("\u0014");

		builder.setTitle(R.string.msg_viva_competition);
		builder.setMessage(bodyDetails[1]);
		builder.setNeutralButton(R.string.title_more_details, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Intent intent = new Intent(getActivity(), DisplayEventsActivity.class);

						intent.putExtra("Eventsid", Long.parseLong(bodyDetails[0]));

						startActivity(intent);

						getActivity().getContentResolver().delete(ConversationsContentProvider.contentUri, "_id=?", new String[]{""+accountId});


					}
				});

		builder.show();
	}
	
	/**
	 * A null cursor means no dialog: the invitation is accepted once the group is read, with accountIdentifier as
	 * the group id. Otherwise the invitation body is '|'-separated as group id, name, description,
	 * date and public flag. The flag at index 4 is required, so a body with fewer than five fields
	 * throws.
	 */
	public void showInvitationDialog(Cursor cursor, String accountIdentifier)
	{
		
		boolean newGroup = cursor == null;
		// Cleared so that acceptGroupInvitation can tell this dialog's download has not yet
		// supplied the owner.
		ownerId = -1;
		final String isPublic;
		// These are TextSetting holders rather than Strings, so the download thread can replace
		// the name and description after the dialog is built, and the accept paths read the newest
		// value when they run.
		final TextSetting groupName = new TextSetting(), groupDescription = new TextSetting();
		final String groupId;
		long accountId = -1;
		AlertDialog.Builder builder = AppUtils.createThemedDialogBuilder(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_invitation, null, true);
		builder.setView(view);

		TextView dateView = (TextView)view.findViewById(R.id.gr_date);
		TextView groupNameView = (TextView)view.findViewById(R.id.gr_name);
		TextView groupDescriptionView = (TextView)view.findViewById(R.id.gr_desc);
		TextView sender = (TextView)view.findViewById(R.id.gr_sender);
		CirculImageView groupPhoto = (CirculImageView)view.findViewById(R.id.gr_photo);
		final ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progress);
		final ListView membersListView = (ListView)view.findViewById(R.id.memberslist);

		if(!newGroup)
		{
			// In a type 25 invitation row, invitation_id is the value the conversation list stores
			// as account_id. It becomes the id passed to acceptGroupInvitation and the key of the
			// reject cleanup.
			accountId = cursor.getLong(cursor.getColumnIndex("invitation_id"));
			long senderId = cursor.getLong(cursor.getColumnIndex("account_id"));
			String body = cursor.getString(cursor.getColumnIndex("invitation_body"));

			String[] invitations = body.split("[|]");
			groupId = invitations[0];
			groupName.setText(invitations.length> 1 ? invitations[1] : "");
			groupDescription.setText(invitations.length > 2 ? invitations[2] : "");
			// An empty date text fails to parse below and leaves the date at now.
			String dateText = invitations.length > 3 ? invitations[3] : "";

			String senderName = "";
			String senderMobile = "";

			ContactInfo2 info = ContactSyncUtils.loadContact(getActivity(), senderId);

			if(info != null)
			{
				senderName = info.getDisplayName(false);
				senderMobile = info.getNumber();
			}

			// Sender fallback when the contact has no display name: the contact's number list is
			// split on commas, using the second entry when there are exactly two and the first
			// otherwise, and a leading "00" becomes "+". For "0049111,0044222" the name is
			// "+44222". With no number it is unknown.
			if(TextUtils.isEmpty(senderName))
			{
				if(TextUtils.isEmpty(senderMobile))
					senderName = getString(R.string.unknown);

				else
				{
					String[] mobiles = senderMobile.split(",");
					if (mobiles.length == 2) {
						if(mobiles[1].startsWith("00")){
							senderName = mobiles[1].replaceFirst("00","+");
						} else{
							senderName = mobiles[1];
						}
					} else {
						if (mobiles[0].startsWith("00")) {
							senderName = mobiles[0].replaceFirst("00", "+");
						} else {
							senderName = mobiles[0];
						}
					}

				}
			}

			// If the date text does not parse with the dateFormat pattern set in onActivityCreated,
			// the date stays at now.
			date = new Date();

			try
			{
				date = dateFormat.parse(dateText);
			}
			catch(ParseException ex)
			{

			}
			isPublic = invitations[4];

			sender.setText(senderName);
			groupNameView.setText(groupName.getText());

			// The current time in t makes each request URL distinct. IS_GROUP=T is added only
			// here, for the group photo, and not for the member avatars.
			String url = baseUrl+"/?USERNAME=TLPHttpClient&PASSWORD=YOUR_API_PASSWORD&COMMAND_ID=CP&REQUESTED="+groupId+"&CLIENT_ID="+clientId+"&t="+new java.util.Date().getTime()+"&IS_GROUP=T";
			ImageLoaderHolder.getInstance().load(url).tag(MessengerMainActivity.contactImageTag).placeholder(R.drawable.avatar_group).error(R.drawable.avatar_group).into(groupPhoto);

			// The description view stays as inflated when the text is empty or the literal "null".
			if(!TextUtils.isEmpty(groupDescription.getText()) && !groupDescription.getText().equals("null"))
				groupDescriptionView.setText(groupDescription.getText());

			dateView.setText(dateText);

			progressBar.setVisibility(View.VISIBLE);
			
		}
		else
		{
			groupId = accountIdentifier;
			// no invitation body tells the flag: the column's default, as a stored null would
			// break every read of the group's row
			isPublic = "F";
			date = new Date();
		}
		
		//Download the group info and its members
		final ArrayList memberList = new ArrayList<String>();

		// Runs on its own thread for both kinds of call. It replaces the members field first, so
		// the dialog list starts empty even when the request fails. It then asks
		// ChatGroupApi.getGroupInfo for the group and, from the first group returned, fills
		// ownerId, the name, the description and both member lists: memberList gets the raw
		// GroupMember objects for acceptGroupInvitation, and the field gets display strings. Any
		// exception is printed. The UI step runs only if the fragment still has an activity and is
		// added, and that also gates the accept for a new group.
		final Runnable groupInfoDownloader = new Runnable(){

			@Override
			public void run() {

				try {
					members = new ArrayList();

					ChatGroupApi apiService =
							ApiClient.createAppRetrofit(getActivity()).create(ChatGroupApi.class);

					Response response = apiService.getGroupInfo(
							"TLPHttpClient",
							"YOUR_API_PASSWORD",
							"G",
							""+groupId,
							""+ UserSession.getUserId(getActivity()),
							"1"
					).execute();

					ArrayList<ChatGroup> chatGroupList = null;

					if (response.isSuccessful()) {
						chatGroupList = (ArrayList<ChatGroup>) response.body();
					}

					if(chatGroupList != null && chatGroupList.size() > 0) {
						final ChatGroup chatGroup = chatGroupList.get(0);
						ownerId = chatGroup.OWNER_ID;

						//Get group info
						try {
							// Name and description pass through FrameCodec.toBytes and are read as
							// UTF-8; if that throws, the server's text is kept as is.
							byte[] bytes = FrameCodec.toBytes(chatGroup.GROUP_NAME);
							chatGroup.GROUP_NAME = new String(bytes, "UTF-8");
						} catch (Throwable e) {
							e.printStackTrace();
						}
						groupName.setText(chatGroup.GROUP_NAME);

						// An empty server description leaves the one taken from the invitation
						// body.
						if (!TextUtils.isEmpty(chatGroup.GROUP_DESCRIPTION)) {
							try {
								byte[] bytes = FrameCodec.toBytes(chatGroup.GROUP_DESCRIPTION);
								chatGroup.GROUP_DESCRIPTION = new String(bytes, "UTF-8");
							} catch (Throwable e) {
								e.printStackTrace();
							}
							groupDescription.setText(chatGroup.GROUP_DESCRIPTION);
						}

						//Proceed to get members
						if (chatGroup.GroupMembers != null && chatGroup.GroupMembers.size() > 0) {

							memberList.addAll(chatGroup.GroupMembers);

							for (ChatGroup.GroupMember member : chatGroup.GroupMembers) {
								long clientId = member.CONTACT_ID;
								// Any status other than 1 shows as pending.
								String status = member.MEMBERSHIP_STATUS_ID == 1 ? getString(R.string.messenger_joined) : getString(R.string.messenger_pending);

								String name = null;

								ContactInfo2 info = ContactSyncUtils.loadContact(getActivity(), clientId);

								// Name order: the stored contact's display name when that contact
								// has a number, then the member's CONTACT_MOBILE, then its
								// ACCOUNT_NAME.
								if (info != null && !TextUtils.isEmpty(info.getNumber())) {
									name = info.getDisplayName(false);

									if (TextUtils.isEmpty(name)) {
										if (!TextUtils.isEmpty(member.CONTACT_MOBILE)) {
											name = member.CONTACT_MOBILE;
										} else {
											name = member.ACCOUNT_NAME;
										}
									}
								} else {
									if (!TextUtils.isEmpty(member.CONTACT_MOBILE)) {
										name = member.CONTACT_MOBILE;
									} else {
										name = member.ACCOUNT_NAME;
									}
								}

								// Stored as "clientId|name|status", the format MembersAdapter
								// splits.
								members.add(clientId + "|" + name + "|" + status);
							}
						}
					}
				}
				catch(Exception ex){
					ex.printStackTrace();
				}

				//Populate views
				if (getActivity() != null && isAdded()) {

					//Populate members
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {

							// This is the dialog's own spinner, a local that shadows the
							// fragment's list spinner.
							progressBar.setVisibility(View.GONE);

							if (members.size() > 0 && isAdded()) {

								MembersAdapter membersAdapter = new MembersAdapter(getActivity(), R.layout.group_members, members);
								membersListView.setAdapter(membersAdapter);
							}
							// a new group is accepted with the name and members just read
							if (newGroup)
								acceptGroupInvitation(groupId, groupName.getText(), groupDescription.getText(), isPublic, -1, memberList);
						}
					});
				}
			}

		};
		
		new Thread(groupInfoDownloader).start();

		if(!newGroup)
		{
			final long accId = accountId;
			builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Reads groupName and groupDescription at click time, so a click after
							// the download gets the server's text and an earlier click gets the
							// invitation's.
							acceptGroupInvitation(groupId, groupName.getText(), groupDescription.getText(), isPublic, accId, memberList);

						}
					}
			);
			
			
			builder.setNegativeButton(R.string.reject, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							// Made not cancelable so it stays until the posted result dismisses
							// it.
							progressDialog = ProgressDialogs.showProgress(getActivity(), null, getString(R.string.messenger_processinggroup), true);
							progressDialog.setCancelable(false);
							final Activity activity = getActivity();
							
							new Thread(new Runnable()
									{
										@Override
										public void run()
										{
											// The reject calls setGroupMembership with "F","T" for
											// the group. Only on success are the invitation and
											// its conversation_type 2 row deleted, both keyed by
											// the invitation id in accId.
											boolean result = VivaAppManager.getInstance(activity).setGroupMembership(Long.parseLong(groupId), "F", "T", relationHolder, resultHolder, messageHolder);

											if(result)
											{
												String selection = "invitation_id = " + accId;

												activity.getContentResolver().delete(InvitationsContentProvider.contentUri, selection, null);

											
												String inviteSelection = "account_id = "+accId+" AND  conversation_type = 2";

												activity.getContentResolver().delete(ConversationsContentProvider.contentUri, inviteSelection, null);
											}

											// Posted through showTaskResult, so the dialog is
											// dismissed even when the fragment has gone. While the
											// fragment is attached, the menu counts refresh, and
											// then either a failure toast shows or loader 0
											// restarts.
											showTaskResult(activity, new Runnable()
													{
														@Override
														public void run()
														{
															progressDialog.dismiss();
															((MessengerMainActivity)getActivity()).refreshMenuCounts();
															
															if(!result)
														{
															Toast.makeText(getActivity(), getString(R.string.confirmfailed), Toast.LENGTH_SHORT).show();
															
														}
														
														else
														{
															onAction();
														}
													}
												}
									);
								}
							}
							).start();
				}
			}
			);

			AlertDialog alert = builder.create();
			alert.show();

			// getButton returns the buttons only after show(), so the colours are set here.
			Button acceptButton = alert.getButton(Dialog.BUTTON_POSITIVE);
			acceptButton.setTextColor(getResources().getColor(R.color.viva_dark_color));

			Button cancelButton = alert.getButton(Dialog.BUTTON_NEGATIVE);
			cancelButton.setTextColor(getResources().getColor(R.color.secondary_text));
		}
	}
	/**
	 * Adapter for the dialog's member list. Each item is a "clientId|name|status" string: the name
	 * fills the first text, and the status fills the second, coloured dark only when it equals
	 * messenger_joined. The id, parsed as a long, picks the avatar URL. Rows are reused through
	 * the MemberViewHolder kept in each view's tag.
	 */
	public class MembersAdapter extends ArrayAdapter
	{
		public ArrayList members;
		public Context context;

		public MembersAdapter(Context context, int textViewResourceId, ArrayList members)
		{
			super(context, textViewResourceId, members);
			this.members = members;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View view = convertView;
			MemberViewHolder viewHolder;

			if (view == null)
			{
				viewHolder = new MemberViewHolder();

				LayoutInflater inflater = getActivity().getLayoutInflater();
				view = inflater.inflate(R.layout.group_members, parent, false);

				viewHolder.nameText = (TextView)view.findViewById(R.id.tv_contact_name);
				viewHolder.secondText = (TextView)view.findViewById(R.id.tv_second_text);
				viewHolder.avatarView = (CirculImageView)view.findViewById(R.id.cb_contact_image);

				view.setTag(viewHolder);
			}
			else
				viewHolder = (MemberViewHolder) view.getTag();

			// Each item needs three "|"-separated fields with a numeric first field, or this row
			// throws.
			String[] properties = ((String) members.get(position)).split("[|]");

			//Set view properties
			viewHolder.nameText.setText(properties[1]);
			viewHolder.secondText.setText(EmojiUtils.getSpannable(getContext(), properties[2]));
			
			if (properties[2].equals(getString(R.string.messenger_joined)))
				viewHolder.secondText.setTextColor(getResources().getColor(R.color.viva_dark_color));
			else
				viewHolder.secondText.setTextColor(getResources().getColor(R.color.secondary_text));
			
			String url = baseUrl+"/?USERNAME=TLPHttpClient&PASSWORD=YOUR_API_PASSWORD&COMMAND_ID=CP&REQUESTED="+Long.parseLong(properties[0])+"&CLIENT_ID="+clientId+"&t="+new java.util.Date().getTime();

			ImageLoaderHolder.getInstance().load(url).tag(MessengerMainActivity.contactImageTag).placeholder(R.drawable.contact).error(R.drawable.contact).into(viewHolder.avatarView);

			return view;
		}


		public class MemberViewHolder
		{
			public TextView nameText;
			public TextView secondText;
			public CirculImageView avatarView;   

		}
	}
	
	/**
	 * Builds the adapter, the invitation date format and the base URL, wires the row clicks and
	 * long clicks, hides the list behind the spinner and starts loader 0. markViewReady comes
	 * last, after the list and the loader are set up.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		setHasOptionsMenu(true);
		
		adapter = new ChatListAdapter2(getActivity(), null);
		
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:sss", Locale.getDefault());
		baseUrl = ((QuadatroApplication)getActivity().getApplication()).getPrimaryDomain();

		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setAdapter(adapter);

		adapter.setClickListener(new RowClickListener() {
			@Override
			public void onRowClick(View v, int position) {
				// Dropping clicks that come within 1000 ms of the last accepted one keeps a double
				// tap from opening two screens.
				if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
					return;
				lastClickTime = SystemClock.elapsedRealtime();

				Cursor cursor = adapter.getCursorAt(position);


				if (cursor != null) {
					// Columns are read by index in conversationColumns order: 1 is account_id and
					// 3 is conversation_type.
					long accountId = cursor.getLong(1);
					int type = cursor.getInt(3);

					// Type 2 opens the invitation of invitation type 25 whose invitation_id equals
					// this row's account_id. Type 3 opens an event invitation from the subject
					// column, and type 4 a split-bill request with the subject as Body and the
					// account id as InvitationID. Any other type opens a chat.
					if (type == 2) {
						Uri uri = InvitationsContentProvider.contentUri;
						String selection = "invitation_type = 25 AND invitation_id = " + accountId;
						Cursor invitationCursor = getActivity().getContentResolver().query(uri, invitationColumns, selection, null, null);

						if (invitationCursor != null) {
							invitationCursor.moveToFirst();
							showInvitationDialog(invitationCursor, null);
						}
					} else if (type == 3) {
						showEventInvitation(cursor.getString(4), cursor.getLong(0));
					} else if (type == 4) {

						final long billId = accountId;

						String body = cursor.getString(4);

						Intent intent = new Intent(getActivity(), SplitBillRequestActivity.class);
						intent.putExtra("Body", body);
						intent.putExtra("InvitationID", billId);

						startActivity(intent);

					} else {
						//Negative account ids open the forward screen
						Intent intent = null;

						// A stored favourite contact opens GroupsActivity and any other contact
						// opens ChatsActivity; an unknown id only shows the not_available toast.
						if (accountId >= 0) {
							ContactInfo2 info = ContactSyncUtils.loadContact(getActivity(), accountId);


							if (info != null) {
								if (info.isFavorite())
									intent = new Intent(getActivity(), GroupsActivity.class);
								else
									intent = new Intent(getActivity(), ChatsActivity.class);
							} else {
								ActivityUtils.showShortToast(getActivity(), getString(R.string.not_available));
							}
						} else
							intent = new Intent(getActivity(), ChatsForwardActivity.class);


						if (intent != null) {
							intent.putExtra("account_id", accountId);

							startActivity(intent);
							// After 2.5 s the list reloads, but only if the fragment is still
							// added, attached and not being removed.
							recyclerView.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (isAdded() && !isDetached() && !isRemoving())
										getLoaderManager().restartLoader(0, null, MessengerConversationsFragment.this);
								}
							}, 2500);
						}

					}
				}

			}
		});
		// Context menu for the long-pressed row; type 2 rows and unknown contacts get nothing.
		// Favourite contacts get group items when the media type is not 2 or 6: leave-and-close
		// when getLastUpdate() equals the user id and plain leave otherwise, plus pause or resume
		// by view visibility 3 unless the media type is 4. They then get email as item 2. Other
		// contacts get delete (1) and email (2), and for positive ids also block or unblock (3)
		// and contact info (0). Every row that reaches this far gets the shortcut item.
		adapter.setLongClickListener(new ContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				Cursor cursor = adapter.getCursorAt(adapter.getSelectedPosition());
				long clientId = cursor.getInt(1);
				int type = cursor.getInt(3);
				if (type != 2) {
					ContactInfo2 info = ContactSyncUtils.loadContact(getActivity(), clientId);

					if (info == null)
						return;

					if (info.isFavorite()) {
						if (info.getMediaType() != 2 && info.getMediaType() != 6) {
							if (info.getLastUpdate() == UserSession.getUserId(getActivity()))
								menu.add(0, R.id.group_exit, 1, getString(R.string.menu_leaveandclosegroup)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
							else
								menu.add(0, R.id.group_delete, 1, getString(R.string.menu_leavegroup)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);


							if (info.getMediaType() != 4) {
								if (info.getViewVisibility() == 3)
									menu.add(0, R.id.unpause_group, 2, getString(R.string.menu_resumegroup)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
								else
									menu.add(0, R.id.pause_group, 2, getString(R.string.menu_pausegroup)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
							}
						}

						menu.add(0, 2, 3, getString(R.string.menu_emailconversation));

					} else {
						menu.add(0, 1, 1, getString(R.string.menu_deleteconversation));

						if (clientId > 0) {
							menu.add(0, 3, 3, info.getViewVisibility() == 1 ? getString(R.string.menu_unblockcontact) : getString(R.string.menu_blockcontact));
							menu.add(0, 0, 0, getString(R.string.menu_contactinfo));


						}


						menu.add(0, 2, 2, getString(R.string.menu_emailconversation));
					}

					menu.add(0, R.id.menu_create_shortcut, 5, getString(R.string.create_shortcut));

				}
			}
		});

        // The list stays hidden until the first cursor is applied.
        setContentVisible(false);

		//Start a new loader
		getLoaderManager().initLoader(0, null, this);
		
        markViewReady();
	}

	/**
	 * Runs the chosen context item for the row at the adapter's selected position, which must
	 * still point at the long-pressed row. It returns false when this fragment is not the visible
	 * one, so the event goes on to other fragments, or when the contact is gone. Otherwise it
	 * returns true, even for ids it does not handle.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)	
	{
		// Each action gets fresh holders. The group tasks read these fields when they run.
		relationHolder = new IntCounter();
		resultHolder = new ValueHolder();

		if(!getUserVisibleHint())
			return false;

		int viewId = item.getItemId();
		int position = adapter.getSelectedPosition();

		Cursor cursor = adapter.getCursorAt(position);

		final long clientId = cursor.getLong(1);
		ContactInfo2 info = ContactSyncUtils.loadContact(getActivity(), clientId);

		if(info == null)
			return false;

		if(info.isFavorite())
		{
			Uri uri = ChatsContentProvider.contentUri;

			String selection = "account_id = ? AND message_type = ?";
			String[] selectionKeys = { String.valueOf(clientId), String.valueOf(26)};

			// True when the chats table has any type 26 message for the account. The leave and
			// exit tasks then skip the server and only remove local data; leave does the same for
			// view visibility 1.
			Cursor groupsCursor = getActivity().getContentResolver().query(uri, null, selection, selectionKeys, null);

			final boolean hasGroupMessage = groupsCursor != null && groupsCursor.getCount() > 0 ? true : false;

			if(groupsCursor != null)
				groupsCursor.close();

			switch(viewId)
			{
				case 2:
					new ConversationExportTask(getActivity(), info.getDisplayName(false)).execute(clientId);
					break;	

				case R.id.group_delete:
					AlertDialog.Builder builder = AppUtils.createThemedDialogBuilder(getActivity());
					builder.setTitle(R.string.confirm);
					builder.setNegativeButton(getString(R.string.no), null);
					builder.setCancelable(true);
					builder.setMessage(R.string.messenger_confirmleavegroup);
					builder.setPositiveButton(R.string.yes, new LeaveGroupListener(this,  hasGroupMessage, info, clientId));
					builder.show();
					break;

				case R.id.unpause_group: 
					String message = getString(R.string.processing);

					progressDialog = ProgressDialogs.showProgress(getActivity(), null, message, true);

					// Resume asks for no confirmation: the dialog is shown and ResumeGroupTask
					// starts at once.
					new Thread(new ResumeGroupTask(this, clientId)).start();

					break;

				case R.id.group_exit:
					AlertDialog.Builder builder3 = AppUtils.createThemedDialogBuilder(getActivity());
					builder3.setNegativeButton(getString(R.string.no), null);
					builder3.setCancelable(true);
					builder3.setMessage(R.string.messenger_confirmexitgroup);
					builder3.setPositiveButton(getString(R.string.yes), new ExitGroupListener(this, hasGroupMessage, clientId));
					builder3.show();
					break;

				case R.id.pause_group:
					AlertDialog.Builder builder2 = AppUtils.createThemedDialogBuilder(getActivity());
					builder2.setTitle(R.string.confirm);
					builder2.setNegativeButton(getString(R.string.no), null);
					builder2.setCancelable(true);
					builder2.setMessage(R.string.messenger_confirmpausegroup);

					builder2.setPositiveButton(getString(R.string.yes), new PauseGroupListener(this, clientId));

					builder2.show();
					break;

				case R.id.menu_create_shortcut:
					ContactSyncUtils.addShortcut(getActivity(), info);
					break;

			}
		}
		else
		{
			switch(viewId)
			{
				case 1:
					AlertDialog.Builder builder = AppUtils.createThemedDialogBuilder(getActivity());
					builder.setNegativeButton(getString(R.string.no), null);
					builder.setCancelable(true);
					builder.setMessage(getString(R.string.delete_contact_dialog_title, info.getDisplayName(false)));

					builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
							{
						@Override
						public void onClick(DialogInterface dialogInterface, int which)
						{
							deleteAccountData(clientId);
						}
							}
									);

					builder.show();
					break;	


				case 2:
					new AccountExportTask(getActivity(), info.getDisplayName(false)).execute(clientId);
					break;

				case 0:
					IntentFactory.openContactAsync(getActivity(), info.getDateAdded());
					break;

				case 4:
					startActivity(new Intent(getActivity(), ContactProfileActivity.class).putExtra("_id", info.getId()));
					break;

				case R.id.menu_create_shortcut:
					ContactSyncUtils.addShortcut(getActivity(), info);
					break;

				case 3:
					// Visibility 1 unblocks and any other value blocks, as the menu label says.
					final ContactSyncUtils.BlockAction action = info.getViewVisibility() == 1 ? ContactSyncUtils.BlockAction.UNBLOCK : ContactSyncUtils.BlockAction.BLOCK;
					final ParsedResult result = new ParsedResult();

					// Every callback method returns early once the fragment has left. On success
					// the row's status is updated and redrawn, and the final toast reports the
					// result.
					final ContactSyncUtils.BlockCallback callback = new ContactSyncUtils.BlockCallback()
					{

						@Override
						public void onRequestDone(boolean succeeded)
						{
							if(!isAdded())
								return;
							
							if(succeeded && adapter != null)
							{	
								adapter.updateStatus(info.getId(), info.getViewVisibility());
							}
						}

						@Override
						public void onDismiss()
						{


						}


						@Override
						public void onCancel()
						{

						}

						@Override
						public void onDialogDismissed(boolean succeeded) 
						{
							if(!isAdded())
								return;
							
							if(succeeded && adapter != null)
							{	
								adapter.notifyDataSetChanged();
							}

							Toast.makeText(getActivity(), getString(succeeded ? R.string.operationsucceded : R.string.operationfailed), Toast.LENGTH_SHORT).show();
						}
					};

					ContactSyncUtils.requestBlockChange(getActivity(), info, action, result, callback);
					break;

			}
		}

		return true;
	}

	
	

	/**
	 * Builds loader 0's query on the conversations. A non-empty constraint first collects matching
	 * account ids into an IN list, using prefix matches when search_method is 1 and substring
	 * matches otherwise. A conversation_type argument adds a leading type filter. Rows come newest
	 * message_id first.
	 */
	@Override
	public Loader onCreateLoader(int id, Bundle args)
	{
		if (!isLoaded())
            return new EmptyLoader(getContext());

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// search_method must hold an integer string; when the preference is unset it is 2.
		int searchMethod = Integer.parseInt(preferences.getString("search_method", "2"));
		// Only onText passes a bundle, and every other restart lists all conversations. A bundle
		// without the key gives null, which TextUtils.isEmpty treats as no search.
		String constraint = args != null ? args.getString("constraint") : "";
		ArrayList resultsIds = new ArrayList();
		int currPosition = 0;
		
		if(!TextUtils.isEmpty(constraint))
		{
			Cursor resultsCursor = null;
			String[] selResultsKeys = null;
			String selResultsClause = " UPPER( display_name ) LIKE ? OR  identifier LIKE ? ";
			
			if(searchMethod == 1)
			{
				selResultsKeys = new String[]{constraint+"%", constraint+"%"};
				resultsCursor = ChatRepository.queryAccounts(getActivity(), new String[]{"_id"}, selResultsClause , selResultsKeys, null);
			}
			
			else
			{
				selResultsKeys = new String[]{"%"+constraint+"%", "%"+constraint+"%"};
				resultsCursor = ChatRepository.queryAccounts(getActivity(), new String[]{"_id"}, selResultsClause , selResultsKeys, null);
			}
			
			while(resultsCursor.moveToNext())
			{
				resultsIds.add(String.valueOf(resultsCursor.getLong(0)));
			}
			
			resultsCursor.close();
		}
		
		//Create a new list of accountIds when we have search results
		int limit = resultsIds.size() > 900 ? 900 : resultsIds.size();
		
		StringBuilder selection = null;
		String[] keys = null;
		
		// At most the first 900 ids go into the list. For ids 5 and 9 the loop builds "account_id
		// IN ( ?,?," and the trailing comma is cut, giving "account_id IN ( ?,? ) " with keys
		// {"5","9"}.
		if(resultsIds.size() > 0)
		{
			selection = new StringBuilder("account_id");
			keys = new String[limit];
			selection.append(" IN ( ");

			while(currPosition < limit)
			{
				keys[currPosition] = (String)resultsIds.get(currPosition);
				
				selection.append("?,");
				
				currPosition++;
			}
			
			selection.replace(selection.length()-1, selection.length(), "");
			selection.append(" ) ");
		}
		
		else if(!TextUtils.isEmpty(constraint))
		{
			// A search with no matching account still filters, binding the single key -1, instead
			// of falling back to every conversation.
			selection = new StringBuilder("account_id IN (?)");
			keys = new String[]{"-1"};
		}
	
		if (getArguments() != null && getArguments().containsKey("conversation_type"))
		{
			// MessengerGroupsFragment lists one conversation type only (1, the groups).
			selection = selection == null ? new StringBuilder("conversation_type = ?") : selection.insert(0, "conversation_type = ? AND ");
			// The type key goes first to match the placeholder prepended to the selection: with
			// type 1 and ids 5 and 9, keys become {"1","5","9"}.
			String[] typedKeys = new String[keys == null ? 1 : keys.length + 1];
			typedKeys[0] = String.valueOf(getArguments().getInt("conversation_type"));
			if (keys != null)
				System.arraycopy(keys, 0, typedKeys, 1, keys.length);
			keys = typedKeys;
		}
	
		Loader loader = new CursorLoader(
				getActivity(), 
				ConversationsContentProvider.contentUri, 
				conversationColumns, 
				selection != null ? selection.toString() : null, 
				keys, 
				"message_id DESC ");
		
		return loader;
	}
	
	/**
	 * Bottom padding of the navigation bar's height, with clipToPadding off, lets the last rows
	 * scroll clear of the bar while the list still draws under it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.recyclerview_layout, container, false);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		emptyView = (TextView) view.findViewById(R.id.text_empty);
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(0, 0, 0, (int)getResources().getDimension(R.dimen.bottom_nav_bar_height));
		return view;
	}

	/**
	 * Hands every finished cursor to applyCursor, which ignores it until the lazy load has
	 * happened.
	 */
	@Override
	public void onLoadFinished(Loader loader, Object data)
	{
		applyCursor(loader, (Cursor) data);
	}

	/**
	 * Drops the adapter's cursor, but only once the lazy load has happened.
	 */
	@Override
	public void onLoaderReset(Loader loader)
	{
		if (!isLoaded())
			return;
		
		adapter.changeCursor(null);
	}

	/**
	 * Unregistered while paused, so this fragment's list raises no context menu until it resumes.
	 */
	@Override
	public void onPause()
	{
		unregisterForContextMenu(recyclerView);
		
		super.onPause();
	}

	/**
	 * Needs a MessengerTabsFragment parent, since it casts getParentFragment() to refresh the
	 * badge.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		registerForContextMenu(recyclerView);
		((MessengerTabsFragment)getParentFragment()).refreshChatsBadge();
	}



  	/**
  	 * Restarts loader 0 on every start with no bundle, which also drops any search constraint.
  	 */
  	@Override
	public void onStart()
	{
		super.onStart();	
		getLoaderManager().restartLoader(0, null, this);
	}
  	


	/**
	 * Restarts loader 0 with the query as the constraint; an empty query lists everything again.
	 */
	@Override
	public void onText(CharSequence query)
	{
		Bundle bundle = new Bundle();
		bundle.putString("constraint", query.toString());
		getLoaderManager().restartLoader(0, bundle, this);
	}


	/**
	 * Reacts to a pushed message_type extra; missing extras or a type of 0 or less are ignored.
	 * Type 13 only marks account_id as typing in the adapter. Every other type restarts loader 0,
	 * and types 2, 5, 6, 7, 8, 16 and 20 also refresh the parent's chats badge; type 14, for
	 * example, reloads without a badge refresh.
	 */
	@Override
	public void onIntent(Intent intent)
	{
		if(intent.getExtras() == null || intent.getExtras().getInt("message_type", -1) <= 0)
			return;
		
		int messageType = intent.getExtras().getInt("message_type");
		
		if(messageType == 13)
		{
			long accountId = intent.getExtras().getLong("account_id");
			adapter.showTyping(accountId);
			return;
		}
		
		if(messageType == 14)
		{
			getLoaderManager().restartLoader(0, null, MessengerConversationsFragment.this);
			return;
		}
		
		if(messageType == 21)
		{
			
			getLoaderManager().restartLoader(0, null, MessengerConversationsFragment.this);
			return;
		}
		
		if(messageType != 2
			&& messageType != 16
			&& messageType != 5
			&& messageType != 6
			&& messageType != 7
			&& messageType != 8
			&& messageType != 20)
		{
			getLoaderManager().restartLoader(0, null, MessengerConversationsFragment.this);
			return;
		}
	
		getLoaderManager().restartLoader(0, null, MessengerConversationsFragment.this);
		((MessengerTabsFragment)getParentFragment()).refreshChatsBadge();
	}

	/**
	 * Restarts loader 0 with no constraint. The group result runnables and dialog listeners call
	 * it to refresh the list.
	 */
	@Override
	public void onAction() {
		getLoaderManager().restartLoader(0, null, MessengerConversationsFragment.this);
	}

	/**
	 * Runs a group task's result on the main thread while this fragment is attached; once it is
	 * detached, only the progress dialog is dismissed.
	 */
	public void showTaskResult(Activity activity, Runnable result)
	{
		activity.runOnUiThread(() -> {
			if(isAdded())
			{
				result.run();
			}
			else
			{
				AppUtils.dismissSafely(progressDialog);
			}
		});
	}

}
