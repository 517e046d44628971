/*
 * Drives MediaRecorderService by sending it action intents (record, pause, resume, discard, stop)
 * and redraws the screen from what the service publishes. When the view is created the fragment
 * binds to the service. Once connected, one observer takes amplitude snapshots to update the timer
 * and waveform, and another takes state values, stores them in recordState and switches between
 * the idle, recording and paused layouts. The back key and the up button both read recordState and
 * ask before discarding an active take. Starting a take needs the microphone permission, and
 * saving needs sign-in. onDestroyView disposes both observers and unbinds.
 */
package com.obnonex.www.obnonex;

import io.reactivex.observers.DisposableObserver;

import app.analytics.AppEventLogger;
import app.db.detail.MusicListLoader;
import app.profile.UserProfile;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.obnonex.www.obnonex.player.MediaPlayerService;
import com.obnonex.www.obnonex.recording.MediaRecorderService;
import com.obnonex.www.obnonex.util.RecorderWaveView;

import java.util.Locale;

public class RecordFragment extends Fragment {

    /**
     * Analytics button name sent when the user taps discard.
     */
    private final String discardEventName = "AUDIO_DISCARD";

    RecorderWaveView waveView;

    private DisposableObserver stateObserver;
    ServiceConnection serviceConnection;

    LinearLayout pauseLayout;
    View resumeLayout;
    View idleView;
    TextView timerText;

    private Animation blinkAnimation;
    /**
     * Last state pushed by the service. It is 0 until the first update, which updateUiForState
     * treats as idle; 1 means recording and 2 means paused.
     */
    private int recordState;

    private final String completeEventName = "AUDIO_RECORDING_COMPLETE";
    /**
     * This flag persists across permission callbacks; only a result for request code 200 with at
     * least one entry changes it.
     */
    private boolean permissionGranted = false;

    private DisposableObserver recordingObserver;

    public RecordFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_record, container, false);

        // Starts the music list fetch as soon as the screen is built; this fragment does not read
        // the result.
        MusicListLoader.fetchMusicList(getContext());

        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                // 1 = recording, 2 = paused
                if (recordState == 1 || recordState == 2) {
                    showDiscardDialog();
                } else {
                    // Disabling this callback before re-dispatching makes the dispatcher skip it,
                    // so the activity's normal back handling runs instead of looping back into
                    // this handler.
                    setEnabled(false);
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            }
        };
        // Registered with the view lifecycle owner, so the callback is removed automatically when
        // this view is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);

        idleView = rootView.findViewById(R.id.view_idle);

        // Fades the timer between full and 30% opacity over 800 ms, reversing each cycle;
        // updateUiForState attaches it only while paused.
        blinkAnimation = new AlphaAnimation(1.0f, 0.3f); // Change alpha from fully visible to partly visible
        blinkAnimation.setDuration(800); // duration in milliseconds
        blinkAnimation.setRepeatCount(Animation.INFINITE); // Repeat animation indefinitely
        blinkAnimation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the button will fade back in

        timerText = (TextView) rootView.findViewById(R.id.text_timer);

        pauseLayout = (LinearLayout) rootView.findViewById(R.id.view_recording);
        resumeLayout = rootView.findViewById(R.id.view_pause);

        View pauseButton = rootView.findViewById(R.id.button_pause);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons only send commands; the layouts change later, when the service
                // reports the new state through stateObserver.
                Intent intent = new Intent(getContext(), MediaRecorderService.class);
                intent.setAction("com.obnonex.www.obnonex.recorder.pause");
                getContext().startService(intent);
            }
        });

        View recordButton = rootView.findViewById(R.id.button_record);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start recording service.
                AppEventLogger.sendButtonEvent(getContext(),
                        "red_record_button");
                // Any track playing in the mini player is paused before the record command is
                // sent.
                MediaPlayerService.sendPause(getContext()); // pause song list in miniplayer if present
                startRecording();
            }
        });

        View resumeButton = rootView.findViewById(R.id.button_resume);
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume recording service.
                Intent intent = new Intent(getContext(), MediaRecorderService.class);
                intent.setAction("com.obnonex.www.obnonex.recorder.resume");
                getContext().startService(intent);
            }
        });

        View discardButton = rootView.findViewById(R.id.button_discard);
        discardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppEventLogger.sendButtonEvent(getContext(), discardEventName);
                // Stop, discard and return to previous activity
                Intent intent = new Intent(getContext(), MediaRecorderService.class);
                intent.setAction("com.obnonex.www.obnonex.recorder.discard");
                getContext().startService(intent);
            }
        });

        View completeButton = rootView.findViewById(R.id.button_complete);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving requires sign-in. A guest sees SignInDialogFragment targeted at this
                // fragment with request code 117, and onActivityResult sends the stop command once
                // that dialog reports back.
                if (!UserProfile.isLoggedIn(getContext())) {
                    SignInDialogFragment signInfragment = new SignInDialogFragment();
                    Bundle args = new Bundle();
                    args.putString(
                            "title",
                            getString(R.string.message_signin_for_save)
                    );
                    signInfragment.setArguments(args);
                    // Invoke authentication and when it returns to the activity it will
                    // save the completed message
                    signInfragment.setTargetFragment(RecordFragment.this, 117);
                    signInfragment.show(getFragmentManager(), "AUTH_TAG");
                } else {
                    AppEventLogger.sendButtonEvent(getContext(), completeEventName);
                    // Stop and save
                    Intent intent = new Intent(getContext(), MediaRecorderService.class);
                    intent.setAction("com.obnonex.www.obnonex.recorder.stop");
                    getContext().startService(intent);
                }
            }
        });

        // The wave view is looked up after the buttons but before the observers below, which draw
        // into it.
        waveView = (RecorderWaveView) rootView.findViewById(R.id.wave_view);

        // Receives amplitude snapshots on the main thread, so it can write to views directly;
        // errors and completion are ignored.
        recordingObserver = new DisposableObserver<MediaRecorderService.AmplitudeSnapshot>() {

            @Override
            public void onComplete() { }

            @Override
            public void onError(Throwable e) { }

            @Override
            public void onNext(MediaRecorderService.AmplitudeSnapshot amplitudeSnapshot) {
                updateTimer(amplitudeSnapshot);
            }

            private void updateTimer(MediaRecorderService.AmplitudeSnapshot amplitudeSnapshot) {
                // Integer division drops the fraction: an elapsedMs of 125400 gives 125 seconds,
                // which is shown as "2:05".
                long elapsedSeconds = amplitudeSnapshot.elapsedMs / 1000;
                // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
                timerText.setText(String.format(
                        Locale.ENGLISH,"%d:%02d", elapsedSeconds / 60, elapsedSeconds % 60
                ));
                waveView.setSamples(amplitudeSnapshot.amplitudes);
            }
        };

        stateObserver = new DisposableObserver<Integer>() {

            @Override
            public void onComplete() { }

            @Override
            public void onError(Throwable e) { }

            @Override
            public void onNext(Integer state) {
                updateState(state);
            }

            private void updateState(Integer state) {
                // The state is stored before redrawing, so the back and up handlers always see the
                // latest value.
                recordState = state;
                updateUiForState(state);
            }
        };

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                MediaRecorderService.RecorderBinder recorderBinder =
                        (MediaRecorderService.RecorderBinder) service;
                // Both subjects are observed on the Android main thread because both observers
                // update views.
                recorderBinder.getSampleSubject().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(recordingObserver);
                recorderBinder.getStateSubject().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(stateObserver);
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
            }
        };

        // BIND_AUTO_CREATE creates the service if it is not running, so state updates arrive even
        // before recording starts; onDestroyView releases this binding.
        getContext().bindService(
                new Intent(getContext(), MediaRecorderService.class), serviceConnection, Context.BIND_AUTO_CREATE
        );

        // Set title
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.record_activity_title));

        View importVoiceButton = rootView.findViewById(R.id.button_import_voice);
        importVoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show the message draft activity
                Intent intent = new Intent(getContext(), MediaDraftActivity.class);
                // CLEAR_TOP brings forward an existing instance of the target activity by closing
                // any activities above it in the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                RecordFragment.this.getContext().startActivity(intent);
            }
        });

        View importAudioButton = rootView.findViewById(R.id.button_import_track);
        importAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the track import activity
                Intent intent = new Intent(getContext(), MediaImportActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                RecordFragment.this.getContext().startActivity(intent);
            }
        });

        return rootView;
    }

    private void startRecording() {
        // If the microphone permission is already held, the record command goes straight to the
        // service; otherwise the permission is requested with code 200, and
        // onRequestPermissionsResult starts recording if it is granted.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(getContext(), MediaRecorderService.class);
            intent.setAction("com.obnonex.www.obnonex.recorder.record");
            getContext().startService(intent);
        } else {
            String[] permissions = {Manifest.permission.RECORD_AUDIO};
            requestPermissions(permissions, 200);
        }
    }

    @Override
    public void onDestroyView() {
        // Disposing the observers stops snapshots and states from reaching views that are being
        // destroyed; the binding made in onCreateView is released next.
        recordingObserver.dispose();
        stateObserver.dispose();
        getContext().unbindService(serviceConnection);
        super.onDestroyView();
    }

    /**
     * Shows one control group per state: recording shows the pause controls, paused shows the
     * resume controls with a blinking timer, and any other value restores the idle view with the
     * timer at 0:00.
     */
    private void updateUiForState(int state) {
        switch (state) {
            case 1 : // recording
                idleView.setVisibility(View.GONE);
                waveView.setVisibility(View.VISIBLE);
                pauseLayout.setVisibility(View.VISIBLE);
                resumeLayout.setVisibility(View.GONE);
                timerText.setAnimation(null);
                break;
            case 2 : // paused
                idleView.setVisibility(View.GONE);
                waveView.setVisibility(View.VISIBLE);
                pauseLayout.setVisibility(View.GONE);
                resumeLayout.setVisibility(View.VISIBLE);
                timerText.setAnimation(blinkAnimation);
                break;
            default : // idle
                idleView.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the waveform's space in the layout while idle.
                waveView.setVisibility(View.INVISIBLE);
                pauseLayout.setVisibility(View.GONE);
                resumeLayout.setVisibility(View.GONE);
                timerText.setAnimation(null);
                timerText.setText(String.format(Locale.ENGLISH,"%d:%02d", 0, 0));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Check if recording is in progress
                if (recordState == 1 || recordState == 2) {
                    showDiscardDialog();
                } else {
                    // There is no recording in progress
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment would not receive onOptionsItemSelected for the up
        // button.
        setHasOptionsMenu(true);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The switch only stores the result of the record-audio request; the block below runs for
        // every request code, using the stored flag.
        switch (requestCode) {
            case 200:
                if (grantResults.length > 0) {
                    permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                }
                break;
        }

        if (permissionGranted) {
            // Start recording
            Intent recorderIntent = new Intent(getContext(), MediaRecorderService.class);
            recorderIntent.setAction("com.obnonex.www.obnonex.recorder.record");
            getContext().startService(recorderIntent);
        } else {
            // Without the permission the screen cannot record, so the host activity is closed.
            getActivity().finish();
        }
    }

    private void showDiscardDialog() {
        // The full-screen dialog's No button only closes it; Yes discards the take through the
        // service and closes the host activity.
        new AlertDialog.Builder(getContext(), R.style.Theme_Obnonex_FullscreenDialog)
                .setMessage(getString(R.string.message_make_discard_recording_sure))
                .setNegativeButton(com.obnonex.www.obnonex.R.string.text_no,
                        (dialog, which) -> dismissDialog(dialog, which)
                ).setPositiveButton(com.obnonex.www.obnonex.R.string.text_yes,
                (dialog, which) -> discardRecording(dialog, which)
        ).create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 117 is the one given to the sign-in dialog in the complete handler; when
        // that dialog returns, the take is stopped and saved as if a signed-in user had tapped
        // Complete.
        if (requestCode == 117) {
            AppEventLogger.sendButtonEvent(
                    getContext(), completeEventName);
            // Stop and save
            Intent sendIntent = new Intent(getContext(), MediaRecorderService.class);
            sendIntent.setAction("com.obnonex.www.obnonex.recorder.stop");
            getContext().startService(sendIntent);
        }
    }

    private static void dismissDialog(final DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void discardRecording(final DialogInterface dialog, int which) {
        // Sends the discard through the service's helper, then leaves the screen instead of
        // waiting for a state update.
        MediaRecorderService.sendDiscard(getContext());
        dialog.dismiss();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
