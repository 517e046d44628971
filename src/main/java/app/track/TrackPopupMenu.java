/*
 * Builds the overflow popup for one track row and handles its delete, rename and move entries. The
 * constructor inflates the given menu resource, tries to force the item icons visible, and
 * registers the popup as its own click listener. Delete and rename each open a dialog whose
 * positive button changes the shared TrackAction in place and sends it through
 * TrackSync.uploadTrackChange. Move hands the track to MoveTrackActivity through the owning
 * fragment.
 */
package app.track;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obnonex.www.obnonex.ChannelFragment;
import com.obnonex.www.obnonex.MoveTrackActivity;
import com.obnonex.www.obnonex.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TrackPopupMenu extends PopupMenu implements PopupMenu.OnMenuItemClickListener {

    /**
     * The owning fragment: its activity hosts the dialogs, and it receives the move result.
     */
    private Fragment fragment;
    /**
     * The track these actions change; delete and rename mutate this instance before uploading it.
     */
    private TrackAction track;

    public TrackPopupMenu(Fragment fragment, int menuId, View anchorView, TrackAction track) {
        // The fragment must already be attached, since its activity becomes the popup's context.
        super(fragment.getActivity(), anchorView);
        this.fragment = fragment;
        this.track = track;

        MenuInflater inflater = getMenuInflater();
        Menu menu = getMenu();
        inflater.inflate(menuId, menu);

        // Force the popup to show the menu item icons
        try {
            // Reads PopupMenu's private mPopup helper by reflection and calls its
            // setForceShowIcon(true). Any failure is only logged, and the menu then shows without
            // icons.
            Field field = PopupMenu.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            Object menuPopupHelper = field.get(this);
            Method setForceIcons = menuPopupHelper.getClass().getDeclaredMethod(
                    "setForceShowIcon", boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);
        } catch (Exception e) {
            Log.e(ChannelFragment.class.getName(), e.toString());
        }
        // Routes item clicks to onMenuItemClick below.
        setOnMenuItemClickListener(this);

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Dialogs are built on the fragment's current activity, which the positive-button
        // callbacks also capture.
        FragmentActivity activity = fragment.getActivity();
        // Returns true for the three handled ids so the popup treats the click as consumed; any
        // other id returns false.
        switch(item.getItemId()) {

            case R.id.action_delete:

                // The title shows the track's url value, and a sort order of 2 picks the
                // alternative delete message resource.
                final AlertDialog deleteConfirmDialogBuilder = new AlertDialog.Builder(
                        activity, R.style.AlertDialogTheme
                ).setTitle(String.format("Delete %s", track.getUrl()))
                        .setMessage(track.getSortOrder() == 2 ? R.string.delete_history_message : R.string.delete_message)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.confirm_delete_message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Flag 2 is the value TrackSync.updateLocalTrack treats as a
                                // deletion, so once the server accepts the PUT the local rows are
                                // removed instead of updated.
                                track.setFlags(2);
                                TrackSync.uploadTrackChange(activity, track);
                            }
                        })
                        .create();

                deleteConfirmDialogBuilder.show();
                return true;

            case R.id.action_edit:

                LayoutInflater inflater = activity.getLayoutInflater();
                View dialogView = inflater.inflate(
                        R.layout.edit_track_name_dialog,
                        null
                );

                // Prefills the field with the current url value and places the cursor after its
                // last character.
                final EditText editText = (EditText) dialogView.findViewById(R.id.edit_track);
                editText.setText(track.getUrl());
                editText.setSelection(editText.getText().length());

                final AlertDialog editTrackDialog = new AlertDialog.Builder(
                        activity, R.style.AlertDialogTheme
                ).setTitle(R.string.rename)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends whatever text is in the field; the watcher below disables
                                // this button while that text is blank.
                                track.setUrl(editText.getText().toString());
                                TrackSync.uploadTrackChange(activity, track);
                            }
                        })
                        .create();

                // The view is set on the built dialog before show so it appears inside it.
                editTrackDialog.setView(dialogView);
                editTrackDialog.show();

                // Disable saving while the name is blank
                editText.addTextChangedListener(new TextWatcher() {

                    final Button button;

                    {
                        // getButton returns the positive button only after the dialog is shown, so
                        // this watcher is added after show() and looks the button up once when it
                        // is created.
                        button = editTrackDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Whitespace-only text counts as blank: for example, "   " trims to length
                        // 0 and disables Save. Only edits trigger this check, so the prefilled
                        // text is not checked when the dialog opens.
                        if(s.toString().trim().length()==0) {
                            button.setEnabled(false);
                        } else {
                            button.setEnabled(true);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                return true;

            case R.id.action_move:

                Intent moveIntent = new Intent(activity, MoveTrackActivity.class);
                Bundle extras = new Bundle();
                // Passes the track under MoveTrackActivity.TRACK_EXTRA as a Serializable extra.
                extras.putSerializable(MoveTrackActivity.TRACK_EXTRA, track);
                moveIntent.putExtras(extras);
                // Started through the fragment rather than the activity, so the fragment's
                // onActivityResult receives the result under request code 13.
                fragment.startActivityForResult(moveIntent, 13);
                return true;

            default:
                return false;
        }
    }
}
