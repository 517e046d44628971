/*
 * Popup menu tied to one recording draft, identified by its file path, that inflates a given menu
 * resource and handles its own clicks. The constructor forces item icons to show through
 * reflection. Choosing the delete item removes the draft's database row and its file.
 */
package app.db.detail;

import android.app.Activity;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;


import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.data.ObnonexContract;

public class TrackPopupMenu extends PopupMenu implements PopupMenu.OnMenuItemClickListener {

    private Activity activity;
    private String path;
    private String label;

    public TrackPopupMenu(Activity activity, int menuId, View anchor, String path, String label) {
        super(activity, anchor);
        this.activity = activity;
        this.path = path;
        this.label = label;

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(menuId, getMenu());
        try {
            // Force the popup to show the menu item icons
            Field field = PopupMenu.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            Object menuPopupHelper = field.get(this);
            Class<?> classPopupHelper = menuPopupHelper.getClass();
            Method setForceIcons = classPopupHelper.getDeclaredMethod(
                    "setForceShowIcon", boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);
        } catch (Exception e) {
            Log.e(TrackPopupMenu.class.getName(),e.toString());
        }
        setOnMenuItemClickListener(this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        int id = menuItem.getItemId();

        /** Delete the Draft from Database and Storage */
        if(id == R.id.deleteItem) {

            // Rows matching the path are deleted before the file, and the result of File.delete is
            // ignored; returning true marks the click handled, while any other item returns false.
            activity.getContentResolver().delete(ObnonexContract.RecordingDraft.CONTENT_URI,
                                            "path = ?",
                                            new String[]{path}
                                            );
            new File(path).delete();

            return true;
        }

        return false;
    }
}
