/*
 * Suspending factory for a bold variant of the default bold typeface; style 1 is Typeface.BOLD.
 */
package pl.bralavia.funnyweather

import android.graphics.Typeface
import kotlinx.coroutines.CoroutineScope

class BoldTypefaceLambda : suspend (CoroutineScope) -> Typeface {
    override suspend fun invoke(scope: CoroutineScope): Typeface {
        return Typeface.create(Typeface.DEFAULT_BOLD, 1)
    }
}
