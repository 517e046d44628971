package com.obnonex.www.obnonex;

/**
 * The screen that takes a finished recording (extra "recording_path") for caption and music:
 * the same screen as RecordingEditActivity, under the name the recorder starts.
 */
public class MediaMetadataActivity extends RecordingEditActivity {
}
