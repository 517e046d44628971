/*
 * Text field for tagging people with '@'. Typing after an '@' queries UserSearch and shows results
 * in a RecyclerView supplied from outside; tapping a result rewrites the text with the chosen name
 * and records it as a CommentPage holding offset, length and a numeric id. The watcher keeps those
 * records in step with edits: beforeTextChanged drops mentions an edit touches and shifts later
 * ones, onTextChanged decides whether to search, and afterTextChanged recolours mentions.
 * setMentionsRecyclerView must be called before the first edit or tap, because the listeners use
 * that view.
 */
package com.obnonex.www.obnonex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.PathUtils;

import comments.CommentPage;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.SearchActivity;

import com.android.volley.VolleyError;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import users.UserSearch;
import users.UserSearchCell;

public class MentionsEditText extends androidx.appcompat.widget.AppCompatEditText {

    private Context context;
    private ArrayList<CommentPage> mentionItems;
    private RecyclerView mentionsRecyclerView;
    /* Adapter for the mentions drop-down */
    private SuggestionAdapter suggestionAdapter;
    /**
     * Raised while insertMention replaces the whole text, so beforeTextChanged does not treat that
     * rewrite as an edit touching every mention and drop them.
     */
    private boolean suppressTextChange;
    public MentionsEditText(
        final Context context, 
        final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initialize();
    }

    public ArrayList<CommentPage> getMentionItems() {
        return this.mentionItems;
    }

    public RecyclerView getMentionsRecyclerView() {
        return this.mentionsRecyclerView;
    }

    public SuggestionAdapter getSuggestionAdapter() {
        return this.suggestionAdapter;
    }

    public void hideMentionsList () {
        this.mentionsRecyclerView.setVisibility(GONE);
    }

    public void initialize () {
        this.suggestionAdapter = new SuggestionAdapter(new ArrayList<UserSearchCell>());
        this.mentionItems = new ArrayList<CommentPage>();
        this.suppressTextChange = false;
    }

    /**
     * Mentions are cleared before setText(null), so the resulting text change finds none to drop
     * or shift.
     */
    public void reset () {
        this.mentionItems.clear();
        this.setText(null);
        this.suppressTextChange = false;
        this.suggestionAdapter.setItems(new ArrayList<>());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Listeners are added on attach, so text set before the view is attached is not processed
        // as a mention edit.
        this.addTextChangedListener(
            new MentionTextWatcher()
        );

        this.setOnClickListener (
            new MentionClickListener()
        );
    }

    public void setMentionItems(ArrayList<CommentPage> mentionItems) {
        this.mentionItems = mentionItems;
    }

    public void setMentionsRecyclerView(RecyclerView mentionsRecyclerView) {
        this.mentionsRecyclerView = mentionsRecyclerView;
        this.mentionsRecyclerView.setAdapter(this.suggestionAdapter);
    }

    public void setSuggestionAdapter(SuggestionAdapter suggestionAdapter) {
        this.suggestionAdapter = suggestionAdapter;
    }

    public class MentionClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // A tap hides and empties the suggestions, then a cursor strictly inside a mention
            // selects the whole mention; e.g. a mention at 4..9 with the cursor at 6 selects 4 to
            // 9, while a cursor at 4 or 9 is left alone.
            mentionsRecyclerView.setVisibility(GONE);
            suggestionAdapter.setItems(new ArrayList<UserSearchCell>());
            for (int i = 0; i < mentionItems.size(); i++) {
                if (
                    (getSelectionEnd() > mentionItems.get(i).getOffset())
                    &&
                    (getSelectionEnd() < mentionItems.get(i).getEnd())
                ) {
                    setSelection(
                            mentionItems.get(i).getOffset(),
                            mentionItems.get(i).getEnd()
                    );
                }
            }
        }
    }

    public class MentionTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // Unlike a tap, a cursor at a mention's end also counts, so the whole name is selected
            // and the next key press replaces it; only the first match is used.
            for (int i = 0 ; i < mentionItems.size() ; i++) {
                if (
                    (getSelectionEnd() > mentionItems.get(i).getOffset())
                    &&
                    (getSelectionEnd() <= mentionItems.get(i).getEnd())
                ) {
                    setSelection(
                            mentionItems.get(i).getOffset(),
                            mentionItems.get(i).getEnd()
                    );
                    break;
                }
            }
            for (int i = 0 ; i < mentionItems.size() ; i++ ) {
                s.setSpan(
                    new ForegroundColorSpan(
                        getResources().getColor(
                            R.color.colorAccent
                        )
                    ),
                    mentionItems.get(i).getOffset(),
                    mentionItems.get(i).getEnd(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
        }
        @Override
        public void onTextChanged (
            final CharSequence s, 
            final int start, 
            final int before, 
            final int count) {
            // Look back from the cursor for an '@' that starts a mention
            int atIndex = getSelectionEnd() - 1;
            int numFoundSpaces = 0;
            // The scan stops on '@', gives up at a '.' or at a second space, so one space is
            // allowed for two-word names; e.g. "hi @Ann B" with the cursor at 9 finds '@' at 3 and
            // searches "Ann B".
            while (atIndex >= 0) {
                if (s.charAt(atIndex) == ' ') {
                    numFoundSpaces += 1;
                    if (numFoundSpaces > 1) {
                        atIndex = -1;
                        break;
                    }
                } else if (s.charAt(atIndex) == '.') {
                    atIndex = -1;
                    break;
                } else if (s.charAt(atIndex) == '@') {
                    break;
                }
                atIndex--;
            }
            // A search needs at least one character between '@' and the cursor, so a bare '@'
            // hides the list instead of sending an empty query.
            if ((atIndex != -1) && (atIndex != getSelectionEnd() - 1)) {
                mentionsRecyclerView.setVisibility(VISIBLE);
                final MentionTextWatcher parent = this;
                // Each qualifying keystroke sends its own request, and each response replaces the
                // adapter's items when it arrives.
                UserSearch.search(
                    context, 
                    s.toString().substring(atIndex + 1, getSelectionEnd()), 
                    response -> applySuggestions((JSONObject) response), 
                    error -> parent.onSuggestionError(error)
                );
            } else {
                mentionsRecyclerView.setVisibility(GONE);
                suggestionAdapter.setItems(new ArrayList<UserSearchCell>());
            }
        }

        @Override
        public void beforeTextChanged(
            final CharSequence s, 
            final int start, 
            final int count, 
            final int after) {

            if (suppressTextChange) {
                return;
            }
            final SpannableStringBuilder spannableS = 
                (SpannableStringBuilder)getText();
            for (int i = 0; i < mentionItems.size(); i++) {
                // A mention is dropped when the replaced range start to start + count overlaps it;
                // its colour spans are removed and i steps back because remove shifts later
                // entries left. E.g. a mention at 4..9 is dropped by deleting index 8 (start 8,
                // count 1) but kept when typing at 9 (start 9, count 0).
                if (
                    (mentionItems.get(i).getEnd() > start) && 
                    (
                        mentionItems.get(i).getOffset() 
                            < (start + count)
                    )
                ) {
                    try {
                        for (final ForegroundColorSpan span: 
                                spannableS.getSpans(
                                    mentionItems.get(i).getOffset(),
                                    mentionItems.get(i).getEnd(),
                                    ForegroundColorSpan.class
                                )
                        ) {
                            getText().removeSpan(span);
                        }
                        mentionItems.remove(i);
                        i--;
                    } catch (NullPointerException e) {
                        Log.d(MentionsEditText.class.getSimpleName(), e.toString());
                    }
                    
                }
            }
            for (int i = 0; i < mentionItems.size(); i++) {
                // Remaining mentions at or after the edit move by the length change after - count,
                // e.g. typing 3 characters before a mention at 10 moves it to 13.
                if (mentionItems.get(i).getOffset() >= start) {
                    mentionItems.get(i).setOffset(
                        mentionItems.get(i).getOffset() + (after - count)
                    );
                }
            }
        }

        private void applySuggestions (final JSONObject response) {
            final List<UserSearchCell> items = UserSearch.parseResults(context, response);
            suggestionAdapter.setItems(items);
        }

        private void onSuggestionError (VolleyError e) {
            // Failures show a short toast, log the error and record it in Crashlytics as a
            // non-fatal exception.
            Toast.makeText(
                context, 
                R.string.error_fetching_comments, 
                Toast.LENGTH_SHORT
            )
                .show();
            Log.e(SearchActivity.class.getName(), e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public class SuggestionAdapter
            extends RecyclerView.Adapter {

        List items;

        SuggestionAdapter(List items) {
            this.items = items;
        }

        public void bindItem (final SuggestionViewHolder rowView, final int position) {
            final UserSearchCell userSearchCell = (UserSearchCell)items.get(position);
            // The avatar is loaded as a bitmap and shown through AppUtils.toRoundedDrawable rather
            // than set directly; tapping the row inserts this user as a mention.
            Glide.with(
                context
            ).asBitmap(
            ).load(
                userSearchCell.getAvatarUrl()
            ).into(
                new BitmapImageViewTarget(rowView.avatar) {
                    @Override
                    public void onResourceReady(
                        final Bitmap bitmap, 
                        final Transition transition) {
                        this.setBitmap(
                            (Bitmap) bitmap, 
                            transition);
                    }
                    public void setBitmap(Bitmap resource, Transition glideAnimation) {
                        rowView.avatar.setImageDrawable(
                            AppUtils.toRoundedDrawable(
                                    context,
                                    resource
                            )
                        );
                    }
                }
            );
            rowView.nameText.setText(userSearchCell.getName());
            rowView.root.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        insertMention(userSearchCell, view);
                    }
                }
            );
        }

        class SuggestionViewHolder extends RecyclerView.ViewHolder {

            View root;
            ImageView avatar;
            TextView nameText;

            SuggestionViewHolder(View v) {
                super(v);
                root = v;
                avatar = root.findViewById(R.id.avatar);
                nameText = root.findViewById(R.id.name);
            }
        }

        private void insertMention (final UserSearchCell userSearchCell, final View view) {
            // Scans back from the cursor for the '@' that began the query; with none found the
            // mention starts at index 0.
            int atIndex = getSelectionEnd() - 1;
            while (atIndex >= 0) {
                if (getText().toString().charAt(atIndex) == '@') {
                    break;
                }
                atIndex--;
            }
            if (atIndex < 0) {
                atIndex = 0;
            }

            // The id is the last path segment of the user's URL parsed as a long, so a non-numeric
            // segment throws before any text changes.
            mentionItems.add(
                new CommentPage(
                    atIndex,
                    userSearchCell.getName().trim().length(),
                    Long.parseLong(PathUtils.lastPathSegment(
                        userSearchCell.getUrl()
                    ))
                )
            );
            // Shift the mentions after the inserted one by the change in text length
            final int lengthDelta = (
                (atIndex + userSearchCell.getName().trim().length())
                    - getSelectionEnd()
            ) + 1;
            for (int i = 0; i < mentionItems.size(); i++) {
                // Strictly greater, so the mention just added at atIndex keeps its offset.
                if (mentionItems.get(i).getOffset() > atIndex) {
                    mentionItems.get(i).setOffset(
                        mentionItems.get(i).getOffset()
                            + lengthDelta
                    );
                }
            }

            suppressTextChange = true;
            // The '@' and typed query are replaced by the trimmed name plus one space, keeping the
            // text before the '@' and after the cursor.
            setText(
                    String.format(
                            "%s%s %s",
                            getText().toString().substring(0, atIndex),
                            userSearchCell.getName().trim(),
                            getText().toString().substring(getSelectionEnd())
                    )
            );
            suppressTextChange = false;
            // Puts the cursor just past the added space, 3 + 7 + 1 = 11 in the example above.
            setSelection(
                    atIndex + userSearchCell.getName().trim().length() + 1
            );
        }


        void setItems(List items) {
            // The list reference is replaced rather than filled, and every row is redrawn.
            this.items = items;
            this.notifyDataSetChanged();
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindItem((SuggestionViewHolder)holder, position);
        }

        @Override
        public SuggestionViewHolder onCreateViewHolder(
                ViewGroup parent,
                int viewType) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.user_search_cell,
                    parent,
                    false
            );
            return new SuggestionViewHolder(itemView);
        }
    }
}
