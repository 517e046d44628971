/*
 * Hosts the draft editor and the music picker in two containers and hands both the intent extras,
 * which carry RECORDING_PATH. The activity inflates the post menu and finishes on the up button.
 */
package com.obnonex.www.obnonex;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

public class RecordingEditActivity extends AppCompatActivity{
    /**
     * Extras key shared by this activity, both fragments and the auth dialog's result.
     */
    public static final String RECORDING_PATH = "recording_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording_edit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On recreation the fragment manager restores both fragments itself, so adding them again
        // would create duplicates.
        if (savedInstanceState != null) {
            return;
        }

        Fragment recordingDraftFragment = new RecordingDraftFragment();
        recordingDraftFragment.setArguments(getIntent().getExtras());

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.recording_draft_container, recordingDraftFragment, null)
                .commit();

        Fragment musicListFragment = new MusicListFragment();
        musicListFragment.setArguments(getIntent().getExtras());

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.music_list_container, musicListFragment, null)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.recording_post, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            default:
                // For any item other than home, the superclass returns false for items it does not
                // handle, and the post item then goes on to RecordingDraftFragment.
                return super.onOptionsItemSelected(item);

        }
    }
}
