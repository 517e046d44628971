/*
 * Lets the user set up a channel either by an RSS feed URL or by a weekly schedule (hour, AM/PM
 * and weekdays), and returns the choice to the caller as result extras. onCreate reads the
 * incoming "rss_feed_url", "hours" and "weekdays" extras and picks a mode. It also fills the two
 * spinners and the weekday view, and prefills either the schedule or the URL field. showRssMode
 * and showScheduleMode share the radio and box state, and onSaveClicked reads that state to decide
 * which extras go into the result.
 */
package com.obnonex.www.obnonex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obnonex.www.obnonex.channel.WeekdaysView;
import com.obnonex.www.obnonex.util.BitmapUtils;

import base.BaseActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ChannelPreferenceActivity extends BaseActivity
        implements AdapterView.OnItemSelectedListener {
    /**
     * Index 0 is a placeholder meaning no period chosen; the save check and the period spinner
     * listener compare against it by text.
     */
    public static final String[] PERIODS = {"- -", "PM", "AM"};
    /**
     * Index 0 "HH" means no hour chosen, and entries 1 to 12 are two-digit strings, so a lookup
     * must match the exact text, such as "07".
     */
    public static final String[] HOUR_LABELS = new String[] {"HH", "01", "02", "03", "04", "05",
            "06", "07", "08", "09", "10", "11", "12"};

    /**
     * These views are all assigned in onCreate before any click listener is attached, so the
     * handlers below can use them without null checks.
     */
    WeekdaysView weekdaysView;
    EditText rssUrlField;
    RadioButton addRssRadio;
    RadioButton addScheduleRadio;
    ConstraintLayout schedulerBox;
    LinearLayout rssUrlBox;

    /**
     * No result is set here, so the caller gets RESULT_CANCELED, as with the toolbar home button
     * below.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onAddRssClicked(View v) {
        showRssMode();
    }

    private void onAddScheduleClicked(View v) {
        showScheduleMode();
    }

    /**
     * Schedule extras are added only if the hour and period are both real choices, at least one
     * weekday is picked and the schedule radio is checked. "hours" holds whatever
     * BitmapUtils.to24Hour returns for the two labels.
     */
    private void onSaveClicked(Spinner hours, Spinner period, View v) {
        Intent data = new Intent();
        if (!hours.getSelectedItem().toString().equals(HOUR_LABELS[0]) &&
                !period.getSelectedItem().toString().equals(PERIODS[0]) &&
                weekdaysView.getWeekday().size() != 0 &&
                addScheduleRadio.isChecked()) {
            data.putExtra("hours", BitmapUtils.to24Hour(getApplicationContext(),
                    hours.getSelectedItem().toString(), period.getSelectedItem().toString()));
            data.putExtra("weekdays", weekdaysView.getWeekday());
        }
        // The URL is added only in RSS mode, so text left in the field after switching to schedule
        // mode is dropped.
        if (!rssUrlField.getText().toString().isEmpty() &&
                addRssRadio.isChecked()) {
            data.putExtra("rss_feed_url", rssUrlField.getText().toString());
        }
        // RESULT_OK is sent even when neither block added an extra, so the caller must check which
        // keys are present.
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void onTermsClicked(View v) {
        // ACTION_VIEW hands the terms page to whichever app handles web links.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.audioapp.example/terms/"));
        startActivity(intent);
    }

    public void showRssMode() {
        // Both radios are set explicitly so that only one is checked and only its box is shown.
        addRssRadio.setChecked(true);
        addScheduleRadio.setChecked(false);
        schedulerBox.setVisibility(View.GONE);
        rssUrlBox.setVisibility(View.VISIBLE);
    }

    /**
     * These stay empty; the listener set with "this" on both spinners is replaced by the anonymous
     * listeners below, since a Spinner keeps one listener.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    public void showScheduleMode() {
        addRssRadio.setChecked(false);
        addScheduleRadio.setChecked(true);
        schedulerBox.setVisibility(View.VISIBLE);
        rssUrlBox.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_preference);
        String rssFeedUrl = getIntent().getStringExtra("rss_feed_url");
        // -1 stands for "no hour passed in".
        int hour = getIntent().getIntExtra("hours", -1);

        addRssRadio = findViewById(R.id.add_rss_radio);
        addScheduleRadio = findViewById(R.id.add_schedule_radio);
        schedulerBox = findViewById(R.id.scheduler_box);
        rssUrlBox = findViewById(R.id.rss_url_box);
        // A non-empty URL takes precedence over a schedule; if neither is present, no mode method
        // runs and the radios and boxes keep their layout state.
        if (rssFeedUrl != null && !rssFeedUrl.isEmpty()) {
            showRssMode();
        } else if (hour != -1) {
            showScheduleMode();
        }


        findViewById(R.id.add_rss_radio).setOnClickListener(this::onAddRssClicked);
        findViewById(R.id.add_schedule_radio).setOnClickListener(this::onAddScheduleClicked);

        // The list stays empty when the caller passed no weekdays.
        ArrayList<Integer> weekday = new ArrayList<>();
        if (getIntent().getIntegerArrayListExtra("weekdays") != null) {
            weekday = getIntent().getIntegerArrayListExtra("weekdays");
        }
        rssUrlField = findViewById(R.id.rss_url);
        weekdaysView = findViewById(R.id.scheduled_days);
        weekdaysView.populate(weekday, true);

        Spinner hours = findViewById(R.id.hours);
        hours.setOnItemSelectedListener(this);

        ArrayAdapter<String> hoursAdapter = new ArrayAdapter<>(
                this, R.layout.hour_spinner_item, HOUR_LABELS);
        hoursAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        hours.setAdapter(hoursAdapter);
        hours.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The activity-wide lookup finds the spinner's selected view, built from
                // hour_spinner_item. Its text turns the primary colour for a real hour and gray
                // for "HH".
                TextView selectedText = (TextView) findViewById(R.id.hour_spinner_item);
                int color;
                if (!hours.getSelectedItem().toString().equals(HOUR_LABELS[0])) {
                    color = getResources().getColor(R.color.colorPrimaryLight);
                } else {
                    color = getResources().getColor(R.color.gray_active_icon);
                }
                selectedText.setTextColor(color);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Spinner period = findViewById(R.id.time_format);
        period.setOnItemSelectedListener(this);

        ArrayAdapter<String> periodAdapter = new ArrayAdapter<>(
                this, R.layout.format_spinner_item, PERIODS);
        periodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        period.setAdapter(periodAdapter);

        period.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The period label follows the same rule, with gray only for the "- -"
                // placeholder.
                TextView selectedText = (TextView) findViewById(R.id.format_spinner_item);
                if (period.getSelectedItem().toString().equals(PERIODS[0])) {
                    selectedText.setTextColor(getResources().getColor(R.color.gray_active_icon));
                } else {
                    selectedText.setTextColor(getResources().getColor(R.color.colorPrimaryLight));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Only the hours spinner, with 13 entries, gets the capped dropdown. If the field is
        // missing or of another type, the exception is swallowed and the default height stays.
        try {
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);

            // Get private mPopup member variable and try cast to ListPopupWindow
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(hours);

            // Set popupWindow height to 500px
            popupWindow.setHeight(500);
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException |
                IllegalAccessException e) {
            // silently fail...
        }

        // The lambda captures the local spinners, since they are not fields.
        findViewById(R.id.save).setOnClickListener(
                (View view) -> {
                    onSaveClicked(hours, period, view);
                });

        // This runs after both adapters are set, because getPosition and setSelection need them.
        // For a stored hour, formatHour12 must yield the matching label such as "07", and getAmPm
        // must yield the period label.
        if (hour != -1 && weekday != null && weekday.size() != 0) {
            int selectedHour = hoursAdapter.getPosition(BitmapUtils.formatHour12(hour));
            hours.setSelection(selectedHour);
            period.setSelection(periodAdapter.getPosition(BitmapUtils.getAmPm(
                    getApplicationContext(), hour)));
            weekdaysView.populate(weekday, true);
        } else if (rssFeedUrl != null) {
            rssUrlField.setText(rssFeedUrl);
        }

        findViewById(R.id.audio_terms).setOnClickListener(
                this::onTermsClicked);
    }
}
