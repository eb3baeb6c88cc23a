/*
 * Each instance stands in for one of many unrelated callbacks: the constructors store a target
 * object in b and a role number in a, and each method casts b to the type it needs, so a method
 * works only on an instance built with a matching b. Only d() also checks a, to choose between two
 * inset handlers. Most methods act once and return. Menu callbacks schedule or cancel delayed
 * submenu work on a popup's handler, token callbacks reschedule a refresh or exchange a token, and
 * list helpers number or collect items. Any state that lasts between calls is kept in b, such as
 * the id counter, the retry delay, or the buffer's limit and position.
 */
package com.google.android.material.navigation

import android.app.Activity
import android.graphics.Rect
import android.os.SystemClock
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import adapter.AdapterPredicate
import adapter.ItemAdapter

import androidx.appcompat.widget.H0_2
import androidx.appcompat.widget.Z0_2

import auth.TokenRefresher

import checks.Checks

import collection.ItemSet

import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.common.util.DefaultClock
import com.google.android.gms.measurement.internal.Z_2
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.auth.ActionCodeSettings
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.mikepenz.materialize.view.ScrimInsetsRelativeLayout

import common.DelayedTask

import concurrent.TaskScheduler

import connection.IdleConnectionPool


import encoding.JsonEncoderConfig
import encoding.JsonEncoderContext


import ids.IdDistributor

import inject.Provider

import insets.InsetsCompat
import insets.OnApplyInsetsListener

import items.ListItem

import java.io.IOException
import java.io.StringWriter
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.Objects
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

import menu.CascadingMenuInfo
import menu.CascadingMenuPopup
import menu.MenuBuilder
import menu.MenuCallback
import menu.MenuItemImpl


import panel.PanelController

import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.support.HourlyActivity
import pl.bralavia.funnyweather.ui.TabSelectedListener


import support.ActionCodeSettingsBuilder
import support.DigestSource


import textview.TextViewHelper

import threads.NamedThreadFactory

import token.TokenResult


// Shared listener implementation; [a] selects the role and [b] holds the object it works on.
class I_2(
    @JvmField val b: Any?,
    @JvmField val a: Int,
) : MenuCallback, Provider, DigestSource, IdDistributor, AdapterPredicate, H0_2, Z0_2,
    Continuation<Any?, Any?>, OnFailureListener, OnApplyInsetsListener {
    /**
     * Stores a slice rather than the buffer itself, so zza_5() and zzb() work on a view whose
     * position, limit and capacity start from the caller's current position.
     */
    constructor(buffer: ByteBuffer) : this(buffer.slice(), 4)

    /**
     * Only 8 yields the AtomicLong counter used by b(); every other value yields an idle
     * connection pool on the shared scheduler.
     */
    constructor(i: Int) : this(
        when (i) {
            0x08 -> AtomicLong(-2L)
            else -> IdleConnectionPool(TaskScheduler.shared, TimeUnit.MINUTES)
        },
        i
    )

    /**
     * The null check runs before TextViewHelper is built, so a null view fails here with that
     * message.
     */
    constructor(view: TextView?) : this(
        TextViewHelper(view.also { Checks.checkNotNull(it, "textView cannot be null") }),
        10
    )

    /**
     * With no core threads and a SynchronousQueue, each task either reuses an idle thread or
     * starts a new one with no upper bound, and idle threads end after 60 seconds.
     */
    constructor(threadFactory: NamedThreadFactory) : this(
        ThreadPoolExecutor(
            0,
            Integer.MAX_VALUE,
            60L,
            TimeUnit.SECONDS,
            SynchronousQueue(),
            threadFactory
        ),
        5
    )

    /**
     * Clears every pending callback on the handler first, then posts a single DelayedTask for the
     * item 200 ms later. The menu is passed as the token so Ɋ() can cancel the task. If the menu
     * is not among the showing menus, nothing is posted.
     */
    override fun a(menu: MenuBuilder, item: MenuItemImpl) {
        b as CascadingMenuPopup
        val g = b.handler
        val size = b.showingMenus.size
        g.removeCallbacksAndMessages(null)
        var index = -1
        var i = 0
        while (i < size) {
            if (menu === (b.showingMenus[i] as CascadingMenuInfo).menu) {
                index = i
                break
            }
            i++
        }
        if (index != -1) {
            val i2 = index + 1
            var next: CascadingMenuInfo? = null
            // With 3 showing menus and the match at index 1, next is the entry at index 2; a match
            // at index 2 leaves next null.
            if (i2 < size) {
                next = b.showingMenus[i2] as CascadingMenuInfo
            }
            g.postAtTime(
                DelayedTask(this, next, item, menu, 8),
                menu,
                SystemClock.uptimeMillis() + 200L
            )
        }
    }

    /**
     * Changes the list in place and returns the same list. Each item still at -1 gets the next
     * value from the counter. Starting from -2, as the Int constructor sets it, the ids [-1, 5,
     * -1] become [-3, 5, -4], so a new id can never equal -1.
     */
    fun b(from: MutableList<ListItem>): MutableList<ListItem> =
        from.apply {
            val count = size
            var i = 0

            while (i < count) {
                val id = this[i].identifier == -1L
                if (id) {
                    val stableId = (b as AtomicLong).decrementAndGet()
                    this[i].identifier = stableId
                }
                i++
            }
        }

    override fun d(outer: View, windowInsets: InsetsCompat): InsetsCompat {

        return when (a) {

            19 -> {
                val insets: InsetsCompat?

                val collapsingToolbarLayout = b as CollapsingToolbarLayout
                // The toolbar keeps the insets only when it fits system windows; otherwise it
                // keeps null.
                insets = if (collapsingToolbarLayout.fitsSystemWindows) windowInsets else null
                // Requests a layout only when the stored insets change, so repeated identical
                // insets cost nothing.
                if (!Objects.equals(collapsingToolbarLayout.A, insets)) {
                    collapsingToolbarLayout.A = insets
                    collapsingToolbarLayout.requestLayout()
                }

                windowInsets.impl.consumeSystemWindowInsets()
            }

            else -> {
                val inner = b as ScrimInsetsRelativeLayout
                // Creates the Rect once and reuses it on later inset passes.
                if (inner.b == null) inner.b = Rect()
                inner.b.set(
                    windowInsets.systemWindowInsetLeft(),
                    windowInsets.systemWindowInsetTop(),
                    windowInsets.systemWindowInsetRight(),
                    windowInsets.systemWindowInsetBottom()
                )
                // Drawing stays enabled only while the layout's a field is set.
                inner.setWillNotDraw(inner.a == null)
                inner.postInvalidateOnAnimation()
                windowInsets.impl.consumeSystemWindowInsets()
            }
        }
    }

    /**
     * Returns false whether or not a tab is switched. With no listener attached, it does nothing.
     * An id outside the five listed ones throws. The edit item maps to index 2 even though it is
     * listed last.
     */
    override fun e(menu: MenuBuilder, menuItem: MenuItem): Boolean {
        b as M_2
        val listener = b.e ?: return false
        val hourlyActivity = (listener as TabSelectedListener).activity
        val destination = when (menuItem.itemId) {
            R.id.idea_history -> 0
            R.id.idea_favourites -> 1
            R.id.idea_mine -> 3
            R.id.idea_votes -> 4
            R.id.idea_edit -> 2
            else -> throw IllegalArgumentException("Invalid tabId: ${menuItem.itemId}")
        }

        hourlyActivity.currentTab = destination
        hourlyActivity.showCurrentTab()
        return false
    }

    override fun h(menu: MenuBuilder?) {
    }

    /**
     * 8 is View.GONE, so the view is removed from layout before the panel is set to state 0.
     */
    fun n(view: View) {
        view.visibility = 8
        (b as PanelController).setState(0)
    }

    /**
     * Exceptions other than a network failure are ignored, so no retry is scheduled for them.
     */
    override fun onFailure(exception: Exception) {
        if (exception is FirebaseNetworkException) {
            TokenRefresher.logger.b("Failure to refresh token; scheduling refresh after failure")

            val x = (b as Z_2).c as TokenRefresher

            // Double the retry delay up to 960 seconds; any other value restarts at 30.
            val j = (x.delaySeconds.toInt())
            // For example, a delay of 120 becomes 240, and 960 stays at 960.
            x.delaySeconds = when (j) {
                0x1e -> 0x3c
                0x3c -> 0x78
                0x78 -> 0xf0
                0xf0 -> 480
                0x1e0 -> 0x3c0
                0x3c0 -> 0x3c0
                else -> 0x1e
            }.toLong()

            val currentTimeMillis = DefaultClock.Ɋ.currentTimeMillis()
            // The stored time is wall-clock, while the handler is given the relative delay; with a
            // delay of 240 this is now plus 240000 ms.
            x.nextRefreshMillis = (x.delaySeconds * 1000L) + currentTimeMillis

            TokenRefresher.logger.b("Scheduling refresh for ${x.nextRefreshMillis}")
            x.handler.postDelayed(x.refreshTask, x.delaySeconds * 1000L)
        }
    }

    override fun q(lastParentAdapter: ItemAdapter, item: ListItem, i: Int): Boolean {
        // Returns false for every item; adding selected items to the set is the only effect.
        if (item.isSelected) (b as ItemSet).add(item)

        return false
    }

    override fun then(p1: Task<Any?>): Any? {
        // Task.getResult throws if the task failed, so this continuation expects a successful
        // token task.
        val result = p1.result as TokenResult

        val na = FirebaseAuth.getInstance((b as FirebaseUser).k2())

        val s = result.token
        Preconditions.i(s)
        Preconditions.e(s)
        // Action code settings are built only when the auth instance has a g value; otherwise null
        // is passed on.
        val settings: ActionCodeSettings? = if (na.g != null) {
            ActionCodeSettings(ActionCodeSettingsBuilder()).apply { h = na.g }
        } else {
            null
        }
        return na.d.zza(na.Ɋ, settings, s)
    }

    /**
     * Encodes o as JSON into an in-memory writer using the config's encoders and null handling.
     * The context is closed and its writer flushed before the text is read.
     */
    fun j(o: Any?): String {
        val fileWriter = StringWriter()
        try {
            b as JsonEncoderConfig
            val context = JsonEncoderContext(
                fileWriter,
                b.objectEncoders,
                b.valueEncoders,
                b.fallbackEncoder,
                b.ignoreNullValues
            )
            context.add(o)
            context.close()
            context.writer.flush()
        } catch (e: IOException) {
            // Writing to a StringWriter does not fail; whatever was written is returned.
        }
        return fileWriter.toString()
    }


    /**
     * Returns the root view of the activity's window.
     */
    fun l(): ViewGroup = (b as Activity).window.decorView as ViewGroup

    /**
     * Delegates to the wrapped provider and turns a null result into an exception instead of
     * returning it.
     */
    override fun zza_4(): Any {
        val value = (b as Provider).zza_4() as com.google.android.play.core.appupdate.E_2?

        if (value == null)
            throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")

        return value
    }

    override fun zza_5(): Long =
        (b as ByteBuffer).capacity().toLong()

    // Feeds the [offset, offset + length) range of the buffer to every digest.
    override fun zzb(updaters: Array<MessageDigest>, offset: Long, length: Int) {

        // The limit is set before the position, because a position beyond the old limit would
        // throw. With offset 10 and length 5, the limit becomes 15, the position 10, and the slice
        // holds 5 bytes. The lock keeps other callers from moving b in between.
        val slice = synchronized((b as ByteBuffer)) {
            (b as ByteBuffer)
                .apply { limit(length + (offset.toInt())) }
                .apply { position(offset.toInt()) }
                .slice()
        }

        updaters.forEach { messageDigest: MessageDigest ->
            slice.apply { position(0) }
            messageDigest.update(slice)
        }
    }

    /**
     * Cancels only the callbacks posted with this menu as the token, such as the DelayedTask that
     * a() scheduled for it.
     */
    override fun Ɋ(x: MenuBuilder, ignore: MenuItemImpl) {
        b as CascadingMenuPopup
        b.handler.apply { removeCallbacksAndMessages(x) }
    }
}
