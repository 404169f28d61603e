/*
 * Downloads the current user's chat groups from the server and mirrors them into the local content
 * providers. fetchGroups runs in doInBackground under a process-wide lock, calls the group API
 * synchronously and hands a non-empty list to syncGroups. For groups with membership status 0,
 * syncGroups writes an invitation row and a conversation row. For groups with status 1 or 5, it
 * queues an account insert, posts system messages for newly seen groups and collects membership
 * rows, and these queued inserts are applied only after the loop. Owners and members not known
 * locally are added as accounts along the way, and onPostExecute then calls the subclass's
 * onSyncFinished depending on the result and the force flag.
 */
package app.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.text.TextUtils;

import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.database.AccountsContentProvider;
import com.quadatro.viva.database.ConversationsContentProvider;
import com.quadatro.viva.database.GroupContactsContentProvider;
import com.quadatro.viva.database.InvitationsContentProvider;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.globaltools.Encoder;
import com.quadatro.viva.globaltools.MessageOptions;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.model.ChatGroup;
import com.quadatro.viva.objects.Message2;
import com.quadatro.viva.objects.ContactInfo2;

import app.data.ChatRepository;

import retrofit2.Response;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public abstract class GroupSyncTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Static, so it is shared by every instance; while one fetch holds it, any other fetchGroups
     * returns false at once instead of waiting.
     */
    public static ReentrantLock lock = new ReentrantLock();

    public Context context;

    /**
     * When true, groups that already have a local account are synced again, and a run that returns
     * false does not call onSyncFinished.
     */
    public boolean force;

    public GroupSyncTask(Context context, boolean force) {

        if(context == null){
            throw new IllegalArgumentException("Context cannot be null");
        }

        this.context = context;
        this.force = force;
    }


    /**
     * Returns true once the loop finishes and the batch applies. If the batch throws
     * RemoteException or OperationApplicationException, those are printed and it returns false.
     * Any other exception makes it return false. An empty list writes nothing and returns true.
     */
    public boolean syncGroups(ArrayList<ChatGroup> chatGroups){

        boolean success = false;

        try{

            // Local instances, since SimpleDateFormat is not thread-safe. The first parses the
            // server's creation date; the second formats it in the device locale for the
            // created-at message.
            DateFormat dfs = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
            DateFormat dfsll = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

            ArrayList<ContentProviderOperation> ops = new ArrayList<>();

            // Membership rows collected across all groups and bulk-inserted after the batch.
            ArrayList<ContentValues> cvs = new ArrayList<>();
            MessageOptions mySentMsgOptions = new MessageOptions();

            // Shared by all groups and members
            String temp = "";
            boolean hasInv = false;

            for(ChatGroup chatGroup : chatGroups){

                long groupId = chatGroup.GROUP_ID;
                long ownerId = chatGroup.OWNER_ID;

                new StringBuilder().append( "GetGroups id " ).append(groupId);

                // An existing account means the group was synced before. With force the group is
                // processed again, but hasAccount still keeps the system messages from being
                // posted a second time.
                boolean hasAccount = ContactSyncUtils.accountExists(context, groupId);

                if(hasAccount && !force){
                    continue;
                }

                int groupType = chatGroup.GROUP_TYPE_ID;
                String creationDate = chatGroup.GROUP_CREATIONDATE;
                String isPublic = chatGroup.IS_PUBLIC;

                String groupName = chatGroup.GROUP_NAME;

                try {
                    // The name and the description arrive encoded; if decoding fails, the raw
                    // string is kept and the sync goes on.
                    byte[] decoded = Encoder.toBytes(groupName);
                    groupName = new String(decoded, "UTF-8");
                }catch (Throwable e){
                    e.printStackTrace();
                }

                String message = !TextUtils.isEmpty(chatGroup.GROUP_DESCRIPTION) ? chatGroup.GROUP_DESCRIPTION : "";

                try {
                    byte[] decoded = Encoder.toBytes(message);
                    message = new String(decoded, "UTF-8");
                }catch (Throwable e){
                    e.printStackTrace();
                }

                // The owner is fetched by a separate task on the thread pool that is not awaited,
                // so its account row may be written after this batch.
                if(ownerId != UserSession.getUserId(context))
                {
                    ContactInfo2 owner = ContactSyncUtils.loadContact(context, ownerId);
                    if(owner == null || TextUtils.isEmpty(owner.getSortKey())){
                        ContactInsertTask contactInsertTask = new ContactInsertTask(context);
                        contactInsertTask.startInBackground(ownerId);
                    }
                }

                int accountStatus;

                int ownerStatus = chatGroup.MY_MEMBERSHIP_STATUS_ID;

                // For a membership status of 0 only an invitation row and a conversation row are
                // written, with no group account and no members.
                if(ownerStatus == 0 )
                {
                    {
                        Uri invitationsUri = InvitationsContentProvider.contentUri;

                        Cursor cursorinv = context.getContentResolver().query(invitationsUri,
                                new String[] { "invitation_id" }, "invitation_id=?",
                                new String[] { String.valueOf(groupId) }, null);

                        if (cursorinv != null) {
                            try {
                                // Any existing row with this group id counts as the invitation
                                // already being stored.
                                hasInv = cursorinv.getCount() > 0;
                            }
                            finally {
                                cursorinv.close();
                            }
                        }

                        if(!hasInv){
                            // Five fields joined by pipes: group id, decoded name, decoded
                            // description, the raw creation date and the public flag; the owner
                            // goes in account id.
                            String invitationBody = groupId + "|" + groupName + "|" + message + "|" + creationDate
                                    + "|" + isPublic;
                            ContentValues vInv = new ContentValues();
                            vInv.put("account_id", ownerId);
                            vInv.put("invitation_id", groupId);
                            vInv.put("direction", 1);
                            vInv.put("invitation_type", 25);
                            vInv.put("invitation_body", invitationBody);
                            vInv.put("invitation_date", new Date().getTime());
                            context.getContentResolver().insert(invitationsUri, vInv);
                        }
                    }


                    {
                        Uri conversationsUri = ConversationsContentProvider.contentUri;

                        // Checks for a type 2 conversation that uses the group id as account id,
                        // so repeated syncs do not add a second row.
                        Cursor cursor = context.getContentResolver().query(conversationsUri,
                                new String[] { "account_id" }, "account_id = ? AND " + "conversation_type = ?",
                                new String[] { String.valueOf(groupId), String.valueOf(2) }, null);

                        if (cursor != null) {
                            try {
                                if(cursor.getCount() == 0){
                                    ContentValues vConv = new ContentValues();
                                    vConv.put("account_id", groupId);
                                    vConv.put("conversation_type", 2);
                                    // the chats list names the invitation's row after the group
                                    vConv.put("conversation_subject", groupName);
                                    // The current time in milliseconds is stored as the message
                                    // id.
                                    vConv.put("message_id", new Date().getTime());

                                    context.getContentResolver().insert(conversationsUri, vConv);
                                }
                            }
                            finally {
                                cursor.close();
                            }
                        }
                    }

                }
                else if (ownerStatus == 1 || ownerStatus == 5) {

                    // Statuses 1 and 5 are handled here; a group with any status other than 0, 1
                    // or 5 gets no rows at all.
                    ContentProviderOperation.Builder builder = ContentProviderOperation
                            .newInsert(AccountsContentProvider.CONTENT_URI);

                    Date createdDateObj;
                    try {
                        // A creation date that does not match the pattern falls back to the
                        // current time, so the created-at message still has a date.
                        createdDateObj = dfs.parse(chatGroup.GROUP_CREATIONDATE);
                    } catch (ParseException e) {
                        createdDateObj = new Date();
                    }

                    // Relation status 0 for membership status 1 and 3 for status 5.
                    accountStatus = 0;
                    if(chatGroup.MY_MEMBERSHIP_STATUS_ID == 5 )
                        accountStatus = 3;

                    // Only type 3 keeps the decoded name and the server's public flag. Other types
                    // are renamed to the conference label followed by the group id, so id 42 gives
                    // the label then "42", and are marked not public.
                    if(groupType == 3){  //Public
                        builder.withValue("ispublicgroup", isPublic);
                    }else {// private  group
                        groupName = context.getString(R.string.messenger_conference)
                                + String.valueOf(groupId);
                        builder.withValue("ispublicgroup", "F");
                    }

                    builder.withValue("_id", groupId);
                    builder.withValue("relation_status", accountStatus);
                    builder.withValue("display_name", groupName);
                    builder.withValue("personal_message", message);
                    builder.withValue("isgroup", "T");
                    builder.withValue("raw_contact_id", -1 );
                    builder.withValue("synced", "F");

                    builder.withValue("quadatro_id", ownerId);
                    builder.withValue("group_type", groupType);

                    // Yield is allowed so the provider may let other work run between the inserts
                    // of a long batch.
                    ops.add(builder.withYieldAllowed(true).build());

                    // Posted only the first time a group is seen, with the owner as sender.
                    if(!hasAccount)
                    {
                        String newMessage = context.getString(R.string.messenger_createdat, groupName,
                                dfsll.format(createdDateObj));

                        Message2 sysMsg = new Message2(
                                groupId, 1, 27,
                                newMessage, new Date(), 5, 0L, null,
                                0, 0L, ownerId,
                                "");

                        VivaAppManager.getInstance(context).insertMessage(sysMsg, mySentMsgOptions);
                    }

                    ArrayList<ChatGroup.GroupMember> gms = chatGroup.GroupMembers;
                    // A null or empty member list still leaves the group's account insert queued.
                    if(gms != null && gms.size()> 0){

                        for(ChatGroup.GroupMember gm : chatGroup.GroupMembers){

                            int groupMemberStatus = gm.MEMBERSHIP_STATUS_ID;

                            // A member is kept if its status is 1 in any group, or 0 only when the
                            // current user owns the group. For example, a status 0 member of
                            // someone else's group is skipped, as is a member with any other
                            // status.
                            if(groupMemberStatus != 1 && (ownerId != UserSession.getUserId(context) || groupMemberStatus != 0))
                                continue;  // if it is not me, I need only accepted members
                            // if it is me, I need the status not accepted for invitations to my group

                            long id =  gm.CONTACT_ID;

                            String displayName = "";

                            ContactInfo2 contact = ContactSyncUtils.loadContact(
                                    context,
                                    id);

                            // Reset for each member, so a missing mobile number gives an empty
                            // identifier rather than the previous member's number.
                            temp = "";
                            if(!TextUtils.isEmpty(gm.CONTACT_MOBILE)){
                                temp = gm.CONTACT_MOBILE;
                            }


                            // A member with no local contact or no sort key gets a placeholder
                            // account keyed by the member id and named by the mobile number, with
                            // relation status 0 and -1 in both id columns.
                            if(contact == null || TextUtils.isEmpty(contact.getSortKey()))
                            {
                                displayName = temp;
                                ContentValues cvNewAcc = new ContentValues();

                                cvNewAcc.put("_id", id);
                                cvNewAcc.put("account_name", gm.ACCOUNT_NAME);
                                cvNewAcc.put("identifier", temp);
                                cvNewAcc.put("relation_status", 0);

                                cvNewAcc.put("raw_contact_id", -1);

                                cvNewAcc.put("quadatro_id", -1);

                                ChatRepository.insertAccount(context, cvNewAcc);


                            }
                            else
                            {
                                // Otherwise the local display name is used, falling back to the
                                // mobile number when it is empty.
                                displayName = contact.getDisplayName(false);
                                if(TextUtils.isEmpty(displayName))
                                    displayName = temp;
                            }

                            // Join messages are posted only for accepted members of a group seen
                            // for the first time, with the member as sender.
                            if(!hasAccount) {
                                if (groupMemberStatus == 1) {

                                    String newMessage = context.getString(R.string.hasjoined,
                                            displayName);

                                    Message2 sysMsg = new Message2(
                                            groupId, 1,
                                            100,
                                            newMessage, new Date(), 5, 0L, null,
                                            0, 0L, id, "");

                                    VivaAppManager.getInstance(context).insertMessage(sysMsg, mySentMsgOptions);
                                }
                            }

                            // One row for each kept member, keyed by group id and member id and
                            // carrying the member's status.
                            ContentValues cvContact = new ContentValues();
                            cvContact.put("_id", groupId);
                            cvContact.put("account_id", id);
                            cvContact.put("status", groupMemberStatus);

                            cvs.add(cvContact);
                        }
                    }

                }
            }
            // Apply the mediated operations in one shot.
            try {
                // The group accounts are applied before the membership rows. If the batch throws,
                // the bulk insert is skipped and the method returns false.
                context.getContentResolver().applyBatch("com.quadatro.viva.accounts.contentprovider", ops);
                // The membership rows go in through a single bulkInsert, and an empty array is
                // still passed.
                ContentValues[] cvsArray = new ContentValues[cvs.size()];
                cvsArray = cvs.toArray(cvsArray);
                ContentResolver resolver = context.getContentResolver();
                resolver.bulkInsert(GroupContactsContentProvider.contentUri, cvsArray );
            }
            catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
            catch (OperationApplicationException e) {
                e.printStackTrace();
                return false;
            }

            success = true;

        }catch (Exception e){
            e.getMessage();
        }

        return success;
    }

    /**
     * The varargs are unused. Returns true whenever the request completes without throwing, even
     * on an unsuccessful response. Returns false when another run holds the lock or an exception
     * such as a network failure is thrown.
     */
    public Boolean fetchGroups(Void... voids){

        boolean success = false;

        // Quick exit when the lock is already held; the tryLock with zero timeout below covers the
        // case where it is taken between the two checks.
        if(lock.isLocked())
            return false;


        try{

            if(lock.tryLock(0, TimeUnit.SECONDS)){

                try{

                    ApiClient.ChatGroupApi chatGroupApi = ApiClient
                            .createAppRetrofit(context)
                            .create(ApiClient.ChatGroupApi.class);

                    ArrayList<ChatGroup> chatGroupArrayList = new ArrayList<>();

                    // Runs synchronously on the background thread through execute, so this task
                    // holds the lock for the whole request and sync.
                    Response<ArrayList<ChatGroup>> response = chatGroupApi.getGroups("YOUR_CLIENT_ID",
                            "YOUR_API_PASSWORD", "G", "All",
                            String.valueOf(UserSession.getUserId(context)), "1").execute();

                    if(response.isSuccessful()){

                        // An unsuccessful response keeps the empty list, and a successful one with
                        // a null body gives null, so in both cases neither branch below sets the
                        // groups-loaded flag.
                        chatGroupArrayList = response.body();

                    }

                    // A successful response with an empty list still marks the groups as loaded. A
                    // failed syncGroups leaves the flag unchanged, but this still returns true.
                    if(chatGroupArrayList != null && chatGroupArrayList.size() > 0){

                        new StringBuilder().append("GetGroups Count ").append(chatGroupArrayList.size());

                        if(this.syncGroups(chatGroupArrayList)){
                            UserSession.getInstance(context).setGroupsLoaded(true);
                        }

                    }else if(response.isSuccessful() && chatGroupArrayList != null){
                        // Groups Loaded Successfully
                        UserSession.getInstance(context).setGroupsLoaded(true);
                    }

                    success = true;

                }finally {
                    // Released in finally, so a failed request or sync does not block later runs.
                    lock.unlock();
                }
            }

        }catch (Exception e){

        }


        return success;
    }

    public abstract void onSyncFinished();

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // Only a forced run that returns false skips onSyncFinished, for example when the lock was
        // busy or the request threw.
        if(result){
            this.onSyncFinished();
        }else if(!this.force){
            this.onSyncFinished();
        }
    }

    @Override
    public Boolean doInBackground(Void... params) {

        // The result of fetchGroups goes straight to onPostExecute on the main thread.
        return this.fetchGroups(params);
    }
}
