/*
 * Hosts one preference fragment inside a coordinator layout with its own toolbar. initContent
 * inflates the layout, keeps the coordinator and toolbar views for BaseActivity to read, and adds
 * the fragment from createFragment only when none with the tag exists yet. setupActionBar turns on
 * up navigation and shows titleRes as the title. onCustomStateChanged moves the fragment
 * container's bottom margin.
 */
package app.util2

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import pl.bralavia.funnyweather.BaseActivity
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.shared.R as SharedR

abstract class BasePreferenceActivity : BaseActivity() {
  private lateinit var coordinatorLayout: CoordinatorLayout
  private lateinit var toolbarView: Toolbar

  open val titleRes = SharedR.string.settings

  /**
   * Reads a lateinit field, so this throws if read before initContent has run.
   */
  final override val coordinator: CoordinatorLayout
    get() = coordinatorLayout

  override fun initContent(savedInstanceState: Bundle?) {
    setContentView(R.layout.pl_bralavia_funnyweather_preferences_activity)
    coordinatorLayout = findViewById(R.id.preferences_coordinator_layout)
    toolbarView = findViewById(R.id.preferences_toolbar)

    val fms = supportFragmentManager

    // After recreation the fragment manager restores the earlier fragment under this tag, so
    // adding another would stack a second copy.
    if (fms.findFragmentByTag(STACK_NAME) == null) {
      val transaction = fms.beginTransaction()
      transaction.add(R.id.preference_fragment_container, createFragment(), STACK_NAME)
      transaction.commit()
    }
  }

  // A non-null toolbar makes BaseActivity install it as the action bar.
  final override val toolbar: Toolbar
    get() = toolbarView

  final override fun setupActionBar(actionBar: ActionBar) {
    actionBar.setDisplayHomeAsUpEnabled(true)
    actionBar.setTitle(getTextRes(titleRes))
  }

  /**
   * The margin is reduced by dY: with a margin of 0, dY = -48 makes it 48, and a later dY = 48
   * takes it back to 0.
   */
  final override fun onCustomStateChanged(dY: Int) {
    val container = findViewById<View>(R.id.preference_fragment_container)
    val lp = container.layoutParams as ViewGroup.MarginLayoutParams
    lp.bottomMargin -= dY
    container.requestLayout()
  }

  protected abstract fun createFragment(): BasePreferenceFragment<*>

  private companion object {
    const val STACK_NAME = "LPreferenceFragment"
  }
}
