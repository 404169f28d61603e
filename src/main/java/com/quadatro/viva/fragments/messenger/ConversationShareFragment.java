/*
 * Lists group conversations as share or forward targets and opens the one tapped in
 * GroupsActivity, along with what the host activity's intent asked to send. onViewCreated reads
 * that intent, attaches a ChatListAdapter2 to the RecyclerView and starts a CursorLoader, and
 * onLoadFinished and onLoaderReset swap the adapter's cursor. Search text that arrives in onText
 * restarts the loader with a constraint, which onCreateLoader turns into a query limited to the
 * matching groups.
 */
package com.quadatro.viva.fragments.messenger;

import app.base.BaseFragment;
import app.base.TextCallback;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.messenger.ChatListAdapter2;
import com.quadatro.viva.activities.messenger.ForwardActivity;
import com.quadatro.viva.activities.messenger.GroupsActivity;
import com.quadatro.viva.activities.services.RowClickListener;
import com.quadatro.viva.database.ConversationsContentProvider;
import com.quadatro.viva.globaltools.AppPermissions;
import app.data.ChatRepository;

import java.util.ArrayList;
import androidx.loader.app.LoaderManager;

public class ConversationShareFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, TextCallback {
    public long clientId;
    public ChatListAdapter2 adapter;
    public long[] accountIds;
    public ListView listView;
    public RecyclerView recyclerView;
    public String shareType = "";
    public String sharePath = "";
    public String shareText = "";
    public ArrayList sharedUris;
    public boolean isShare = false;
    /**
     * The CursorLoader reads these columns; their order fixes the column index used when a row is
     * tapped.
     */
    public String[] projection = new String[]{"_id", "account_id", "message_id", "conversation_type", "conversation_subject"};

    public void swapCursor(Loader loader, Cursor cursor) {
        adapter.changeCursor(cursor);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // With no arguments, as on the first initLoader, the constraint is empty and no group
        // lookup is done.
        String constraint = args != null ? args.getString("constraint") : "";
        ArrayList groups = new ArrayList();
        if (!TextUtils.isEmpty(constraint)) {
            // Finds group accounts whose display name starts with the typed text, leaving out
            // group_type 2.
            Cursor cursorGroups = ChatRepository.queryAccounts(getActivity(), new String[]{"_id"}, "isgroup = ? AND group_type !=? AND UPPER( display_name ) LIKE ?", new String[]{"T", "2", constraint + "%"}, null);
            while (cursorGroups.moveToNext()) {
                groups.add(String.valueOf(cursorGroups.getLong(0)));
            }
            cursorGroups.close();
        }
        // Base filter: conversation_type 1 and a subject that is null or not T; the first two
        // entries of args2 fill these two placeholders.
        StringBuilder builder = new StringBuilder("conversation_type = ? AND ( conversation_subject is null OR  conversation_subject != ? )");
        // Two fixed arguments plus one for each matched group.
        String[] args2 = new String[(groups.size() + 2)];
        args2[0] = String.valueOf(1);
        args2[1] = "T";
        // Matched groups narrow the result to their account ids. Two ids give "account_id IN ( ?,?
        // ) " with the arguments 1, T, id1, id2.
        if (groups.size() > 0) {
            builder.append(" AND ");
            builder.append("account_id");
            builder.append(" IN ( ");
            for (int i = 0; i < groups.size(); i++) {
                args2[i + 2] = (String) groups.get(i);
                builder.append("?,");
            }
            // Removes the comma left after the last placeholder.
            builder.replace(builder.length() - 1, builder.length(), "");
            builder.append(" ) ");
        } else if (!TextUtils.isEmpty(constraint)) {
            // a search without matching groups must show nothing
            builder = new StringBuilder("account_id IN (?)");
            // Selection and arguments are replaced together so that the number of placeholders
            // still equals the number of arguments.
            args2 = new String[]{"-1"};
        }
        // Newest message first.
        CursorLoader loader = new CursorLoader(getActivity(), ConversationsContentProvider.contentUri, projection, builder.toString(), args2, "message_id DESC ");
        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.regular_list, null);
        listView = (ListView) view.findViewById(R.id.list);
        // The shared layout holds both a ListView and a RecyclerView; this screen hides the list
        // and uses the RecyclerView.
        listView.setVisibility(View.GONE);
        recyclerView = (RecyclerView) view.findViewById(R.id.rlist);
        recyclerView.setVisibility(View.VISIBLE);
        clientId = UserSession.getUserId(getActivity());
        return view;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        swapCursor(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        adapter.changeCursor(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        isShare = getActivity().getIntent().getBooleanExtra("SHARE", false);
        if (isShare) {
            sharePath = getActivity().getIntent().getStringExtra("PATH");
            shareType = getActivity().getIntent().getStringExtra("TYPE");
            if (shareType.equalsIgnoreCase("text") || shareType.equalsIgnoreCase("vcard")) {
                shareText = getActivity().getIntent().getStringExtra("TEXT");
            } else {
                sharedUris = getActivity().getIntent().getParcelableArrayListExtra("URIS");
            }
        } else {
            accountIds = getActivity().getIntent().getLongArrayExtra("_id");
        }
        // Built with no cursor; rows appear once the loader delivers.
        adapter = new ChatListAdapter2(getActivity(), null);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(new RowClickListener() {
            @Override
            public void onRowClick(View view, int position) {
                Intent _intent;
                int type = 0;
                // Every row opens GroupsActivity; unlike ContactShareFragment, there is no branch
                // to a personal chat.
                _intent = new Intent(getActivity(), GroupsActivity.class);
                Cursor convCursor = adapter.getCursorAt(position);
                // Column 1 of the row's cursor is account_id, following the projection.
                long _id = convCursor.getLong(1);
                _intent.putExtra("account_id", _id);
                if (isShare) {
                    // A type not listed, or one that differs in case, sends TYPE 0.
                    switch (shareType) {
                        case "text":
                            type = 2;
                            break;
                        case "image":
                            type = 5;
                            break;
                        case "video":
                            type = 16;
                            break;
                        case "audio":
                            type = 46;
                            break;
                        case "gif":
                            type = 64;
                            break;
                        case "vcard":
                            type = 20;
                            break;
                        case "application":
                            type = 42;
                            break;
                        default:break;


                    }
                    if (getActivity() instanceof ForwardActivity) {
                        ((ForwardActivity) getActivity()).keepFile = true;
                    }
                    _intent.putExtra("TYPE", type);
                    _intent.putExtra("TEXT", shareText);
                    _intent.putExtra("PATH", sharePath);
                    _intent.putExtra("URIS", sharedUris);
                } else {
                    _intent.putExtra("COLUMN_MESSAGE_ID", accountIds);
                    _intent.putExtra("Forward", 1);
                }
                // The permission check only warns; the group opens either way.
                if (getActivity().getIntent().getBooleanExtra("CheckStoragePermission", false)) {
                    if (!AppPermissions.canAccessStorage(getContext())) {
                        Toast.makeText(getContext(), R.string.permission_storage_need_access_on_sharing_request, Toast.LENGTH_LONG).show();
                    }
                }
                startActivity(_intent);
                getActivity().finish();


            }
        });
        // Starts with no constraint, listing every conversation that passes the base filter.
        getLoaderManager().initLoader(0, null, ConversationShareFragment.this);
    }

    @Override
    public void onText(CharSequence s) {
        // Skipped while the fragment is detached, since getLoaderManager would then fail.
        if (getActivity() != null && isAdded()) {
            Bundle b = new Bundle();
            b.putString("constraint", s.toString());
            // restartLoader drops the old query and calls onCreateLoader again with the new
            // constraint.
            getLoaderManager().restartLoader(0, b, ConversationShareFragment.this);
        }
    }
}
