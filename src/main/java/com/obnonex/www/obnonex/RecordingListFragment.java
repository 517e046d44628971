/*
 * Lists saved recording drafts, newest first, loaded by a CursorLoader over the recording draft
 * content URI and shown through a cursor-backed RecyclerView that falls back to an empty-state
 * text. The loader starts in onActivityCreated, and its finish and reset callbacks swap the
 * adapter's cursor. Tapping a row opens MediaMetadataActivity for that recording's path. When no
 * user is logged in, the tap first shows a sign-in dialog whose result returns through
 * onActivityResult with request code 105. Each row's menu button opens a draft popup menu.
 */
package com.obnonex.www.obnonex;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import app.db.detail.TrackPopupMenu;
import app.profile.UserProfile;

import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.util.CursorRecyclerAdapter;
import com.obnonex.www.obnonex.util.EmptyRecyclerView;

import java.util.Locale;

public class RecordingListFragment extends Fragment implements LoaderManager.LoaderCallbacks {

    /**
     * Order matters because bindRow reads these by index: 0 id, 1 title, 2 path, 3 duration, 4
     * created time, 5 music ID, 6 category. The qualified names pick columns from Recording_Draft
     * and Music.
     */
    private static final String[] PROJECTION_COLUMNS = {
            "Recording_Draft._id",
            "Recording_Draft.title",
            "path",
            "duration",
            "created_ts",
            "Recording_Draft.music_id",
            "Music.category"
    };

    RecordingAdapter adapter;

    public RecordingListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recording_list, container, false);
        EmptyRecyclerView recyclerView = root.findViewById(R.id.recording_list);
        // Starts with no cursor; rows appear once the loader hands one to showCursor.
        adapter = new RecordingAdapter(getContext(), null);
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(root.findViewById(R.id.txt_empty));
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.drafts_title));

        return root;
    }

    public void showCursor(Loader loader, Cursor data) {
        adapter.changeCursor(data);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        showCursor(loader, (Cursor)data);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // With no selection, every draft row is returned, sorted by created_ts descending so the
        // newest draft comes first.
        return new CursorLoader(getContext(),
                ObnonexContract.RecordingDraft.CONTENT_URI,
                PROJECTION_COLUMNS,
                null,
                null,
                "created_ts DESC");
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Dropping the cursor keeps the adapter from reading one the loader is about to close.
        adapter.changeCursor(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // After the parent call, loader ID 1 is started, or reattached if it already exists, with
        // this fragment as its callbacks.
        super.onActivityCreated(savedInstanceState);
        // Prepare the loader.
        getLoaderManager().initLoader(1, null, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 105 matches the request code given to the sign-in dialog in bindRow. The result's extras
        // must carry recording_path, which opens the metadata screen the same way a tap does for a
        // logged-in user.
        if(requestCode == 105) {
            String path = data.getExtras().getString("recording_path");
            Intent intent = new Intent(getContext(), MediaMetadataActivity.class);
            intent.putExtra("recording_path", path);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    class RecordingAdapter extends CursorRecyclerAdapter {

        RecordingAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        class RecordingViewHolder extends RecyclerView.ViewHolder {
            View rootView;
            TextView titleView;
            TextView durationView;
            TextView dateView;
            TextView categoryView;
            View menuButton;

            RecordingViewHolder(View rootView) {
                super(rootView);
                this.rootView = rootView;
                this.titleView = rootView.findViewById(R.id.txt_title);
                this.dateView = rootView.findViewById(R.id.txt_date_text);
                this.durationView = rootView.findViewById(R.id.txt_duration);
                this.categoryView = rootView.findViewById(R.id.category);
                this.menuButton = rootView.findViewById(R.id.options_menu);
            }
        }

        private void showDetailsDialog(RecordingViewHolder holder, String path, String title, View view) {
            TrackPopupMenu popup = new TrackPopupMenu(
                    getActivity(),
                    R.menu.menu_track_draft,
                    holder.menuButton,
                    path,
                    title
            );
            popup.show();
        }

        @Override
        public void bindCursorView(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
            // The cast holds because onCreateViewHolder only creates RecordingViewHolder
            // instances.
            bindRow((RecordingViewHolder) viewHolder, cursor);
        }

        public void bindRow(RecordingViewHolder holder, Cursor cursor) {
            String title;

            // A missing or empty title falls back to the row ID, so _id 7 gives "Recording 7".
            if(cursor.getString(1) == null || cursor.getString(1).isEmpty()) {
                title = String.format(Locale.ENGLISH, "%s %d",
                        "Recording", cursor.getInt(0));
            } else {
                title = cursor.getString(1);
            }
            holder.titleView.setText(title);

            // Stored in milliseconds and cut to whole seconds: 125900 becomes 125, shown as
            // "2:05". A duration under one second hides the text with INVISIBLE, which keeps its
            // space in the row.
            int duration = (int)(cursor.getLong(3) / 1000);
            holder.durationView.setVisibility((duration > 0) ? View.VISIBLE : View.INVISIBLE);
            holder.durationView.setText(String.format(Locale.ENGLISH, "%d:%02d", duration / 60, duration % 60));

            holder.dateView.setText(DateUtils.getRelativeTimeSpanString(
                    cursor.getLong(4),
                    System.currentTimeMillis(),
                    DateUtils.SECOND_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_ALL
            ));

            // Starts empty so a recycled row never keeps the previous row's category. Only a
            // positive music ID shows the Music category.
            String category = "";
            if(cursor.getInt(5) > 0) {   // Music ID found
                category = cursor.getString(6);
            }
            holder.categoryView.setText(category);

            String path = cursor.getString(2);
            String finalTitle = title;
            holder.menuButton.setOnClickListener((view) ->
                showDetailsDialog(holder, path, finalTitle, view));

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A logged-out user gets the sign-in dialog, which targets this fragment with
                    // request code 105 and carries the path and a title. In that case the metadata
                    // screen is not opened from here.
                    if(!UserProfile.isLoggedIn(getContext())) {
                        // Show dialog to login first
                        SignInDialogFragment authDialog = new SignInDialogFragment();

                        Bundle args = new Bundle();
                        args.putString("recording_path", path);
                        args.putString("title", getString(R.string.add_recording_login_title));

                        authDialog.setArguments(args);
                        authDialog.setTargetFragment(RecordingListFragment.this, 105);
                        authDialog.show(getParentFragmentManager(), "AUTH_TAG");
                        return;
                    }
                    // Start the recording metadata screen but clear top first
                    Intent intent = new Intent(getContext(), MediaMetadataActivity.class);
                    intent.putExtra("recording_path", path);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        }

        @Override
        public RecordingAdapter.RecordingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate a view and return it inside a ViewHolder

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View root = inflater.inflate(R.layout.list_item_recording, parent, false);

            return new RecordingViewHolder(root);
        }
    }
}
