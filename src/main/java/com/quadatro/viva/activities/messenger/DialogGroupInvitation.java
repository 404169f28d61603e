/*
 * Shows a pending group invitation stored as a chat row and lets the user accept it, reject it or
 * view its members. onCreate reads the row whose _id arrives as the "_id" extra, splits its
 * summary into group fields and resolves a display name for the sender; these fields stay in
 * instance state for the later actions. Accept and reject each show a non-cancellable progress
 * dialog, call setGroupMembership on a background thread and, on success, write local rows and
 * delete the invitation row before returning to the UI thread through openGroupsRunnable or
 * finishRunnable. Viewing members fetches the list over HTTP on another thread and shows it in an
 * AlertDialog backed by MemberListAdapter.
 */
package com.quadatro.viva.activities.messenger;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.base.BaseActivity;
import app.data.ChatRepository;
import app.image.ImageLoaderHolder;
import streams.StreamUtils;

import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.database.ChatsContentProvider;
import com.quadatro.viva.database.GroupContactsContentProvider;
import com.quadatro.viva.globaltools.BitmapUtils;
import com.quadatro.viva.globaltools.EmojiUtils;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.globaltools.PositionCounter;
import com.quadatro.viva.globaltools.TransactionHolder;
import com.quadatro.viva.globaltools.ValueHolder;
import com.quadatro.viva.objects.ChatMessage;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogGroupInvitation extends BaseActivity {

	public TextView dateView, nameView, descView, senderView;
    public ImageView photoView;
    
    public String baseUrl, groupId, groupName, personalMessage, dateText, publicGroup;
    public String senderName, senderIdentifier;
    
    /**
     * Stays null when the row has no thumbnail; the accept thread stores the group as synced "T"
     * only when this is non-null.
     */
    public byte[] photoThumb = null;

    public Cursor cursor;
	
	/**
	 * clientId is sent as CLIENT_ID in every request. quadatroId starts as column 1 of the
	 * invitation row and the accept thread may overwrite it with the group's OWNER_ID. chatRowId
	 * is -1 when the intent has no "_id" extra.
	 */
	public long clientId, quadatroId, chatRowId;
	
	/**
	 * Shared by every action: each one replaces it, and the runnables that finish an action
	 * dismiss whichever dialog is current.
	 */
	public ProgressDialog progressDialog = null;
	
	/**
	 * Passed to setGroupMembership; the accept thread then reads memberCount and memberListHolder
	 * as the group's member list, and quadatroIdValue is handed to each insertMessage call.
	 */
	public PositionCounter memberCount = new PositionCounter();
	public ValueHolder memberListHolder = new ValueHolder();
	public ErrorHolder errorHolder = new ErrorHolder();
	public NumericStringValue quadatroIdValue = new NumericStringValue();
	
	/**
	 * Raw list of "id|name|status" strings built by loadMembers and read by
	 * MemberListAdapter.getView.
	 */
	public ArrayList members;
	public Date invitationDate;
	public MemberListAdapter memberAdapter;

	@Override
  	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	  	setContentView(R.layout.invitation_layout);
	  	
	  	baseUrl = ((QuadatroApplication)this.getApplicationContext()).getPrimaryDomain();
	  	clientId = AppPreferences.getAccountId(this);
	  	
	  	dateView = findViewById(R.id.gr_date);
	  	nameView = findViewById(R.id.gr_name);
	  	descView = findViewById(R.id.gr_desc);
	  	senderView = findViewById(R.id.gr_sender);
	  	photoView = findViewById(R.id.gr_photo);
	  	
	  	chatRowId = getIntent().getLongExtra("_id", -1);
	  	// Without a row id nothing is loaded, so the views keep their layout defaults and the
	  	// group fields stay null.
	  	if(chatRowId != -1){
	  		String selection = "_id = " + chatRowId;
	  		// The projection is null, so the column indexes used below (1, 4 and 8) depend on the
	  		// provider's column order.
	  		cursor = getContentResolver().query(ChatsContentProvider.CONTENT_URI, null, selection, null, null);
	  		if(cursor.moveToFirst()){
	  	        String summary = cursor.getString(4);
	  	        photoThumb = cursor.getBlob(8);
	  	        quadatroId = cursor.getLong(1);
	  	        // formato: id|nome|mensagem|data|publico
	  	        String[] elements = summary.split("[|]");
	  	        // The pattern is written "[|]" because a bare "|" is regex alternation. Inner
	  	        // empty fields are kept, so "42|Team||<date>|T" still puts the date at index 3 and
	  	        // "T" at index 4.
	  	        groupId = elements[0];
	  	        groupName = elements[1];
	  	        personalMessage = elements[2];
	  	        dateText = elements[3];
	  	        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:sss", Locale.US);
	  	        // Defaults to the current time; a parse failure is swallowed and leaves this
	  	        // default, which the accept thread later formats into the group creation message.
	  	        invitationDate = new Date();
	  	        try {
	  	        	invitationDate = formatter.parse(dateText);
	  	        } catch (ParseException parseException){}
	  	        publicGroup = elements[4];
	  	        // Looks up the sender by quadatroId and reads the identifier from column 4 and the
	  	        // name from column 10.
	  	        Cursor contactCursor = ChatRepository.queryAccounts(this, null, "_id = "+quadatroId, null, null);
				if(contactCursor.moveToFirst()){
					senderIdentifier = contactCursor.getString(4);
					senderName = contactCursor.getString(10);
		        	// Name fallback: with no identifier the "unknown" string is used; otherwise
		        	// the identifier is split on commas, the second part is taken when there are
		        	// exactly two parts and the first otherwise, and a leading "00" becomes "+",
		        	// so "00123" is shown as "+123".
		        	if(TextUtils.isEmpty(senderName)){
		        		if(TextUtils.isEmpty(senderIdentifier)){
		        			senderName = getString(R.string.unknown);
		        		}else{
		        			String values[] = senderIdentifier.split(",");
		        			if(values.length == 2){
		        				if(values[1].startsWith("00")){
		        					senderName = values[1].replaceFirst("00", "+");
		        				}else{
		        					senderName = values[1];
		        				}
		        			}else{
		        				if(values[0].startsWith("00")){
		        					senderName = values[0].replaceFirst("00", "+");
		        				}else{
		        					senderName = values[0];
		        				}
		        			}
		        		}	        			
		        	}
				}
				contactCursor.close();
	  		}
	  		cursor.close();
	  		senderView.setText(senderName);
	  		nameView.setText(groupName);
	  		if(photoThumb != null && photoThumb.length > 0){
	  			photoView.setImageBitmap(BitmapUtils.decodeByteArray(photoThumb));
	  		}	
	  		// Only a non-empty message replaces the description text from the layout.
	  		if(!TextUtils.isEmpty(personalMessage)){
	  			descView.setText(personalMessage);
	  		}
	  		dateView.setText(dateText);
	  	}
  	}
	
	public void acceptInvitation(){
		// The dialog cannot be cancelled, so the user waits until the thread posts a runnable that
		// dismisses it.
		progressDialog = ProgressDialog.show(this,null, getString(R.string.messenger_processinggroup), true);
		progressDialog.setCancelable(false);
		Thread processThread = new Thread(new Runnable(){
			@Override
			public void run(){
				// The first flag is "T" here and "F" in rejectInvitation. All local writes below
				// happen only when this call returns true.
				if(VivaAppManager.getInstance(DialogGroupInvitation.this).setGroupMembership(Long.parseLong(groupId), "T", "T", memberCount, memberListHolder, errorHolder)){
					try {
						HttpURLConnection connection = null;
						URL url;			
			    	    // Fetches the group record; every OWNER_ID found in chat_groups overwrites
			    	    // quadatroId, so the last entry wins. Any failure is swallowed and
			    	    // quadatroId keeps the invitation sender's id.
			    	    String urlQueryString = "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=G&CLIENT_ID="+clientId+"&REQUESTED="+groupId;
			    	   	url = new URL(baseUrl+urlQueryString);
			    	   	connection = (HttpURLConnection)url.openConnection();
			    	    connection.setConnectTimeout(20000);
			    	    int respCode = connection.getResponseCode();
			    	    String response = "";
			    	   	// A non-200 reply leaves the response empty, which skips the JSON parsing.
			    	   	if(respCode == HttpURLConnection.HTTP_OK){
			    	   		InputStream inputStream = connection.getInputStream();
			    			response = StreamUtils.readFully(new InputStreamReader(inputStream)); 
			    	   	}
			    	   	if(!TextUtils.isEmpty(response)){
			    	   		JSONObject jsonObject = new JSONObject(response);
			    	   		if(jsonObject.has("chat_groups")){
			    				JSONArray groupsArray = jsonObject.getJSONArray("chat_groups");
			    				for(int j = 0; j < groupsArray.length(); j++){
			    					JSONObject group = groupsArray.getJSONObject(j);
			    					long ownerId = group.getLong("OWNER_ID");
			    					quadatroId = ownerId;
			    				}
			    			}
			    	   	}
				    }catch(Exception exception){}
					// Stores the group itself as an account row keyed by groupId, with quadatroId
					// as its owner.
					ContentValues values = new ContentValues();
			    	values.put("_id", groupId);
			    	values.put("display_name", groupName);
			    	values.put("personal_message", personalMessage);
			    	if(photoThumb != null){
						values.put("photo_thumb", photoThumb);
						values.put("synced", "T");
					}else{
						values.put("synced", "F");
					}
			    	values.put("isgroup", "T");
			    	values.put("ispublicgroup", publicGroup);
			    	values.put("raw_contact_id", -1);
			    	values.put("quadatro_id", quadatroId);
			    	values.put("group_type", 3);
			    	ChatRepository.insertAccount(DialogGroupInvitation.this, values);
			    	
			    	// consolida nome do proprietario com o do convite
			    	String defaultName = getString(R.string.unknown);
			    	// Name rule: display_name first; otherwise the identifier is split on commas
			    	// and, when there are two or more parts, the second is used if the first
			    	// contains "@", so "x@y,123" gives "123"; a single part is used as it is.
			    	String senderName = defaultName;
			    	String selectionString = "_id = "+quadatroId;
					Cursor cursor = ChatRepository.queryAccounts(DialogGroupInvitation.this, null, selectionString, null, null);
					if(cursor.moveToFirst()){
						senderName = cursor.getString(cursor.getColumnIndex("display_name"));
						if(TextUtils.isEmpty(senderName)){
							String senderIdentifier = cursor.getString(cursor.getColumnIndex("identifier"));
							if(!TextUtils.isEmpty(senderIdentifier)){
								String[] values2 = senderIdentifier.split("[,]");
	        					if(values2.length > 1){
	        						if(values2[0].contains("@")){
	        							senderName = values2[1];
	        						}else{
	        							senderName = values2[0];
	        						}
	        					}else{
	        						senderName = values2[0];
	        					}
							}else{
								senderName = defaultName;
							}
						}
					}else{
						// The owner is not in the local accounts, so its details are fetched into
						// these holders, stored as a new account row, and the sender name is
						// derived from the fetched identifier by the same rule as above.
						TransactionHolder transactionHolder1 = new TransactionHolder();
						TransactionHolder transactionHolder2 = new TransactionHolder();
						TransactionHolder transactionHolder3 = new TransactionHolder();
						TransactionHolder transactionHolder4 = new TransactionHolder();
						TransactionHolder transactionHolder5 = new TransactionHolder();
						PositionCounter relationStatus = new PositionCounter();
						PositionCounter positionCounter2 = new PositionCounter();
						ValueHolder photoThumb = new ValueHolder();
						NumericStringValue numericStringValue = new NumericStringValue();
						PositionCounter profileTypeCounter = new PositionCounter();
				        boolean fetched = VivaAppManager.getInstance(DialogGroupInvitation.this).fetchAccountInfo(105, String.valueOf(quadatroId), new NumericStringValue(), transactionHolder1, transactionHolder2, relationStatus, numericStringValue, transactionHolder3, positionCounter2, transactionHolder4, photoThumb, transactionHolder5, profileTypeCounter, errorHolder);
				        if(fetched){
				        	ContentValues values2 = new ContentValues();
				        	values2.put("_id", quadatroId);
				        	values2.put("identifier", transactionHolder1.getText());
				        	values2.put("quadatro_id", numericStringValue.getNumber());
				        	values2.put("vivapin", transactionHolder5.getText());
				        	values2.put("account_name", transactionHolder2.getText());
				        	// Stored as 1 only when the fetched value is 4, and as 0 otherwise.
				        	values2.put("relation_status", (relationStatus.getValueAsInt() == 4)?1:0);
				        	byte[] photoData = (byte[]) photoThumb.getValue();
				        	values2.put("photo_thumb", photoData);
				        	// A missing photo marks the row "F" in the synced column.
				        	values2.put("synced", (photoData == null)?"F":"T");
				        	values2.put("profile_type", profileTypeCounter.getProfileType());
				        	ChatRepository.insertAccount(DialogGroupInvitation.this, values2);
				        	if(!TextUtils.isEmpty(transactionHolder1.getText())){
								String[] parts = transactionHolder1.getText().split("[,]");
	        					if(parts.length > 1){
	        						if(parts[0].contains("@")){
	        							senderName = parts[1];
	        						}else{
	        							senderName = parts[0];
	        						}
	        					}else{
	        						senderName = parts[0];
	        					}
							}
				        }
					}
					cursor.close();
					
					// insere mensagem de convite do proprietario do grupo
			    	String where = "account_id = ? AND message_type = 27 AND source_id = ?";
			    	String[] whereArgs = {groupId, String.valueOf(quadatroId)};
					ContentResolver contentResolver = DialogGroupInvitation.this.getContentResolver();
					cursor = contentResolver.query(ChatsContentProvider.CONTENT_URI, null, where, whereArgs, null);
					// The message is inserted only when no type 27 row from this owner exists for
					// the group, so accepting again does not duplicate it. It uses the invitation
					// date formatted as dd/MM/yyyy.
					if(cursor.getCount() == 0){
						DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
						ChatMessage chatMessage = new ChatMessage(Long.parseLong(groupId), 1, 27, getString(R.string.messenger_createdat, groupName, dateFormat.format(invitationDate)), new Date(), 4, 0, null, 0, 0, quadatroId, "");
				        VivaAppManager.getInstance(DialogGroupInvitation.this).insertMessage(chatMessage, quadatroIdValue);
					}
					cursor.close();
					
					// insere mensagem de entrada do proprietario do grupo
			    	String where2 = "account_id = ? AND message_type = 100 AND source_id = ?";
			    	String[] where2Args = {groupId, String.valueOf(quadatroId)};
			    	Cursor cursor3 = DialogGroupInvitation.this.getContentResolver().query(ChatsContentProvider.CONTENT_URI, null, where2, where2Args, null);
					// Same guard for the owner's type 100 message; the owner is also recorded in
					// the group contacts with status 1 before the message is inserted.
					if(cursor3.getCount() == 0){
						ChatMessage chatMessage = new ChatMessage(Long.parseLong(groupId), 1, 100, getString(R.string.hasjoined, senderName), new Date(), 4, 0, null, 0, 0, quadatroId, "");
						
						ContentValues values2 = new ContentValues();
						values2.put("_id", groupId);
						values2.put("account_id", quadatroId);
						values2.put("status", 1);
						DialogGroupInvitation.this.getContentResolver().insert(GroupContactsContentProvider.CONTENT_URI, values2);
						
						VivaAppManager.getInstance(DialogGroupInvitation.this).insertMessage(chatMessage, quadatroIdValue);
					}
					cursor3.close();
					
					// insere membros do grupo
					ArrayList<String> list = (ArrayList<String>) memberListHolder.getValue();
					for (int k = 0; k < memberCount.getValueAsInt(); k++) {
						String contact = list.get(k);
						String contactValues[] = contact.split(";");
						String memberId = contactValues[0];
						String where3 = "_id = ?";
						String[] where3Args = {memberId};
						Cursor cursor4 = ChatRepository.queryAccounts(DialogGroupInvitation.this, null, where3, where3Args, null);
						// A known member takes its display_name, falling back to the third field.
						// An unknown member gets a new placeholder account with quadatro_id -1,
						// named from the third field.
						if(cursor4.moveToFirst()){
							senderName = cursor4.getString(cursor4.getColumnIndex("display_name"));
							if(TextUtils.isEmpty(senderName)){
								senderName = contactValues[2];
							}
						}else{
							String memberRawId = contactValues[1];
							senderName = contactValues[2];
							
							ContentValues contentValues3 = new ContentValues();
							contentValues3.put("_id", memberId);
							contentValues3.put("account_name", memberRawId);
							contentValues3.put("identifier", senderName);
							contentValues3.put("isgroup", "F");
							contentValues3.put("raw_contact_id", -1);
							contentValues3.put("quadatro_id", -1);
	        				ChatRepository.insertAccount(DialogGroupInvitation.this, contentValues3);
						}
						cursor4.close();
						
						String where4 = "account_id = ? AND message_type = 100 AND source_id = ?";
						String[] where4Args = {groupId, memberId};
				    	Cursor cursor5 = getContentResolver().query(ChatsContentProvider.CONTENT_URI, null, where4, where4Args, null);
						// Adds a group contact row and a type 100 message for this member only
						// when no such message exists yet.
						if(cursor5.getCount() == 0){
							ChatMessage chatMessage2 = new ChatMessage(Long.parseLong(groupId), 1, 100, getString(R.string.hasjoined, senderName), new Date(), 4, 0, null, 0, 0, Long.parseLong(memberId), "");
							
							ContentValues groupValues = new ContentValues();
							groupValues.put("_id", groupId);
							groupValues.put("account_id", memberId);
							groupValues.put("status", 1);
							getContentResolver().insert(GroupContactsContentProvider.CONTENT_URI, groupValues);
							
				        	VivaAppManager.getInstance(DialogGroupInvitation.this).insertMessage(chatMessage2, quadatroIdValue);
						}
						cursor5.close();
					}
			    	// The invitation row is deleted only after all inserts, then the UI thread
			    	// opens the group screen.
			    	String where5 = "_id = "+chatRowId;
			    	getContentResolver().delete(ChatsContentProvider.CONTENT_URI, where5, null);
					runOnUiThread(openGroupsRunnable);
				}else{
					// On failure the dialog is dismissed but the activity stays open, so the user
					// can try again.
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(DialogGroupInvitation.this, getString(R.string.messenger_failedacceptance), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}			
		});
		processThread.start();
	}
	
	public void rejectInvitation(){
		progressDialog = ProgressDialog.show(this,null, getString(R.string.messenger_processinggroup), true);
		progressDialog.setCancelable(false);
		Thread processThread = new Thread(new Runnable(){
			@Override
			public void run(){
				// On success only the invitation row is deleted locally; no group rows are
				// written.
				if(VivaAppManager.getInstance(DialogGroupInvitation.this).setGroupMembership(Long.parseLong(groupId), "F", "T", memberCount, memberListHolder, errorHolder)){
					String where = "_id = "+chatRowId;
					getContentResolver().delete(ChatsContentProvider.CONTENT_URI, where, null);
				}else{
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							Toast.makeText(DialogGroupInvitation.this, getString(R.string.confirmfailed), Toast.LENGTH_SHORT).show();
						}
					});
				}
				// Runs after both outcomes, so the activity closes even when the rejection failed
				// and the invitation row was kept.
				runOnUiThread(finishRunnable);
			}			
		});
		processThread.start();
	}
	
	public void OnClick(View v){
		// Cancel closes the activity without contacting the server.
		switch(v.getId()){
			case R.id.gr_reject:{
				rejectInvitation();
			}break;
			case R.id.gr_cancel:{
				finish();
			}break;
			case R.id.gr_accept:{
				acceptInvitation();
			}break;	
			case R.id.view_members:{
				loadMembers();
			}break;	
		}
	}
	
	public void loadMembers(){
		// Reset on each call so a second opening does not repeat earlier entries. The fifth
		// argument makes the progress dialog non-cancellable.
		members = new ArrayList();
		progressDialog = ProgressDialog.show(this,null, getString(R.string.getting_info), true, false);
		Thread queryThread = new Thread(new Runnable(){
			@Override
			public void run(){
				try {
					URL url;
					HttpURLConnection connection;
					// CRITERIA=all asks for the group together with its MEMBERS array.
					String urlQueryString = "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=G&CLIENT_ID="+clientId+"&REQUESTED="+groupId+"&CRITERIA=all";
					url = new URL(baseUrl+urlQueryString);
					connection = (HttpURLConnection)url.openConnection();
					connection.setConnectTimeout(20000);
					int respCode = connection.getResponseCode();
					if(respCode == HttpURLConnection.HTTP_OK){
						InputStream inputStream = connection.getInputStream();
						String response = StreamUtils.readFully(new InputStreamReader(inputStream)); 
						if(response != null && response.length() > 0){
	    	   				JSONObject jsonObject = new JSONObject(response);
	    	   				String[] projection = {"display_name"};
	    	   				if(jsonObject.has("chat_groups")){
	    	   					JSONArray groupsArray = jsonObject.getJSONArray("chat_groups");
	    	   					for(int k = 0; k < groupsArray.length(); k++){
	    	   						JSONObject object = groupsArray.getJSONObject(k);
	    	   						JSONArray membersArray = object.getJSONArray("MEMBERS");
	    	   						for(int j = 0; j < membersArray.length(); j++){
	    	   							JSONObject object2 = membersArray.getJSONObject(j);
	    	   							String accountId = object2.getString("CONTACT_ID");
	    	   							int memberStatusId = object2.getInt("MEMBERSHIP_STATUS_ID");
	    	   							// Status 1 is shown as joined; every other value is shown
	    	   							// as pending.
	    	   							String status = (memberStatusId == 1)?getString(R.string.messenger_joined):getString(R.string.messenger_pending);
	    	   						    String selectionString = "_id = ?";
	    	   						    String[] selectionArgs = {accountId};
	    	   							// Only display_name is projected, which is the one column
	    	   							// read below; an empty name or a missing account falls
	    	   							// back to CONTACT_MOBILE.
	    	   							Cursor cursor = ChatRepository.queryAccounts(DialogGroupInvitation.this, projection, selectionString, selectionArgs, null);
	    	   	    				if(cursor.moveToFirst()){
	    	   	    					String contactName = cursor.getString(cursor.getColumnIndex("display_name"));
	    	   	    					if(TextUtils.isEmpty(contactName)){
	    	   	    						contactName = object2.getString("CONTACT_MOBILE");	
	    	   	    					}
	    	   	    					members.add(accountId+"|"+contactName+"|"+status);
	    	   	       				}else{
	    	   	       					members.add(accountId+"|"+object2.getString("CONTACT_MOBILE")+"|"+status);
	    	   	       				}
	    	   	    				cursor.close();
	    	   						}
	    	   					}
	    	   				}
	    				}
					}
				}catch(Exception ex){
					// Any failure stops the parsing, but the dialog below is still shown with
					// whatever entries were collected.
					ex.printStackTrace();
				}
				// Adapter creation and the dialog must run on the UI thread; the member list has
				// no click listener.
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						progressDialog.dismiss();
						memberAdapter = new MemberListAdapter(DialogGroupInvitation.this, R.layout.contact_chat_row, members);
						AlertDialog.Builder builder = new AlertDialog.Builder(DialogGroupInvitation.this);
						AlertDialog alertDialog;
						builder.setTitle(getString(R.string.messenger_groupmembers));
						builder.setAdapter(memberAdapter, null);
						alertDialog = builder.create();
						alertDialog.show();
					}				
				});
			}			
		});
		queryThread.start();
	}
	
	public class MemberListAdapter extends ArrayAdapter{
		
		public ArrayList items;
		public Date createdDate;
		
		/**
		 * Items are the "id|name|status" strings from loadMembers.
		 */
		public MemberListAdapter(Context context, int textViewResourceId, ArrayList items) {
	        super(context, textViewResourceId, items);
	        this.items = items;
	        // Fixed at construction; its time becomes the "t" parameter, so every image URL from
	        // one adapter carries the same value while each new opening of the dialog uses a new
	        // one.
	        createdDate = new Date();
	    }

		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
	        // A ViewHolder is created only when a row is inflated; recycled rows reuse the one in
	        // their tag.
	        if(convertView == null){
	        	ViewHolder viewHolder = new ViewHolder();
	        	LayoutInflater inflater = getLayoutInflater();
	        	view = inflater.inflate(R.layout.contact_chat_row, parent, false);
	        	TextView indicatorView = view.findViewById(R.id.tv_indicator);
	        	indicatorView.setVisibility(View.GONE);
	        	viewHolder.nameText = view.findViewById(R.id.tv_contact_name);
	        	viewHolder.secondaryText = view.findViewById(R.id.tv_second_text);
	        	viewHolder.contactImage = view.findViewById(R.id.cb_contact_image);
	        	view.setTag(viewHolder);
        	}
        	ViewHolder holder = (ViewHolder) view.getTag();
        	String info = (String)items.get(position);
        	// Index 1 holds the name and index 2 the status label, which is rendered through
        	// EmojiUtils.
        	String values[] = info.split("[|]");
        	holder.nameText.setText(values[1]);
        	holder.secondaryText.setText(EmojiUtils.getSpannable(DialogGroupInvitation.this, values[2]));
        	// Requests the member's picture by the numeric id from index 0.
        	String queryString = "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED="+Long.parseLong(values[0])+"&CLIENT_ID="+clientId+"&t="+createdDate.getTime();
        	// The contact drawable is shown while loading and again if the load fails.
        	ImageLoaderHolder.getInstance().load(baseUrl+queryString).placeholder(R.drawable.contact).error(R.drawable.contact).into(holder.contactImage);
	        return view;
	    }
		
		public class ViewHolder {
            public TextView secondaryText;
            public ImageView contactImage;
            public TextView nameText;
        }
	}
	
	/**
	 * Runs after a successful acceptance: dismisses the dialog, opens GroupsActivity with the
	 * group id as account_id, and closes this screen.
	 */
	public Runnable openGroupsRunnable = new Runnable(){
		@Override
		public void run() {
			progressDialog.dismiss();
			Intent intent = new Intent(DialogGroupInvitation.this, GroupsActivity.class);
        	intent.putExtra("account_id", Long.parseLong(groupId));
        	startActivity(intent);
        	finish();
		}
	};
	
	/**
	 * Runs at the end of rejectInvitation whatever the outcome: dismisses the dialog and closes
	 * the screen.
	 */
	public Runnable finishRunnable = new Runnable(){
		@Override
		public void run() {
			progressDialog.dismiss();
			finish();
		}	
	};
	
}
