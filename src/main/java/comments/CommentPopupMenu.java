/*
 * Popup menu for a single comment, offering delete and report actions. Delete goes through a
 * confirmation dialog and then CommentApi, choosing the track or channel endpoint by whether
 * channelId is null. The result comes back to the inner DeleteListener, which hides anchorView
 * and, on success, lowers the stored count for the track or channel on the database executor.
 * Report hands the comment id to IntentUtils.
 */
package comments;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.IntentUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CommentPopupMenu extends PopupMenu
    implements PopupMenu.OnMenuItemClickListener {
    private Activity activity;
    private long targetId;
    private int trackId;
    private String channelId;
    private View anchorView;

    /**
     * Both delete paths share this listener. anchorView is hidden on either outcome, so it only
     * shows while a delete request is in flight.
     */
    private CommentApi.DeleteListener listener = new CommentApi.DeleteListener() {
        @Override
        public void onError() {
            anchorView.setVisibility(View.GONE);
        }

        @Override
        public void onDeleted(int numChildren) {
            anchorView.setVisibility(View.GONE);
            if (channelId != null) {
                // The count update is a database write, so it goes to the database executor
                // instead of the network callback. It subtracts numChildren, so a comment with 3
                // replies lowers the count by 4.
                ObnonexDatabase.getDatabaseExecutor().execute(() -> adjustChannelCount(numChildren));
            } else {
                ObnonexDatabase.getDatabaseExecutor().execute(() -> adjustTrackCount(numChildren));
            }
        }

        private void adjustTrackCount(int numChildren) {
            ObnonexDatabase
                .getInstance(activity.getApplicationContext())
                .getContentDao()
                .updateCount(trackId, -numChildren);
        }

        private void adjustChannelCount(int numChildren) {
            ObnonexDatabase
                .getInstance(activity.getApplicationContext())
                .getTrackDao2()
                .updateIntField(channelId, -numChildren);
        }
    };

    /**
     * channelId decides which endpoint and which count are used: non-null means a channel comment,
     * and null means a track comment identified by trackId.
     */
    public CommentPopupMenu(Activity activity, int menuId, View view, long commentId,
                            View anchorView, String channelId, int trackId) {
        super(activity, view);
        this.activity = activity;
        this.targetId = commentId;
        this.anchorView = anchorView;
        this.channelId = channelId;
        this.trackId = trackId;
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(menuId, getMenu());

        // Force the popup to show menu item icons through its hidden helper
        try {
            // If the field or method cannot be found, the exception is only logged and the menu
            // still works, just without forced icons.
            Field mPopup =
                PopupMenu.class.getDeclaredField("mPopup");
            mPopup.setAccessible(true);
            Object menuPopupHelper = mPopup.get(this);
            Method setForceIcons =
                menuPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);
        } catch (Exception e) {
            Log.e(CommentPopupMenu.class.getName(), e.toString());
        }

        setOnMenuItemClickListener(this);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void confirmDelete(DialogInterface dialog, int which) {
        // anchorView becomes visible before the request is queued and stays visible until the
        // listener hides it.
        this.anchorView.setVisibility(View.VISIBLE);
        if (channelId != null) {
            CommentApi.deleteChannelComment(this.activity, targetId, listener);
        }
        else {
            CommentApi.deleteTrackComment(this.activity, targetId, listener);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        // Delete returns true as handled once the dialog is shown. The report item and any other
        // item reach the final return false.
        switch (itemId) {
            case R.id.comment_delete:
                new AlertDialog.Builder(this.activity, R.style.CommentDialogTheme)
                        .setTitle("Delete Comment")
                        .setMessage("Are you sure you want to delete this comment?")
                        .setNegativeButton("CANCEL", (dialog, which) -> CommentPopupMenu.dismissDialog(dialog, which))
                        .setPositiveButton("DELETE", (dialog, which) -> CommentPopupMenu.this.confirmDelete(dialog, which))
                        .create()
                        .show();
                return true;
            case R.id.comment_report:
                IntentUtils.showCommentReportDialog(activity, targetId);
        }
        return false;
    }
}
