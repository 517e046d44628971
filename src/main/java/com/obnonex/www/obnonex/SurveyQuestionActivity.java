package com.obnonex.www.obnonex;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import app.data.PagedResponse;

import base.BaseActivity;

import com.obnonex.www.obnonex.db.ObnonexDatabase;

import network.ApiRequest;

import survey.SurveyApi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyQuestionActivity extends BaseActivity {

    /**
     * An optional leading 0 followed by exactly 10 digits. Both "9876543210" and "09876543210"
     * match, while "+919876543210" does not. The anchors make find() behave as a whole-string
     * match.
     */
    private static String PHONE_PATTERN = "^[0]?[0-9]{10}$";

    private int surveyId;
    private int questionType;

    Button submitButton;

    /**
     * selectionMode 1 allows several choices; any other value keeps a single choice. Selections
     * are stored by option text, so identical option strings share one checked state.
     */
    class OptionAdapter extends RecyclerView.Adapter {

        JSONArray options;
        Set<String> selected;
        int selectionMode;

        OptionAdapter() {
            options = new JSONArray();
            selected = new HashSet<>();
            selectionMode = 0;
        }

        public Set<String> getSelected() {
            return selected;
        }

        public void bindOption(@NonNull OptionViewHolder viewHolder, int position) {
            try {
                viewHolder.bind(options.getString(position));
            } catch (JSONException e) {
                Log.d(OptionAdapter.class.getSimpleName(), e.toString());
            }
        }

        @NonNull
        @Override
        public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View viewItem = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_survey_question_item, parent, false);
            return new OptionViewHolder(viewItem);
        }

        public void setOptions(int selectionMode, JSONArray options) {
            this.selectionMode = selectionMode;
            this.options = options;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return options.length();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            bindOption((OptionViewHolder) viewHolder, position);
        }

        class OptionViewHolder extends RecyclerView.ViewHolder {

            RadioButton radioButton;

            OptionViewHolder(@NonNull View itemView) {
                super(itemView);
                this.radioButton = itemView.findViewById(R.id.option_button);
            }

            void bind(String option) {
                radioButton.setText(option);
                // Holders are recycled, so the checked state is always reset from selected rather
                // than left over from an earlier option.
                radioButton.setChecked(selected.contains(option));
                radioButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping a checked option clears it. The submit button stays enabled only
                        // while at least one option is selected.
                        if (selected.contains(option)) {
                            selected.remove(option);
                            radioButton.setChecked(false);
                            submitButton.setEnabled(!selected.isEmpty());
                        } else if (selectionMode ==  1) {
                            selected.add(option);
                            radioButton.setChecked(true);
                            submitButton.setEnabled(!selected.isEmpty());
                        } else {
                            // In single mode the whole list is redrawn so the previously checked
                            // option shows as unchecked.
                            selected.clear();
                            selected.add(option);
                            notifyDataSetChanged();
                            submitButton.setEnabled(!selected.isEmpty());
                        }
                    }
                });
            }
        }
    }

    private void bindQuestion(LiveData questionData, RecyclerView optionList,
                              OptionAdapter optionAdapter, EditText editText,
                              PagedResponse question) {
        // A null question means nothing is pending, so the screen closes.
        if (question == null) {
            finish();
            return;
        }
        // Observes only the first question. Later database changes, including the delete after
        // submitting, do not rebind this screen.
        questionData.removeObservers(this);

        // The PagedResponse fields are reused: total holds the survey id, cursor holds the
        // question text and page size holds the question type.
        surveyId = question.getTotal();
        ((TextView) findViewById(R.id.question_text)).setText(question.getCursor());
        questionType = question.getPageSize();
        // Types 0 and 1 show options, with the type passed as the selection mode (1 allows
        // several). Type 2 takes typed input checked against the phone pattern. Any other type
        // closes the screen.
        if (questionType == 0 || questionType == 1) {
            optionList.setVisibility(View.VISIBLE);
            optionAdapter.setOptions(question.getPageSize(), question.getItems());
        }
        else if (questionType == 2) {
            editText.setVisibility(View.VISIBLE);
            editText.requestFocus();
        }
        else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_question);
        a0().s(true);

        // Setup option selection
        OptionAdapter optionAdapter = new OptionAdapter();
        RecyclerView optionsList = (RecyclerView) findViewById(R.id.survey_options);
        optionsList.setAdapter(optionAdapter);

        // Configure submit
        submitButton = (Button) findViewById(R.id.submit_btn);
        // Stays disabled until an option is chosen or the typed input matches the pattern.
        submitButton.setEnabled(false);

        // Configure input option
        EditText editText = findViewById(R.id.survey_answer_input);
        LiveData questionData = ObnonexDatabase.getInstance(this).getChannelDao().getChannels();
        questionData.observe(
                this,
                question -> bindQuestion(questionData, optionsList, optionAdapter, editText, (PagedResponse) question)
        );
        Pattern pattern = Pattern.compile(PHONE_PATTERN);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                submitButton.setEnabled(pattern.matcher(s.toString()).find());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so repeated taps do not submit the same answer twice.
                submitButton.setEnabled(false);
                ArrayList<String> answer = new ArrayList<>();
                if (questionType == 0 || questionType == 1) {
                    // Selected options come from a HashSet, so their order in the answer is not
                    // defined.
                    answer = new ArrayList<>(optionAdapter.getSelected());
                } else if (questionType == 2) {
                    answer.add(editText.getText().toString());
                }
                SurveyApi.submitAnswer(
                        SurveyQuestionActivity.this,
                        surveyId,
                        answer,
                        new ApiRequest.ResponseListener() {

                            @Override
                            public void onResponse(Object response) {
                                onSubmitted((JSONObject) response);
                            }

                            private void removeAnsweredQuestion() {
                                ObnonexDatabase.getInstance(SurveyQuestionActivity.this).getChannelDao().deleteById(surveyId);
                                finish();
                            }

                            public void onSubmitted(JSONObject response) {
                                // The delete runs on the database executor, off the main thread,
                                // and the screen closes after it finishes.
                                ObnonexDatabase.getDatabaseExecutor().execute(this::removeAnsweredQuestion);
                            }
                        }
                );
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
