package app.util2

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import pl.bralavia.funnyweather.BaseActivity
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.shared.R as SharedR

/**
 * Activity with a toolbar that hosts a single preference fragment in its container.
 */
abstract class BasePreferenceActivity : BaseActivity() {
  private lateinit var coordinator: CoordinatorLayout
  private lateinit var toolbar: Toolbar

  final override val isToolbarEnabled = true

  open val titleRes = SharedR.string.settings

  final override fun getCoordinator(): CoordinatorLayout {
    return coordinator
  }

  override fun initContent(savedInstanceState: Bundle?) {
    setContentView(R.layout.pl_bralavia_funnyweather_preferences_activity)
    coordinator = findViewById(R.id.preferences_coordinator_layout)
    toolbar = findViewById(R.id.preferences_toolbar)

    val fms = supportFragmentManager

    // After recreation the fragment manager restores the tagged fragment, so it is added only when
    // absent to avoid a duplicate.
    if (fms.findFragmentByTag(STACK_NAME) == null) {
      val transaction = androidx.fragment.app.A_2(fms)
      transaction.g(R.id.preference_fragment_container, createFragment(), STACK_NAME)
      transaction.c(false)
    }
  }

  final override fun getToolbar(): Toolbar {
    return toolbar
  }

  final override fun setupActionBar(actionBar: androidx.appcompat.app.A_2) {
    actionBar.l(true)
    actionBar.s(getTextRes(titleRes))
  }

  final override fun onCustomStateChanged(dY: Int) {
    val container = findViewById<View>(R.id.preference_fragment_container)
    val lp = container.layoutParams as ViewGroup.MarginLayoutParams
    // A positive dY shrinks the margin: 48 with dY 16 becomes 32.
    lp.bottomMargin -= dY
    container.requestLayout()
  }

  protected abstract fun createFragment(): BasePreferenceFragment<*>

  private companion object {
    // Tag used to find an already added fragment.
    const val STACK_NAME = "LPreferenceFragment"
  }
}
