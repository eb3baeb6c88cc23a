/*
 * Base for preference screens that run inside a BasePreferenceActivity. onAttach stores the typed
 * host and its prefs. onCreateView sets up the list: no item animations, and bottom padding that
 * clears the navigation bar. It also pulls the divider drawable out by reflection and then flushes
 * pending colors, so setColors calls made before the view existed still take effect. The list's
 * scroll state is saved and restored through its layout manager. scrollToPreference waits on a
 * deferred that onCreateRecyclerView completes, so it can be called before the list exists.
 */
package app.util2

import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.PreferenceActionCallback
import app.compat.getParcelableCompat
import app.dialog.ButtonAction
import app.dialog.DialogBuilder
import reporting.reportException
import app.numeric.MutableInt
import app.platform.isAndroid7OrLater
import app.prefs.KeyedValue
import app.core.DialogQueue
import app.reflect.makeAccessible
import app.theme.AppColors
import app.theme.ColorSetter
import app.theme.PendingColorsApplier
import app.util3.buildAssertionMessage
import app.util3.dpToPx
import app.util3.getNavigationBarHeight
import app.util3.hasNavigationBar
import app.util3.isPortrait
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import pl.bralavia.funnyweather.b.UnreachableStatementError
import pl.bralavia.funnyweather.DialogActionListener
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.support.LPreference
import java.lang.reflect.Field
import pl.bralavia.funnyweather.shared.R as SharedR

abstract class BasePreferenceFragment<A : BasePreferenceActivity> : PreferenceFragmentCompat(), ColorSetter {

  /**
   * Set in onAttach and cleared in onDetach. The JvmName keeps the getter apart from
   * Fragment.getHost().
   */
  @get:JvmName("getHostOrNull") var host: A? = null

  /** The host activity; null while detached (Java callers: Fragment.getHost() is final and untyped). */
  val hostActivity: A? get() = host

  lateinit var prefs: SharedPreferences
  /**
   * Holds the colors passed to setColors until the view exists; flush in onCreateView applies
   * them.
   */
  private val colorHelper = PendingColorsApplier(this)

  protected lateinit var recyclerView: RecyclerView

  private var dividerDrawable: Drawable? = null
  /**
   * Completed with the list by onCreateRecyclerView; scrollToPreference suspends on it.
   */
  private val scope = CompletableDeferred<RecyclerView>()

  @Suppress("UNCHECKED_CAST")
  final override fun onAttach(context: Context) {
    // Only the base activity type is checked; the cast to A below is unchecked.
    if (context !is BasePreferenceActivity) {
      throw IllegalArgumentException(buildAssertionMessage("an instance of LPreferenceActivity", "Invalid activity", context))
    }
    val activity = context as A
    host = activity
    prefs = activity.prefs
    super.onAttach(context)
  }

  // The screens' own preferences show their dialogs themselves; the library's default dialogs
  // are not used.
  final override fun onDisplayPreferenceDialog(preference: Preference) {
  }

  @Suppress("UNCHECKED_CAST")
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Normally onAttach has already set this; if not, the activity is used.
    if (host == null) {
      host = requireActivity() as A
    }
  }

  final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val view = super.onCreateView(inflater, container, savedInstanceState)

    val activity = requireHostActivity()
    val rv = listView!!
    recyclerView = rv

    // No animator, so rows do not animate on rebind. Without clipToPadding, rows scroll through
    // the bottom padding instead of being cut off above it.
    rv.itemAnimator = null
    rv.clipToPadding = false

    val requestedBottomPadding = activity.dpToPx(8)
    // Extra padding is added only in portrait, with a navigation bar, and outside multi-window
    // mode; the multi-window check applies only on Android 7 and later. Example: 8 dp at density 2
    // gives 16 px, and a 96 px bar makes it 112 px.
    val enableNavPadding = activity.isPortrait() &&
        activity.hasNavigationBar() && (!isAndroid7OrLater() || !activity.isInMultiWindowMode)
    val usedPadding = if (enableNavPadding) requestedBottomPadding + activity.getNavigationBarHeight() else requestedBottomPadding
    rv.setPadding(rv.paddingLeft, rv.paddingTop, rv.paddingRight, usedPadding)

    // the divider drawable sits in private fields of the library's item decoration; keep it to tint it later
    try {
      // Walks from the runtime class up through its superclasses until one declares the field. If
      // none does, the first lookup error, from the most derived class, is thrown.
      val dividerDecoration = try {
        var owner: Class<*> = javaClass
        var lookupError: ReflectiveOperationException? = null
        var field: Field? = null
        while (field == null) {
          try {
            field = owner.getDeclaredField("mDividerDecoration")
          } catch (e: ReflectiveOperationException) {
            val error = lookupError ?: e
            lookupError = error
            owner = owner.superclass ?: throw error
          }
        }
        try {
          makeAccessible(field)
          field.get(this)
        } catch (e: IllegalAccessException) {
          // Reaching this is treated as impossible, because makeAccessible was just called on the
          // field.
          throw UnreachableStatementError(e)
        }
      } catch (e: ClassCastException) {
        throw ReflectiveOperationException("Invalid value of the field 'mDividerDecoration' called on '$javaClass'.", e)
      }
      if (dividerDecoration == null) {
        throw ReflectiveOperationException("Null value of the field 'mDividerDecoration' called on '$javaClass'.")
      }

      // Same superclass walk, this time on the decoration's class. A value that is not a Drawable
      // fails the cast and is rethrown as a reflective error.
      dividerDrawable = try {
        var owner: Class<*> = dividerDecoration.javaClass
        var lookupError: ReflectiveOperationException? = null
        var field: Field? = null
        while (field == null) {
          try {
            field = owner.getDeclaredField("mDivider")
          } catch (e: ReflectiveOperationException) {
            val error = lookupError ?: e
            lookupError = error
            owner = owner.superclass ?: throw error
          }
        }
        try {
          makeAccessible(field)
          field.get(dividerDecoration) as Drawable?
        } catch (e: IllegalAccessException) {
          throw UnreachableStatementError(e)
        }
      } catch (e: ClassCastException) {
        throw ReflectiveOperationException("Invalid value of the field 'mDivider' called on '${dividerDecoration.javaClass}'.", e)
      }
    } catch (e: ReflectiveOperationException) {
      // Any reflective failure is reported and leaves dividerDrawable null. setColors then skips
      // tinting, and the screen still works.
      reportException(true, e)
    }
    // Runs after dividerDrawable is found, so the pending colors can tint it.
    colorHelper.flush()

    return view
  }

  /**
   * Looks the preference up by the value's name and throws through the overridden findPreference
   * if it is missing.
   */
  fun findPreferenceFor(preference: KeyedValue): Preference {
    return findPreference<Preference>(preference.name)
  }

  final override fun onDetach() {
    // After this, showPremiumDialog returns early and requireHostActivity throws.
    host = null
    super.onDetach()
  }

  final override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)

    val layoutManager = recyclerView.layoutManager ?: return
    // Saved under this key and read back in onViewStateRestored.
    outState.putParcelable("pl.bralavia.funnyweather.mListView_state", layoutManager.onSaveInstanceState())
  }

  final override fun onStart() {
    super.onStart()
    // Colors are applied again from the host's theme on every start.
    setColors(requireHostActivity().themeDelegate.colors)
  }

  final override fun onViewStateRestored(savedInstanceState: Bundle?) {
    super.onViewStateRestored(savedInstanceState)

    if (savedInstanceState != null) {
      val state = getParcelableCompat(savedInstanceState, "pl.bralavia.funnyweather.mListView_state", Parcelable::class.java)

      if (state != null) {
        recyclerView.layoutManager?.onRestoreInstanceState(state)
      }
    }
  }

  final override fun setColors(colors: AppColors) {
    colorHelper.pendingColors = colors

    if (!colorHelper.ready) { return } // applied later by flush() in onCreateView

    AppUtils.setEdgeEffectColor(recyclerView, colors.accent)
    // Visits each leaf preference of the screen with a callback built from the colors.
    AppUtils.forEachLeafPreference(preferenceScreen, PreferenceActionCallback(colors, 2))

    dividerDrawable?.setTint(colors.appBar)
  }

  final override fun onCreateRecyclerView(inflater: LayoutInflater, parent: ViewGroup, savedInstanceState: Bundle?): RecyclerView {
    val rv = super.onCreateRecyclerView(inflater, parent, savedInstanceState)
    scope.complete(rv)
    return rv
  }
  /**
   * Turns the library's nullable lookup into a non-null result: a missing key throws instead of
   * returning null.
   */
  final override fun <T : Preference> findPreference(key: CharSequence): T {
    return super.findPreference(key) ?: throw IllegalStateException("No preference for key: $key")
  }

  /** The preference with [key]; throws IllegalStateException when there is none. */
  fun requirePreference(key: CharSequence): Preference = findPreference(key)

  /**
   * Queues a premium-required dialog on the host's dialog queue. Its title includes the
   * preference's title when it has one, and all three button callbacks carry the preference key.
   * Does nothing while detached.
   */
  fun showPremiumDialog(preference: Preference) {
    val host = host ?: return

    val featureName = preference.title?.let { header ->
      getString(R.string.feature_preference_formatted, header)
    }

    // The key is assigned to a non-null String, so a preference without a key throws here.
    val preferenceKey: String = preference.key
    val builder = DialogBuilder(host)

    if (featureName != null) builder.title = host.formatString(SharedR.string.premium_required_formatted, featureName)
    else builder.title(SharedR.string.premium_required)

    builder.message(SharedR.string.premium_required_explanation)
    builder.positiveTextRes(SharedR.string.yes_purchase)
    builder.neutralTextRes(R.string.promo_action_rewarded)
    builder.negativeTextRes(SharedR.string.funny_nope2)
    builder.negativeCallback = ButtonAction(preferenceKey, 3)
    builder.neutralCallback = DialogActionListener(0, host, preferenceKey)
    builder.positiveCallback = DialogActionListener(preferenceKey, host)
    DialogQueue.setDialogFromFragment(host.dialogQueue, builder)
  }

  suspend fun scrollToPreference(preference: Preference, preferences: ArrayList<LPreference>) {
    // Position in a flattened walk that counts groups as well as their children. For a screen [A,
    // G[B, C], D], A is 0, G is 1, B is 2, C is 3 and D is 4.
    val position = indexOf(MutableInt(-1), preference, preferenceScreen)

    if (position < 0) return

    val manager = scope.await().layoutManager as LinearLayoutManager
    manager.scrollToPositionWithOffset(position, 0)

    // Gives the scroll time to lay out rows before the listed preferences' view holders are
    // accessed.
    delay(512L)
    preferences.forEach { it.accessViewHolder(PreferenceActionCallback(it, 3)) }
  }

  // Named apart from Fragment.requireHost(), which is final and returns the host untyped.
  fun requireHostActivity(): A {
    return host ?: throw IllegalStateException("Not attached to activity")
  }

  companion object {
    /**
     * The counter is shared across recursion, so positions keep running through nested groups. It
     * starts at -1, so the first preference gets 0.
     */
    private fun indexOf(i: MutableInt, preference: Preference, parent: PreferenceGroup): Int {
      for (index in 0..<parent.preferenceCount) {
        i.value++

        val p = parent.getPreference(index)

        if (p == preference) return i.value

        if (p is PreferenceGroup) {
          val result = indexOf(i, preference, p)
          // A miss inside a group returns -1, and the loop goes on with the counter already past
          // that group's children.
          if (result >= 0) return result
        }
      }
      return -1
    }
  }
}
