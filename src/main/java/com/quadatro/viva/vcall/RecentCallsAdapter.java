/*
 * Shows call history rows through an ArrayAdapter backed by two lists. allItems is a shallow copy
 * taken at construction and is what the filter searches. displayedItems starts as the caller's
 * list and is what getCount, getItem and getView read. getView fills a RowViewHolder with the
 * avatar, the name, the outcome icon, the date and the duration. When groupByUser is set it also
 * shows how many calls the user has of that type, caching each count by user and status.
 * RecentCallsFilter matches names by substring and swaps displayedItems in publishResults.
 */
package com.quadatro.viva.vcall;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.ImageLoaderHolder;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class RecentCallsAdapter extends ArrayAdapter<CallRecords.CallHistoryItem> {

    /**
     * When true, each row shows its user's call count for the row's call type.
     */
    public boolean groupByUser = false;
    public Context context;
    public ArrayList<CallRecords.CallHistoryItem> allItems;
    public ArrayList<CallRecords.CallHistoryItem> displayedItems;
    public Filter filter;
    public LongSparseArray lookupCache = new LongSparseArray();
    /**
     * Maps "userId,status" keys such as "42,3" to a call count. Nothing here clears it, so a count
     * stays until the adapter is replaced.
     */
    public HashMap countCache = new HashMap();
    public long clientId;
    public String serverUrl;

    public RecentCallsAdapter(Context context, ArrayList<CallRecords.CallHistoryItem> items) {
        super(context, R.layout.customized_recent_calls_list, R.id.txtUsername, items);
        displayedItems = items;

        this.context = context;
        // A null list yields an empty allItems, so every filter result is empty.
        if (items != null)
            this.allItems = (ArrayList<CallRecords.CallHistoryItem>)items.clone();
        else
            this.allItems = new ArrayList<CallRecords.CallHistoryItem>();

        filter = new RecentCallsFilter();

        // clientId and serverUrl are read once here and used for every avatar request.
        clientId = UserSession.getClientId(this.context);

        QuadatroApplication appData = (QuadatroApplication) context.getApplicationContext();
        String primaryDomain = appData.getPrimaryDomain();
        this.serverUrl = primaryDomain;
    }


    /**
     * Counts displayedItems, not the ArrayAdapter's own storage.
     */
    @Override
    public int getCount() {
        // Selected items
        return this.displayedItems == null ? 0 : this.displayedItems.size();
    }


    @Override
    public CallRecords.CallHistoryItem getItem(int index) {
        // An index past the end returns null instead of throwing.
        if ((this.displayedItems == null) || (index >= this.displayedItems.size()))
            return null;

        return this.displayedItems.get(index);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public android.widget.Filter getFilter() {
        if (filter == null)
            filter = new RecentCallsFilter();
        return filter;
    }

    /**
     * The row id is the item's account id, or -1 when the index is out of range.
     */
    @Override
    public long getItemId(int index) {
        CallRecords.CallHistoryItem item = getItem(index);
        if (item != null) {
            return ((CallRecords.CallHistoryItem) item).accountId;
        } else {
            return -1;
        }
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

        super.getView(index, convertView, parent);

        RowViewHolder viewHolder;

        // A new row inflates the layout and looks up its views once, storing them as the tag. A
        // recycled row reuses those views from the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.customized_recent_calls_list, null);
            viewHolder = new RowViewHolder();

            viewHolder.avatar = convertView.findViewById(R.id.imgUser);
            viewHolder.nameText = convertView.findViewById(R.id.txtUsername);
            viewHolder.statusIcon = convertView.findViewById(R.id.imgStatus);
            viewHolder.dateText = convertView.findViewById(R.id.txtDate);
            viewHolder.durationText = convertView.findViewById(R.id.txtDuration);
            viewHolder.countText = convertView.findViewById(R.id.txtCount);
            viewHolder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RowViewHolder) convertView.getTag();
        }

        CallRecords.CallHistoryItem call = displayedItems.get(index);
        long userId = call.accountId;
        // A positive account id loads the avatar and shows the stored name. Any other id gets the
        // default avatar and the unknown label, which is also written into the item so the filter
        // matches rows by that label.
        if (userId > 0) {
            String url = this.serverUrl + "/?USERNAME=example_client&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=" + userId + "&CLIENT_ID=" + clientId + "&t=" + call.extraInfo;
            ImageLoaderHolder.getInstance().load(url)
                    .placeholder(R.drawable.rounded_avatar_contact)
                    .error(R.drawable.rounded_avatar_contact)
                    .into(viewHolder.avatar);

            viewHolder.nameText.setText(call.displayName);
        } else {
            viewHolder.avatar.setImageResource(R.drawable.rounded_avatar_contact);
            viewHolder.nameText.setText(R.string.unknown);
            call.displayName = context.getString(R.string.unknown);
        }

        // The first row for a user and status key queries the provider, and later rows reuse the
        // cached number. A count of 1 or less hides the label, while 3 shows "(3)".
        if (groupByUser) {
            viewHolder.countText.setVisibility(View.VISIBLE);
            String cacheKey = userId + "," + call.status;
            if (countCache.containsKey(cacheKey)) {
                int cachedCount = (int) countCache.get(cacheKey);

                if (cachedCount > 1) {
                    viewHolder.countText.setText("(" + countCache.get(cacheKey) + ")");
                } else {
                    viewHolder.countText.setVisibility(View.GONE);
                }

            } else {
                // The row's status is turned into the call type that countCallsForUser filters on.
                int callStatusType = CallRecords.callTypeOf(call.status);
                int callCount = RecentCallsGrouping.countCallsForUser(context, callStatusType, userId);
                countCache.put(cacheKey, callCount);

                if (callCount > 1) {
                    viewHolder.countText.setText("(" + callCount + ")");
                } else {
                    viewHolder.countText.setVisibility(View.GONE);
                }
            }
        } else {
            viewHolder.countText.setVisibility(View.GONE);
        }

        CallRecords.CallOutcome outcome = CallRecords.CallOutcome.fromValue(call.status);
        int statusIconRes = outcome.getIconRes();
        viewHolder.statusIcon.setImageResource(statusIconRes);
        viewHolder.dateText.setText(CallUtils.formatCallDate(context, call.date));
        viewHolder.durationText.setText(CallUtils.formatDuration(call.duration));

        // Hides the divider on the last row: with 5 rows, index 4 gives 4 + 1 >= 5.
        viewHolder.divider.setVisibility(index + 1 >= displayedItems.size() ? View.GONE : View.VISIBLE);

        return convertView;
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the main thread.
     */
    public class RecentCallsFilter extends android.widget.Filter {
        @Override
        public android.widget.Filter.FilterResults performFiltering(CharSequence constraint) {

            // Matching is a lowercase substring test under Locale.US, so "ann" matches "Joanne".
            // An empty query returns allItems itself.
            String filterString = constraint.toString().toLowerCase(Locale.US);
            android.widget.Filter.FilterResults results = new android.widget.Filter.FilterResults();

            if (filterString.toString().length() > 0) {
                ArrayList<CallRecords.CallHistoryItem> matches = new ArrayList<CallRecords.CallHistoryItem>();

                ArrayList<CallRecords.CallHistoryItem> allItemsCopy;

                // The snapshot copy lets the loop run without holding the lock while matching.
                synchronized (this) {

                    allItemsCopy = new ArrayList<CallRecords.CallHistoryItem>(allItems);
                }

                int max = allItemsCopy.size();
                for (int i = 0; i < max; ++i) {
                    CallRecords.CallHistoryItem c = allItemsCopy.get(i);
                    // Items with an empty name never match a non-empty query.
                    if (!TextUtils.isEmpty(c.displayName)) {
                        if (c.displayName.toLowerCase(Locale.US).contains(filterString)) {
                            matches.add(c);
                        }
                    }
                }

                results.count = matches.size();
                results.values = matches;
            } else {
                synchronized (this) {

                    results.values = allItems;
                    results.count = allItems.size();
                }
            }

            return results;
        }

        @Override
        public void publishResults(CharSequence s, android.widget.Filter.FilterResults r) {

            // A non-empty result becomes displayedItems, and the adapter's own storage is cleared
            // and refilled from it. A zero count leaves displayedItems empty. Both paths end with
            // notifyDataSetInvalidated.
            if (r.count != 0) {
                displayedItems = (ArrayList<CallRecords.CallHistoryItem>) r.values;
                notifyDataSetChanged();
                clear();
            } else {
                displayedItems = new ArrayList<CallRecords.CallHistoryItem>();
            }

            int max = displayedItems.size();
            for (int i = 0; i < max; ++i) {
                add(displayedItems.get(i));
            }

            notifyDataSetInvalidated();
        }
    }

    /**
     * Holds one row's views so that getView skips findViewById on recycled rows.
     */
    public static class RowViewHolder {
        public ImageView avatar;
        public TextView nameText;
        public ImageView statusIcon;
        public TextView dateText;
        public TextView durationText;
        public TextView countText;
        public View divider;
    }
}
