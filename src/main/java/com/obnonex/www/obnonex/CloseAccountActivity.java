/*
 * Lets the user close their account, offering deletion only after a confirmation checkbox is
 * ticked. While the box is unchecked, the confirm button is dimmed and cannot be clicked. The
 * button then calls AccountApi.deleteAccount with listeners that report the result.
 */
package com.obnonex.www.obnonex;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatCheckBox;

import base.BaseActivity;

public class CloseAccountActivity extends BaseActivity {

    private static void updateConfirmButton(
            Button confirmButton,
            AppCompatCheckBox v,
            View view) {
        // Checked gives a clickable button at full opacity; unchecked gives an unclickable one at
        // half opacity.
        confirmButton.setClickable(v.isChecked());
        confirmButton.setAlpha(v.isChecked() ? 1.0f : 0.5f);
    }

    private void onDeleteClicked(View view) {
        // Both listeners keep a reference to this activity, so the success path can finish it.
        AccountApi.deleteAccount(this.getApplicationContext(),
                new AccountDeleteSuccessListener(this),
                new AccountDeleteErrorListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_close_account);
        // The up arrow enabled here is handled in onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        AppCompatCheckBox v = (AppCompatCheckBox) findViewById(R.id.checkBoxDeleteAccount);
        Button confirmButton = (Button) findViewById(R.id.buttonDelete);
        v.setOnClickListener(view -> updateConfirmButton(confirmButton, v, view));
        confirmButton.setOnClickListener(view -> onDeleteClicked(view));
        // setOnClickListener makes the button clickable again: start from the unchecked box's state.
        updateConfirmButton(confirmButton, v, null);
    }

    /*
     * The home button closes this screen
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
