package pl.bralavia.funnyweather

import android.content.Context
import androidx.annotation.StringRes

/** The string resource in the app's language, censored like every UI text (see LocaleHelper). */
fun Context.getLocalizedString(@StringRes resId: Int): String = LocaleHelper.getLocalizedString(this, resId)
