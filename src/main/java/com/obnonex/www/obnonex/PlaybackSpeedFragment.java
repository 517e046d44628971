/*
 * Shows a dialog list of playback speeds, highlights the one the player is using, and sends a
 * chosen speed to MediaPlayerService. Each time the view is created, it builds a MediaController
 * for the service's session asynchronously. Once connected, it reads the current speed and
 * registers a SpeedListener that keeps currentSpeed updated, and each update rebinds every row.
 * Tapping a row starts the service with a speed intent and dismisses the dialog, and onDestroyView
 * releases the controller.
 */
package com.obnonex.www.obnonex;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.media3.session.MediaController;
import androidx.media3.session.SessionToken;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.obnonex.www.obnonex.player.MediaPlayerService;
import com.obnonex.www.obnonex.util.BaseItemViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class PlaybackSpeedFragment extends BaseFragment{
    private RecyclerView recyclerView;
    /**
     * Intent extra key that carries the chosen speed as a Float.
     */
    public static String SPEED_EXTRA = "playback_speed";
    public static String playbackSpeedKey = "playback_speed_key";
    public static String fragmentTag = "playback_speed_fragment";
    /**
     * Seven options in display order; the adapter copies this list into its own.
     */
    public static List speedOptions = Arrays.asList(.5f, .8f, MediaPlayerService.DEFAULT_SPEED, 1.2f, 1.5f, 1.8f, 2.0f);
    ListenableFuture mediaControllerFuture;
    /**
     * Tolerance used to match the player's speed to a row. For example, a current speed of 1.5
     * highlights the 1.5 row (difference 0) but not 1.2 or 1.8 (difference 0.3).
     */
    private static Float SPEED_EPSILON = .01f; // Smallest difference between two speed settings

    /**
     * Holding variable so we can notify the recycler view the speed we're currently
     * playing at to highlight it.
     */
    Float currentSpeed = MediaPlayerService.DEFAULT_SPEED;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dialog_list, container, false);
        ((TextView)view.findViewById(R.id.dialog_title)).setText(R.string.speed_dialog_title);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.dialog_item_list);
        SpeedAdapter adapter = new SpeedAdapter();
        recyclerView.setAdapter(adapter);
        // A new controller is built each time the view is created, and onDestroyView must release it.
        SessionToken sessionToken =
                new SessionToken(getContext(), new ComponentName(getContext(), MediaPlayerService.class));
        mediaControllerFuture =
                new MediaController.Builder(getContext(), sessionToken).buildAsync();
        // With the direct executor, the callback runs on whichever thread completes the future,
        // and by then get() returns without blocking.
        mediaControllerFuture.addListener(() -> loadCurrentSpeed(adapter), MoreExecutors.directExecutor());
        return view;
    }

    private void loadCurrentSpeed(SpeedAdapter adapter) {
        try {
            MediaController controller = (MediaController) mediaControllerFuture.get();
            controller.addListener(new SpeedListener(this, adapter));
            // Replaces the default value so that the rebind just below highlights the player's
            // real speed.
            this.currentSpeed = controller.getPlaybackParameters().speed;
            adapter.notifyDataSetChanged();
        } catch (ExecutionException | InterruptedException e) {
            // A failed or interrupted controller build is rethrown as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the controller built in onCreateView, or cancels the build if it has not finished.
        MediaController.releaseFuture(mediaControllerFuture);
    }

    public class SpeedAdapter extends RecyclerView.Adapter {
        private List speeds = new ArrayList<>(PlaybackSpeedFragment.speedOptions);
        @Override
        public int getItemCount() {
            return speeds.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((SpeedViewHolder)holder).bind((Float) speeds.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.dialog_list_item, parent, false);
            return new SpeedViewHolder(view);
        }

        // Stores and recycles views as they are scrolled off screen
        public class SpeedViewHolder extends BaseItemViewHolder {
            public SpeedViewHolder(View view) {
                super(view);
            }

            /**
             * Sends the speed under SPEED_EXTRA with a dedicated action string. The highlight does
             * not change here; it changes only when SpeedListener reports a new speed.
             */
            private void onSpeedSelected(Float speedSetting, View view) {
                Intent intent = new Intent(getContext(), MediaPlayerService.class);
                intent.setAction("com.obnonex.www.obnonex.speed");
                intent.putExtra(SPEED_EXTRA, speedSetting);
                getContext().startService(intent);
                // Dismiss dialog hosting fragment
                PlaybackSpeedFragment.this.dismiss();
            }

            public void bind(Float speedSetting) {
                // Only the exact DEFAULT_SPEED value gets the normal label; every other value is
                // formatted into the speed_whole_value string.
                if (speedSetting.equals(MediaPlayerService.DEFAULT_SPEED)) {
                    titleView.setText(getResources().getString(R.string.speed_normal));
                } else {
                    titleView.setText(getResources().getString(R.string.speed_whole_value, speedSetting));
                }
                // Compared using the tolerance rather than equals, because the player's float can
                // differ slightly from the listed value.
                container.setSelected(
                        Math.abs(currentSpeed - speedSetting) < PlaybackSpeedFragment.SPEED_EPSILON
                );
                // The divider is shown only on the selected row.
                divider.setVisibility(container.isSelected() ? View.VISIBLE : View.GONE);
                container.setOnClickListener((view) -> {
                    onSpeedSelected(speedSetting, view);
                });
            }
        }
    }
}
