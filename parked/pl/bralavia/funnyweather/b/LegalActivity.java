/*
 * Shows a LegalFragment as a single screen and turns the fragment's active flag on and off with
 * the activity's resume and pause.
 */
package pl.bralavia.funnyweather.b;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import pl.bralavia.funnyweather.AppContexts;
import pl.bralavia.funnyweather.base.BaseActivity;
import pl.bralavia.funnyweather.common.ThemeUtils;
import pl.bralavia.funnyweather.legal.LegalFragment;

public class LegalActivity extends BaseActivity {
    public LegalFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate, so the theme is in place while the activity is created.
        ThemeUtils.applyTheme(this, true);
        super.onCreate(savedInstanceState);

        // A new fragment is built on every onCreate, including after recreation, and always gets
        // singleScreen set to true.
        fragment = new LegalFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("singleScreen", true);
        fragment.setArguments(bundle);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.Ǝ(android.R.id.content, fragment);
        transaction.Û();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppContexts.wrap(newBase));
    }

    @Override
    public String getLogTag() {
        return "LegalActivity";
    }

    @Override
    public void onPause() {
        // Deactivated before super.onPause and reactivated after super.onResume, so the fragment
        // is active only while the activity is fully resumed.
        fragment.setActive(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        fragment.setActive(true);
    }

    @Override
    public void setupViews() {}
}
