/*
 * Hosts three tabs (library, record and drafts) in a FragmentTabHost, opens on the record tab, and
 * keeps MediaRecorderService bound for the activity's whole lifetime. A tap on the record tab's
 * indicator starts a recording through the record fragment when that tab is already showing; from
 * any other tab it only switches to it. Separate listener objects, each given this activity,
 * handle tab changes, service state and the service connection. onDestroy releases the state
 * listener and the connection, so both must already be set up in onCreate.
 */
package com.obnonex.www.obnonex;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import androidx.fragment.app.FragmentTabHost;

import app.analytics.AppEventLogger;
import base.BaseActivity;
import com.obnonex.www.obnonex.recording.MediaRecorderService;
import com.obnonex.www.obnonex.recording.RecorderSetup;

import event.bus.core.EventListener;

/**
 * Activity that allows recording using the mic
 */
public class MediaCreateActivity extends BaseActivity {

    public static String recordingsDirName = "recordings";

    // Tab widget
    FragmentTabHost tabHost;
    /**
     * Position of the record tab among the tab widget's children, which follows the addTab order:
     * library is 0, record is 1 and drafts is 2. Reordering the tabs means changing this value.
     */
    private static final Integer recordTabIndex = 1;

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the action bar's Up arrow behave like Back; returning true marks the navigation as
        // handled.
        onBackPressed();
        return true;
    }

    // Callback for service state change
    EventListener<Integer> serviceStateListener;

    // Service connection
    ServiceConnection recorderServiceConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_create);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Set up tab host
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab call, and each tab's fragment is placed in the
        // android.R.id.tabcontent container.
        tabHost.setup(this, getSupportFragmentManager(), android.R.id
                .tabcontent);

        // Set up the tabs
        tabHost.addTab(tabHost.newTabSpec("library_tag")
                .setIndicator(
                        getLayoutInflater().inflate(R.layout.library_tab, null)),
                AudioLibraryFragment.class, null);

        // FragmentTabHost also uses the tab tag as the fragment tag, which is why the click
        // handler can find this fragment with findFragmentByTag("record_tag").
        tabHost.addTab(tabHost.newTabSpec("record_tag")
                .setIndicator(
                        getLayoutInflater().inflate(R.layout.record_tab, null)),
                MediaRecorderFragment.class, null);

        tabHost.addTab(tabHost.newTabSpec("draft_tag")
                        .setIndicator(
                                getLayoutInflater().inflate(R.layout.draft_tab, null)),
                RecordingDraftListFragment.class, null);



        // Set the default tab to the recording tab
        tabHost.setCurrentTabByTag("record_tag");

        // Initialize the recorder setup
        RecorderSetup.initialize(this);

        // Set up the click listener for the record tab to start the
        // recording process
        tabHost.getTabWidget().getChildAt(recordTabIndex).setOnClickListener(v -> {
            // This listener replaces the tab widget's own click handling for the record tab, so
            // the else branch has to switch tabs itself. The first tap from another tab only
            // selects the record tab, and a second tap starts recording.
            if (tabHost.getCurrentTabTag().equals("record_tag")) {
                AppEventLogger.sendButtonEvent(getBaseContext(), "green_record_button");
                MediaRecorderFragment recorderFragment = (MediaRecorderFragment)
                        getSupportFragmentManager().findFragmentByTag("record_tag");
                recorderFragment.startRecording();
            } else {
                tabHost.setCurrentTabByTag("record_tag");
            }
        });


        tabHost.setOnTabChangedListener(new MediaCreateTabChangeListener(this));

        serviceStateListener = new MediaCreateStateListener(this);

        recorderServiceConnection = new MediaCreateServiceConnection(this);

        Intent recorderServiceIntent = new Intent(this,
                MediaRecorderService.class);

        // BIND_AUTO_CREATE creates the service if it is not running; the binding lasts until
        // onDestroy.
        bindService(recorderServiceIntent, recorderServiceConnection,
                BIND_AUTO_CREATE);

    }

    @Override
    public void onDestroy() {
        // The listener and the connection created in onCreate are released here before the
        // superclass tears the activity down.
        serviceStateListener.unregister();
        unbindService(recorderServiceConnection);
        super.onDestroy();
    }

}
