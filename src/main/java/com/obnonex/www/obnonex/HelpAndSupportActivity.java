/*
 * Shows the FAQ screen as an expandable list filled by FaqExpandableListAdapter, with a footer row
 * that opens a feedback email. Each time a question is expanded or collapsed, AppEventLogger
 * receives the adapter's group object under "question" and the new state. The action bar's up
 * button closes the activity.
 */
package com.obnonex.www.obnonex;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import app.analytics.AppEventLogger;

import base.BaseActivity;

import com.obnonex.www.obnonex.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class HelpAndSupportActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_and_support);

        // getSupportActionBar returns null when the theme has no action bar, so the up arrow is
        // enabled only when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final ExpandableListView faqList =
                (ExpandableListView) findViewById(R.id.list_faq);
        FaqExpandableListAdapter listAdapter =
                new FaqExpandableListAdapter(getApplicationContext());
        faqList.setAdapter(listAdapter);

        // The view is inflated against the list so the list's layout params apply, but it is not
        // attached yet; addFooterView below attaches it.
        ViewGroup groupView =
                (ViewGroup) getLayoutInflater().inflate(R.layout.group_faq_footer, faqList, false);

        faqList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
                Map<String, Object> eventParameters = new HashMap<>();
                // getGroup(i) returns whatever object the adapter holds at that group position,
                // and that object becomes the logged "question" value.
                eventParameters.put("question", faqList.getExpandableListAdapter().getGroup(i));
                eventParameters.put("state", "expand");
                AppEventLogger.sendAppEvent(
                        getApplicationContext(), 6,
                        2, eventParameters
                );
            }
        });

        faqList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int i) {
                Map<String, Object> eventParameters = new HashMap<>();
                eventParameters.put("question", faqList.getExpandableListAdapter().getGroup(i));
                eventParameters.put("state", "collapse");
                AppEventLogger.sendAppEvent(
                        getApplicationContext(), 6,
                        2, eventParameters
                );
            }
        });

        // The footer sits after the last FAQ group, so it scrolls with the list.
        faqList.addFooterView(groupView);

        // The whole footer row is the click target; the clicked view is passed along, but
        // sendFeedback does not read it.
        groupView.setOnClickListener(v -> sendFeedback(v));
    }

    private void sendFeedback(View view) {
        AppUtils.sendFeedbackEmail(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation finishes this activity rather than navigating to a declared parent
                // activity.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
