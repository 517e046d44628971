/*
 * Shows the comment thread of one channel or one track, lets the user post comments and replies
 * with user mentions, and hides the composer when the server reports the viewer as blocked.
 * onCreate reads a channel id, a track id and an owner id from the intent. A non-null channel id
 * selects the channel path for database observation, the block check and posting; otherwise the
 * track id is used. A CommentsViewModel feeds a paged list and a load state into the inner
 * CommentAdapter, which renders top-level, private and reply comments with separate view holders.
 * The fields replyToCommentId and scrollToTopPending are shared: the reply button and post button
 * set them, and a successful post or the next non-empty list submission clears them.
 */
package com.obnonex.www.obnonex;

import com.android.volley.VolleyError;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AppEventLogger;

import base.BaseActivity;

import comments.BitFlags;
import comments.BlockedUsersFetcher;
import comments.CommentDiffCallback;
import comments.CommentPage;
import comments.CommentPopupMenu;
import comments.CommentPoster;
import comments.CommentsAdapter;
import comments.CommentsViewModel;

import app.data.Schedule;
import app.data.Subscription;
import app.data.TrackInfo;

import app.profile.UserProfile;

import com.google.android.material.snackbar.Snackbar;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.MentionsEditText;
import com.obnonex.www.obnonex.util.ProfilePicLoader;
import com.obnonex.www.obnonex.util.LoadState;
import com.obnonex.www.obnonex.util.ShareHelper;

import androidx.paging.PagedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListActivity extends BaseActivity {
    /**
     * Keys for the three intent extras. onCreate reads them through getExtras(), which returns
     * null when the intent carries no extras, so the launching intent must always include a
     * bundle.
     */
    public static String CHANNEL_ID_EXTRA = "channel_id";
    public static String TRACK_ID_EXTRA = "track_id";
    public static String OWNER_EXTRA = "owner";
    // The same extras under the names the screens that open this one use.
    public static final String CHANNEL_ID = CHANNEL_ID_EXTRA;
    public static final String TRACK_ID = TRACK_ID_EXTRA;
    public static final String OWNER = OWNER_EXTRA;
    /**
     * EXTRA_TYPE and EXTRA_ID reuse the track id and owner keys, so a value put under either one
     * is read in onCreate as trackId or ownerId.
     */
    public static final String EXTRA_TRACK_ID = TRACK_ID_EXTRA;
    public static final String EXTRA_OWNER_ID = OWNER_EXTRA;
    public static final String EXTRA_TYPE = TRACK_ID_EXTRA;
    public static final String EXTRA_ID = OWNER_EXTRA;

    /**
     * Built in onCreate from trackId and channelId. refresh() is called before the paged list and
     * network state are observed.
     */
    CommentsViewModel commentRepository;

    /**
     * Null means the next post is a top-level comment. The reply button of a top-level comment
     * sets it to that comment's getRating value. The cancel button and a successful post reset it
     * to null.
     */
    private Long replyToCommentId;
    private RecyclerView commentsRecyclerView;
    /**
     * Read with getInt, so it is 0 when the extra is missing. It is only used for posting and for
     * the database observer when channelId is null.
     */
    private int trackId;
    /**
     * Read with getLong, so it defaults to 0. It is compared with the logged-in user id in every
     * options menu, and it forms the user link in the chat message when there is no channel id.
     */
    private long ownerId; // only the channel owner or the comment user can delete a comment
    private String channelId;
    private CommentAdapter commentAdapter;
    private View loadingProgressBar;
    private MentionsEditText commentEditText;
    /**
     * Starts true so the first non-empty page list scrolls to position 0. Posting a top-level
     * comment sets it again, and submitList clears it after scrolling.
     */
    private boolean scrollToTopPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Whether this is null decides every channel-versus-track branch below: which row is
        // observed, which block check runs and which post call is made.
        channelId = getIntent().getExtras().getString(CHANNEL_ID_EXTRA);
        trackId = getIntent().getExtras().getInt(TRACK_ID_EXTRA);
        ownerId = getIntent().getExtras().getLong(OWNER_EXTRA);
        loadingProgressBar = findViewById(R.id.loading_progress_bar);
        commentEditText = findViewById(R.id.edit_comment);

        // Mention suggestions typed in the input appear in this separate list. Scrolling the
        // comments hides that list again.
        commentEditText.setMentionsRecyclerView((RecyclerView) findViewById(R.id.suggestions_list));
        scrollToTopPending = true;

        // Each change to the observed row runs the block check again. The check methods return
        // early when the row is null, for example before it has loaded.
        if (channelId != null) {
            ObnonexDatabase.getInstance(this).getTrackDao2().getLiveByKey(channelId).observe(this, (Object episode) -> checkPublicCommentBlockStatus((Schedule) episode));
        } else {
            ObnonexDatabase.getInstance(this).getContentDao().observeByChannelId(trackId).observe(this, (Object appearance) -> checkPrivateCommentBlockStatus((Subscription) appearance));
        }

        commentsRecyclerView = findViewById(R.id.comment_list);
        commentAdapter = new CommentAdapter();
        commentsRecyclerView.setAdapter(commentAdapter);

        // With reverse layout and stack-from-end, adapter position 0 is drawn at the bottom beside
        // the input, and later positions grow upward. Scrolling to position 0 therefore brings the
        // bottom of the list into view.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        commentsRecyclerView.setLayoutManager(layoutManager);

        commentRepository = new CommentsViewModel(getApplication(), trackId, channelId);
        commentRepository.refresh();
        // Pages go through the overridden submitList, which also handles the pending scroll.
        // Load-state changes only ever hide the progress bar.
        commentRepository.getPagedList().observe(this, commentAdapter::submitList);
        commentRepository.getNetworkState().observe(this, commentAdapter::onLoadStateChanged);

        // The input is focused and the keyboard opened as soon as the screen appears.
        // getSystemService may return null, which is why every keyboard call is guarded.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        commentEditText.requestFocus();
        if (imm != null) {
            imm.showSoftInput(commentEditText, InputMethodManager.SHOW_IMPLICIT);
        }

        final ImageView post_icon = findViewById(R.id.post_icon);
        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {
                // Whitespace-only text dims the post icon to 60% opacity. This is visual only; the
                // post click handler makes its own empty check.
                if (cs.toString().trim().isEmpty()) {
                    post_icon.setAlpha(0.6f);
                } else {
                    post_icon.setAlpha(1f);
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }

        });

        // Any scroll state change, including settling to idle, takes focus from the input and
        // closes the keyboard. The mention list is hidden only inside the null check on the input
        // manager.
        commentsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                commentEditText.clearFocus();
                if (imm != null) {
                    // close virtual keyboard and suggestions dropdown
                    imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
                    commentEditText.hideMentionsList();
                }
            }
        });

        // Cancelling a reply hides the banner and clears the target, so the next post goes out as
        // a top-level comment.
        findViewById(R.id.cancel_reply_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.replying_text_layout).setVisibility(View.GONE);
                replyToCommentId = null;
            }
        });

        FrameLayout post = findViewById(R.id.post);
        // One callback serves both the channel and the track post calls. Both outcomes re-enable
        // the post button, which is disabled only while a request is in flight.
        CommentPoster.PostListener postCallback = new CommentPoster.PostListener() {
            @Override
            public void onError() {
                post.setClickable(true);
            }

            // Runs on the database executor. It takes the channel id from the server response, not
            // from the field, and passes it with 1 to updateIntField. A missing key is logged and
            // nothing is written.
            private void updateChannelCommentCount(JSONObject jsonObject) {
                try {
                    ObnonexDatabase.getInstance(getApplicationContext()).getTrackDao2().updateIntField(jsonObject.getString(CHANNEL_ID_EXTRA), 1);
                } catch (JSONException ex) {
                    Log.e(CommentListActivity.class.getName(), ex.toString());
                }
            }

            // Same as the channel update, but it reads an int track id from the response and calls
            // updateCount with 1.
            private void updateTrackCommentCount(JSONObject jsonObject) {
                try {
                    ObnonexDatabase.getInstance(getApplicationContext()).getContentDao().updateCount(jsonObject.getInt(TRACK_ID_EXTRA), 1);
                } catch (JSONException ex) {
                    Log.e(CommentListActivity.class.getName(), ex.toString());

                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // update comment count of episode or appearance
                try {
                    // The response may carry either key or both. Each present key queues its own
                    // database update, so the main thread never blocks on the write. The composer
                    // is reset without waiting for those writes.
                    if (jsonObject.has(CHANNEL_ID_EXTRA)) {
                        ObnonexDatabase.getDatabaseExecutor().execute(() -> updateChannelCommentCount(jsonObject));
                    }
                    if (jsonObject.has(TRACK_ID_EXTRA)) {
                        ObnonexDatabase.getDatabaseExecutor().execute(() -> updateTrackCommentCount(jsonObject));
                    }
                } catch (Exception ex) {
                    Log.e(CommentListActivity.class.getName(), ex.toString());
                }

                // After a successful post the input, the reply banner and the reply target are
                // cleared before the button is enabled again. A failed post keeps the typed text
                // and the reply target for another try.
                commentEditText.reset();
                findViewById(R.id.replying_text_layout).setVisibility(View.GONE);
                replyToCommentId = null;
                post.setClickable(true);
            }
        };

        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = commentEditText.getText().toString();
                // Blank input returns before the button is disabled, so nothing is left locked.
                if (comment.trim().isEmpty()) {
                    return;
                }
                JSONArray mentionsJson = new JSONArray();
                // Text is trimmed only when there are no mentions. With mentions it is sent
                // exactly as typed, so trimming leading spaces cannot shift the text that the
                // mention offsets point into.
                if (commentEditText.getMentionItems().size() == 0) {
                    comment = comment.trim();
                } else {
                    // Each mention item is cast to CommentPage and serialized with toJson. With no
                    // mentions, an empty array is sent.
                    for(int i = 0; i < commentEditText.getMentionItems().size(); i++) {
                        mentionsJson.put(((CommentPage) commentEditText.getMentionItems().get(i)).toJson());
                    }

                }

                // Replies leave the scroll position alone, so the user stays near the comment they
                // answered.
                scrollToTopPending = replyToCommentId == null; // will scroll to top on next call of onChanged
                // Disabling the button blocks double submission until onError or onSuccess
                // re-enables it.
                post.setClickable(false);
                if (channelId != null) {
                    CommentPoster.postChannelComment(CommentListActivity.this,
                            channelId, comment, mentionsJson, replyToCommentId, postCallback);
                } else {
                    CommentPoster.postTrackComment(CommentListActivity.this, trackId, comment, mentionsJson, replyToCommentId, postCallback);
                }

            }
        });
    }

    /**
     * Null rows are ignored. The id for the block lookup is getDetails().getEpisodes() when
     * details are present, otherwise getProfile().getUserId().
     */
    private void checkPrivateCommentBlockStatus(Subscription appearance) {
        if (appearance == null) {
            return;
        }
        BlockedUsersFetcher.fetchBlocked(this, appearance.getDetails() != null ? appearance.getDetails().getEpisodes() : appearance.getProfile().getUserId(), blockStatusCallback());
    }

    /**
     * The public path looks up the block status by the schedule's getEpisodes() value. Null rows
     * are ignored.
     */
    private void checkPublicCommentBlockStatus(Schedule episode) {
        if (episode == null) {
            return;
        }
        BlockedUsersFetcher.fetchBlocked(this, episode.getEpisodes(), blockStatusCallback());
    }

    /**
     * A new listener is created for each check. Errors are ignored, so the composer stays usable
     * when the lookup fails. Only a response whose "blocked" value reads as 1 through optInt hides
     * the input and post button, closes the keyboard and shows a notice. A missing key or any
     * other value changes nothing.
     */
    BlockedUsersFetcher.BlockedListener blockStatusCallback() {
        return new BlockedUsersFetcher.BlockedListener() {
            @Override
            public void onError(VolleyError error) {
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (response != null) {
                    if (response.has("blocked") && response.optInt("blocked") == 1) {
                        findViewById(R.id.edit_comment).setVisibility(View.GONE);
                        findViewById(R.id.post).setVisibility(View.GONE);
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(findViewById(R.id.edit_comment).getWindowToken(), 0);
                        // The indefinite length keeps the notice on screen until it is dismissed
                        // or the screen closes. It uses a light grey background with black text.
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.comment_list), R.string.blocked_comment_info, Snackbar.LENGTH_INDEFINITE);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(ContextCompat.getColor(CommentListActivity.this, R.color.lightGrey));
                        // text view of the snackbar
                        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.BLACK);
                        snackbar.show();
                    }
                }
            }
        };
    }

    /**
     * Paged adapter with three item layouts chosen per item by getItemViewType. The holders read
     * each TrackInfo the same way: getGenre as the shown name, getAlbum as the text, getCodec as
     * the mentions JSON, getUrl as the picture, getPosition as seconds, getYear as the poster id
     * and getRating as the comment id.
     */
    class CommentAdapter extends CommentsAdapter {

        CommentAdapter() {
            super(new CommentDiffCallback());
        }

        /**
         * Renders reply comments with mention links like a top-level comment but without a reply
         * button, so replies cannot be replied to from the list.
         */
        class ReplyCommentViewHolder extends RecyclerView.ViewHolder {
            ImageView profilePicView;
            TextView userNameView;
            TextView commentTextView;
            TextView commentTimeView;
            ImageButton optionsButton;

            /**
             * Passes getRating as the comment id to the popup. Delete is offered only to a
             * logged-in viewer who posted the comment or owns the thread; everyone else gets
             * Report.
             */
            private void showCommentOptionsMenu(TrackInfo programme, long currentUserId, long userId, View view) {
                /* The comment options menu (from three dots) has two options (Report or Delete)
                    which shows report or delete item by default. For comments where user is owner,
                    Report shouled be hidden and Delete should be shown, handling such case here
                */
                PopupMenu commentMenu = new CommentPopupMenu(CommentListActivity.this,
                        R.menu.comment_options_menu, optionsButton /*anchor view*/,
                        programme.getRating(), loadingProgressBar, channelId, trackId
                );
                // The positive-id check matters when nobody is logged in. With currentUserId 0 and
                // ownerId left at its default of 0, currentUserId == ownerId would be true, but
                // the 0 > 0 test fails first, so Report is shown.
                if (currentUserId > 0 && (currentUserId == userId || currentUserId == ownerId)) {
                    commentMenu.getMenu().findItem(R.id.comment_report)
                            .setVisible(false);
                    commentMenu.getMenu().findItem(R.id.comment_delete)
                            .setVisible(true);
                } else {
                    commentMenu.getMenu().findItem(R.id.comment_report)
                            .setVisible(true);
                    commentMenu.getMenu().findItem(R.id.comment_delete)
                            .setVisible(false);
                }
                commentMenu.show();
            }

            ReplyCommentViewHolder(View itemView) {
                super(itemView);
                profilePicView = itemView.findViewById(R.id.user_profile_pic);
                userNameView = itemView.findViewById(R.id.user_name);
                commentTextView = itemView.findViewById(R.id.comment);
                commentTimeView = itemView.findViewById(R.id.comment_time_created);
                optionsButton = itemView.findViewById(R.id.comment_options);
            }

            /**
             * Builds clickable mention spans over the comment text, then sets the time, the
             * picture and the click handlers.
             */
            public void bind(TrackInfo programme) {
                userNameView.setText(programme.getGenre());
                String comment = programme.getAlbum();
                SpannableStringBuilder spannableString = new SpannableStringBuilder(comment);
                try {
                    // getCodec must hold a JSON array whose entries carry offset, length and
                    // user_id. Each span covers [offset, offset + length): for "Hi @Ann!" with
                    // offset 3 and length 4, "@Ann" is linked. A JSONException ends the loop, but
                    // spans already added stay, and the plain text is still shown.
                    JSONArray mentions = new JSONArray(programme.getCodec());
                    for (int i = 0; i < mentions.length(); i++) {
                        final JSONObject mention = mentions.getJSONObject(i);
                        spannableString.setSpan(new ClickableSpan() {

                            @Override
                            public void onClick(View widget) {
                                Intent intent = new Intent(CommentListActivity.this, UserActivity.class);
                                try {
                                    // user_id is read only when the span is tapped. If it is
                                    // missing, the error is logged and no profile opens.
                                    intent.putExtra("user_id", mention.getLong("user_id"));
                                    CommentListActivity.this.startActivity(intent);
                                } catch (JSONException ex) {
                                    Log.e(CommentListActivity.class.getName(), ex.toString());
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(getResources().getColor(R.color.textBlue));
                                ds.setUnderlineText(false); // set to false to remove underline
                            }
                        }, mention.getInt("offset"), mention.getInt("offset") + mention.getInt("length"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } catch (JSONException ex) {
                    Log.e(CommentListActivity.class.getName(), ex.toString());
                }
                commentTextView.setText(spannableString);
                // Without LinkMovementMethod, the TextView would not deliver taps to the
                // ClickableSpan objects.
                commentTextView.setMovementMethod(LinkMovementMethod.getInstance());
                ProfilePicLoader.loadProfilePicture(CommentListActivity.this,
                        programme.getUrl(), profilePicView);
                // getPosition holds seconds. The 1000L literal makes the product a long, so
                // 1700000000 seconds becomes 1700000000000 ms without overflowing an int. The
                // result is shown as an abbreviated relative time with one-second resolution.
                commentTimeView.setText(DateUtils.getRelativeTimeSpanString(programme.getPosition()*1000L, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL));

                // The poster id serves both the profile click handlers and the owner check in the
                // options menu.
                final long userId = programme.getYear();
                View.OnClickListener onUserNameClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(CommentListActivity.this, UserActivity.class);
                        intent.putExtra("user_id", userId);
                        CommentListActivity.this.startActivity(intent);
                    }
                };
                userNameView.setOnClickListener(onUserNameClick);
                profilePicView.setOnClickListener(onUserNameClick);

                // Read on every bind, so a login change shows up in the menu once items are
                // rebound.
                final long currentUserId = UserProfile.getSavedUserId(CommentListActivity.this); // zero if user is not logged in
                optionsButton.setOnClickListener((View view) ->
                    showCommentOptionsMenu(
                            programme, /*comment */
                            currentUserId, /*The logged in user */
                            userId, /*The user who posted comment */
                            view /*The three dots button */
                    ));
            }

        }

        /**
         * Renders private comments: plain text without mention spans, a label before the time, and
         * a chat button instead of a reply button.
         */
        class PrivateCommentViewHolder extends RecyclerView.ViewHolder {
            ImageView profilePicView;
            TextView userNameView;
            TextView commentTextView;
            TextView commentTimeView;
            Button chatButton;
            ImageButton optionsButton;

            /**
             * Builds a page link from "channel" and channelId when channelId is set, otherwise
             * from "user" and ownerId. The link is placed after the resource base address as the
             * text parameter, followed by a blank line and a greeting. The view intent is first
             * limited to the package named in resources.
             */
            private void openWhatsAppChat(View view) {
                AppEventLogger.sendButtonEvent(getBaseContext(), "feedback_chat");
                String episodeUrl = String.format("https://www.share.example/%s/%s",
                        (channelId != null ? "channel" : "user"),
                        (channelId != null ? channelId : Long.toString(ownerId))
                );
                String encQuery = String.format("%s?text=%s\n\n%s",
                        getResources().getString(R.string.whats_app_buisness_profile),
                        episodeUrl,
                        CommentListActivity.this.getResources().getString(R.string.hi_obnonex_team));
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(encQuery));
                intent.setPackage(getResources().getString(R.string.whatsapp_package_name));
                try {
                    // If no activity in that package can handle the intent, the package
                    // restriction is removed and the same intent is offered through the share
                    // dialog.
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    intent.setPackage(null);
                    (new ShareHelper(getBaseContext())).showShareDialog(intent);
                }
            }

            private void showCommentOptionsMenu(TrackInfo programme, long currentUserId, long userId, View view) {
                /* The comment options menu (from three dots) has two options (Report or Delete)
                    which shows report or delete item by default. For comments where user is owner,
                    Report shouled be hidden and Delete should be shown, handling such case here
                */
                PopupMenu commentMenu = new CommentPopupMenu(CommentListActivity.this,
                        R.menu.comment_options_menu, optionsButton /*anchor view*/,
                        programme.getRating(), loadingProgressBar, channelId, trackId
                );
                if (currentUserId > 0 && (currentUserId == userId || currentUserId == ownerId)) {
                    commentMenu.getMenu().findItem(R.id.comment_report)
                            .setVisible(false);
                    commentMenu.getMenu().findItem(R.id.comment_delete)
                            .setVisible(true);
                } else {
                    commentMenu.getMenu().findItem(R.id.comment_report)
                            .setVisible(true);
                    commentMenu.getMenu().findItem(R.id.comment_delete)
                            .setVisible(false);
                }
                commentMenu.show();
            }

            PrivateCommentViewHolder(View itemView) {
                super(itemView);
                profilePicView = itemView.findViewById(R.id.user_profile_pic);
                userNameView = itemView.findViewById(R.id.user_name);
                commentTextView = itemView.findViewById(R.id.comment);
                commentTimeView = itemView.findViewById(R.id.comment_time_created);
                optionsButton = itemView.findViewById(R.id.comment_options);
                chatButton = itemView.findViewById(R.id.chat);
            }

            /**
             * Shows getAlbum as plain text; any mentions stored in getCodec are not turned into
             * links here.
             */
            public void bind(TrackInfo programme) {
                userNameView.setText(programme.getGenre());
                commentTextView.setText(programme.getAlbum());
                ProfilePicLoader.loadProfilePicture(CommentListActivity.this,
                        programme.getUrl(), profilePicView);
                String privateComment = getResources().getString(R.string.private_comment);
                // Puts the private-comment label and the relative time in one string, label first,
                // separated by a space.
                commentTimeView.setText(String.format("%s %s",
                        privateComment,
                        DateUtils.getRelativeTimeSpanString(programme.getPosition()*1000L, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL)));
                chatButton.setOnClickListener((View view) -> openWhatsAppChat(view));

                final long userId = programme.getYear();
                View.OnClickListener onUserNameClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(CommentListActivity.this, UserActivity.class);
                        intent.putExtra("user_id", userId);
                        CommentListActivity.this.startActivity(intent);
                    }
                };
                userNameView.setOnClickListener(onUserNameClick);
                profilePicView.setOnClickListener(onUserNameClick);

                final long currentUserId = UserProfile.getSavedUserId(CommentListActivity.this); // zero if user is not logged in
                optionsButton.setOnClickListener((View view) ->
                    showCommentOptionsMenu(
                        programme, /*comment */
                        currentUserId, /*The logged in user */
                        userId, /*The user who posted comment */
                        view /*The three dots button */
                ));
            }
        }

        /**
         * Renders top-level comments with mention links, an options menu and a reply button that
         * targets this comment.
         */
        class CommentViewHolder extends RecyclerView.ViewHolder {
            ImageView profilePicView;
            TextView userNameView;
            TextView commentTextView;
            TextView commentTimeView;
            TextView replyButton;
            ImageButton optionsButton;

            /**
             * Receives the comment id directly rather than the whole item. The Report/Delete rule
             * is the same as in the other holders.
             */
            private void showCommentOptionsMenu(long commentId, long currentUserId, long userId, View view) {
                /* The comment options menu (from three dots) has two options (Report or Delete)
                which shows report or delete item by default. For comments where user is owner,
                Report shouled be hidden and Delete should be shown, handling such case here
                    */
                PopupMenu commentMenu = new CommentPopupMenu(CommentListActivity.this,
                        R.menu.comment_options_menu, optionsButton /*anchor view*/,
                        commentId, loadingProgressBar, channelId, trackId);
                if (currentUserId > 0 && (currentUserId == userId || currentUserId == ownerId)) {
                    commentMenu.getMenu().findItem(R.id.comment_report)
                            .setVisible(false);
                    commentMenu.getMenu().findItem(R.id.comment_delete)
                            .setVisible(true);
                } else {
                    commentMenu.getMenu().findItem(R.id.comment_report)
                            .setVisible(true);
                    commentMenu.getMenu().findItem(R.id.comment_delete)
                            .setVisible(false);
                }
                commentMenu.show();
            }

            CommentViewHolder(View itemView) {
                super(itemView);
                profilePicView = itemView.findViewById(R.id.user_profile_pic);
                userNameView = itemView.findViewById(R.id.user_name);
                commentTextView = itemView.findViewById(R.id.comment);
                commentTimeView = itemView.findViewById(R.id.comment_time_created);
                optionsButton = itemView.findViewById(R.id.comment_options);
                replyButton = itemView.findViewById(R.id.reply_button);
            }

            public void bind(TrackInfo programme) {
                userNameView.setText(programme.getGenre());
                String comment = programme.getAlbum();
                SpannableStringBuilder spannableString = new SpannableStringBuilder(comment);
                try {
                    JSONArray mentions = new JSONArray(programme.getCodec());
                    for (int i = 0; i < mentions.length(); i++) {
                        final JSONObject mention = mentions.getJSONObject(i);
                        spannableString.setSpan(new ClickableSpan() {

                            @Override
                            public void onClick(View widget) {
                                Intent intent = new Intent(CommentListActivity.this, UserActivity.class);
                                try {
                                    intent.putExtra("user_id", mention.getLong("user_id"));
                                    CommentListActivity.this.startActivity(intent);
                                } catch (JSONException ex) {
                                    Log.e(CommentListActivity.class.getName(), ex.toString());
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(getResources().getColor(R.color.textBlue));
                                ds.setUnderlineText(false); // set to false to remove underline
                            }
                        }, mention.getInt("offset"), mention.getInt("offset") + mention.getInt("length"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } catch (JSONException ex) {
                    Log.e(CommentListActivity.class.getName(), ex.toString());
                }
                commentTextView.setText(spannableString);
                commentTextView.setMovementMethod(LinkMovementMethod.getInstance());
                ProfilePicLoader.loadProfilePicture(CommentListActivity.this,
                        programme.getUrl(), profilePicView);
                commentTimeView.setText(DateUtils.getRelativeTimeSpanString(programme.getPosition()*1000L, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL));

                final long userId = programme.getYear();
                View.OnClickListener onUserNameClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(CommentListActivity.this, UserActivity.class);
                        intent.putExtra("user_id", userId);
                        CommentListActivity.this.startActivity(intent);
                    }
                };
                userNameView.setOnClickListener(onUserNameClick);
                profilePicView.setOnClickListener(onUserNameClick);
                // getRating is the id used both as the reply target and for the report or delete
                // action.
                final long commentId = programme.getRating();
                replyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The banner text is filled at click time from the name on screen through
                        // the replying_to string, which is parsed as HTML. The input is then
                        // focused and the keyboard opened.
                        findViewById(R.id.replying_text_layout).setVisibility(View.VISIBLE);
                        TextView replyingText = findViewById(R.id.replying_text);
                        replyingText.setText(Html.fromHtml(getResources().getString(R.string.replying_to, userNameView.getText())));
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        commentEditText.requestFocus();
                        if (imm != null) {
                            imm.showSoftInput(commentEditText, InputMethodManager.SHOW_IMPLICIT);
                        }
                        // The reply target is stored last, and the next press of the post button
                        // sends it with the comment.
                        replyToCommentId = commentId;
                    }
                });

                final long currentUserId = UserProfile.getSavedUserId(CommentListActivity.this); // zero if user is not logged in
                optionsButton.setOnClickListener((View view) ->
                    showCommentOptionsMenu(
                        commentId, /*comment */
                        currentUserId, /*The logged in user */
                        userId, /*The user who posted comment */
                        view /*The three dots button */
                        ));
            }
        }

        /**
         * The order of checks matters: a non-zero getTimestamp marks a reply and returns 2 before
         * the flag is tested, so a flagged reply still renders as a reply. Otherwise a set
         * BitFlags flag on getBitrate gives 1 (private), and anything else gives 0.
         */
        @Override
        public int getItemViewType(int position) {
            if (((TrackInfo) getItem(position)).getTimestamp() != 0L) {
                // reply comment
                return 2;
            }
            if (BitFlags.hasFlag(((TrackInfo) getItem(position)).getBitrate())) {
                return 1;
            }
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 1 inflates the private layout and type 2 the reply layout. Any other value,
            // including 0, falls through to the standard comment layout.
            if (viewType == 1) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.private_comment_list_item, parent, false);
                return new PrivateCommentViewHolder(itemView);
            } else if (viewType == 2) {
                // reply comments
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.reply_comment_list_item, parent, false);
                return new ReplyCommentViewHolder(itemView);
            }
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.comment_list_item, parent, false);
            return new CommentViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Type is computed again from the same item at that position, so each cast matches the
            // holder that onCreateViewHolder built for that type.
            if (getItemViewType(position) == 2) {
                ((ReplyCommentViewHolder) holder).bind((TrackInfo) getItem(position));
            } else if (getItemViewType(position) == 1) {
                ((PrivateCommentViewHolder) holder).bind((TrackInfo) getItem(position));
            } else {
                ((CommentViewHolder) holder).bind((TrackInfo) getItem(position));
            }
        }

        @Override
        public void submitList(PagedList pagedList) {
            // The list is handed to the superclass before scrolling. An empty list leaves the flag
            // set, so the scroll waits for the first list that has items.
            super.submitList(pagedList);
            if (pagedList.size() > 0 && scrollToTopPending) {
                commentsRecyclerView.scrollToPosition(0);
                scrollToTopPending = false;
            }
        }

        @Override
        public int getItemCount() {
            // Returns the superclass count unchanged.
            int size = super.getItemCount();
            return size;
        }

        public void onLoadStateChanged(LoadState fetchState) {
            // Only SUCCESS hides the shared progress bar. Nothing here shows it again; the options
            // menus also receive it.
            if (fetchState != null && fetchState == LoadState.SUCCESS) {
                loadingProgressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow just closes this screen; other items go to the base class.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
