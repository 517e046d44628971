/*
 * Lets the user edit the profile held by UserProfile. onCreate fills first name, last name, bio,
 * gender and picture from the saved values. Tapping the picture or the change button starts an
 * image pick with request code 0, and onActivityResult scales the result, shows it rounded and
 * stores it as a JPEG body. Save rejects a blank first name, builds a JSON object of the text
 * fields and hands it with pictureBody to ProfileUpdater, whose callbacks toggle a progress view
 * and close the screen on success.
 */
package com.obnonex.www.obnonex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.obnonex.www.obnonex.util.AppUtils;
import com.obnonex.www.obnonex.util.ImageLoader;

import app.profile.ProfileUpdater;
import app.profile.UserProfile;

import base.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the profile stored in UserProfile. pictureBody stays null until the user picks an image,
 * and the save sends it as is.
 */
public class EditProfileActivity extends BaseActivity {
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText bioField;
    private Spinner genderSpinner;
    private ImageView pictureView;
    private ContentBody pictureBody;


    /**
     * Matches spinner entries case-insensitively, so a lowercased saved gender still finds its
     * display string.
     */
    private class GenderAdapter extends ArrayAdapter {

        public int findPosition(String targetValue) {
            int position = -1;

            for (int i = 0; i < getCount(); i++) {
                String text = (String) getItem(i);
                // targetValue must not be null; both sides are lowercased with the default locale
                // before comparing.
                if (text != null && text.toLowerCase().equals(targetValue.toLowerCase())) {
                    position = i;
                    break;
                }
            }
            // Returns -1 when no entry matches, and that value goes straight to setSelection in
            // onCreate.
            return position;
        }

        @Override
        public int getPosition(Object item) {
            return findPosition((String) item);
        }

        GenderAdapter(Context context) {
            super(context, R.layout.gender_text_view);
            // Entries appear in the order of R.array.genders.
            addAll(context.getResources().getStringArray(R.array.genders));
        }
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);

        // Request code 0 is the one used by the image pick intent in onCreate.
        if (request == 0) {
            if (result == Activity.RESULT_OK){
                Uri imageUri = data.getData();

                try {
                    final int IMAGE_SIZE = 400;
                    Bitmap inputBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
                            imageUri);
                    // Both sides are forced to 400, so a non-square image is stretched; for
                    // example, 800x600 becomes 400x400.
                    Bitmap bitmap = Bitmap.createScaledBitmap(inputBitmap, IMAGE_SIZE, IMAGE_SIZE,
                            true);
                    pictureView.setImageDrawable(AppUtils.toRoundedDrawable(this,
                            bitmap));

                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, buffer);
                    // Quality 100 JPEG bytes, sent under the file name "picture".
                    pictureBody = new ByteArrayBody(buffer.toByteArray(), "picture");
                } catch (IOException e) {
                    // getBitmap is the call that can throw, so on failure the preview and
                    // pictureBody both stay unchanged.
                    Log.e(EditProfileActivity.class.getName(), e.toString());
                }
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        firstNameField = (EditText) findViewById(R.id.first_name);
        lastNameField = (EditText) findViewById(R.id.last_name);
        genderSpinner = (Spinner) findViewById(R.id.genders);
        bioField = (EditText) findViewById(R.id.bio);

        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                adapterView.setSelection(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        GenderAdapter adapter = new GenderAdapter(this);
        genderSpinner.setAdapter(adapter);
        // The saved gender is lowercased on save, which is why the lookup ignores case.
        genderSpinner.setSelection(adapter.findPosition(UserProfile.getSavedGender(getApplicationContext())));
        // One listener serves both the picture and the change button.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, 0);
            }
        };

        pictureView = (ImageView) findViewById(R.id.picture);
        pictureView.setOnClickListener(listener);
        findViewById(R.id.change_profile_picture).setOnClickListener(listener);
        firstNameField.setText(UserProfile.getSavedFirstName(this));
        firstNameField.addTextChangedListener((new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Starts with the red border and switches to the normal one only if the trimmed
                // text is non-empty, so "  " stays red, matching the check at save.
                int d = R.drawable.red_bottom_border;
                String fieldText = charSequence.toString().trim();

                if (!fieldText.isEmpty()) {
                    d = R.drawable.edit_text_bottom_border;
                }

                firstNameField.setBackgroundDrawable(getResources().getDrawable(d));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        }));

        lastNameField.setText(UserProfile.getSavedLastName(this));
        bioField.setText(UserProfile.getSavedBio(this));
        ImageLoader.loadImageInto(this,
                UserProfile.getSavedPicture(this), pictureView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.edit_profile_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Up navigation closes the screen without saving.
            case android.R.id.home:
                finish();
                return true;

            case R.id.save:
                // A first name made only of spaces is rejected with a toast; returning true
                // consumes the event without calling the updater.
                if (firstNameField.getText().toString().trim().isEmpty()) {
                    Toast.makeText(this, R.string.first_name_empty_message, Toast.LENGTH_SHORT).show();
                    return true;
                }

                JSONObject profile = new JSONObject();

                try {
                    profile.put("first_name", firstNameField.getText());
                    profile.put("last_name", lastNameField.getText());
                    // The gender is stored lowercased, and GenderAdapter reads it back
                    // case-insensitively.
                    profile.put("gender", genderSpinner.getSelectedItem().toString().toLowerCase());
                    profile.put("bio", bioField.getText());
                } catch (JSONException e) {
                    // A failed put is only logged; the updater is still called with whatever
                    // fields went in.
                    Log.e(EditProfileActivity.class.getName(), e.toString());
                }

                // onStart swaps the Save item for a progress spinner, and onError restores it.
                // Only a success closes the screen.
                ProfileUpdater.updateProfile(this, profile, pictureBody, new ProfileUpdater.ProfileUpdateCallback() {
                    @Override
                    public void onError() {
                        // Clearing the action view restores the normal Save icon.
                        item.setActionView(null);
                    }

                    @Override
                    public void onSuccess() {
                        finish();
                    }

                    @Override
                    public void onStart() {
                        item.setActionView(R.layout.actionbar_indeterminate_progress);
                    }
                });
                return true;
        }
        // Menu items not handled above fall through to the base class.
        return super.onOptionsItemSelected(item);
    }

}
