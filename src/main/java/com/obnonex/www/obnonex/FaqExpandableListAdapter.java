/*
 * Feeds an expandable list with FAQ entries parsed by Gson from the JSON array in the Firebase
 * Remote Config key "frequently_asked_questions". Each question is a group with exactly one child,
 * its answer rendered from HTML. Group views switch their expand and collapse arrows with the
 * group's state. The last group gets its own padding and its answer hides the divider. Both view
 * kinds reuse convertView and inflate only when it is null.
 */
package com.obnonex.www.obnonex;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.text.HtmlCompat;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List faqItems;

    public FaqExpandableListAdapter(Context context) {
        faqItems = new ArrayList();
        // If parsing fails, the catch leaves faqItems holding the entries parsed before the error.
        JSONArray faqArray = new JSONArray();

        try {

            faqArray = new JSONArray(FirebaseRemoteConfig.getInstance().getString("frequently_asked_questions"));

            for (int i = 0; i < faqArray.length(); i++) {
                Gson gson = new Gson();
                JSONObject faqJSON = faqArray.getJSONObject(i);
                FaqExpandableListAdapter.FaqItem item = gson.fromJson(faqJSON.toString(), FaqExpandableListAdapter.FaqItem.class);
                faqItems.add(item);
            }
        } catch (JSONException e) {
            Log.e(FaqExpandableListAdapter.class.getSimpleName(), e.toString());
        }
        // Set after parsing; it is only needed later, when views are inflated.
        this.context = context;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored because each group has exactly one child, its answer.
        FaqItem item = (FaqItem) faqItems.get(groupPosition);
        return item.getAnswer();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which hasStableIds declares stable.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        final String answer = (String) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so layout parameters on the layout's root are not
            // applied.
            convertView = infalInflater.inflate(R.layout.faq_list_answer, null);
        }

        TextView textView = (TextView) convertView
                .findViewById(R.id.faq_answer);
        CharSequence html = HtmlCompat.fromHtml(answer, 63);
        textView.setText(html);
        convertView.findViewById(R.id.answer_divider)
                .setVisibility(groupPosition == faqItems.size() - 1 ? View.INVISIBLE: View.VISIBLE);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        FaqItem item = (FaqItem) faqItems.get(groupPosition);
        return item.getQuestion();
    }

    @Override
    public int getGroupCount() {
        return faqItems.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.faq_list_question, null);
        }

        TextView textView = (TextView) convertView
                .findViewById(R.id.faq_question);
        // The view's own padding is saved in its tag on first use, before any override, so a
        // recycled view that leaves the last position gets it back. For example, a view first
        // shown at the last position is tagged before 0, 0, 30, 30 is applied.
        if (textView.getTag() == null) {
            textView.setTag(new int[]{textView.getPaddingLeft(), textView.getPaddingTop(),
                    textView.getPaddingRight(), textView.getPaddingBottom()});
        }
        textView.setText(headerTitle);
        convertView.findViewById(R.id.expand_arrow)
                .setVisibility(isExpanded ? View.GONE : View.VISIBLE);
        convertView.findViewById(R.id.collapse_arrow)
                .setVisibility(isExpanded ? View.VISIBLE: View.GONE);

        if (groupPosition == faqItems.size() - 1) {
            // Raw pixel values, not scaled by density.
            textView.setPadding(0, 0, 30, 30);
        } else {
            int[] padding = (int[]) textView.getTag();
            textView.setPadding(padding[0], padding[1], padding[2], padding[3]);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answers are display-only and cannot be selected.
        return false;
    }

    @Keep
    public class FaqItem {
        private String question;
        private String answer;

        public FaqItem(String question, String answer) {
            this.question = question;
            this.answer = answer;
        }

        public String getAnswer() {
            return answer;
        }

        public String getQuestion() {
            return question;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setQuestion(String question) {
            this.question = question;
        }
    }

}
