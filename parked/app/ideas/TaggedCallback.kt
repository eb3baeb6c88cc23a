/*
 * Implements one class that serves many callback interfaces, reading [tag] to pick a branch and
 * casting [first] and [second] to whatever that branch needs. Task continuations go through
 * then(), where tags 5, 6 and 7 handle a fetch result, a follow-up call and a realtime connection,
 * and any other tag drops a key from a registry. Listener registration goes through f(), and
 * database work goes through apply() and e(). The overrides apply, onComplete, createFromJson,
 * create and run ignore the tag. Each cast fails with ClassCastException when an instance pairs a
 * tag with captured values of the wrong type, so callers must build the tag and both arguments to
 * match.
 */
package app.ideas

import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase

import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.remoteconfig.FirebaseRemoteConfigFetchThrottledException
import com.google.firebase.remoteconfig.FirebaseRemoteConfigServerException

import java.io.IOException
import java.net.HttpURLConnection
import java.util.Date
import java.util.concurrent.ExecutorService

import org.json.JSONObject

import app.dialog.VoidAction
import app.intro.IntroLocationFragment
import intro.LocationRequestState
import json.JsonWeatherReport
import app.log.Logger2 as Logger
import model.WeatherReport
import app.weather.forecast.WeatherParser

import pl.bralavia.commons.ImmutableTimeZone
import pl.bralavia.funnyweather.support.IntroActivity

// Shared callback whose behaviour is selected by [tag]; [first] and [second] hold its captured values.
// The app roles live in IdeaVoteListener (tag 0), TracingComponentFactory (9), PoolOptionListener (11)
// and SwipeUpdateListener (13).
class TaggedCallback(val tag: Int, val first: Any?, val second: Any?) :
    I1.A_2<Any?>, ComponentFactory<Any?>, H1.H_2<SQLiteDatabase, Any?>, Continuation<Any?, Any?>,
    app.listeners.A_2<Any?>, VoidAction, WeatherParser, OnCompleteListener<Void> {

    /**
     * Reached only from then() with tag 5. first must be an I4.I_2, and second is the Date whose
     * millis are stored as the fetch time on success. Returns the task unchanged.
     */
    private fun recordFetchResult(task: Task<Any?>): Any {
        val handler = first as I4.I_2
        val fetchTime = second as Date
        if (task.isSuccessful) {
            val metadata = handler.g
            synchronized(metadata.a) {
                // Written while holding the lock on metadata.a, so status -1 and the fetch time
                // are put in one edit.
                metadata.Ɋ.edit().putInt("last_fetch_status", -1)
                    .putLong("last_fetch_time_in_millis", fetchTime.time).apply()
            }
        } else {
            val exception = task.exception
            // A failed task with no exception records nothing. A throttled failure calls f(), and
            // any other failure calls e().
            if (exception != null) {
                if (exception is FirebaseRemoteConfigFetchThrottledException) {
                    handler.g.f()
                } else {
                    handler.g.e()
                }
            }
        }
        return task
    }

    /**
     * Reached only from then() with tag 7. Success, IOException and HTTP errors all end with a
     * completed Task of null, and the outcome is reported through client instead.
     */
    private fun startRealtimeStream(): Any? {
        val client = first as I4.N_2
        val connectionTask = second as Task<*>
        var connection: HttpURLConnection? = null
        var responseCode: Int? = null
        try {
            if (!connectionTask.isSuccessful) {
                // Wrapping the failure as an IOException sends it to the catch with responseCode
                // still null, so the finally block treats it as retryable.
                throw IOException(connectionTask.exception)
            }
            // h(true) is always matched by h(false) in finally, even when reading the stream
            // throws.
            client.h(true)
            connection = connectionTask.result as HttpURLConnection
            responseCode = connection.responseCode
            if (responseCode == 200) {
                synchronized(client) {
                    client.b = 8
                }
                client.n.d(0, I4.L.e)
                client.j(connection).b()
            }
        } catch (e: IOException) {
            // A failed connection is retried or reported below.
        } finally {
            I4.N_2.a(connection)
            client.h(false)
            // Example: a failed connection task leaves responseCode null, so k() gets the current
            // time and g() is called. A code other than 200 for which N_2.c is false skips both
            // and goes to f().
            val retryable = responseCode == null || I4.N_2.c(responseCode)
            if (retryable) {
                client.k(Date(System.currentTimeMillis()))
            }
            if (retryable || responseCode == 200) {
                client.g()
            } else {
                val message = String.format(
                    "Unable to connect to the server. Try again in a few minutes. HTTP status code: %d",
                    responseCode
                )
                // connection is non-null here because responseCode is only set after connection is
                // assigned, and this branch needs a non-null responseCode. For 403 the message is
                // read from the error stream instead of the generic text.
                val errorMessage = if (responseCode == 403) I4.N_2.e(connection!!.errorStream) else message
                client.f(FirebaseRemoteConfigServerException(responseCode!!, errorMessage, 0))
            }
        }
        return Tasks.forResult(null)
    }

    /**
     * Ignores the task's outcome and the tag, and only hands the captured Intent to first.
     */
    override fun onComplete(task: Task<Void>) {
        (first as widget.H_2).Ɋ(second as Intent)
    }

    /**
     * Loads up to config.a events, first for context as given, then for each other x1.D_2 in
     * values() order with whatever quota remains, stopping once the quota is used. Example: a
     * limit of 100 and 60 first results leave 40 for the next value.
     */
    override fun apply(database: SQLiteDatabase): Any? {
        val store = first as H1.J_2
        val config = store.d
        val limit = config.a
        val context = second as A1.J_2
        val events = store.c(database, context, limit)
        for (priority in x1.D_2.values()) {
            if (priority != context.b) {
                val remaining = config.a - events.size
                if (remaining <= 0) {
                    break
                }
                events.addAll(store.c(database, context.a(priority), remaining))
            }
        }
        // Maps each event id to its set of entries built from the name and value columns. The
        // HashSet collapses repeated pairs for one id.
        val metadata = HashMap<Long, MutableSet<H1.I_2>>()
        // Builds a clause such as event_id IN (3,7,9) from the loaded ids, putting commas only
        // between ids.
        val builder = StringBuilder("event_id IN (")
        for (i in 0 until events.size) {
            builder.append((events[i] as H1.B_2).Ɋ)
            if (i < events.size - 1) {
                builder.append(',')
            }
        }
        builder.append(')')
        val cursor = database.query(
            "event_metadata", arrayOf("event_id", "name", "value"), builder.toString(),
            null, null, null, null
        )
        try {
            while (cursor.moveToNext()) {
                val id = cursor.getLong(0)
                var entries = metadata[id]
                if (entries == null) {
                    entries = HashSet()
                    metadata[id] = entries
                }
                entries.add(H1.I_2(cursor.getString(1), cursor.getString(2)))
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            cursor.close()
        }
        // Events with no metadata rows stay as they were. The others are replaced in place by a
        // copy, rebuilt through event.b.b(), that carries every entry.
        val iterator = events.listIterator()
        while (iterator.hasNext()) {
            val event = iterator.next() as H1.B_2
            if (!metadata.containsKey(event.Ɋ)) {
                continue
            }
            val eventBuilder = event.b.b()
            val id = event.Ɋ
            for (entry in metadata[id]!!) {
                eventBuilder.Ɋ(entry.Ɋ, entry.a)
            }
            iterator.set(H1.B_2(id, event.a, eventBuilder.a()))
        }
        return events
    }

    override fun createFromJson(): WeatherReport {
        // JSONObject throws JSONException when second isn't valid JSON text.
        return JsonWeatherReport(first as ImmutableTimeZone, JSONObject(second as String))
    }

    // The tracing factory of named components (tag 9) is app.ideas.TracingComponentFactory.
    override fun create(container: ComponentContainer): Any? {
        // The Context comes from the container at creation time, not from first or second.
        val context = container.get(Context::class.java) as Context
        return G4.A_2(first as String, (second as app.dispatch2.C_2).a(context))
    }

    override fun f(provider: app.listeners.B_2<Any?>) {
        // Tag 8 registers a listener on FirebaseAuth. Every other tag forwards provider to first
        // and then to second.
        when (tag) {
            8 -> {
                val executor = first as ExecutorService
                val listenerTarget = second as Q3.d_2
                val authProvider = provider.get() as u3.A_2
                val listener = M3.A_2(executor as T3.B_2, listenerTarget)
                val auth = authProvider as FirebaseAuth
                // The listener is added before the count below is read, so the first registration
                // sees size 1.
                auth.b.add(listener)
                // auth.r is created lazily while holding the lock on auth, so concurrent
                // registrations share one instance.
                val refresher = synchronized(auth) {
                    if (auth.r == null) {
                        val app = auth.Ɋ
                        Preconditions.i(app)
                        auth.r = u3.K_2(app)
                    }
                    auth.r
                }
                val size = auth.b.size
                // Example: with no earlier listeners, size 1 and a count of 0 store 1 and call
                // refresher.a.Ɋ() while refresher.b is false. Size 0 with a non-zero count removes
                // scheduler.d from scheduler.c. In both cases the count ends equal to size.
                if (size > 0 && refresher.Ɋ == 0) {
                    refresher.Ɋ = size
                    if (refresher.Ɋ > 0 && !refresher.b) {
                        refresher.a.Ɋ()
                    }
                } else if (size == 0 && refresher.Ɋ != 0) {
                    val scheduler = refresher.a
                    scheduler.c.removeCallbacks(scheduler.d)
                }
                refresher.Ɋ = size
            }

            else -> {
                (first as app.listeners.A_2<Any?>).f(provider)
                (second as app.listeners.A_2<Any?>).f(provider)
            }
        }
    }

    /**
     * A request already DONE is left alone. Any other state is marked TIMED_OUT, logged, and the
     * intro moves on to the next page.
     */
    override fun run() {
        val fragment = first as IntroLocationFragment
        if (fragment.locationState != LocationRequestState.DONE) {
            fragment.locationState = LocationRequestState.TIMED_OUT
            Logger.log(
                "IntroLocationFragment",
                "locPermRequestLauncher: location cancelled by the user",
                null,
                12
            )
            (second as IntroActivity).goToNextPage()
        }
    }

    /**
     * Tag 5 returns the same task after recording it, and tag 6 passes it on with 0L and the
     * captured map. Tag 7 ignores it. Any other tag removes key from registry.a under the
     * registry's lock and then returns the task.
     */
    override fun then(task: Task<Any?>): Any? {
        when (tag) {
            5 -> {
                recordFetchResult(task)
                return task
            }

            6 -> {
                return (first as I4.I_2).b(task, 0L, second as HashMap<String, String>)
            }

            7 -> {
                return startRealtimeStream()
            }

            else -> {
                val registry = first as widget.I_2
                val key = second as String
                synchronized(registry) {
                    (registry.a as u.B_2<String, Any?>).remove(key)
                    return task
                }
            }
        }
    }

    /**
     * Tag 1 deletes event rows by id. Any other tag records each map entry's Int count, widened to
     * Long, with reason INVALID_PAYLOD for the log source in its key. Both return null.
     */
    override fun e(): Any? {
        when (tag) {
            1 -> {
                val store = (first as G1.J_2).b as H1.J_2
                val ids = second as Iterable<H1.B_2>
                // Skips the statement when there are no ids, so no DELETE runs for an empty batch.
                if (ids.iterator().hasNext()) {
                    val statement = "DELETE FROM events WHERE _id in " + H1.J_2.f(ids)
                    store.Ɋ().compileStatement(statement).execute()
                }
                return null
            }

            else -> {
                val uploader = first as G1.J_2
                for (entry in (second as Map<*, *>).entries) {
                    val count = (entry.value as Int).toLong()
                    val reason = D1.C_2.INVALID_PAYLOD
                    val logSource = entry.key as String
                    (uploader.h as H1.J_2).d(count, reason, logSource)
                }
                return null
            }
        }
    }
}
