/*
 * Shows the saved recording drafts as a list, newest first. A CursorLoader queries the draft
 * content URI with a projection that takes columns from both the draft and music tables. When the
 * load finishes, its cursor is swapped into the adapter, and it is cleared again on reset. The
 * adapter binds each row into a view holder: it derives a fallback title, an m:ss duration, a
 * relative creation time and a category, and wires the options menu and the row click to that
 * row's path. The adapter is created in onCreateView, before the loader is started in
 * onActivityCreated, so the loader callbacks find it in place.
 */
package com.obnonex.www.obnonex;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.fragment.app.Fragment;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.recording.DraftPopupMenu;
import com.obnonex.www.obnonex.util.CursorRecyclerAdapter;
import com.obnonex.www.obnonex.util.EmptyRecyclerView;

import java.util.Locale;

public class RecordingDraftListFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * bindCursorView reads these by position: 0 id, 1 title, 2 path, 3 duration, 4 created_ts, 5
     * music_id, 6 category. Reordering this array changes what each index means there. The _id,
     * title and music_id columns carry a table prefix so that they name one table's column in the
     * two-table query.
     */
    private static final String[] projection = {
            "Recording_Draft._id",
            "Recording_Draft.title",
            "path",
            "duration",
            "created_ts",
            "Recording_Draft.music_id",
            "Music.category"};

    RecordingDraftListFragment.RecordingDraftAdapter adapter;

    public RecordingDraftListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recording_draft_list,
                container, false);
        EmptyRecyclerView recyclerView = (EmptyRecyclerView) view.findViewById(R.id.recording_draft_list);
        // The adapter starts with no cursor; rows only appear once onLoadFinished swaps one in.
        adapter = new RecordingDraftListFragment.RecordingDraftAdapter(getContext(), null);
        recyclerView.setAdapter(adapter);
        View emptyPlaceholderView = view.findViewById(R.id.empty_placeholder);
        recyclerView.setEmptyView(emptyPlaceholderView);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.drafts));

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The request code here is a menu item id. The recording path returned in the result's
            // extras is forwarded unchanged to the metadata screen.
            case R.id.add_metadata:
                String rec_path = data.getExtras().getString("recording_path");

                Intent i = new Intent(getContext(), MediaMetadataActivity.class);
                i.putExtra("recording_path", rec_path);
                // With CLEAR_TOP, if the metadata activity already exists in the task, the
                // activities above it are closed instead of stacking another copy.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
        }
    }

    class RecordingDraftAdapter
            extends CursorRecyclerAdapter<RecordingDraftAdapter.DraftViewHolder> {

        RecordingDraftAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public DraftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.recording_draft_list_item, parent, false);
            return new DraftViewHolder(v);
        }

        @Override
        public void bindCursorView(final DraftViewHolder holder, final Cursor cursor) {
            String title;
            // A null or empty title falls back to "Recording" plus the row id, so id 7 shows as
            // "Recording 7".
            if (cursor.getString(1) == null || cursor.getString(1).isEmpty()) {
                title = String.format(Locale.ENGLISH, "%s %d", "Recording", cursor.getInt(0));
            } else {
                title = cursor.getString(1);
            }
            holder.titleView.setText(title);

            // The duration is read as milliseconds, and integer division truncates it to whole
            // seconds. For example, 125900 ms gives 125 s, which shows as "2:05". Below one second
            // the value is 0 and the view becomes INVISIBLE, so it still keeps its space in the
            // layout.
            int duration = (int) (cursor.getLong(3)/1000);
            holder.durationView.setVisibility(duration > 0 ? View.VISIBLE: View.INVISIBLE);
            holder.durationView.setText(String.format(Locale.ENGLISH, "%d:%02d", duration/60, duration%60));

            // Formats the creation time relative to now at second granularity with abbreviated
            // units, e.g. "5 min. ago".
            CharSequence dateCreated =
                    DateUtils.getRelativeTimeSpanString(cursor.getLong(4), System.currentTimeMillis(),
                            DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL);
            holder.dateCreatedView.setText(dateCreated);

            String category = "";
            // The category is shown only when music_id is above 0. Otherwise the empty string
            // still overwrites any text left behind in a recycled holder.
            if (cursor.getInt(5) > 0) {
                category = cursor.getString(6);
            }
            holder.categoryView.setText(category);

            // These are copied into finals for the listeners below. Listeners are set again on
            // every bind, so a recycled holder always acts on its current row.
            final String rec_path = cursor.getString(2);
            final String title1 = title;

            holder.optionsView.setOnClickListener(view ->
                    new DraftPopupMenu(RecordingDraftListFragment.this.getActivity(),
                            R.menu.draft_options_menu, holder.optionsView,
                            rec_path, title1).show());

            holder.rootView.setOnClickListener(new DraftItemClickListener(this, rec_path));
        }

        /**
         * Looks up each child view once, when a row is inflated, so binding does no view searches.
         */
        class DraftViewHolder extends RecyclerView.ViewHolder {

            View rootView;
            TextView titleView;
            TextView dateCreatedView;
            TextView durationView;
            TextView categoryView;
            View optionsView;

            DraftViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                titleView = (TextView) itemView.findViewById(R.id.title);
                dateCreatedView = (TextView) itemView.findViewById(R.id.date_created);
                durationView = (TextView) itemView.findViewById(R.id.duration);
                categoryView = (TextView) itemView.findViewById(R.id.music_category);
                optionsView = itemView.findViewById(R.id.draft_options);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Uses no selection, so every draft is returned, ordered by created_ts descending.
        return new CursorLoader(getContext(),
                ObnonexContract.RecordingDraft.CONTENT_URI,
                projection, // columns to return
                null,           // selection (WHERE clause)
                null,        // values for the WHERE clause
                "created_ts DESC"); // sort order
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loader id 1. If a loader with that id already exists, for example after a configuration
        // change, initLoader reuses it and its data instead of querying again.
        getLoaderManager().initLoader(1, null, this);
    }
}
