package com.obnonex.www.obnonex.recording;

import notifications.NotificationChannels;

import io.reactivex.subjects.BehaviorSubject;

import app.profile.UserProfile;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.obnonex.www.obnonex.MainActivity;
import com.obnonex.www.obnonex.MediaMetadataActivity;
import com.obnonex.www.obnonex.MediaRecordActivity;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.Observable;

// Service for handling media recording
public class MediaRecorderService extends Service implements MediaRecorder.OnInfoListener {
    // Media recorder used to record audio
    private MediaRecorder recorder;

    // Output file for recording
    private String outputPath;

    // Elapsed recording time in milliseconds
    private long elapsedMs;
    // System time when the recorder was resumed
    private long resumeTimeMs;

    // List of amplitude samples obtained from MediaRecorder
    private List amplitudes;

    // Handler for running recording periodic activities
    private Handler handler;

    // Publisher for state
    private BehaviorSubject stateSubject;

    // Publisher for samples
    private BehaviorSubject sampleSubject;

    // Binder for allowing activities to bind with this Service
    private final IBinder binder = new RecorderBinder();

    /**
     * Handed to activities that bind; it exposes the two publishers so callers can observe state
     * and samples without calling into the service.
     */
    public class RecorderBinder extends Binder {
        public Observable getStateSubject() {
            return stateSubject;
        }
        public Observable getSampleSubject() {
            return sampleSubject;
        }
    }

    // What the sample stream carries: the elapsed time and the amplitude samples so far
    public abstract static class RecorderUpdate {
        public abstract long getElapsedMs();
        public abstract List getAmplitudes();
    }

    // Container class for Observable that emits amplitude samples
    public class AmplitudeSnapshot extends RecorderUpdate {
        public long  elapsedMs;
        public List amplitudes;
        AmplitudeSnapshot(long elapsedMs, List amplitudes) {
            this.elapsedMs = elapsedMs;
            this.amplitudes = amplitudes;
        }
        public long getElapsedMs() {
            return elapsedMs;
        }
        public List getAmplitudes() {
            return amplitudes;
        }
    }
    // Runnable that runs every 100 mS and collects samples from MediaRecorder
    private Runnable sampleRunnable = new Runnable() {
        @Override
        public void run() {
            // getMaxAmplitude reports the peak since its previous call, so each 100 ms tick adds
            // one sample covering that interval.
            int amp = recorder.getMaxAmplitude();
            amplitudes.add(amp);
            // The same amplitudes list is published on every tick, so subscribers see one list
            // that grows and is later cleared in place.
            sampleSubject.onNext(
                new AmplitudeSnapshot(getElapsedTime(), amplitudes));
            // Refreshed on every tick so the m:ss text in the notification keeps pace with the
            // recording.
            showNotification();
            // Re-posting keeps the loop alive until removeCallbacks runs; pending callbacks must
            // be removed before posting again, or ticks arrive twice as often.
            handler.postDelayed(this, 100);
        }
    };

    @Override
    public void onCreate() {
        outputPath = null;
        recorder = null;
        elapsedMs = 0;
        // -1 means no interval is running, so getElapsedTime and accumulateElapsed add no live
        // time.
        resumeTimeMs = -1;
        amplitudes = new ArrayList();

        handler = new Handler();
        stateSubject = BehaviorSubject.create();
        // State values emitted here: 0 when idle or discarded, 1 while sampling, 2 when paused, 4
        // once saved.
        stateSubject.onNext(0);
        sampleSubject = BehaviorSubject.create();
        // Seeded so a subscriber that binds before any recording gets elapsed 0 and an empty list.
        sampleSubject.onNext(
            new AmplitudeSnapshot(getElapsedTime(), amplitudes));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    // Starts sampling the amplitude from the recording
    private void startTicker() {
        handler.post(sampleRunnable);
        stateSubject.onNext(1);
    }
    // Starts sampling the amplitude from the recording
    private void beginTicker() {
        handler.post(sampleRunnable);
        stateSubject.onNext(1);
    }

    // Saves the recording to the database with state 4
    // and stops sampling
    private void saveRecording() {
        long duration = AppUtils.getMediaDuration(outputPath);
        // A media duration of 0 falls back to the wall-clock elapsed time.
        if (duration == 0) {
            duration = getElapsedTime();
        }
        ContentValues values = new ContentValues();
        values.put("path", outputPath);
        values.put("duration", duration);
        values.put("state", 4);
        values.put("created_ts",
                System.currentTimeMillis());
        values.put("title", "");
        values.put("music_id", 0);
        values.put("type", 1);
        // Category, language and channel are written only when set to non-default or non-null
        // values; otherwise the column is left out of the insert.
        int category = UserProfile.getSavedCategory(getBaseContext());
        if (category != UserProfile.defaultCategory) {
            values.put("category", category);
        }
        int language = UserProfile.getSavedLanguage(getBaseContext());
        if (language != UserProfile.defaultLanguage) {
            values.put("language", language);
        }
        String channelId = UserProfile.getSavedChannelId(getBaseContext());
        if (channelId != null) {
            values.put("channel_id", channelId);
        }

        getContentResolver().insert(ObnonexContract.RecordingDraft.CONTENT_URI, values);

        handler.removeCallbacks(sampleRunnable);
        stateSubject.onNext(4);
        // Passing true also removes the recording notification.
        stopForeground(true);
    }
    // Stops sampling and removes the service from the foreground
    private void stopTicker() {
        handler.removeCallbacks(sampleRunnable);
        stateSubject.onNext(0);
        stopForeground(true);
    }
    // Pauses sampling of amplitude
    private void pauseTicker() {
        handler.removeCallbacks(sampleRunnable);
        stateSubject.onNext(2);
    }

    // Pauses a recording that is in progress
    private void pauseRecording() {
        if (recorder != null) {
            recorder.pause();
            // Folds the running interval into elapsedMs and clears resumeTimeMs, so time spent
            // paused is not counted.
            accumulateElapsed();
            pauseTicker();
        }
    }

    // Resumes a paused recording
    private void resumeRecording() {
        if (recorder != null) {
            recorder.resume();
            // Only the clock restarts; elapsedMs keeps the total from before the pause.
            resumeTimeMs = System.currentTimeMillis();
            startTicker();
        }
    }

    private void prepareRecorder() {
        elapsedMs = 0;
        outputPath =
                AppUtils.createUniqueFilePath(getApplicationContext(), MediaRecordActivity.recordingsFolder);
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 96 * 1000 = 96000 bit/s, about 12 KB per second, or about 14 MB at the 20-minute limit.
        recorder.setAudioSamplingRate(44100);
        recorder.setAudioEncodingBitRate(96 * 1000);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // 20 * 60 * 1000 = 1,200,000 ms; reaching it calls onInfo with MAX_DURATION_REACHED.
        recorder.setMaxDuration(20 * 60 * 1000);
        recorder.setOutputFile(outputPath);

        recorder.setOnInfoListener(this);
        try {
            // An IOException from prepare is logged and the recorder is released; it is not rethrown.
            recorder.prepare();
        } catch (IOException e) {
            Log.e(MainActivity.class.getName(), e.toString());
            recorder.release();
            recorder = null;
        }
    }

    // Starts a new recording
    private void startRecording() {
        if (recorder != null) {
            return;
        }
        prepareRecorder();
        if (recorder == null) {
            return;
        }
        // Cleared before start so the first sample begins a fresh list.
        amplitudes.clear();
        recorder.start();
        resumeTimeMs = System.currentTimeMillis();
        beginTicker();
    }

    // Stops a recording that is in progress
    // Recording is saved to the file system
    private void stopRecording() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            discardRecording();
            return;
        }
        recorder.release();
        // Nulling the recorder makes a second stop or discard return early.
        recorder = null;
        // Runs after stop so that the fallback duration in saveRecording includes the last running
        // interval.
        accumulateElapsed();
        saveRecording();
        // elapsedMs is not reset here; prepareRecorder resets it on the next start.
        amplitudes.clear();
    }

    // Stops a recording that is in progress
    // Recording is discarded from the file system
    private void discardRecording() {
        if (recorder == null) {
            return;
        }
        recorder.reset();
        recorder.release();
        recorder = null;
        // outputPath still names the discarded file; the result of delete is ignored.
        File file = new File(outputPath);
        file.delete();
        elapsedMs = 0;
        resumeTimeMs = -1;
        amplitudes.clear();
        // Emits state 0 and leaves the foreground.
        stopTicker();
    }

    // Saves pending elapsed time when pausing recording
    private void accumulateElapsed() {
        if (resumeTimeMs != -1) {
            // Example: resumed at 10,000, paused at 13,500, with elapsedMs 2,000, gives elapsedMs
            // 5,500.
            elapsedMs += (System.currentTimeMillis() - resumeTimeMs);
            resumeTimeMs = -1;
        }
    }

    // Gets total elapsed time since recording started, including time before
    // and after pauses.
    private long getElapsedTime() {
        if (resumeTimeMs != -1) {
            return elapsedMs + (System.currentTimeMillis() - resumeTimeMs);
        }
        return elapsedMs;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        handleAction(intent);
        // The system does not restart the service with a null intent after it is killed.
        return START_NOT_STICKY;
    }

    // Handles intents received by the service
    private void handleAction(Intent intent) {
        // Null intents and intents without an action are ignored.
        if  (intent == null) {
            return;
        }
        if (intent.getAction() == null) {
            return;
        }

        String action = intent.getAction();
        // Action strings are compared case-insensitively.
        if (action.equalsIgnoreCase("com.obnonex.www.obnonex.recorder.record")) {
            startRecording();
        } else if (action.equalsIgnoreCase("com.obnonex.www.obnonex.recorder.pause")) {
            pauseRecording();
        } else if (action.equalsIgnoreCase("com.obnonex.www.obnonex.recorder.resume")) {
            resumeRecording();
        } else if (action.equalsIgnoreCase("com.obnonex.www.obnonex.recorder.stop")) {
            // call add metadata activity
            Intent newIntent = new Intent(this, MediaMetadataActivity.class);
            // outputPath is read before stopRecording; the draft row is inserted after the
            // activity has been started.
            newIntent.putExtra("recording_path", outputPath);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(newIntent);
            stopRecording();
        } else if (action.equalsIgnoreCase("com.obnonex.www.obnonex.recorder.discard")) {
            discardRecording();
        }
    }

    // Send an intent to the service to discard the recording
    // This will stop recording and delete the file
    public static void sendDiscard(Context context) {
        Intent intent = new Intent(context, MediaRecorderService.class);
        intent.setAction("com.obnonex.www.obnonex.recorder.discard");
        context.startService(intent);
    }

    // Handles recorder info events; stops the recording when the max duration is reached
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        switch (what) {
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                // call add metadata activity
                Intent newIntent = new Intent(this, MediaMetadataActivity.class);
                newIntent.putExtra("recording_path", outputPath);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(newIntent);
                // Follows the same steps as the stop action, so both paths save the draft the same
                // way.
                stopRecording();
                break;
        }
    }

    // Stops and saves the recording when the task is removed
    @Override
    public void onTaskRemoved(final Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // stopRecording returns early when nothing is recording, so stopSelf always runs.
        stopRecording();
        stopSelf();
    }

    // Shows notification for media recording
    private void showNotification() {
        long timeInMs = getElapsedTime();
        final int NOTIFICATION_ID = 2;
        // Example: 125,400 ms gives 125 s, which shows as "2:05".
        long totalSecs = timeInMs / 1000;
        long minutes = totalSecs / 60;
        long seconds = totalSecs % 60;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        Intent notificationIntent = new Intent(getApplicationContext(), MediaRecordActivity.class);
        // The same request code and intent are used on every tick, so each update resolves to the
        // same PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                notificationIntent, PendingIntent.FLAG_MUTABLE);

        builder.setColor(ContextCompat.getColor(this, R.color.recorder_notification))
                .setColorized(true)
                .setSmallIcon(R.drawable.ic_record)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.obnonex_notification))
                .setVisibility(1)
                .setContentTitle(getString(R.string.recorder_notification_title))
                .setContentText(String.format(Locale.ENGLISH, "%d:%02d", minutes, seconds))
                .setContentIntent(pendingIntent);
        // Notification channels exist only from Android O onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(NotificationChannels.ensureChannel(this).getId());
        }
        android.app.Notification notification = builder.build();

        // The fixed ID 2 makes each tick update one notification instead of adding new ones, and
        // the microphone type keeps recording allowed in the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }
}
