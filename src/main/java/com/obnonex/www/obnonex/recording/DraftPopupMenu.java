/*
 * Popup menu for one recording draft, identified by its file path. Its delete item removes both
 * the draft's database row and its audio file.
 */
package com.obnonex.www.obnonex.recording;

import android.app.Activity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.comment.CommentPopupMenu;
import com.obnonex.www.obnonex.data.ObnonexContract;

import java.io.File;
import java.lang.reflect.Field;

public class DraftPopupMenu extends PopupMenu implements
        PopupMenu.OnMenuItemClickListener {
    private Activity mActivity;
    private String mPath;
    private String mTitle;
    public DraftPopupMenu(Activity activity, int menuResourceId,
                          View anchor, String path, String title) {
        super(activity, anchor);
        mActivity = activity;
        mPath = path;
        mTitle = title;
        getMenuInflater().inflate(menuResourceId, getMenu());

        // show icons in popup menu
        try {
            // Icons are forced on by reading PopupMenu's private mPopup field and calling its
            // setForceShowIcon method through reflection. If any step throws, the exception is
            // logged and the menu still shows, without icons.
            Field mField = PopupMenu.class.getDeclaredField("mPopup");
            mField.setAccessible(true);
            Object mPopup = mField.get(this);
            mPopup.getClass()
                    .getDeclaredMethod("setForceShowIcon", boolean.class)
                    .invoke(mPopup, true);
        } catch (Exception e){
            Log.e(CommentPopupMenu.class.getName(), e.toString());
        }

        // set OnMenuItemClickListener
        setOnMenuItemClickListener(this);
    }

    /**
     * Only draft_delete is handled. Any other item returns false, so the click is not consumed
     * here.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        int id = menuItem.getItemId();

        switch (id) {
            case R.id.draft_delete:
                // delete draft from database
                mActivity.getContentResolver().delete(
                        ObnonexContract.RecordingDraft.CONTENT_URI,
                        "path = ?",
                        new String[]{mPath}
                );

                // delete file
                File file = new File(mPath);
                // File.delete returns false when the file is already gone. That result is not
                // checked, so true is returned either way once the row delete has run.
                file.delete();

                return true;
            default:
                return false;
        }
    }
}
