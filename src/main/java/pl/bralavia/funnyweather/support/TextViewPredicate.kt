/*
 * True only for TextView instances or subclasses; null gives false.
 */
package pl.bralavia.funnyweather.support

import android.widget.TextView

object TextViewPredicate : Function1<Any?, Boolean> {
    override fun invoke(t: Any?): Boolean = t is TextView
}
