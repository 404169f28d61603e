/*
 * Shows accounts from the accounts content provider as an expandable list. A loader fetches one
 * group row per partner_id, restricted to one profile type, and for each group the adapter queries
 * that partner's accounts as children. The loader started in onCreate hands its cursor to
 * onLoadFinished, which swaps it into the adapter. Child cursors are queried directly on the
 * content resolver whenever CursorTreeAdapter asks for a group's children. Tapping a child opens
 * ChatsActivity for that account's row id and closes this screen.
 */
package com.quadatro.viva.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.activities.messenger.ChatsActivity;
import com.quadatro.viva.database.AccountsContentProvider;
import com.quadatro.viva.globaltools.EmojiUtils;

import androidx.appcompat.app.AppCompatActivity;
import app.image.ImageLoaderHolder;
import androidx.loader.app.LoaderManager;

public class SupportActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	public ExpandableListView expandableList;
	/**
	 * Column order sets the indices used in bindChildView: 0 is _id, 2 display_name, 3
	 * account_name, 4 personal_message, 6 time_stamp.
	 */
	public static final String[] childProjection = new String[] {
			"_id",
			"identifier",
			"display_name",
			"account_name",
			"personal_message",
			"presence",
			"time_stamp",
			"raw_contact_id",
			"lookup_key",
			"relation_status",
	};

	/**
	 * Indices used by the group code: 0 _id, 1 partner_id, 2 partner_name, 3 display_name.
	 * bindGroupView reads index 3 into its account_name variable.
	 */
	public String[] groupProjection = new String[] { "_id", "partner_id", "partner_name", "display_name", "account_name" };
	public SupportCursorAdapter adapter;
	public Context context;

	public static String[] getChildProjection() {
		return childProjection;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.support_expandview);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(R.string.support);
		}
		context = this;

		expandableList = (ExpandableListView) findViewById(R.id.exp_support);

		// The adapter starts without a cursor. Rows appear once the loader delivers one.
		adapter = new SupportCursorAdapter(null, context);
		expandableList.setAdapter(adapter);
		expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// getChild returns the children cursor moved to that child, so column 0 is the
				// account's _id.
				Cursor cursor = adapter.getChild(groupPosition, childPosition);
				Long cursor_id = cursor.getLong(0);
				Intent intent = new Intent(context, ChatsActivity.class);
				intent.putExtra("account_id", cursor_id);
				startActivity(intent);
				finish();
				return true;
			}
		});

		getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// the unbalanced parentheses let the selection carry a GROUP BY clause
		return new CursorLoader(SupportActivity.this, AccountsContentProvider.contentUri, groupProjection,
				"profile_type = 4 AND partner_id != 3 )Group By ( partner_id", null, null);

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		swapCursor(loader, c);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	public void swapCursor(Loader<Cursor> loader, Cursor c) {
		adapter.changeCursor(c);
	}

	public static class SupportCursorAdapter extends CursorTreeAdapter {
		public LayoutInflater inflater;
		public Context context;
		public long clientId;
		public String baseUrl;

		public SupportCursorAdapter(Cursor cursor, Context context) {
			super(cursor, context);
			inflater = LayoutInflater.from(context);
			this.context = context;
			// The client id and the primary domain are read once, at construction, and reused in
			// every avatar URL.
			clientId = AppPreferences.getClientId(context);
			QuadatroApplication application = (QuadatroApplication) context.getApplicationContext();
			baseUrl = application.getPrimaryDomain();
		}

		@Override
		public Cursor getChildrenCursor(Cursor groupCursor) {
			long id = groupCursor.getLong(0);
			// Children are the accounts with this group's partner_id plus the group row itself,
			// matched by _id. AND binds tighter than OR, so the _id match skips the profile_type
			// condition. Example: group _id 12 with partner_id 5 gives "profile_type = 4 AND
			// partner_id = 5 OR _id = 12".
			String where = "profile_type = 4 AND partner_id = " + groupCursor.getLong(1) + " OR _id = " + id;
			Cursor data = context.getContentResolver().query(AccountsContentProvider.contentUri, getChildProjection(), where, null, null);
			return data;
		}

		@Override
		public View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
			GroupViewHolder viewHolder;

			View v = inflater.inflate(R.layout.side_navigation_item, null);
			viewHolder = new GroupViewHolder();
			viewHolder.titleView = ((TextView) v.findViewById(android.R.id.text1));
			viewHolder.iconView = (ImageView) v.findViewById(R.id.image);
			v.setTag(viewHolder);
			return v;
		}

		@Override
		public View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
			ChildViewHolder viewHolder;

			View v = inflater.inflate(R.layout.contact_share_row, null);
			viewHolder = new ChildViewHolder();
			viewHolder.nameView = ((TextView) v.findViewById(R.id.displayname));
			viewHolder.statusView = ((TextView) v.findViewById(R.id.status));
			viewHolder.accountView = ((TextView) v.findViewById(R.id.account));
			viewHolder.avatarView = (ImageView) v.findViewById(R.id.image);
			View divider = v.findViewById(R.id.divider);
			// The divider stays in the layout but is hidden on every child row.
			divider.setVisibility(View.INVISIBLE);
			v.setTag(viewHolder);

			return v;
		}

		@Override
		public void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {

			// Any exception while binding a group is swallowed, and the row is left as it was.
			try {
				GroupViewHolder viewHolder = (GroupViewHolder) view.getTag();
				String partner_name = cursor.getString(2);
				String account_name = cursor.getString(3);
				// The partner name is shown when present. An empty one falls back to column 3.
				if (!TextUtils.isEmpty(partner_name)) {
					viewHolder.titleView.setText(partner_name);
				} else {
					viewHolder.titleView.setText(account_name);
				}
				viewHolder.titleView.setTypeface(null, Typeface.BOLD);
				viewHolder.iconView.setVisibility(View.INVISIBLE);

			} catch (Exception ex) {
			}
		}

		@Override
		public void bindChildView(View childView, Context context, Cursor cursor, boolean isLastChild) {

			ChildViewHolder viewHolder = (ChildViewHolder) childView.getTag();

			viewHolder.nameView.setText(cursor.getString(2));
			viewHolder.statusView.setText(EmojiUtils.getSpannable(this.context, cursor.getString(4)));
			viewHolder.accountView.setText(cursor.getString(3));

			// The avatar URL carries the account _id, the client id and the time_stamp column. The
			// contact drawable shows while the image loads and if loading fails.
			String url = baseUrl + "/?USERNAME=sample_client&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=" + cursor.getLong(0) + "&CLIENT_ID=" + clientId + "&t="
					+ cursor.getString(6);
			ImageLoaderHolder.getInstance().load(url).placeholder(R.drawable.contact).error(R.drawable.contact).into(viewHolder.avatarView);

		}

		public class GroupViewHolder {
			public TextView titleView;
			public ImageView iconView;
		}

		public class ChildViewHolder {
			public TextView nameView;
			public TextView statusView;
			public TextView accountView;
			public ImageView avatarView;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home goes back. Every item is reported as handled because the method returns true.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}
}
