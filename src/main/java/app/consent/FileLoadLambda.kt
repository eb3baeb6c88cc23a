/*
 * Reads a file's whole text inside a suspending lambda that takes a coroutine scope, holding the
 * shared PromptTracker file lock so the read does not overlap other code using that lock. It
 * yields null when the file is absent or the read fails.
 */
package app.consent

import reporting.ErrorReporter
import logging.LogLevel
import app.util4.AppUtils2
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

        class FileLoadLambda(val file: File) :
                suspend (CoroutineScope) -> String? {

            override suspend fun invoke(p1: CoroutineScope): String? =
                    PromptTracker.fileLock.withLock {

                        if (file.exists()) {
                            try {
                                AppUtils2.readFileText(file)
                            } catch (ioe: IOException) {
                                ErrorReporter.report(
                                        LogLevel.FILE_IO_EXCEPTION,
                                        "Procrastinator",
                                        "initSuspending: IOException during file read",
                                        ioe
                                )
                                // An I/O failure is reported, not rethrown, so callers get the
                                // same null as for a missing file.
                                null
                            }
                        } else {
                            null
                        }
                    }
        }
