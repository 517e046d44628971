/*
 * Shows a horizontal list of music rows, each with a Glide-loaded image and a category label,
 * loaded from the Music content URI by a cursor loader. The adapter starts with no cursor in
 * onCreateView. It gets one when the loader calls onLoadFinished, and onLoaderReset sets it back
 * to null. Tapping a row writes that row's music_id into the recording draft whose path equals the
 * RECORDING_PATH fragment argument. The fragment therefore has to be created with that argument
 * set.
 */
package com.obnonex.www.obnonex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.util.CursorRecyclerViewAdapter;

public class MusicListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{
    /**
     * The column order here fixes the COL_ indexes below, so a reorder must update them together;
     * index 0 is not read by this class.
     */
    private static final String[] PROJECTIONS = {
            "Music._id",
            "music_id",
            "img_url",
            "category"
    };

    /**
     * Indexes into PROJECTIONS: 1 is music_id, 2 is img_url and 3 is category.
     */
    private static final int COL_MUSIC_ID = 1;
    private static final int COL_IMG_URL = 2;
    private static final int COL_CATEGORY = 3;

    /**
     * Identifies this fragment's only loader in its LoaderManager.
     */
    private static final int MUSIC_LIST_LOADER = 1;

    /**
     * Created in onCreateView; the loader callbacks call swapCursor on it, so it must exist before
     * the loader delivers, which onActivityCreated running after onCreateView ensures.
     */
    MusicAdapter mMusicAdapter;

    public MusicListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_music_list, container, false);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.music_list);

        // Horizontal and not reversed, so the first cursor row sits at the left edge.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // A null cursor leaves the list empty until onLoadFinished swaps in real data.
        mMusicAdapter = new MusicAdapter(getContext(), null);
        recyclerView.setAdapter(mMusicAdapter);

        return rootView;
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initLoader reuses an existing loader with this id, for example after a configuration
        // change, and redelivers its last cursor instead of querying again.
        getLoaderManager().initLoader(MUSIC_LIST_LOADER, null, this);
    }

    class MusicAdapter extends CursorRecyclerViewAdapter<MusicAdapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {
            View mView;
            ImageView mImageView;
            TextView mCategoryView;

            ViewHolder(View view) {
                super(view);
                mView = view;
                mImageView = (ImageView) view.findViewById(R.id.image);
                mCategoryView = (TextView) view.findViewById(R.id.category);
            }
        }

        MusicAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public MusicAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.music_list_item, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(MusicAdapter.ViewHolder holder, Cursor cursor) {
            Glide.with(MusicListFragment.this.getContext())
                    .load(cursor.getString(COL_IMG_URL))
                    .into(holder.mImageView);

            holder.mCategoryView.setText(cursor.getString(COL_CATEGORY));

            // Copied into a final local so the click listener keeps this row's id even after the
            // shared cursor moves on to bind other rows.
            final int musicId = cursor.getInt(COL_MUSIC_ID);

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRecordingMusic(musicId);
                }
            });
        }
    }

    /**
     * Sets music_id on the draft row matched by path. If no row matches, the update changes
     * nothing.
     */
    private void setRecordingMusic(int musicId) {
        ContentValues values = new ContentValues();

        values.put("music_id", musicId);

        getContext().getContentResolver()
                .update(ObnonexContract.RecordingDraft.CONTENT_URI,
                        values,
                        "path = ?",
                        new String[]{getArguments().getString(RecordingEditActivity.RECORDING_PATH)});
    }

    /**
     * No selection or sort order, so every Music row is returned in the provider's default order.
     */
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return new CursorLoader(
                getContext(),
                ObnonexContract.Music.CONTENT_URI,
                PROJECTIONS,
                null,
                null,
                null
        );
    }

    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        mMusicAdapter.swapCursor(cursor);
    }

    /**
     * Drops the adapter's cursor before the loader releases it, so the list never reads a closed
     * cursor.
     */
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        mMusicAdapter.swapCursor(null);
    }
}
