/*
 * A bottom-anchored settings dialog that offers app sharing, a playback speed picker and a sleep
 * timer. onCreateView greets the user, wires the three buttons and binds MediaPlayerService, so
 * speedObserver can keep playbackSpeed in step with the service's speed stream; onDestroyView
 * unbinds the service and disposes the observer. The speed and sleep-timer buttons each open their
 * own dialog on the support fragment manager and then remove this platform fragment. Removing it
 * ends its view lifecycle, which also ends the service binding.
 */
package com.obnonex.www.obnonex;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.profile.UserProfile;

import com.obnonex.www.obnonex.player.MediaPlayerService;
import com.obnonex.www.obnonex.util.AppUtils;

import androidx.fragment.app.FragmentActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

public class MediaPlayerSettingsFragment extends DialogFragment {

    public static String FRAGMENT_TAG = "media_player_settings_fragment";

    ServiceConnection playerConnection;
    private DisposableObserver speedObserver;
    /**
     * playbackSpeed starts at the service default and is overwritten by each emission from the
     * speed holder. If the picker is opened before the service connects, it receives the default.
     */
    private Float playbackSpeed = MediaPlayerService.DEFAULT_SPEED;

    private void onShareClick(View v) {
        AppUtils.shareApp(getActivity());
    }

    // setting playback speed
    private void onSpeedClick(View v) {
        // The current speed reaches PlaybackSpeedFragment through its arguments. The host must be
        // a FragmentActivity for the cast to succeed. This dialog then removes itself through the
        // platform manager it was shown with.
        PlaybackSpeedFragment dialogFragment = new PlaybackSpeedFragment();
        Bundle args = new Bundle();
        args.putFloat(PlaybackSpeedFragment.playbackSpeedKey, playbackSpeed);
        dialogFragment.setArguments(args);
        dialogFragment.show(((FragmentActivity) getActivity()).getSupportFragmentManager(), PlaybackSpeedFragment.fragmentTag);
        getActivity().getFragmentManager().beginTransaction()
                .remove(MediaPlayerSettingsFragment.this).commit();
    }

    private void onSleepTimerClick(View v) {
        SleepTimerFragment dialogFragment = new SleepTimerFragment();
        dialogFragment.show(((FragmentActivity) getActivity()).getSupportFragmentManager(), SleepTimerFragment.FRAGMENT_TAG);
        getActivity().getFragmentManager().beginTransaction()
                .remove(MediaPlayerSettingsFragment.this).commit();
    }


    /**
     * Bottom gravity with full width and content height makes the dialog sit along the screen's
     * lower edge. If the dialog has no window, its attributes are left unchanged.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogTheme);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            wlp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            wlp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);
        }
        return dialog;

    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_player_settings,
                container, false);

        // Only the first space-separated word of the saved name is used, so "Ada Lovelace" fills
        // the hi_name string with "Ada". An empty name falls back to the plain hello string.
        String fullName = UserProfile.getSavedFirstName(getActivity());
        String greeting = fullName.isEmpty() ? getResources().getString(R.string.hello) :
                getResources().getString(R.string.hi_name, fullName.split(" ")[0]);
        ((TextView) view.findViewById(R.id.hi_user)).setText(greeting);

        View shareButton = view.findViewById(R.id.share_app);
        shareButton.setOnClickListener(view1 -> onShareClick(view1));


        View speedButton = view.findViewById(R.id.speed);
        speedButton.setOnClickListener(v -> onSpeedClick(v));

        View pauseTimerButton = view.findViewById(R.id.sleep_timer);
        pauseTimerButton.setOnClickListener(v -> onSleepTimerClick(v));

        speedObserver = new DisposableObserver() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                this.onSpeedChanged((Float) o);
            }

            public void onSpeedChanged(Float speed) {
                playbackSpeed = speed;
            }
        };

        playerConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ((MediaPlayerService.PlayerBinder) service)
                        .getSpeedHolder()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(speedObserver);
            }

            public void onServiceDisconnected(ComponentName name) {

            }
        };

        // The service is bound here and unbound in onDestroyView, which gives one connection for
        // each created view.
        getActivity().bindService(
                new Intent(getActivity(), MediaPlayerService.class),
                playerConnection,
                Context.BIND_AUTO_CREATE
        );

        return view;
    }

    @Override
    public void onDestroyView() {
        // This pairs with the bind in onCreateView. unbindService throws if the connection was
        // never bound, so the bind and unbind must stay in these matching lifecycle methods.
        getActivity().unbindService(playerConnection);
        speedObserver.dispose();
        super.onDestroyView();
    }

}
