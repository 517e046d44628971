/*
 * Lets the user pick a sleep timer length in minutes and arms a wake-up alarm that broadcasts to
 * SleepTimerTriggerReciever when the time elapses. The chosen interval is saved in the shared user
 * preferences, and each row reads it there to decide whether it is highlighted. Selecting a row
 * always cancels the current alarm first and then schedules a new one only for a positive
 * interval. cancelSleepTimer is static, so it can be called without an instance of this dialog.
 */
package com.obnonex.www.obnonex;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.player.SleepTimerTriggerReciever;
import com.obnonex.www.obnonex.util.AppUtils;
import com.obnonex.www.obnonex.util.BaseItemViewHolder;

import java.util.Arrays;
import java.util.List;

public class SleepTimerFragment extends BaseFragment {
    private RecyclerView recyclerView;
    /**
     * Preference key that holds the selected interval in minutes; if the key is absent, no timer
     * is saved.
     */
    public static String SLEEP_TIMER_KEY = "sleep_timer_selected_interval";
    public static String FRAGMENT_TAG = "sleep_timer_fragment";

    public static void cancelSleepTimer(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent sleepTimerReceiver = new Intent(context, SleepTimerTriggerReciever.class);
        // Rebuilt with the same receiver, request code 0 and flags as in scheduleSleepTimer, so it
        // matches the armed alarm and cancel removes that alarm.
        PendingIntent pendingTimerIntent = PendingIntent.getBroadcast(
                context,
                0,
                sleepTimerReceiver,
                AppUtils.addImmutableFlag(0)
        );
        // The saved interval is cleared only when the alarm service is available, together with
        // the cancel.
        if (alarmManager != null) {
            alarmManager.cancel(pendingTimerIntent);
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "com.obnonex.www.obnonex.user.prefs", Context.MODE_PRIVATE
            );
            SharedPreferences.Editor preferenceEdit = sharedPreferences.edit();
            preferenceEdit.remove(SleepTimerFragment.SLEEP_TIMER_KEY);
            preferenceEdit.apply();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dialog_list, container, false);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.dialog_item_list);
        ((TextView)view.findViewById(R.id.dialog_title)).setText(R.string.sleep_timer_dialog_title);
        IntervalAdapter adapter = new IntervalAdapter();
        recyclerView.setAdapter(adapter);
        return view;
    }

    public void scheduleSleepTimer(int sleepInterval) {
        // Uses the host activity, so call this only while the fragment is attached.
        Activity parent = getActivity();
        AlarmManager alarmManager = (AlarmManager) parent.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Intent sleepTimerReceiver = new Intent(parent, SleepTimerTriggerReciever.class);
        PendingIntent pendingTimerIntent = PendingIntent.getBroadcast(
                parent,
                0,
                sleepTimerReceiver,
                AppUtils.addImmutableFlag(0)
        );
        // Converts minutes to milliseconds. For example, 15 gives 15 * 60 * 1000 = 900000, and the
        // largest listed option, 120, gives 7200000, well within int range.
        int sleepTimeMillis = sleepInterval * 60 * 1000;
        // Elapsed-realtime time is not affected by wall-clock changes, and the wakeup type
        // together with setAndAllowWhileIdle lets the alarm fire while the device is idle.
        alarmManager.setAndAllowWhileIdle(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + sleepTimeMillis,
                pendingTimerIntent
        );
        SharedPreferences sharedPreferences = parent.getSharedPreferences(
                "com.obnonex.www.obnonex.user.prefs", Context.MODE_PRIVATE
        );
        SharedPreferences.Editor preferenceEdit = sharedPreferences.edit();
        preferenceEdit.putInt(SLEEP_TIMER_KEY, sleepInterval);
        preferenceEdit.apply();
    }

    class IntervalAdapter extends RecyclerView.Adapter {
        /**
         * Values are in minutes; 0 is the off option and never schedules an alarm.
         */
        private List intervals = Arrays.asList(0, 5, 10, 15, 30, 60, 120);
        @Override
        public int getItemCount() {
            return intervals.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((IntervalViewHolder)holder).bind((Integer) intervals.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dialog_list_item, parent, false);
            return new IntervalViewHolder(view);
        }

        class IntervalViewHolder extends BaseItemViewHolder {
            public IntervalViewHolder(View view) {
                super(view);
            }

            private void onIntervalSelected(Integer interval, View view) {
                // Cancelling first also clears the saved interval, so choosing off leaves no key
                // and bind falls back to 0.
                SleepTimerFragment.this.cancelSleepTimer(getActivity());
                // Schedule pending sleep if an interval > the default option was set
                if (interval > 0) {
                    scheduleSleepTimer(interval);
                    // The toast text is the sleep_timer_removed string formatted with the interval
                    // in minutes.
                    Toast.makeText(
                            getActivity(),
                            getResources().getString(R.string.sleep_timer_removed, interval),
                            Toast.LENGTH_SHORT
                    ).show();
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(
                            R.string.sleep_timer_disabled), Toast.LENGTH_SHORT
                    ).show();
                }
                // Rebinds the rows so the highlight follows the newly saved interval before the
                // dialog closes.
                IntervalAdapter.this.notifyDataSetChanged();
                // Dismiss dialog hosting fragment
                SleepTimerFragment.this.dismiss();
            }

            public void bind(Integer intervalSetting) {
                if (intervalSetting > 0) {
                    titleView.setText(
                            getResources().getString(R.string.sleep_timer_interval_label, intervalSetting)
                    );
                } else {
                    titleView.setText(getResources().getString(R.string.sleep_timer_off_label));
                }
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                        "com.obnonex.www.obnonex.user.prefs", Context.MODE_PRIVATE
                );
                // A missing key reads as 0, so the off row is selected when no timer is saved.
                container.setSelected(
                        sharedPreferences.getInt(SLEEP_TIMER_KEY, 0) == intervalSetting
                );
                divider.setVisibility(
                        sharedPreferences.getInt(SLEEP_TIMER_KEY, 0) == intervalSetting
                                ? View.VISIBLE
                                : View.GONE
                );
                container.setOnClickListener((view) -> {
                    onIntervalSelected(intervalSetting, view);
                });
            }
        }
    }
}
