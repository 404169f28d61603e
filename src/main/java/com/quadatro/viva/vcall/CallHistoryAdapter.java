/*
 * Shows a call history list in a RecyclerView, mixing date header rows (view type 0) with call
 * record rows, and lets the user narrow it by name. setItems fills both the visible items list and
 * the full allItems list. CallFilter builds its results from a snapshot of allItems taken under
 * the adapter's monitor, and publishResults swaps that result into items. Each record row can
 * expand an action bar. Taps on its buttons reach OnCallActionListener as numeric action codes,
 * while expandedPosition tracks which single row is open.
 */
package com.quadatro.viva.vcall;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.image.ImageLoaderHolder;

import com.quadatro.viva.R;
import com.quadatro.viva.RemoteConfigManager;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.globaltools.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class CallHistoryAdapter extends RecyclerView.Adapter {

    /**
     * Receives row button taps. actionCode is 0 for voice call, 1 for video call, 2 for instant
     * message, 3 for session view and 4 for details, as sent by CallViewHolder.onClick. position
     * is the holder's adapter position at tap time.
     */
    public interface OnCallActionListener {
        void onCallAction(View view, int position, int actionCode);
    }

    /**
     * Rows currently displayed. A filter pass can replace this list wholesale. Every element must
     * be a CallRecords.CallItem, because getItemViewType and onBindViewHolder cast without
     * checking.
     */
    public ArrayList items = new ArrayList();
    /**
     * Unfiltered rows that every filter pass starts from. It is read and written only while
     * holding the adapter's monitor, because performFiltering runs off the main thread.
     */
    public ArrayList allItems = new ArrayList();
    public Context context;
    /**
     * Adapter position of the row whose action bar is open, or -1 when none is.
     */
    public int expandedPosition = -1;
    /**
     * Supplies the favorites map used by CallFilter. Its keys are Long record ids, matching the
     * remove call in performFiltering.
     */
    public MapProvider history;
    public OnCallActionListener listener;
    public LayoutInflater inflater;
    /**
     * clientId and baseUrl are read once at construction and later go into every avatar URL.
     */
    public long clientId;
    public String baseUrl;
    public Filter filter;

    public CallHistoryAdapter(Context context, MapProvider history, OnCallActionListener listener) {
        this.context = context;
        this.history = history;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        clientId = UserSession.getClientId(context);
        baseUrl = ((QuadatroApplication) context.getApplicationContext()).getPrimaryDomain();
    }

    /**
     * Created on first use and then reused, so every getFilter call returns the same CallFilter.
     */
    public Filter getFilter() {
        if (filter == null)
            filter = new CallFilter();
        return filter;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ((CallRecords.CallItem) items.get(position)).viewType;
    }

    public CallRecords.CallItem getItem(int position) {
        return (CallRecords.CallItem) items.get(position);
    }

    /**
     * Replaces both lists with the new rows, so any filter result currently on screen is dropped.
     * allItems is refilled under the lock so that a filter pass running at the same moment copies
     * either the old list or the new one in full.
     */
    public void setItems(List items) {
        this.items.clear();
        this.items.addAll(items);
        synchronized (this) {
            allItems.clear();
            allItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rv, int position) {
        // View type 0 is a date header, everything else is a call record
        if (rv.getItemViewType() != 0) {
            CallViewHolder holder = (CallViewHolder) rv;
            CallRecords.CallRecord item = (CallRecords.CallRecord) items.get(position);
            // The divider shows only when another record follows directly. For [header, A, B,
            // header, C], A gets a divider, while B (followed by a header), C (last) and anything
            // at position 0 do not.
            if (position > 0 && position + 1 < items.size() && items.get(position + 1) instanceof CallRecords.CallRecord) {
                CallViewHolder.getDivider(holder).setVisibility(View.VISIBLE);
            } else {
                CallViewHolder.getDivider(holder).setVisibility(View.GONE);
            }
            // A positive id means a known party whose avatar can be fetched. Otherwise the row
            // shows the unknown label and writes that label back into the record as its name, so
            // the filter later matches it by that text.
            long requestedId = item.getId();
            if (requestedId > 0) {
                // The query carries the requested id, the client id and the avatar timestamp. A
                // changed avatarTimestamp therefore yields a different URL string for the same
                // contact.
                StringBuilder imageUrl = new StringBuilder(baseUrl);
                imageUrl.append("/?USERNAME=CLIENT_NAME_PLACEHOLDER&PASSWORD=PASSWORD_PLACEHOLDER&COMMAND_ID=CP&REQUESTED=");
                imageUrl.append(requestedId);
                imageUrl.append("&CLIENT_ID=");
                imageUrl.append(clientId);
                imageUrl.append("&t=");
                imageUrl.append(item.avatarTimestamp);
                String url = imageUrl.toString();
                ImageLoaderHolder.getInstance().load(url)
                        .placeholder(R.drawable.rounded_avatar_contact)
                        .error(R.drawable.rounded_avatar_contact)
                        .into(holder.avatar);
                holder.username.setText(item.getName());
            } else {
                holder.avatar.setImageResource(R.drawable.rounded_avatar_contact);
                holder.username.setText(R.string.unknown);
                item.setName(context.getString(R.string.unknown));
            }
            // Repeated calls grouped into one record show their count, for example "(3)" when
            // getCount returns 3. A count of 1 or less hides the label.
            if (item.getCount() > 1) {
                CallViewHolder.getCount(holder).setVisibility(View.VISIBLE);
                CallViewHolder.getCount(holder).setText("(" + item.getCount() + ")");
            } else {
                CallViewHolder.getCount(holder).setVisibility(View.GONE);
            }
            // Session info only makes sense for group calls that carry a non-empty session id.
            if (item.isGroup() && !TextUtils.isEmpty(item.getSessionId())) {
                CallViewHolder.getSessionInfo(holder).setVisibility(View.VISIBLE);
            } else {
                CallViewHolder.getSessionInfo(holder).setVisibility(View.GONE);
            }
            // The video call action needs the remote config feature flag and is never offered for
            // group calls.
            if (RemoteConfigManager.getInstance().getFeatures().isVideoCallEnabled() && !item.isGroup()) {
                CallViewHolder.getVideoCallLayout(holder).setVisibility(View.VISIBLE);
            } else {
                CallViewHolder.getVideoCallLayout(holder).setVisibility(View.GONE);
            }
            // Every bind collapses the action bar, so a recycled view never carries an expansion
            // over from another row. onClick relies on this when it rebinds the previously
            // expanded row to close it.
            CallViewHolder.getActionLayout(holder).setVisibility(View.GONE);
            // The status icon is chosen by mapping the numeric status through
            // CallOutcome.fromValue.
            CallRecords.CallOutcome outcome = CallRecords.CallOutcome.fromValue(item.getStatus());
            CallViewHolder.getStatusIcon(holder).setImageResource(outcome.getIconRes());
            CallViewHolder.getDate(holder).setText(CallUtils.formatCallTime(context, item.getStartTime()));
            CallViewHolder.getDuration(holder).setText(CallUtils.formatDuration(item.getDuration()));
            // Outcome code -1 hides details and blanks date and duration. The status icon is still
            // set from CallOutcome.fromValue(-1) above.
            if (item.getStatus() != -1) {
                CallViewHolder.getViewDetails(holder).setVisibility(View.VISIBLE);
                CallViewHolder.getCallDetails(holder).setVisibility(View.VISIBLE);
            } else {
                CallViewHolder.getViewDetails(holder).setVisibility(View.GONE);
                CallViewHolder.getCallDetails(holder).setVisibility(View.GONE);
                CallViewHolder.getDuration(holder).setText("");
                CallViewHolder.getDate(holder).setText("");
            }
        } else {
            HeaderViewHolder holder = (HeaderViewHolder) rv;
            long time = ((CallRecords.DateHeaderItem) items.get(position)).getTime();
            // A header time of -1 marks the favorites section
            if (time != -1) {
                if (AppUtils.isToday(new Date(time))) {
                    HeaderViewHolder.getDateLabel(holder).setText(R.string.trans_date_today);
                } else if (AppUtils.isYesterday(new Date(time))) {
                    HeaderViewHolder.getDateLabel(holder).setText(R.string.trans_date_yesterday);
                } else {
                    // Older days use a two-digit day, an abbreviated month name and a four-digit
                    // year, formatted in the device's default locale.
                    HeaderViewHolder.getDateLabel(holder).setText(DateFormat.format("dd MMM yyyy", time).toString());
                }
            } else {
                HeaderViewHolder.getDateLabel(holder).setText(R.string.favorites);
            }
        }
    }

    /**
     * Inner rather than static, because row taps must read and update the adapter's
     * expandedPosition and call notifyItemChanged.
     */
    public class CallViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView avatar;
        public TextView username;
        public ImageView statusIcon;
        public ImageButton makeCallButton;
        public ImageButton makeVideoCallButton;
        public ImageButton sendImButton;
        public ImageButton viewSessionButton;
        public ImageButton viewDetailsButton;
        public TextView callDetails;
        public TextView count;
        public TextView date;
        public TextView duration;
        public LinearLayout actionLayout;
        public LinearLayout sessionInfoLayout;
        public LinearLayout videoCallLayout;
        public View divider;
        public final OnCallActionListener listener;

        /**
         * Each of the five buttons and the whole row route taps to this holder's onClick, which
         * tells them apart by view id.
         */
        public CallViewHolder(View itemView, OnCallActionListener callActionListener) {
            super(itemView);
            avatar = itemView.findViewById(R.id.imgUser);
            username = itemView.findViewById(R.id.txtUsername);
            statusIcon = itemView.findViewById(R.id.imgStatus);
            date = itemView.findViewById(R.id.txtDate);
            duration = itemView.findViewById(R.id.txtDuration);
            count = itemView.findViewById(R.id.txtCount);
            actionLayout = itemView.findViewById(R.id.ly_action);
            sessionInfoLayout = itemView.findViewById(R.id.ly_sessioninfo);
            videoCallLayout = itemView.findViewById(R.id.ly_video_call);
            makeCallButton = itemView.findViewById(R.id.makeCall);
            makeVideoCallButton = itemView.findViewById(R.id.makeVideoCall);
            sendImButton = itemView.findViewById(R.id.sendIM);
            viewSessionButton = itemView.findViewById(R.id.viewSession);
            viewDetailsButton = itemView.findViewById(R.id.viewDetails);
            callDetails = itemView.findViewById(R.id.txtCallDetails);
            divider = itemView.findViewById(R.id.divider);
            makeCallButton.setOnClickListener(this);
            makeVideoCallButton.setOnClickListener(this);
            sendImButton.setOnClickListener(this);
            viewSessionButton.setOnClickListener(this);
            viewDetailsButton.setOnClickListener(this);
            listener = callActionListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Marks the tapped view as selected, so a selector drawable on the button or row can
            // show the pressed choice.
            view.setSelected(true);
            switch (view.getId()) {
                case R.id.makeCall:
                    listener.onCallAction(view, getAdapterPosition(), 0);
                    break;
                case R.id.makeVideoCall:
                    listener.onCallAction(view, getAdapterPosition(), 1);
                    break;
                case R.id.sendIM:
                    listener.onCallAction(view, getAdapterPosition(), 2);
                    break;
                case R.id.viewSession:
                    listener.onCallAction(view, getAdapterPosition(), 3);
                    break;
                case R.id.viewDetails:
                    listener.onCallAction(view, getAdapterPosition(), 4);
                    break;
                // A tap anywhere else on the row toggles its action bar, so that at most one row
                // is expanded at a time.
                default:
                    // Tapping the row toggles its action bar and collapses the previously expanded one
                    if(actionLayout.getVisibility() == View.VISIBLE){
                        actionLayout.setVisibility(View.GONE);
                        expandedPosition = -1;
                    } else {
                        // Rebinding the old expanded row runs onBindViewHolder, which hides its
                        // action bar. Tapping the same row again takes the collapse branch above
                        // instead.
                        if(expandedPosition >= 0 && expandedPosition != getAdapterPosition())
                            notifyItemChanged(expandedPosition);
                        expandedPosition = getAdapterPosition();
                        actionLayout.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            // After any button tap, the action bar closes 200 ms later. The short delay lets the
            // selected state show before the bar disappears.
            if (view instanceof ImageButton) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actionLayout.setVisibility(View.GONE);
                        expandedPosition = -1;
                    }
                }, 200);
            }
        }

        /**
         * Static accessors that onBindViewHolder uses to reach the holder's views.
         */
        public static View getDivider(CallViewHolder holder) {
            return holder.divider;
        }

        public static TextView getCallDetails(CallViewHolder holder) {
            return holder.callDetails;
        }

        public static ImageButton getViewDetails(CallViewHolder holder) {
            return holder.viewDetailsButton;
        }

        public static TextView getCount(CallViewHolder holder) {
            return holder.count;
        }

        public static LinearLayout getSessionInfo(CallViewHolder holder) {
            return holder.sessionInfoLayout;
        }

        public static LinearLayout getVideoCallLayout(CallViewHolder holder) {
            return holder.videoCallLayout;
        }

        public static LinearLayout getActionLayout(CallViewHolder holder) {
            return holder.actionLayout;
        }

        public static ImageView getStatusIcon(CallViewHolder holder) {
            return holder.statusIcon;
        }

        public static TextView getDate(CallViewHolder holder) {
            return holder.date;
        }

        public static TextView getDuration(CallViewHolder holder) {
            return holder.duration;
        }
    }

    /**
     * Holds the single label of a section header, which shows Today, Yesterday, a formatted date
     * or the favorites title.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView dateLabel;

        public HeaderViewHolder(View view) {
            super(view);
            dateLabel = view.findViewById(R.id.tv_date);
        }

        public static TextView getDateLabel(HeaderViewHolder holder) {
            return holder.dateLabel;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType != 0) {
            View view = inflater.inflate(R.layout.customized_recent_calls_list, viewGroup, false);
            holder = new CallViewHolder(view, listener);

        } else {
            View view = inflater.inflate(R.layout.customized_header_recent_calls_list, viewGroup, false);
            holder = new HeaderViewHolder(view);
        }
        return holder;
    }

    public class CallFilter extends Filter {
        public CallFilter() {
        }

        @Override
        public FilterResults performFiltering(CharSequence charSequence) {
            // Matching is a case-insensitive substring test on the record name. Both sides are
            // lower-cased with the US locale so the result does not vary with the device language.
            CharSequence filterString = charSequence.toString().toLowerCase(Locale.US);
            FilterResults filterResults = new FilterResults();
            // Empty text skips matching and returns the full list.
            if (filterString.toString().length() > 0) {
                ArrayList filteredRecords = new ArrayList<>();
                ArrayList allItemsCopy;
                LinkedHashMap favoritesMap = null;
                // The list and the favorites map are fetched under the same lock setItems uses,
                // and the loop then works only on the copy, so setItems can run while the loop is
                // in progress.
                synchronized (CallHistoryAdapter.this) {
                    allItemsCopy = new ArrayList<>(allItems);
                    if (history != null) {
                        favoritesMap = history.getMap();
                    }
                }
                // Holds the most recent header until a record under it matches. For [H1, A, H2, B]
                // with only B matching, the result is [H2, B], and H1 is dropped.
                CallRecords.DateHeaderItem dateHeaderItem = null;
                for (int i = 0, allItemsCopyCount = allItemsCopy.size(); i < allItemsCopyCount; i++) {
                    if (allItemsCopy.get(i) instanceof CallRecords.DateHeaderItem) {
                        dateHeaderItem = (CallRecords.DateHeaderItem) allItemsCopy.get(i);
                    } else {
                        CallRecords.CallRecord callRecord = (CallRecords.CallRecord) allItemsCopy.get(i);
                        if (callRecord.getName().toLowerCase(Locale.US).contains(filterString)) {
                            // A header is only added before its first matching record
                            if (dateHeaderItem != null) {
                                filteredRecords.add(dateHeaderItem);
                                dateHeaderItem = null;
                            }
                            filteredRecords.add(callRecord);
                            // A favorite already shown in the dated results is removed here so it
                            // is not listed a second time in the favorites section below.
                            if (favoritesMap != null && favoritesMap.size() > 0) {
                                favoritesMap.remove(Long.valueOf(callRecord.getId()));
                            }
                        }
                    }
                }
                // Matching favorites not already listed go under a favorites header
                if (favoritesMap != null && favoritesMap.size() > 0) {
                    ArrayList favorites = new ArrayList(favoritesMap.values());
                    Iterator iterator = favorites.iterator();
                    while (iterator.hasNext()) {
                        CallRecords.CallRecord favorite = (CallRecords.CallRecord) iterator.next();
                        if (!favorite.getName().toLowerCase(Locale.US).contains(filterString)) {
                            iterator.remove();
                        }
                    }
                    if (!AppUtils.isEmptyList(favorites)) {
                        CallRecords.DateHeaderItem header = new CallRecords.DateHeaderItem();
                        // A time of -1 makes onBindViewHolder label this header as favorites
                        // instead of a date.
                        header.setTime(-1);
                        filteredRecords.add(header);
                        filteredRecords.addAll(favorites);
                    }
                }
                filterResults.count = filteredRecords.size();
                filterResults.values = filteredRecords;
            } else {
                synchronized (CallHistoryAdapter.this) {
                    filterResults.values = allItems;
                    filterResults.count = allItems.size();
                }
            }
            return filterResults;
        }

        @Override
        public void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Filter delivers results on the main thread, where items is replaced and the whole
            // list is redrawn.
            items = (ArrayList) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
