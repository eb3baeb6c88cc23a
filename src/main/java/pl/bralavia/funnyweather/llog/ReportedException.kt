/*
 * Wraps a throwable, labelling its message as a bug or external error.
 */
package pl.bralavia.funnyweather.llog

import pl.bralavia.funnyweather.b.LException

class  ReportedException(bug: Boolean, e: Throwable ): LException("Reporting ${if(bug) "bug" else "external error"}: ${e::class.java}: ${e.message}",e,bug)
