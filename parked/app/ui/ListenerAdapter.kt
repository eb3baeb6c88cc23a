/*
 * One class serves several listener roles chosen by its constructor: kind tags the role, data
 * holds the collaborator each method casts, and flag is a role-specific switch. For menus flag
 * blocks nested closing, for index visits it marks the first item, and for insets it enables
 * gesture insets. For direction checks it is the default answer, for the enum table it means
 * built, and for billing logging it means initialization failed. For sign-in it is set after
 * finishing, and for field visits it is passed to convert.
 */
package app.ui

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.p_2
import app.codec.EncodedValue
import app.insets.WindowInsetsWrapper
import app.lifecycle.ValueObserver
import app.mapping.EnumValueTable
import app.menu.MenuCallback
import app.menu.MenuModel
import app.records.IndexVisitor
import app.records.RecordNode
import app.schema.FieldVisitor
import app.schema.meta.FieldDescriptor
import app.schema.value.ValueNode
import app.signin.SignInCallbacks
import app.text.DirectionAlgorithm
import app.transport.EventTransport
import app.transport.ScheduleCallback
import app.transport.model.EventPriority
import app.transport.model.TransportEvent
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.android.gms.auth.api.signin.internal.zbc
import com.google.android.gms.internal.play_billing.zzb
import com.google.android.gms.internal.play_billing.zzhe
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.internal.K_2
import com.google.android.material.internal.M_2
import com.google.android.material.internal.N_2
import java.io.Serializable
import java.util.AbstractMap

class ListenerAdapter : M_2, IndexVisitor, FieldVisitor, MenuCallback, ValueObserver {
    var kind: Int
    var data: Any? = null
    var flag: Boolean = false

    constructor(kind: Int, value: Serializable?) {
        this.kind = kind
        data = value
        // flag starts true, so a StringBuilder passed here gets no leading separator on its first
        // visit.
        flag = true
    }

    override fun onCloseMenu(menu: MenuModel, allMenusAreClosing: Boolean) {
        // flag blocks a nested close while one is in progress and is cleared after onPanelClosed
        // returns.
        if (flag) return
        flag = true
        val host = data as p_2
        val menuView = host.Ɋ.Ɋ.a
        if (menuView != null) {
            val presenter = menuView.t
            if (presenter != null) {
                presenter.g()
                val popupHelper = presenter.u
                if (popupHelper != null && popupHelper.isShowing()) {
                    popupHelper.popup.dismiss()
                }
            }
        }
        host.a.onPanelClosed(108, menu)
        flag = false
    }

    override fun visit(node: RecordNode, index: Int) {
        // Indices 3, 5 and 8 visited in turn produce "3, 5, 8".
        val first = flag
        val stringBuilder = data as StringBuilder
        if (first) {
            flag = false
        } else {
            stringBuilder.append(", ")
        }
        stringBuilder.append(index)
    }

    override fun onOpenSubMenu(menu: MenuModel): Boolean {
        (data as p_2).a.onMenuOpened(108, menu)
        return true
    }

    // Applies the system bar insets to the bottom sheet's padding and margins.
    override fun d(view: View, insets: WindowInsetsWrapper, padding: N_2): WindowInsetsWrapper {
        val impl = insets.impl
        val systemBars = impl.insetsOf(7)
        val gestures = impl.insetsOf(32)
        val top = systemBars.top
        val behavior = data as BottomSheetBehavior<*>
        behavior.v = top
        val isRtl = K_2.f(view)
        // Padding starts from the view's current values, so a side whose behavior flag is off
        // keeps its padding.
        var paddingBottom = view.paddingBottom
        var paddingLeft = view.paddingLeft
        var paddingRight = view.paddingRight
        if (behavior.n) {
            behavior.u = insets.systemBottom()
            paddingBottom = behavior.u + padding.c
        }
        val left = systemBars.left
        if (behavior.o) {
            // Under RTL the two stored side paddings swap; e.g. LTR, a left inset of 24 and
            // padding.Ɋ of 16 give paddingLeft 40.
            paddingLeft = (if (isRtl) padding.b else padding.Ɋ) + left
        }
        val right = systemBars.right
        if (behavior.p) {
            paddingRight = (if (isRtl) padding.Ɋ else padding.b) + right
        }
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        var changed = false
        if (behavior.r && layoutParams.leftMargin != left) {
            layoutParams.leftMargin = left
            changed = true
        }
        if (behavior.s && layoutParams.rightMargin != right) {
            layoutParams.rightMargin = right
            changed = true
        }
        if (behavior.t) {
            val topMargin = systemBars.top
            if (layoutParams.topMargin != topMargin) {
                layoutParams.topMargin = topMargin
                changed = true
            }
        }
        // layoutParams is reassigned only when a margin really changed, since that assignment
        // requests a new layout.
        if (changed) {
            view.layoutParams = layoutParams
        }
        view.setPadding(paddingLeft, view.paddingTop, paddingRight, paddingBottom)
        val applyGestureInsets = flag
        if (applyGestureInsets) {
            behavior.l = gestures.bottom
        }
        if (behavior.n || applyGestureInsets) {
            behavior.I()
        }
        return insets
    }

    fun defaultIsRtl(): Boolean {
        return flag
    }

    fun isRtl(text: CharSequence?, count: Int): Boolean {
        // count may equal the text length but not exceed it.
        if (text == null || count < 0 || text.length - count < 0) {
            throw IllegalArgumentException()
        }
        val algorithm = data as DirectionAlgorithm? ?: return defaultIsRtl()
        // Results other than 0 and 1 fall back to the default direction held in flag.
        return when (algorithm.checkDirection(text, count)) {
            0 -> true
            1 -> false
            else -> defaultIsRtl()
        }
    }

    fun register(key: Enum<*>?, value: EncodedValue) {
        if (flag) throw IllegalStateException("Already built")
        // Both maps are written so lookups work either way. A repeated key overwrites its forward
        // entry, while the old value still maps back to it in reverse.
        val table = data as EnumValueTable
        (table.forward as AbstractMap<Any?, Any?>).put(key, value)
        (table.reverse as AbstractMap<Any?, Any?>).put(value, key)
    }

    fun logEvent(entry: zzhe) {
        if (flag) {
            zzb.zzk("BillingLogger", "Skipping logging since initialization failed.")
            return
        }
        try {
            (data as EventTransport).schedule(TransportEvent(entry, EventPriority.DEFAULT, null), ScheduleCallback(0))
        } catch (e: Throwable) {
            zzb.zzk("BillingLogger", "logging failed.")
        }
    }

    override fun onChanged(value: Any?) {
        val callbacks = data as SignInCallbacks
        val activity = callbacks.activity as SignInHubActivity
        activity.setResult(activity.d, activity.e)
        activity.finish()
        flag = true
    }

    override fun toString(): String {
        return when (kind) {
            9 -> (data as SignInCallbacks).toString()
            else -> super.toString()
        }
    }

    override fun onField(field: FieldDescriptor, value: Any?, extra: Any?): Any? {
        val node = value as ValueNode
        val name = field.name()
        // A repeated field name overwrites the earlier entry in the map.
        val converted = node.convert(flag)
        (data as MutableMap<Any?, Any?>).put(name, converted)
        return null
    }

    constructor(value: Any?, kind: Int) {
        this.kind = kind
        data = value
    }

    constructor(value: Any?, flag: Boolean, kind: Int) {
        this.kind = kind
        data = value
        this.flag = flag
    }

    /**
     * Same as the previous constructor, with flag and value in the other order.
     */
    constructor(flag: Boolean, value: Comparable<*>?, kind: Int) {
        this.kind = kind
        this.flag = flag
        data = value
    }

    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            // Only kind 10 creates the EnumValueTable that register() writes to; other kinds leave
            // data null.
            10 -> data = EnumValueTable()
        }
    }

    /**
     * Uses kind 4; a null algorithm makes isRtl answer from defaultIsRtl.
     */
    constructor(algorithm: DirectionAlgorithm?, defaultIsRtl: Boolean) : this(algorithm, 4) {
        flag = defaultIsRtl
    }

    /**
     * The client argument is ignored; only callbacks are kept.
     */
    constructor(client: zbc, callbacks: SignInCallbacks) {
        kind = 9
        flag = false
        data = callbacks
    }
}
