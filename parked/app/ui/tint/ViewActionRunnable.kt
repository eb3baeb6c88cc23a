/*
 * Packs one deferred action into a Runnable: run() picks a branch by kind and applies the int arg
 * to target, casting target to the type that branch expects. The two-argument constructor always
 * yields kind 4 with an m1_2 target, while the three-argument one takes kind as given. Kinds 0 to
 * 5 each forward to a single call. Every other kind treats target as a Toolbar and arg as a color:
 * it adjusts the activity's system-bar appearance, then tints the toolbar's title, subtitle and
 * icons.
 */
package app.ui.tint

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.view.WindowInsetsController
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar

import com.google.android.material.sidesheet.SideSheetBehavior
import com.inmobi.ads.controllers.c_2
import com.inmobi.media.k6_2
import com.inmobi.media.m1_2
import com.inmobi.media.m_2
import com.inmobi.media.n6_2

import app.compat.InsetsControllerHelper
import app.platform.isAndroid11OrLater
import app.platform.isAndroid8OrLater
import app.util4.AppUtils

class ViewActionRunnable : Runnable {
    val arg: Int
    val target: Any
    // Selects which action run() performs.
    val kind: Int

    constructor(resultPendingId: Int, action: m1_2) {
        kind = 4
        arg = resultPendingId
        target = action
    }

    /**
     * No check ties kind to the type of target, so a mismatch shows up only as a
     * ClassCastException when run() executes.
     */
    constructor(target: Any, arg: Int, kind : Int) {
        this.kind = kind
        this.target = target
        this.arg = arg
    }

    override fun run() {
        when(kind) {
            0 -> (target as DownloadErrorInfo).setErrorCode(arg)
            // Nothing runs for this kind when o.get() returns null.
            1 -> (target as SideSheetBehavior<*>).run {
                val captured = o.get()
                if (captured != null) {
                    t(captured, false, arg)
                }
            }
            2 -> c_2.A(target as c_2, arg)
            3 -> k6_2.a(target as k6_2, arg)
            4 -> m_2.b(arg, target as m1_2)
            5 -> n6_2.a(target as n6_2, arg)
            else -> {
                val toolbar = target as Toolbar
                val color = arg
                var context: Context = toolbar.context
                // Only one level of wrapping is removed, and any ContextWrapper is replaced by its
                // base context, so the window step below runs only when that base context is
                // itself an Activity.
                if (context is ContextWrapper) context = context.baseContext
                if (context is Activity) {
                    val window = context.getWindow()
                    val darkStatusBar = AppUtils.isDarkColor(color)
                    // The insets controller is used only when isAndroid11OrLater() is true; on
                    // older releases the null falls through to the systemUiVisibility path.
                    val controller =
                        if (isAndroid11OrLater()) window.insetsController
                        else null
                    if (controller != null) {
                        // When isDarkColor(color) is true, both light-bar appearance flags are
                        // passed; otherwise 0 is passed.
                        val flag =
                            if (darkStatusBar) WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                            else 0
                        InsetsControllerHelper.setSystemBarsAppearance(controller, flag)
                    } else {
                        val decorView = window.decorView
                        // Assigning rather than or-ing replaces every other flag already set on
                        // the decor view, and a non-dark color clears the light status bar flag.
                        decorView.systemUiVisibility =
                            if (darkStatusBar) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            else 0
                        // Example: a dark color where isAndroid8OrLater() is true ends with
                        // LIGHT_STATUS_BAR or LIGHT_NAVIGATION_BAR set; where it is false, only
                        // LIGHT_STATUS_BAR is set.
                        if (isAndroid8OrLater() && darkStatusBar) decorView.systemUiVisibility =
                            decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    }
                }
                toolbar.setTitleTextColor(color)
                toolbar.setSubtitleTextColor(color)
                // MULTIPLY scales each pixel's channels by the color's, so white icon pixels take
                // on the color exactly while black ones stay black; this one filter instance is
                // shared by every ImageView tinted below.
                val filter = PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)
                val childCount: Int = toolbar.childCount
                // Only direct children, and one level inside an ActionMenuView, are visited;
                // deeper views keep their colors.
                for (j in 0 until childCount) {
                    val childAt: View = toolbar.getChildAt(j)
                    if (childAt is ImageView) {
                        childAt.colorFilter = filter
                    } else if (childAt is ActionMenuView) {
                        val mActionMenuView = childAt as ActionMenuView
                        val childCount2 = mActionMenuView.childCount
                        for (k in 0 until childCount2) {
                            val childAt2: View = mActionMenuView.getChildAt(k)
                            if (childAt2 is ActionMenuItemView) {
                                val item = childAt2 as TextView
                                // Menu items draw their icons as compound drawables, so each
                                // non-null slot (left, top, right, bottom) is tinted instead of
                                // getting a color filter.
                                for (l in item.compoundDrawables.indices) {
                                    if (item.compoundDrawables[l] != null) {
                                        (childAt2 as ActionMenuItemView).compoundDrawables[l].setTint(color)
                                    }
                                }
                            } else if (childAt2 is ImageView) {
                                // ImageView children of the menu view get the same multiply filter
                                // as top-level icons.
                                childAt2.colorFilter = filter
                            }
                        }
                    }
                }
            }
        }
    }
}
