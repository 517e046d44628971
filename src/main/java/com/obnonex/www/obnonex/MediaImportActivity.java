package com.obnonex.www.obnonex;

import android.os.Bundle;

import base.BaseActivity;

/**
 * Hosts the audio library, to pick a file to publish (the screen the record screen opens), in the recorder's layout.
 */
public class MediaImportActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_create);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.media_recorder, new AudioLibraryFragment()).commit();
        }
    }
}
