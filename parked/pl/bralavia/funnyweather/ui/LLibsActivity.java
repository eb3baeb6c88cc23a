/*
 * Shows the list of bundled libraries in an LLibsFragment set up from the launching intent's
 * extras. onCreate prepares the window first: the status bar tint, then a background color chosen
 * from the same shared preferences as the about screen. It then styles the action bar and, on
 * first creation only, opens a loading dialog and adds the fragment. The dialog is closed either
 * through dismissLoadingDialog or in onDestroy.
 */
package pl.bralavia.funnyweather.ui;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.aboutlibraries.util.Colors;

import appcompat.ActionBar;
import appcompat.AppCompatActivity;
import pl.bralavia.funnyweather.AppState;
import pl.bralavia.funnyweather.R;
import pl.bralavia.funnyweather.tools.ActivityUtils;
import pl.bralavia.funnyweather.tools.BackgroundUtils;
import pl.bralavia.funnyweather.tools.CompatUtils;
import pl.bralavia.funnyweather.tools.LLibsFragment;

public class LLibsActivity extends AppCompatActivity {

  /**
   * Color chosen in onCreate and applied by applyBackgroundColor.
   */
  private int backgroundColor;
  /**
   * Only created when there is no saved state, so after recreation it stays null.
   */
  private MaterialDialog loadingDialog;

  @Override public void onCreate(Bundle savedInstanceState) {
    AppState.get(this);

    ActivityUtils.setupActivity(this);

    super.onCreate(savedInstanceState);

    if(CompatUtils.supportsTranslucentStatusBar()) {
      Window window = getWindow();
      window.setFlags(
          WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
          WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
      if(resourceId > 0) {
        int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        View mTintView = new View(this);
        mTintView.setLayoutParams(layoutParams);
        mTintView.getLayoutParams().height = statusBarHeight;
        ViewGroup contentView = (ViewGroup) window.getDecorView();
        contentView.addView(mTintView);
        mTintView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color
            .primary));
      }
    }

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

    boolean dynamicBackground = prefs.getBoolean("dynamic_background", true);
    boolean darkBackground = prefs.getBoolean("dark_background", false);

    // dynamic_background wins over dark_background, as on the about screen. Only the dynamic case
    // reads a saved background_color, falling back to the default color.
    if(dynamicBackground) {
      int color = BackgroundUtils.getDefaultColor();
      if(savedInstanceState != null) {
        backgroundColor = savedInstanceState.getInt("background_color", color);
      } else {
        backgroundColor = color;
      }
    } else if(darkBackground) {
      backgroundColor = android.support.v4.content.ContextCompat.getColor(this, R.color.lmaterial_grey_900);
    } else {
      backgroundColor = android.support.v4.content.ContextCompat.getColor(this, R.color.lmaterial_grey_100);
    }
    applyBackgroundColor();

    // Extras may be null; they are handed to the fragment and checked for ABOUT_COLOR before use.
    Bundle b = getIntent().getExtras();
    String sTitle = getString(R.string.libraries);

    // fragment which shows a list of used libraries
    LLibsFragment fragment = new LLibsFragment();
    // set arguments (which libraries to show etc)
    fragment.g(b);
    // and set the callback
    fragment.a(LibsFactory.create(this));

    // handle toolbar
    ActionBar actionBar = getSupportActionBar();

    if(actionBar != null) {
      // ABOUT_COLOR holds a serializable Colors object. Its appBarColor fills the action bar and,
      // from Lollipop on where setStatusBarColor exists, its statusBarColor colors the status bar.
      // A present but null entry gives the action bar a null drawable.
      if(b != null && b.containsKey("ABOUT_COLOR")) {
        Object colors = b.getSerializable("ABOUT_COLOR");
        if(colors != null) {
          actionBar.a(new ColorDrawable(((Colors) colors).appBarColor));
          if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(((Colors) colors).statusBarColor);
          }
        } else {
          actionBar.a((Drawable) null);
        }
      }

      actionBar.a(true);
      actionBar.b(sTitle.isEmpty() ? false : true);
      actionBar.a(sTitle);
    }

    // On recreation neither the dialog nor the fragment is created again; the fragment manager
    // restores the fragment itself.
    if(savedInstanceState == null) loadingDialog = new MaterialDialog.Builder(this)
        .a(true, 0)
        .a(getString(R.string.loading_libraries))
        .f(BackgroundUtils.getDialogColor(this))
        .d();

    // add the fragment
    if(savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().a(android.R.id.content, fragment).b();
    }
  }

  /**
   * The drawable is per instance, so the first call creates it with backgroundColor and later
   * calls only update a changed color.
   */
  private void applyBackgroundColor() {
    if(backgroundDrawable == null) {
      backgroundDrawable = new ColorDrawable(backgroundColor);
      getWindow().setBackgroundDrawable(backgroundDrawable);
    } else {
      getWindow().setBackgroundDrawable(backgroundDrawable);
    }

    if(backgroundDrawable.getColor() != backgroundColor) {
      backgroundDrawable.setColor(backgroundColor);
    }
  }

  private ColorDrawable backgroundDrawable;

  void dismissLoadingDialog() {
    // Does nothing when no dialog was created, as after recreation.
    if(loadingDialog != null) {
      loadingDialog.dismiss();
    }
  }

  @Override protected void onDestroy() {
    // Dismissing here keeps the dialog's window from outliving the activity; nulling it makes a
    // later dismissLoadingDialog do nothing.
    if(loadingDialog != null) {
      loadingDialog.dismiss();
      loadingDialog = null;
    }
    super.onDestroy();
  }

  /**
   * Home finishes the activity; other items return false without reaching the base class.
   */
  @Override public boolean onOptionsItemSelected(final MenuItem item) {
    boolean retVal = true;

    switch(item.getItemId()) {
      case android.R.id.home: {
        finish();
        break;
      }
      default: {
        retVal = false;
        break;
      }
    }

    return retVal;
  }
}
