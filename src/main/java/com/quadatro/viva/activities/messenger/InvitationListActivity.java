/*
 * Screen listing pending pin and forwarded invitations, each with a count from the invitations
 * content provider and a star shown when there are any. Its buttons open a tabbed fragment in the
 * content frame or a share dialog. fragmentShown tracks whether that fragment covers the list; it
 * is saved across recreation, and back presses close the fragment before leaving. When started
 * with the PinManage extra, the pin fragment opens at once and the flag is passed on to it.
 */
package com.quadatro.viva.activities.messenger;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.base.BaseActivity;

import com.quadatro.viva.R;
import com.quadatro.viva.database.InvitationsContentProvider;
import com.quadatro.viva.fragments.messenger.InvitationsTabsFragment;
import com.quadatro.viva.fragments.messenger.InvitationTabsFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InvitationListActivity extends BaseActivity implements View.OnClickListener {

	public Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitationlist_layout);

		Toolbar mToolbar = (Toolbar) this.findViewById(R.id.toolbar);
		mToolbar.setVisibility(View.VISIBLE);

		this.setSupportActionBar(mToolbar);
		if(getSupportActionBar() != null){
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(R.string.side_invitations);
		}
		activity = this;
		// When true, the activity opens straight into pin invitations and closes with that
		// fragment.
		pinManage = getIntent().getBooleanExtra("PinManage", false);
		TextView txtViewPins = (TextView) findViewById(R.id.tv_invContent);
		txtViewForward = (TextView) findViewById(R.id.tv_forContent);
		Button viewPins = (Button) findViewById(R.id.btn_viewPins);
		viewPins.setOnClickListener(this);
		Button viewForward = (Button) findViewById(R.id.btn_viewForward);
		viewForward.setOnClickListener(this);
		Button socialInvite = (Button) findViewById(R.id.btn_sociaInvite);
		socialInvite.setOnClickListener(this);
		fragmentContainer = (FrameLayout)findViewById(R.id.content);
		int pendingInvitationCount = countPendingInvitations(1);
		if(pendingInvitationCount > 0){
			findViewById(R.id.img_PinStar).setVisibility(View.VISIBLE);
		}

		txtViewPins.setText(getString(R.string.pending_pin_invitations, pendingInvitationCount));
		// The forwarded count is kept in a field so onBackPressed can recount and refresh it.
		pendingInvitationCount = countPendingInvitations(2);
		forInvitationCount = pendingInvitationCount;
		if(pendingInvitationCount > 0){
			findViewById(R.id.img_ForStar).setVisibility(View.VISIBLE);
		}
		txtViewForward.setText(getString(R.string.pending_forward_invitations, pendingInvitationCount));
		// After recreation only the container visibility and the saved title are restored here.
		// The fragment is restored by the fragment manager, so it is not added again.
		if(savedInstanceState != null){
			fragmentShown = savedInstanceState.getBoolean("fragmentShown", false);
			if(fragmentShown){
				fragmentContainer.setVisibility(View.VISIBLE);
				if(getSupportActionBar() != null){
					getSupportActionBar().setTitle(savedInstanceState.getCharSequence("fragmentTitle"));
				}
			}
		} else if(pinManage){
			showFragment(InvitationTabsFragment.class, getString(R.string.pin_invitation));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("fragmentShown", fragmentShown);
		// The title is saved only while a fragment is shown, as onCreate reads it only in that
		// case.
		if(fragmentShown && getSupportActionBar() != null){
			outState.putCharSequence("fragmentTitle", getSupportActionBar().getTitle());
		}
	}

	public boolean fragmentShown = false;
	public boolean pinManage;
	public int forInvitationCount;
	public TextView txtViewForward;
	public FrameLayout fragmentContainer;

	/**
	 * Replaces the content frame with a new instance of the given fragment class on the back
	 * stack. executePendingTransactions runs the replace at once, before the container is shown
	 * and fragmentShown is set.
	 */
	public final void showFragment(Class fragmentClass, String title)
	{
		try
		{			
			Fragment fragment = Fragment.instantiate(this, fragmentClass.getName());
			if(pinManage){
				Bundle args = new Bundle();
				args.putBoolean("PinManage", true);
				fragment.setArguments(args);
			}
			final FragmentManager fm = getSupportFragmentManager();
			fm.beginTransaction()
			.replace(R.id.content, fragment, fragment.getClass().getName()).addToBackStack(null).commit();
			fm.executePendingTransactions();
			fragmentContainer.setVisibility(View.VISIBLE);
			getSupportActionBar().setTitle(title);
			fragmentShown = true;
		}
		catch (Exception ex)
		{
			ex.getMessage();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.btn_viewPins:
			showFragment(InvitationTabsFragment.class, getString(R.string.pin_invitation));
			break;
		case R.id.btn_viewForward:
			showFragment(InvitationsTabsFragment.class, getString(R.string.forward_invitation));
			break;
		case R.id.btn_sociaInvite:
			inviteFriends();
			break;
		}

	}

	/**
	 * Lists every activity that takes plain text through ACTION_SEND, leaving out those whose
	 * label contains viva, and shows them in a dialog. The chosen target then gets a new intent
	 * carrying the invitation text with the link, aimed straight at its component.
	 */
	public final void inviteFriends(){
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		String inviteSubject = "hello world";
		intent.putExtra(android.content.Intent.EXTRA_TEXT, inviteSubject);
		final List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
		final List<InviteTarget> targets = new ArrayList<InviteTarget>();
		for(final ResolveInfo r: activities){
			final InviteTarget it = new InviteTarget();
			it.resolveInfo = r;
			final String label = r.loadLabel(getPackageManager()).toString();
			// leave this app itself out of the share targets
			if(!label.toLowerCase(Locale.US).contains("viva")){
				targets.add(it);
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.side_invite);
		final ListAdapter adapter = new InviteAdapter(this, targets);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
				ActivityInfo activity = targets.get(position).resolveInfo.activityInfo;
				ComponentName name=new ComponentName(activity.applicationInfo.packageName, activity.name);
				Intent i = new Intent( android.content.Intent.ACTION_SEND);
				i.setType("text/plain");
				// FLAG_ACTIVITY_NEW_TASK starts the chosen app in its own task, not on top of this
				// one.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				i.putExtra(Intent.EXTRA_TEXT,
						getString(R.string.msg_inform_about_viva, getString(R.string.msg_use_link_x, System.getProperty("line.separator") + "\r\n  http://m.messenger.example ")));
				i.setComponent(name);
				startActivity(i);
			}});

			// Showing a dialog for a finishing activity fails because its window is gone, so the
			// dialog is skipped then.
			if(!isFinishing())
				builder.show();
	}
	/**
	 * One row per share target, using the row_view layout; a ViewHolder kept in the view tag saves
	 * the lookups when a row is reused.
	 */
	public class InviteAdapter extends BaseAdapter{

		public LayoutInflater inflater;
		public List items;

		public InviteAdapter(Context context, List targets) {
			inflater = LayoutInflater.from(context);
			items = targets;
		}
		@Override
		public final int getCount() {
			return items.size();
		}
		@Override
		public final Object getItem(int position) {
			return items.get(position);
		}
		@Override
		public final long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if(convertView == null){
				convertView = inflater.inflate(R.layout.row_view, null);
				holder = new ViewHolder();
				holder.label = (TextView)convertView.findViewById(R.id.textViewLable);
				holder.icon = (ImageView)convertView.findViewById(R.id.imageViewIcon);
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder)convertView.getTag();
			}
			final InviteTarget info = (InviteTarget)items.get(position);
			// A target with a resolveInfo shows the app's own icon and label; without one, the
			// iconResId and label fields are used.
			if(info.resolveInfo != null){
				holder.icon.setImageDrawable(info.resolveInfo.loadIcon(getPackageManager()));
				holder.label.setText(info.resolveInfo.loadLabel(getPackageManager()));
			}
			else
			{
				holder.icon.setImageResource(info.iconResId);
				holder.label.setText(info.label);
			}
			return convertView;
		}
		public class ViewHolder{
			public TextView label;
			public ImageView icon;
		}
	}
	/**
	 * A share target is either a resolved activity or an icon resource and label set by hand.
	 */
	public static class InviteTarget{
		public ResolveInfo resolveInfo = null;
		public int iconResId = -1;
		public CharSequence label = "";
	}

	// flag 1 counts pending pin invitations, flag 2 pending forwarded ones
	public int countPendingInvitations(int flag)
	{
		int count = 0;

		// A flag other than 1 or 2 falls through and returns 0.
		switch(flag){
		case 2:
			try	{
				// Only _id is read because only the row count is used. A null cursor or a failing
				// query leaves the count at 0.
				Cursor cursor = getContentResolver().query(InvitationsContentProvider.contentUri, 
						new String[]{"_id"}, 
						"direction = ? AND status = ? AND invitation_type = ?", 
						new String[] { String.valueOf(1), String.valueOf(1), String.valueOf(36)}, 
						null);
				if(cursor != null)
				{
					count = cursor.getCount();
					cursor.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case 1:
			try	{
				// Same query as case 2, but with a different invitation_type value.
				Cursor cursor = getContentResolver().query(InvitationsContentProvider.contentUri, 
						new String[]{"_id"}, 
						"direction = ? AND status = ? AND invitation_type = ?", 
						new String[] { String.valueOf(1), String.valueOf(1), String.valueOf(11)}, 
						null);
				if(cursor != null)
				{
					count = cursor.getCount();
					cursor.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		}
		return count;
	}

	/**
	 * While a fragment is shown, back pops it and brings back the list title. It also recounts
	 * forwarded invitations, since they may have changed in the fragment.
	 */
	@Override
	public void onBackPressed() {

		if(fragmentShown){
			getSupportFragmentManager().popBackStackImmediate();
			fragmentShown = false;
			fragmentContainer.setVisibility(View.GONE);
			getSupportActionBar().setTitle(R.string.side_invitations);
			forInvitationCount = countPendingInvitations(2);
			txtViewForward.setText(getString(R.string.pending_forward_invitations, forInvitationCount));
			// Outside pinManage mode this press only closes the fragment. In pinManage mode it
			// goes on to super and closes the activity too.
			if(!pinManage){
				return;
			}
		}
		super.onBackPressed();
	}
}
