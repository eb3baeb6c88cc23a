/*
 * A multi-role holder whose constructor fixes kind and decides what data and number carry, and
 * each method casts data to the type its role expects. Uses include a list cursor with number as
 * position, a bottom-sheet command, a level and tag check, an expandable-item click handler, a
 * string-resource label for kind 8, and an alert dialog factory with H_2 parameters in data and
 * the theme in number.
 */
package app.ui

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.ListAdapter
import androidx.appcompat.app.AlertController.RecycleListView
import androidx.appcompat.app.K_2
import app.accessibility.ViewCommand
import app.adapter.ItemInfo
import app.adapter.hooks.ItemPredicate
import app.collection.ItemSet
import app.drawer.ExpandableItem
import app.futures.support.ResultCallback
import app.logging.LogLevels
import app.res.ResourceItem
import com.google.android.material.bottomsheet.BottomSheetBehavior

class DialogBuilder : ViewCommand, ItemPredicate {

    val kind: Int
    var data: Any? = null
    var number: Int = 0

    /**
     * The Byte argument is ignored; data stays null and number 0.
     */
    constructor(kind: Int, unused: Byte) {
        this.kind = kind
    }

    fun hasNext(): Boolean = number < (data as List<*>).size

    override fun perform(view: View): Boolean {
        (data as BottomSheetBehavior<*>).B(number)
        return true
    }

    fun log(level: Int, tag: String?) {
        // A level whose ordinal is below the threshold ordinal in number is skipped, e.g.
        // threshold ordinal 2 and level ordinal 1 return at once.
        if (LogLevels.ordinalOf(level) >= LogLevels.ordinalOf(number)) {
            val allowedTags = data as HashSet<String?>?
            if (allowedTags == null || LogLevels.ordinalOf(level) > 0 || allowedTags.contains(tag)) {
                val ordinal = LogLevels.ordinalOf(level)
                if (ordinal != 0 && ordinal != 1 && ordinal != 2 && ordinal != 3) {
                    throw RuntimeException("Should not reach here!")
                }
            }
        }
    }

    override fun onItemClick(lastParentAdapter: ItemInfo, item: ExpandableItem, i: Int): Boolean {
        if (i == -1) {
            return false
        }
        // Once the ItemSet holds any entry, every later click returns true without collapsing
        // anything.
        if ((data as ItemSet).count > 0) {
            return true
        }
        // Invoked with item itself, the callback collapses it if expanded, adds its sub-item count
        // to number and puts it into the ItemSet.
        val expand = ResultCallback(3, this, item)
        (item as? ExpandableItem)?.let { expand.invoke(it) }
        return false
    }

    override fun toString(): String {
        when (kind) {
            8 -> {
                val text = data as CharSequence?
                return if (text != null) {
                    text.toString()
                } else {
                    val resId = number
                    // -1 yields an empty string, and any other id, e.g. 42, gives "StringRes:42".
                    if (resId != -1) "StringRes:$resId" else ""
                }
            }
            else -> return super.toString()
        }
    }

    fun create(): K_2 {
        // Expects data to hold the H_2 parameters built by the Context constructor and number its
        // theme.
        val params = data as androidx.appcompat.app.H_2
        val context: Context = params.Ɋ
        val themeResId = number
        val dialog = K_2(context as ContextThemeWrapper, themeResId)
        val customTitle = params.d
        val alert = dialog.f
        // A custom title view takes the place of both title text and icon, which are applied only
        // when it is null.
        if (customTitle != null) {
            alert.B = customTitle
        } else {
            val title = params.c
            if (title != null) {
                alert.d = title
                val titleView = alert.z
                if (titleView != null) {
                    titleView.setText(title)
                }
            }
            val icon = params.b
            if (icon != null) {
                alert.x = icon
                alert.w = 0
                val iconView = alert.y
                if (iconView != null) {
                    iconView.visibility = View.VISIBLE
                    alert.y.setImageDrawable(icon)
                }
            }
        }
        val message = params.e
        if (message != null) {
            alert.e = message
            val messageView = alert.A
            if (messageView != null) {
                messageView.setText(message)
            }
        }
        val positiveText = params.f
        if (positiveText != null) {
            // -1 and -2 are the DialogInterface positive and negative button ids.
            alert.b(-1, positiveText, params.g)
        }
        val negativeText = params.h
        if (negativeText != null) {
            alert.b(-2, negativeText, params.i)
        }
        if (params.k != null || params.l != null) {
            val listLayout = alert.F
            val listView = params.a.inflate(listLayout, null) as RecycleListView
            val multiChoice = params.p
            val paramsContext = params.Ɋ
            val adapter: ListAdapter
            if (multiChoice) {
                adapter = androidx.appcompat.app.E_2(params, paramsContext as ContextThemeWrapper, alert.G, params.k, listView)
            } else {
                // Without multi-choice, a supplied adapter l wins; otherwise I_2 is built over
                // params.k with the layout picked by params.q.
                val itemLayout = if (params.q) alert.H else alert.I
                adapter = params.l ?: androidx.appcompat.app.I_2(paramsContext, itemLayout, android.R.id.text1, params.k)
            }
            alert.C = adapter
            alert.D = params.r
            // Only one click listener is installed, and F_2 takes precedence over G_2 when both m
            // and s are set.
            if (params.m != null) {
                listView.onItemClickListener = androidx.appcompat.app.F_2(params, alert)
            } else if (params.s != null) {
                listView.onItemClickListener = androidx.appcompat.app.G_2(params, listView, alert)
            }
            // q takes precedence over p, so a list flagged both ways gets choice mode 1.
            if (params.q) {
                listView.choiceMode = 1
            } else if (params.p) {
                listView.choiceMode = 2
            }
            alert.f = listView
        }
        val customView = params.n
        if (customView != null) {
            alert.g = customView
            alert.h_3 = 0
            alert.i = false
        }
        // Cancelability and the cancel and dismiss listeners are set the same way whatever params
        // hold; only a non-null key listener is applied.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnCancelListener(null)
        dialog.setOnDismissListener(null)
        val keyListener = params.j
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener)
        }
        return dialog
    }

    constructor(value: Any?, number: Int, kind: Int) {
        this.kind = kind
        data = value
        this.number = number
    }

    constructor(number: Int) {
        kind = 3
        data = null
        this.number = number
    }

    constructor(items: ArrayList<*>) {
        kind = 7
        data = items
    }

    constructor(context: Context) {
        kind = 4
        // The resolved theme is kept in number so create() passes it to K_2.
        val theme = K_2.f(context, 0)
        data = androidx.appcompat.app.H_2(ContextThemeWrapper(context, K_2.f(context, theme)))
        number = theme
    }

    constructor(number: Int, entries: Array<ResourceItem>) {
        kind = 2
        this.number = number
        data = entries
    }
}
