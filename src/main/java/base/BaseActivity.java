package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The common base of the app's screens, imported under several names in the code; every caller
 * points here.
 */
public class BaseActivity extends AppCompatActivity {
}
