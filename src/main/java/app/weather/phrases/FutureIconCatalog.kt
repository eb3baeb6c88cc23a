/*
 * A phrase id table whose source is a FutureIconFactory built with TYPE_TIME_FUTURE, which passes
 * the TimedIconFactory check that rejects TYPE_TIME_CURRENT.
 */
package app.weather.phrases

import android.content.Context

open class FutureIconCatalog(context: Context, resourceSource: PhraseLookup?)
    : PhraseIdTable(context, resourceSource)
{

    // The extra argument is ignored.
    @Suppress("UNUSED_PARAMETER")
    constructor(context: Context, resourceSource: PhraseLookup?, mode: Int) :
        this(context, resourceSource)

    override fun createSource(context: Context): FutureIconFactory =
        FutureIconFactory(context, ContentType.TYPE_TIME_FUTURE)

}
