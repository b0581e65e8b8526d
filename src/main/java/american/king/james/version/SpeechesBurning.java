/*
 * Puts a SettingsFragment into the window's content view and closes on the up arrow.
 */
package american.king.james.version;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

/**
 * The settings screen, which hosts SettingsFragment.
 */
public class SpeechesBurning extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.INSTANCE.setupWindow(this, getWindow());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.settings);
        }
        // On recreation the fragment manager restores the fragment itself; adding it again would
        // stack a second copy on top.
        if (savedInstanceState == null) {
            // android.R.id.content is the window's content area, so this screen needs no layout of
            // its own.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
