package app.consent

import android.content.Context
import config.ConfigSource
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager
import pl.bralavia.funnyweather.asyncinit.ComponentState

        class ProcrastinatorLambda(private val context: Context?) : suspend (ConfigSource?) -> Unit {

            override suspend fun invoke(source: ConfigSource?) {
                if (source == null) {
                    // With no source there is no trace to mark. In both paths context must be
                    // non-null or `!!` throws.
                    PromptTracker.cache.initProcrastinator(context!!, null)
                    return
                }
                // This throws if no trace is registered for source.
                val trace = AsyncInitManager.traces[source]!! as ComponentState
                // marks the pending initialization in the init trace while it runs
                trace.stack.push(StackTraceElement("Procrastinator", "getInstance", "Procrastinator", -1))
                // The finally removes the marker even when initialization throws.
                try {
                    PromptTracker.cache.initProcrastinator(context!!, null)
                } finally {
                    trace.stack.pollFirst()
                }
            }
        }
