package com.obnonex.www.obnonex;

import android.text.Editable;
import android.text.TextWatcher;

import com.obnonex.www.obnonex.db.ObnonexDatabase;

/**
 * Saves the draft's caption as it is typed, off the main thread, into the draft row of the
 * editor's recording path.
 */
class CaptionTextWatcher implements TextWatcher {
    private final RecordingDraftEditActivity activity;

    CaptionTextWatcher(RecordingDraftEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String path = activity.getIntent().getExtras().getString("recording_path");
        String caption = s.toString();
        ObnonexDatabase database = ObnonexDatabase.getInstance(activity);
        ObnonexDatabase.getDatabaseExecutor().execute(() ->
                database.getTrackDao().updateCategory(path, caption));
    }
}
