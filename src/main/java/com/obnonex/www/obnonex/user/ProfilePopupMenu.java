/*
 * Builds a popup menu for a profile screen from a given menu resource and sends item clicks to
 * other screens. The constructor inflates the menu, tries to force item icons visible, and
 * registers the menu as its own click listener. onMenuItemClick then starts the edit-profile or
 * channel-request activity through the owning fragment's activity.
 */
package com.obnonex.www.obnonex.user;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.obnonex.www.obnonex.ChannelFragment;
import com.obnonex.www.obnonex.EditProfileActivity;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.RequestChannelActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ProfilePopupMenu extends PopupMenu implements PopupMenu.OnMenuItemClickListener {

    /**
     * The activity is looked up from this fragment at each click rather than being stored.
     */
    private Fragment mFragment;

    public ProfilePopupMenu(Fragment fragment, int menuRes, View view) {
        super(fragment.getActivity(), view);
        mFragment = fragment;

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(menuRes, getMenu());

        // Force the menu to show item icons through the hidden popup helper
        try {
            // PopupMenu offers no public call to show icons, so the private mPopup helper is read
            // by reflection and its setForceShowIcon(true) is invoked. If any step fails, the
            // exception is logged and the menu still works, just without icons.
            Field popup = android.widget.PopupMenu.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            Object menuPopupHelper = popup.get(this);
            Class<?> classPopupHelper = Class.forName(menuPopupHelper
                    .getClass().getName());
            Method setForceIcons = classPopupHelper.getDeclaredMethod(
                    "setForceShowIcon", boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);
        } catch (Exception e) {
            Log.e(ChannelFragment.class.getName(), e.toString());
        }

        // Registering itself as the listener means clicks reach onMenuItemClick below, with no
        // outside handler needed.
        setOnMenuItemClickListener(this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        FragmentActivity activity = mFragment.getActivity();
        Intent intent;

        switch (item.getItemId()) {
            case R.id.edit_profile:
                intent = new Intent(
                        activity.getApplicationContext(),
                        EditProfileActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if the target activity already runs in the task,
                // the activities above it are closed instead of a second copy being stacked on
                // top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                break;

            case R.id.create_channel:
                intent = new Intent(
                        activity.getApplicationContext(),
                        RequestChannelActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                break;

            default:
                break;
        }

        // Returns true for every item, including ids not handled above, so each click counts as
        // consumed.
        return true;
    }
}
