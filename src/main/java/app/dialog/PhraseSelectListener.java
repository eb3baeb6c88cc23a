/*
 * Callback for a chosen Phrase, with a flag that says whether to start the clipboard.
 */
package app.dialog;

import pl.bralavia.funnyweather.textmanagers.Phrase;

public interface PhraseSelectListener {
    void onPhraseSelected( Phrase whichItem, boolean startClipboard );
}
