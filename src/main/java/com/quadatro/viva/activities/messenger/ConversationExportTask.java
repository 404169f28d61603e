/*
 * Exports one account's chat history as a plain-text file and offers it by e-mail, naming the
 * sender of each message. onPreExecute shows a progress dialog. doInBackground takes the account
 * id as a Long in params[0] and writes one line per message row to a .txt file in the VIVA folder,
 * then returns its file Uri. Outgoing lines carry the user's display name; incoming lines carry a
 * name that getContactName resolves from the row's source_id and caches in nameCache.
 * onPostExecute dismisses the dialog and attaches the file to an e-mail chooser.
 */
package com.quadatro.viva.activities.messenger;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.database.ChatsContentProvider;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.IntentFactory;

import app.data.ChatRepository;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TreeMap;

public class ConversationExportTask extends AsyncTask<Object, Object, Object> {
	
	public ProgressDialog progressDialog;
	public Context context;
	public String conversationName;
	/**
	 * Maps a source account id to its resolved name for the life of this task. It also stores
	 * empty names, so each id is queried at most once.
	 */
	public TreeMap<Long, String> nameCache = new TreeMap<Long, String>();

	public ConversationExportTask(Context context, String name) {
		this.context 		 = context;
		this.conversationName = name;
	}
	
	@Override
	public void onPreExecute() {
		super.onPreExecute();
		
		progressDialog = ProgressDialog.show(context, null, context.getString(R.string.getting_data), true);
	}
	
	@Override
	public Object doInBackground(Object... params) {
		
		long id = (Long)params[0];
		StringBuilder builder = new StringBuilder();
		String selection = "account_id =" + id;
		// The indexes read below follow this order; source_id at index 4 names the sender of an
		// incoming message.
		String[] projection = new String[] { "device_time_stamp", "message", "direction", 
				"message_type", "source_id" };
		
		Cursor c = context.getContentResolver().query(ChatsContentProvider.CONTENT_URI, projection, selection, null, null);
		String message = null;
		Format format = new SimpleDateFormat("hh:mm aaa MMM dd yyyy", Locale.getDefault());
		while (c.moveToNext()) {
			long timestamp 	= c.getLong(0);
			String text 	= c.getString(1);
			int direction 	= c.getInt(2);
			int type 		= c.getInt(3);
			long sourceId   = c.getLong(4);
			String name = null;
			
			// Types 8, 6, 16 and 5 become localized labels, type 7 puts the location label in
			// front of the stored text, and type 2 keeps the stored text. Any other type is
			// written with an empty body.
			switch (type) {
			case 2:
				message = text;
				break;
			case 8:
				message = context.getString(R.string.messenger_poke);
				break;
			case 6:
				message = context.getString(R.string.messenger_audio);
				break;
			case 16:
				message = context.getString(R.string.messenger_video);
				break;
			case 5:
				message = context.getString(R.string.messenger_photo);
				break;
			case 7:
				message = context.getString(R.string.messenger_location) + ": " + text;
				break;
			default:
				message = "";
				break;
			}
			// direction 0 marks the user's own messages
			if (direction == 0) {
				
				name = UserSession.getDisplayName(context);
				
			} else {
				// An incoming message is labelled with its source account's name. An unknown
				// source gives an empty name.
				name = getContactName(sourceId);
				
			}
			builder.append(format.format(timestamp));
			builder.append(" - ");
			builder.append(name);
			builder.append(" : ");
			builder.append(message);
			builder.append('\n');
			
		}
		c.close();
		// Both this write and onPostExecute take the path from getExportFile, so they point to the
		// same file.
		String path = getExportFile().getPath();
		File file = new File(path);
		file.getParentFile().mkdirs();
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(file));
			writer.write(builder.toString());
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
			// On a write failure the result is null, and onPostExecute then only dismisses the
			// dialog.
			return null;
		} finally {
			AppUtils.closeQuietly(writer);
		}
		Uri uri = Uri.parse("file://" + path);
		return uri;
	}
	
	/**
	 * Resolves a display name for an account id. It uses display_name, or else a value picked from
	 * the identifier, and it returns an empty string when there is no row or both columns are
	 * empty.
	 */
	public final String getContactName(long id) {
		
		if (nameCache.containsKey(id)) {
			
			return nameCache.get(id);
		}
		
		String name = "";
		
		String[] projection = new String[] { "display_name", "identifier" };
		String selection = "_id = " + id;
		// The query matches on _id, so at most the first row is read.
		Cursor c = ChatRepository.queryAccounts(context, projection, selection, null, null);
		if (c.moveToFirst()) {
			name = c.getString(0);
			if (TextUtils.isEmpty(name)) {
				name = c.getString(1);
			
				// the identifier may hold several comma-separated values; prefer one that is not an e-mail address
				if (!TextUtils.isEmpty(name)) {
					String[] values = name.split(",");
					
					if (values.length == 1) {
						
						name = values[0];
					} else {
						
						name = values[0].contains("@")?values[1]:values[0];
					}
				} else {
					
					name = "";
				}
			}
		} 
		
		c.close();
		// The result is cached even when it is empty, so a missing account is not queried again.
		nameCache.put(id, name);
		
		return name;
		
	}

	private File getExportFile() {
		File dir = new File(Environment.getExternalStorageDirectory(), "VIVA");
		// getName keeps only the last path segment of the conversation name, so the file stays
		// directly inside VIVA.
		return new File(dir, new File(conversationName + ".txt").getName());
	}

	@Override
	public void onPostExecute(Object result) {
		
		Uri uri = (Uri)result;
		super.onPostExecute(uri);
		progressDialog.dismiss();
		if (uri == null) {
			return;
		}
		
		String path = getExportFile().getPath();
		String body = context.getString(R.string.messenger_emailconversation_body, conversationName);
		
		File file = new File(path);
		context.startActivity(IntentFactory.createPlainEmailChooser(context, context.getString(R.string.messenger_invite_email_header),
				context.getString(R.string.messenger_emailconversation_subject, conversationName), body, new String[] {""},
				new String[] {""}, new String[] {""}, file));
		// deleteOnExit only marks the file for deletion when the virtual machine terminates, so
		// the e-mail app can still read it.
		file.deleteOnExit();
	}
}
