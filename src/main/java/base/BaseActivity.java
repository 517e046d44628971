package base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The common base of the app's screens, imported under several names in the code; every caller
 * points here.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackScreenView();
    }

    /** Called once the screen is created; a screen that reports its views overrides it. */
    public void trackScreenView() {
    }
}
