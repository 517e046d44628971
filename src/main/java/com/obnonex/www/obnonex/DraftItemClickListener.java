package com.obnonex.www.obnonex;

import android.content.Intent;
import android.view.View;

/**
 * A tap on a draft opens it in the metadata screen (caption, category, language, music).
 */
class DraftItemClickListener implements View.OnClickListener {
    private final RecordingDraftListFragment.RecordingDraftAdapter adapter;
    private final String recordingPath;

    DraftItemClickListener(RecordingDraftListFragment.RecordingDraftAdapter adapter, String recordingPath) {
        this.adapter = adapter;
        this.recordingPath = recordingPath;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(view.getContext(), MediaMetadataActivity.class);
        intent.putExtra("recording_path", recordingPath);
        view.getContext().startActivity(intent);
    }
}
