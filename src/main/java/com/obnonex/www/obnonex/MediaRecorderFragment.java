/*
 * Shows the recorder screen and controls MediaRecorderService by sending it intents with action
 * strings, while the service does the recording itself. Updates from the service arrive through
 * listener objects, and the static updateState maps an int state to which views are visible.
 * startRecording checks the RECORD_AUDIO permission: if granted it sends the record action,
 * otherwise it requests the permission with code 200. The permission result then either sends that
 * same action or finishes the host activity. Views, listeners and the service binding are all
 * created in onCreateView and released in onDestroyView, so they share the view's lifetime.
 */
package com.obnonex.www.obnonex;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnonex.www.obnonex.recording.MediaRecorderService;
import com.obnonex.www.obnonex.util.RecorderWaveView;

import event.bus.core.EventListener;

/**
 * Recorder fragment that calls the recorder service for actual
 * recording
 */
public class MediaRecorderFragment extends Fragment {


    View defaultView;
    LinearLayout recordingStateView;
    LinearLayout pauseStateView;
    TextView durationView;
    RecorderWaveView waveView;
    /**
     * Set only when a permission result with code 200 has at least one entry. Any other result
     * keeps the previous value, and with the default of false the activity is finished.
     */
    private boolean permissionGranted = false;

    EventListener<MediaRecorderService.RecorderUpdate> serviceStateListener;
    EventListener<Integer> discardListener;
    ServiceConnection serviceConnection;

    private final String discardAction = "AUDIO_DISCARD";
    private final String recordingCompleteAction = "AUDIO_RECORDING_COMPLETE";


    /**
     * Static entry point for helper classes that hold a fragment reference; it only forwards to
     * showRecorderState.
     */
    static void updateState(MediaRecorderFragment fragment, int state) {
        fragment.showRecorderState(state);
    }

    /**
     * State 2 (paused) shows the duration, the wave and the pause controls; state 1 (recording)
     * shows the same views with the recording controls instead.
     */
    private void showRecorderState(int state) {
        switch (state) {
            case 2:
                // Paused
                defaultView.setVisibility(View.GONE);
                durationView.setVisibility(View.VISIBLE);
                waveView.setVisibility(View.VISIBLE);
                recordingStateView.setVisibility(View.GONE);
                pauseStateView.setVisibility(View.VISIBLE);
                break;
            case 1:
                // Recording
                defaultView.setVisibility(View.GONE);
                durationView.setVisibility(View.VISIBLE);
                waveView.setVisibility(View.VISIBLE);
                recordingStateView.setVisibility(View.VISIBLE);
                pauseStateView.setVisibility(View.GONE);
                break;
            default:
                // Any other state value, for example 0, hides everything except the default view.
                defaultView.setVisibility(View.VISIBLE);
                durationView.setVisibility(View.GONE);
                waveView.setVisibility(View.GONE);
                pauseStateView.setVisibility(View.GONE);
                recordingStateView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDestroyView() {
        // Releases what onCreateView created. The unbind goes through the same context used for
        // the bind, so each bind is matched by one unbind.
        serviceStateListener.unregister();
        discardListener.unregister();
        getContext().unbindService(serviceConnection);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_recorder,
                container,
                false);

        defaultView = view.findViewById(R.id.recorder_default_view);
        View recordButton = view.findViewById(R.id.record);
        // Each button listener is given this fragment so it can act on it.
        recordButton.setOnClickListener(new RecordClickListener(this));

        durationView = (TextView) view.findViewById(R.id.duration);
        recordingStateView = (LinearLayout) view.findViewById(R.id.recording_state);
        pauseStateView = (LinearLayout) view.findViewById(R.id.pause_state);
        View stopButton = view.findViewById(R.id.stop);
        stopButton.setOnClickListener(new StopClickListener(this));

        View resumeButton = view.findViewById(R.id.resume);
        resumeButton.setOnClickListener(new ResumeClickListener(this));

        View discardButton = view.findViewById(R.id.discard);
        discardButton.setOnClickListener(new DiscardClickListener(this));

        View doneButton = view.findViewById(R.id.done);
        doneButton.setOnClickListener(new DoneClickListener(this));

        waveView = (RecorderWaveView) view.findViewById(R.id.wave_view);

        // Create the listeners for service state changes and discard
        // events
        serviceStateListener = new RecorderServiceStateListener(this);

        discardListener = new DiscardEventListener(this);

        // Create the service connection
        serviceConnection = new RecorderServiceConnection(this);

        // Bind service to attach listeners
        Intent serviceIntent = new Intent(getContext(), MediaRecorderService
                .class);
        // The fragment binds its own connection, separate from the host activity's binding.
        // Because every onCreateView binds again, the unbind in onDestroyView keeps the two
        // balanced.
        getContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Casts the host to AppCompatActivity and expects it to have a support action bar; the
        // title is set again each time the view is created.
        activity.getSupportActionBar().setTitle(getString(R.string.record));

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent
            data) {

        // The request code is the view id R.id.add_metadata. Any result for that request stops the
        // recording through the service, whatever resultCode is.
        if (requestCode == R.id.add_metadata) {
            // Stop the recorder calling the MediaRecorderService
            Intent stopRecordIntent = new Intent(getContext(),
                    MediaRecorderService.class);
            stopRecordIntent.setAction("com.obnonex.www.obnonex.recorder.stop");
            getContext().startService(stopRecordIntent);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);

        // 200 matches the code passed in startRecording. Only one permission is requested, so only
        // the first result is checked.
        if (requestCode == 200 && grantResults.length > 0) {
            permissionGranted = (grantResults[0] == PackageManager
                    .PERMISSION_GRANTED);
        }

        if (permissionGranted) {
            // Call the recorder service to start recording
            Intent startRecordIntent = new Intent(getContext(),
                    MediaRecorderService.class);
            startRecordIntent.setAction("com.obnonex.www.obnonex.recorder.record");
            getContext().startService(startRecordIntent);
        } else {
            // Refusing the microphone permission closes the whole host activity.
            getActivity().finish();
        }
    }


    public void startRecording() {

        int permissionStatus = androidx.core.content.ContextCompat
                .checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO);

        // With permission already granted the service is started directly; otherwise the record
        // intent is sent later from onRequestPermissionsResult.
        if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
            Intent startRecordIntent = new Intent(getContext(),
                    MediaRecorderService.class);
            startRecordIntent.setAction("com.obnonex.www.obnonex.recorder.record");
            getContext().startService(startRecordIntent);
        } else {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                    200);
        }
    }

}
