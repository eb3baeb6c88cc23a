/*
 * Routes clicks to one of several actions chosen by the type fixed at construction, each acting on
 * the owner passed with it; nothing is kept between clicks.
 */
package inmobi.ads

import android.text.method.PasswordTransformationMethod
import android.view.View
import app.ext.speakWeather
import app.ui.ClickTarget
import com.google.android.material.datepicker.W_2
import com.google.android.material.textfield.C_2
import com.google.android.material.textfield.I_2
import com.google.android.material.textfield.U_2
import com.inmobi.media.g8
import com.inmobi.media.q2
import com.inmobi.media.u9
import pl.bralavia.funnyweather.cards.TtsWeatherCard

/**
 * type picks the branch and the class owner must have. A mismatch throws ClassCastException.
 * The app's own click roles (InMobi native ad, legal page, card expand and TTS) are
 * NativeAdClickListener, LegalAcceptClickListener, CardExpandClickListener and
 * SpeakWeatherClickListener.
 */
class ClickDispatcher(private val owner: Any, private val type: Int): View.OnClickListener {

    override fun onClick(v: View?) {
        // Any type outside 2 to 9, including 0, 1 and negatives, falls to the else branch and
        // needs a ClickTarget owner.
        when (type) {
            2 -> {
                g8.a(owner as g8, v)
            }
            3 -> {
                q2.a(owner as q2, v)
            }
            4 -> {
                u9.a(owner as u9, v)
            }
            5 -> {
                owner as W_2
                // The enabled state is read from o().g1() before O is toggled; D then flips, with
                // any value other than 1 becoming 1, e.g. 1 gives 0 while 0 or 2 give 1.
                owner.Q_3.isEnabled = owner.o().g1()
                owner.O.toggle()
                owner.D = if (owner.D == 1) 0 else 1
                owner.x(owner.O)
                owner.w()
            }
            6 -> {
                owner as C_2
                val editText = owner.h
                // With h null the click does nothing and p() is skipped as well.
                if (editText != null) {
                    editText.text?.clear()
                    owner.p()
                }
            }
            7 -> {
                owner as I_2
                owner.t()
            }
            8 -> {
                owner as U_2
                // Returns from onClick when e is null, so none of the steps below run.
                owner.e ?: return run{}

                // Save selection
                val selection: Int = owner.e.selectionEnd

                if (owner.e?.transformationMethod !is PasswordTransformationMethod) {
                    owner.e.transformationMethod = PasswordTransformationMethod.getInstance()
                } else {
                    owner.e.transformationMethod = null
                }

                // selectionEnd is -1 when the field has no selection, so the saved cursor is put
                // back only when there was one.
                if (selection >= 0) {
                    owner.e.setSelection(selection)
                }

                owner.p()
            }
            9 -> {
                owner as TtsWeatherCard
                speakWeather(owner)
            }
            else -> {
                owner as ClickTarget
                // The anchor's view is clicked first, and owner is closed even when that view is
                // null.
                owner.anchor.view?.callOnClick()
                owner.closable.close()
            }
        }
    }
}
