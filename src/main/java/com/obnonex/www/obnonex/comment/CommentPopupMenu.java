/*
 * Shows a popup menu for one comment. When its delete item is chosen, the popup asks for
 * confirmation and then removes the comment through DeleteComment. The constructor inflates the
 * given menu and registers the popup as its own click listener. The caller's loading view is shown
 * when deletion starts and hidden by mListener once the request succeeds or fails.
 */
package com.obnonex.www.obnonex.comment;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.obnonex.www.obnonex.R;

import java.lang.reflect.Field;

public class CommentPopupMenu extends PopupMenu implements PopupMenu.OnMenuItemClickListener {
    private Activity mActivity;
    private long mCommentId;
    private boolean mIsTrackComment;
    private View mLoadingView;

    public CommentPopupMenu(Activity activity, int menuId, View view, long commentId,
                            boolean isTrackComment, View loadingView) {
        super(activity, view);
        mActivity = activity;
        mCommentId = commentId;
        mIsTrackComment = isTrackComment;
        mLoadingView = loadingView;

        getMenuInflater().inflate(menuId, getMenu());

        // Force the popup to show the menu item icons
        try {
            // Reaches the popup's internal helper by reflection to turn on item icons. If the
            // field or method is not found, the exception is only logged and the menu still opens
            // without icons.
            Field field =  PopupMenu.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            Object menuPopupHelper = field.get(this);
            menuPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", boolean.class)
                    .invoke(menuPopupHelper, true);
        } catch (Exception e) {
            Log.e(CommentPopupMenu.class.getName(), e.toString());
        }
        setOnMenuItemClickListener(this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        // Only the delete item is handled here. Returning true consumes the click, while false
        // leaves any other item to default handling.
        if (id == R.id.comment_delete) {
            new AlertDialog.Builder(mActivity, R.style.AlertDialogTheme)
                    .setTitle("Delete Comment")
                    .setMessage("Are you sure you want to delete this comment?")
                    .setNegativeButton("CANCEL", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .setPositiveButton("DELETE", (dialog, which) -> {
                        // Shown before the request is queued. mListener hides it again on both
                        // success and error.
                        mLoadingView.setVisibility(View.VISIBLE);

                        // Chooses the endpoint: true deletes a track comment, false a channel
                        // comment.
                        if (mIsTrackComment)
                            DeleteComment.executeTrackComment(
                                    mActivity, mCommentId, mListener);
                        else
                            DeleteComment.executeChannelComment(
                                    mActivity, mCommentId, mListener);
                    })
                    .create().show();

            return true;
        }

        return false;
    }

    /**
     * Set when the popup is built, so it is ready before the DELETE button can be pressed.
     * DeleteComment removes the cached row before calling onDelete.
     */
    private DeleteComment.DeleteCommentListener mListener =
            new DeleteComment.DeleteCommentListener() {
                @Override
                public void onDelete() {
                    mLoadingView.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    mLoadingView.setVisibility(View.GONE);
                }
            };
}
