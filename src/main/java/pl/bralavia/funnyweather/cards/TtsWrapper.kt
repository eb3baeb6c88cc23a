/*
 * Pairs a TtsHelper with a string tag; as a data class, it compares by both fields.
 */
package pl.bralavia.funnyweather.cards

import app.util2.TtsHelper

data class TtsWrapper(
    val ttsHelper: TtsHelper,
    val tag: String
)
