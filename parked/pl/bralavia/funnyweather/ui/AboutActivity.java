/*
 * Shows the app's about screen. The activity picks a theme and window background from the default
 * shared preferences, tints the status bar, and hosts a preference fragment whose entries open a
 * weather provider page, a changelog dialog, a libraries screen and hidden developer options.
 * Static fields hold the shared state: one ColorDrawable reused as window background, the two
 * background flags, the AppState, the current toast and a tap counter. The fragment and the static
 * helpers read what the activity's onCreate stored there. A tap counter reaching seven, or a
 * matching word typed in the joke dialog, starts a color animation, and a verified phrase reveals
 * the developer entries.
 */
package pl.bralavia.funnyweather.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;

import java.util.ArrayList;
import java.util.List;

import analytics.ContextInfo;
import appcompat.ActionBar;
import graphics.VectorDrawableCompat;
import pl.bralavia.funnyweather.AppConfig;
import pl.bralavia.funnyweather.AppState;
import pl.bralavia.funnyweather.Logger;
import pl.bralavia.funnyweather.R;
import pl.bralavia.funnyweather.WeatherSession;
import pl.bralavia.funnyweather.tools.ActivityUtils;
import pl.bralavia.funnyweather.tools.Analytics;
import pl.bralavia.funnyweather.tools.ApiKeyBuilder;
import pl.bralavia.funnyweather.tools.BackgroundUtils;
import pl.bralavia.funnyweather.tools.BaseActivity;
import pl.bralavia.funnyweather.tools.CompatUtils;
import pl.bralavia.funnyweather.tools.ImagePreference;

public class AboutActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Stored in a static field because the fragment's analytics calls read session ids from it
    // later.
    app = AppState.get(this);

    ActivityUtils.setupActivity(this);
    initActionBar();

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

    // Both flags are static so AboutFragment and the static background helpers see the same
    // choice; dynamic_background defaults to on and takes precedence over dark_background.
    dynamicBackground = prefs.getBoolean("dynamic_background", true);
    darkBackground = prefs.getBoolean("dark_background", false);

    int color = BackgroundUtils.getDefaultColor();

    // On recreation the last window color saved by onSaveInstanceState is reused, so the
    // background does not jump back to the default.
    if(savedInstanceState != null) {
      color = savedInstanceState.getInt("background_color", color);
    }

    // Theme and background are set before super.onCreate, since Android applies the theme when the
    // activity's views are created; the dynamic case sets the color without animation.
    if(dynamicBackground) {
      applyBackgroundColor(color, false, this);
      BackgroundUtils.applyTheme(this, true);
    } else if(darkBackground) {
      BackgroundUtils.applyTheme(this, true);
    } else {
      BackgroundUtils.applyLightTheme(this);
      BackgroundUtils.applyTheme(this, false);
    }

    super.onCreate(savedInstanceState);

    // A translucent status bar lets content show under it, so a view exactly as tall as the
    // system's status_bar_height dimension is added on top of the decor view and filled with the
    // primary color. An identifier of 0 means the dimension was not found, and then no tint view
    // is added.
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

    // Runs on every creation, including recreation, and replace swaps out any fragment already in
    // android.R.id.content.
    getFragmentManager().beginTransaction().replace(android.R.id.content, new AboutFragment()).commit();
  }

  private void initActionBar() {
    ActionBar actionBar = getSupportActionBar();
    if(actionBar != null) {
      actionBar.a(true);
      actionBar.a(getString(R.string.about));
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean retVal = true;

    switch(item.getItemId()) {
      case android.R.id.home: {
        finish();
        break;
      }
      default:
        retVal = super.onOptionsItemSelected(item);
    }
    return retVal;
  }

  /**
   * Created lazily by applyBackgroundColor and then reused, so animators started earlier keep
   * acting on the drawable the window shows; onDestroy sets it back to null.
   */
  private static ColorDrawable backgroundDrawable = null;
  static boolean dynamicBackground;
  static boolean darkBackground;

  /**
   * Binds the shared drawable to the given activity's window, creating it with the requested color
   * on first use, in which case the color already matches and nothing more happens. Otherwise a
   * differing color is either set at once or faded over 3000 ms through
   * BackgroundUtils.colorEvaluator, with ObjectAnimator driving the drawable's color property.
   */
  static void applyBackgroundColor(int color, boolean animated, final Activity a) {
    if(backgroundDrawable == null) {
      backgroundDrawable = new ColorDrawable(color);
      a.getWindow().setBackgroundDrawable(backgroundDrawable);
    } else {
      a.getWindow().setBackgroundDrawable(backgroundDrawable);
    }

    if(backgroundDrawable.getColor() != color) {
      if(animated) {
        ObjectAnimator colorFade = ObjectAnimator.ofObject(backgroundDrawable, "color",
            BackgroundUtils.colorEvaluator, color);
        colorFade.setDuration(3000);
        colorFade.start();
      } else {
        backgroundDrawable.setColor(color);
      }
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);

    if(backgroundDrawable != null) {
      savedInstanceState.putInt("background_color", backgroundDrawable.getColor());
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    if(dynamicBackground) {
      int color = BackgroundUtils.getDefaultColor();
      applyBackgroundColor(color, true, this);
    }
  }

  @Override
  protected void onDestroy() {
    // Clearing the static drawable makes the next activity instance create a new one for its own
    // window instead of reusing one bound to this window.
    backgroundDrawable = null;
    Logger.log("AboutActivity", "onDestroy()");
    super.onDestroy();
  }

  /**
   * Tracks the event, shows a toast held in the shared toast field so later taps can cancel it,
   * and animates the window background through BackgroundUtils.gradientColors over 3000 ms. The
   * int colors are boxed into a list because ObjectAnimator.ofObject takes Object keyframes.
   */
  private static void enableJokes(final Activity a) {
    Analytics.trackJokesEnabled(ContextInfo.of(a));
    toast = Toast.makeText(a, R.string.jokes_enabled, Toast.LENGTH_SHORT);
    toast.show();

    a.getWindow().setBackgroundDrawable(backgroundDrawable);
    int[] colors = BackgroundUtils.gradientColors;

    List<Object> data = new ArrayList<>();
    for(int i : colors) {
      data.add(i);
    }

    // With dynamic backgrounds the shared drawable itself is animated. Otherwise a separate
    // drawable starts at the first gradient color and ends on white for the light theme or
    // 0xFF212121 for the dark one, so the window finishes on the theme's plain background.
    if(dynamicBackground) {
      ObjectAnimator colorFade = ObjectAnimator.ofObject(backgroundDrawable, "color", BackgroundUtils.colorEvaluator,
          data.toArray());
      colorFade.setDuration(3000);
      colorFade.start();
    } else {
      ColorDrawable independentDrawable = new ColorDrawable(colors[0]);
      a.getWindow().setBackgroundDrawable(independentDrawable);

      if(!darkBackground) {
        data.add(Color.WHITE);
      } else {
        data.add(0xFF212121);
      }
      ObjectAnimator colorFade = ObjectAnimator.ofObject(independentDrawable, "color", BackgroundUtils.colorEvaluator,
          data.toArray());
      colorFade.setDuration(3000);
      colorFade.start();
    }

    // Posted 3377 ms later, after the 3000 ms fade has ended.
    new Handler().postDelayed(ColorCycleTask.create(a), 3377L);
  }

  // Puts the regular background and theme back after the jokes color animation
  static void restoreBackground(final Activity a) {
    // Only the dynamic case animates back to the default color; the other two reapply their fixed
    // theme through BackgroundUtils.
    if(dynamicBackground) {
      int color = BackgroundUtils.getDefaultColor();
      applyBackgroundColor(color, true, a);
      a.setTheme(R.style.AppTheme_WhiteText);
    } else if(darkBackground) {
      BackgroundUtils.applyDarkTheme(a);
    } else {
      BackgroundUtils.applyLightTheme(a);
      a.setTheme(R.style.AppTheme_DarkText);
    }
  }

  /**
   * Preference screen hosted by AboutActivity. Each entry is wired to a listener created with this
   * fragment, and each handler method below returns false.
   */
  public static class AboutFragment extends PreferenceFragment {

    /**
     * Created with the fragment, so it posts to the thread that constructed it; used for delayed
     * counter resets and for work posted from the joke dialog.
     */
    private final Handler handler = new Handler();
    /**
     * Set by startSession and closed in onDetach.
     */
    private WeatherSession session;

    @Override public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      Logger.log("AboutActivity", "onCreate()");

      addPreferencesFromResource(R.xml.pref_about);

      setHasOptionsMenu(true);

      PreferenceScreen rootPreferenceScreen = getPreferenceScreen();

      Preference versionPreference = findPreference("version");
      ImagePreference weatherIconPreference = (ImagePreference) findPreference("weather_provider");
      Preference licensePreference = findPreference("licenses");
      Preference changelogPreference = findPreference("changelog");
      Preference feedbackPreference = findPreference("suggestions");
      Preference jokePreference = findPreference("jokes");
      Preference loggerPreference = findPreference("additional_logging");
      Preference debugPreference = findPreference("additional_debugging");
      SwitchPreference dummyPreference = (SwitchPreference) findPreference("use_dummy_weather");
      Preference analPreference = findPreference("google_anal");
      Preference crashPreference = findPreference("lcrash");

      SharedPreferences sharedPreferences = rootPreferenceScreen.getSharedPreferences();
      // additional_logging_vis is the persisted flag that checkJoke sets once a phrase verifies.
      // While it is false, the developer entries are removed from the screen, but the Preference
      // objects are kept so they can be added back.
      boolean devFeatures = sharedPreferences.getBoolean("additional_logging_vis", false);

      // Syncs the switch with the stored use_dummy_weather value, defaulting to off.
      dummyPreference.setChecked(dummyPreference.getSharedPreferences().getBoolean("use_dummy_weather", false));

      if(!devFeatures) {
        rootPreferenceScreen.removePreference(jokePreference);
        rootPreferenceScreen.removePreference(loggerPreference);
        rootPreferenceScreen.removePreference(debugPreference);
        rootPreferenceScreen.removePreference(dummyPreference);
        rootPreferenceScreen.removePreference(analPreference);
        rootPreferenceScreen.removePreference(crashPreference);
      }

      versionPreference.setSummary("4.0.5 (20161121 19:00)-release [71]");
      // devFeatures is passed by value as read here, so a flag change made later in this
      // fragment's life is not seen by this listener.
      versionPreference.setOnPreferenceClickListener(HitCounterListener.create(this, devFeatures, rootPreferenceScreen,
          jokePreference));

      VectorDrawableCompat darkSkyDrawable = VectorDrawableCompat.create(getResources(), R.drawable.darksky_powered,
          getActivity().getTheme());

      // Tint follows the background: grey 100 over dynamic or dark backgrounds, grey 900 over the
      // light one.
      if(dynamicBackground) {
        darkSkyDrawable.setTint(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color
            .lmaterial_grey_100));
      } else {
        if(!darkBackground) {
          darkSkyDrawable.setTint(android.support.v4.content.ContextCompat.getColor(getActivity(), R
              .color.lmaterial_grey_900));
        } else {
          darkSkyDrawable.setTint(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color
              .lmaterial_grey_100));
        }
      }

      weatherIconPreference.setImage(darkSkyDrawable);
      weatherIconPreference.setOnPreferenceClickListener(DarkSkyListener.create(this));

      changelogPreference.setOnPreferenceClickListener(ChangelogListener.create(this));

      licensePreference.setOnPreferenceClickListener(LicensesListener.create(this));

      feedbackPreference.setOnPreferenceClickListener(SuggestionsListener.create(this));

      crashPreference.setOnPreferenceClickListener(CrashListener.create());

      // The joke entry's listener receives all five developer entries, matching the parameters
      // showJokeDialog forwards to its callback and that enableDevMode re-adds.
      jokePreference.setOnPreferenceClickListener(JokesListener.create(this, rootPreferenceScreen, loggerPreference,
          debugPreference, dummyPreference, analPreference, crashPreference));
    }

    static void throwMockException() {
      throw new RuntimeException("This is mock exception!");
    }

    /**
     * Counts taps in the static hitCount, which outlives this fragment. Without developer
     * features, taps that leave one to three more to reach 7 (hitCount 4, 5, 6) show a countdown
     * toast. At 7 or more it either says jokes are already on or adds the joke entry back and
     * starts enableJokes. Each call also posts a HitCountResetTask 3777 ms later.
     */
    boolean countHit(boolean devFeatures, PreferenceScreen rootPreferenceScreen, Preference jokePreference, Preference
        crashPreference) {
      hitCount++;

      if(!devFeatures) {
        int remaining = (7 - hitCount);
        if(remaining > 0 && remaining <= 3) {

          String[] msgArr = {getActivity().getString(R.string.left_3_hits), getActivity().getString(R
              .string.left_2_hits), getActivity().getString(R.string.left_1_hit)};

          // Cancelling the previous toast first keeps rapid taps from stacking messages.
          if(toast != null) {
            toast.cancel();
          }
          toast = Toast.makeText(getActivity(), msgArr[remaining - 1], Toast.LENGTH_SHORT);
          toast.show();
        }
      }

      if(hitCount >= 7) {
        if(devFeatures) {
          if(toast != null) {
            toast.cancel();
          }
          toast = Toast.makeText(getActivity(), R.string.jokes_already_enabled, Toast.LENGTH_SHORT);
          toast.show();
        } else {
          if(toast != null) {
            toast.cancel();
          }
          rootPreferenceScreen.addPreference(jokePreference);

          enableJokes(getActivity());
        }
      }
      handler.postDelayed(HitCountResetTask.create(), 3777L);
      return false;
    }

    // Resets the tap counter of the version entry
    static void resetHitCount() {
      hitCount = 0;
    }

    /**
     * Logs the event with the session id from the static app, then opens the provider's page
     * through an ACTION_VIEW intent.
     */
    boolean openDarkSky(Preference preference) {
      Analytics.trackEvent("weather_provider", app.getSessionId(), ContextInfo.of(getActivity()));
      Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://darksky.net/poweredby/"));
      getActivity().startActivity(browserIntent);
      return false;
    }

    boolean showChangelog(Preference preference) {
      // Any dialog still tagged changelog_dialog is removed in the same transaction that shows the
      // new one, so only one changelog dialog is shown.
      FragmentManager fm = getFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      Fragment prev = fm.findFragmentByTag("changelog_dialog");
      if(prev != null) {
        ft.remove(prev);
      }
      new ChangelogDialog().show(ft, "changelog_dialog");
      return false;
    }

    boolean showLicenses(Preference preference) {
      Analytics.trackEvent("licenses_dialog", app.getSessionId(), ContextInfo.of(getActivity()));

      // The builder receives LLibsActivity.class, the fields of R.string and the light style with
      // dark toolbar before being handed the current activity.
      LibsBuilder builder = new LibsBuilder();
      builder.a(LLibsActivity.class);
      builder.a(R.string.class.getFields());
      builder.a(Libs.ActivityStyle.LIGHT_DARK_TOOLBAR);
      builder.b(getActivity());
      return false;
    }

    /**
     * Replaces the field with a new WeatherSession for the current activity; onDetach closes
     * whichever one is held then.
     */
    boolean startSession(Preference preference) {
      session = new WeatherSession(getActivity());
      return false;
    }

    /**
     * Static, so it needs no fragment instance; throwMockException always throws, so the return is
     * never reached.
     */
    static boolean onCrashClick(Preference preference) {
      throwMockException();
      return false;
    }

    boolean showJokeDialog(final PreferenceScreen rootPreferenceScreen, final Preference loggerPreference,
        final Preference debugPreference, final SwitchPreference dummyPreference,
        final Preference analPreference, final Preference crashPreference, final Preference jokePreference) {

      // A one-element array so the dialog's listeners can share and update the last accepted
      // input; it starts empty.
      final String[] inputHard = {""};
      new MaterialDialog.Builder(getActivity())
          .a(R.string.joketeller)
          .b(R.string.joketeller_content)
          .g(1)
          .b()
          .a(R.string.lnull, R.string.lnull, DismissListener.create(inputHard))
          .e(R.string.abort)
          .a(JokeDialogCallback.create(this, inputHard, jokePreference, rootPreferenceScreen, loggerPreference,
              debugPreference, dummyPreference, analPreference, crashPreference))
          .d();
      return false;
    }

    // Validates the typed joke and keeps it once it has an acceptable length
    static void onJokeInput(String[] inputHard, MaterialDialog dialog, CharSequence input) {
      // Empty text disables the positive button. 64 or more characters shows the too_long message
      // and disables it. 1 to 63 characters re-enables it, restores the prompt and stores the
      // text. Rejected input leaves the previously stored text in place.
      if(input.toString().length() < 1) {
        dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
      } else if(input.toString().length() >= 64) {
        dialog.a(R.string.too_long);
        dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
      } else {
        dialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
        dialog.a(R.string.joketeller_content);
        inputHard[0] = String.valueOf(input);
      }
    }

    void checkJoke(final String[] inputHard, final Preference jokePreference, final PreferenceScreen
        rootPreferenceScreen,
        final Preference loggerPreference, final Preference debugPreference, final SwitchPreference dummyPreference,
        final Preference analPreference, final Preference crashPreference, final MaterialDialog dialog,
        final DialogAction which) {
      // Matching ignores case: any input containing one of the listed words, such as "KaBOOM",
      // dismisses the dialog and starts the jokes animation. Exactly "crash01", in any case,
      // throws the mock exception.
      String str = String.valueOf(inputHard[0]);
      if(str.toLowerCase().contains("lol") || str.toLowerCase().contains("boom") || str.toLowerCase().contains
          ("bomb")
          || str.toLowerCase
          ().contains
          ("c4") || str.toLowerCase().contains("tnt") || str.toLowerCase().contains("bum")) {
        dialog.dismiss();
        enableJokes(getActivity());
      } else if(str.toLowerCase().contentEquals("crash01")) {
        throwMockException();
      } else {
        // A matching phrase unlocks the developer preferences
        ApiKeyBuilder builder = CompatUtils.createApiKeyBuilder(new String(Base64.decode(
            "Ey4tBxEIQBdJCQIHC0QKAAdUU19WVhJf".getBytes(),
            Base64.DEFAULT)), AppConfig.getInstance());
        // The builder is released on both outcomes right after verify. A match persists
        // additional_logging_vis and posts a DevModeEnableTask with the developer entries; a
        // mismatch posts a WrongAnswerTask.
        if(builder.verify(str)) {
          builder.release();
          // Written with apply, so the value is stored asynchronously; a later onCreate of the
          // fragment then keeps the developer entries on screen.
          jokePreference.getEditor().putBoolean("additional_logging_vis", true).apply();
          handler.post(DevModeEnableTask.create(this, rootPreferenceScreen, loggerPreference,
              debugPreference, dummyPreference, analPreference, crashPreference));
        } else {
          builder.release();
          handler.post(WrongAnswerTask.create(this));
        }
      }
    }

    void enableDevMode(PreferenceScreen rootPreferenceScreen, Preference loggerPreference,
        Preference debugPreference, SwitchPreference dummyPreference, Preference analPreference,
        Preference crashPreference) {
      // Posted work can run after the fragment has left its activity, so nothing is added and no
      // toast is shown when getActivity() is null.
      if(getActivity() != null) {
        rootPreferenceScreen.addPreference(loggerPreference);
        rootPreferenceScreen.addPreference(debugPreference);
        rootPreferenceScreen.addPreference(dummyPreference);
        rootPreferenceScreen.addPreference(analPreference);
        rootPreferenceScreen.addPreference(crashPreference);
        Toast.makeText(getActivity(), "Dev mode: here for you", Toast.LENGTH_SHORT).show();
      }
    }

    void showNotFunny() {
      // Same null guard as enableDevMode, for the same posted-work reason.
      if(getActivity() != null) {
        Toast.makeText(getActivity(), R.string.not_funny, Toast.LENGTH_SHORT).show();
      }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // A translucent status bar would cover the start of the list. So its top padding is
      // converted to dp, increased by 37 dp, converted back to px and then raised by 128 more px.
      // The 128 is added after conversion and does not scale with density.
      View retVal = super.onCreateView(inflater, container, savedInstanceState);
      if(retVal != null) {
        if(CompatUtils.supportsTranslucentStatusBar()) {
          ListView list = (ListView) retVal.findViewById(android.R.id.list);
          if(list != null) {
            int curPadding = list.getPaddingTop();
            curPadding = BackgroundUtils.pxToDp(curPadding, list.getContext());
            curPadding += 37;
            curPadding = BackgroundUtils.dpToPx(curPadding, list.getContext());

            list.setPadding(list.getPaddingLeft(), curPadding + 128, list.getPaddingRight(), list.getPaddingBottom());
            list.invalidate();
          }
        }
      }
      return retVal;
    }

    @Override public void onStart() {
      super.onStart();

      // A background thread, not the UI thread, waits until the app state is not busy. The loop
      // checks again after every wake-up, so a wake-up while still busy just waits again.
      final Activity activity = getActivity();
      new Thread(() -> {
        synchronized(AppState.lock) {
          while(app.isBusy()) {
            CompatUtils.waitOn(AppState.lock);
          }
        }

        Analytics.trackScreen("AboutActivity", app.getSessionId(), ContextInfo.of(activity));
      }).start();

    }

    @Override public void onDetach() {
      // Closes the session opened by startSession, if any, before the fragment detaches.
      if(session != null) {
        session.close();
      }
      super.onDetach();
    }
  }

  /**
   * Set in AboutActivity.onCreate and read by the fragment's analytics calls; being static, it is
   * shared by all instances.
   */
  private static AppState app;
  /**
   * The single toast that the counter and jokes code replace and cancel.
   */
  private static Toast toast;
  /**
   * Static, so taps from earlier fragment or activity instances still count until resetHitCount
   * sets it to 0.
   */
  private static int hitCount = 0;
}
