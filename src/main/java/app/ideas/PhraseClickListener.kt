/*
 * Handles the icon clicks on a phrase row, picked by kind. Kind 0 opens the phrase in an editor
 * dialog, kind 1 toggles its visibility and updates the icon, and any other value opens
 * IdeasActivity for that phrase. The secondary constructor is shorthand for kind 1.
 */
package app.ideas

import android.content.Intent
import android.view.View
import app.dialog.PhraseEditorDialog
import app.dialog.PhraseImportSource
import app.core.DialogQueue
import app.util.PhraseIds
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.support.IdeasActivity
import pl.bralavia.funnyweather.support.PhrasesResultListener
import pl.bralavia.funnyweather.textmanagers.Phrase

class PhraseClickListener(private val holder: PhraseViewHolder, private val phrase: Phrase, private val kind: Int) : View.OnClickListener {
  constructor(phrase: Phrase, holder: PhraseViewHolder): this(holder, phrase, 1)
  override fun onClick(v: View?) {
    when (kind) {
      0 -> phraseBuilder()
      1 -> updateToggle()
      else -> openIdeas()
    }
  }

  private fun phraseBuilder() {
    val holder = this.holder
    val activity = holder.activity
    val dialog = PhraseEditorDialog(
        activity, phrase, PhraseImportSource.EDIT,
        PhrasesResultListener(activity, 1))
    dialog.proceed()
    DialogQueue.setDialogTarget(activity.dialogQueue, dialog)
  }

  private fun updateToggle() {
    val phrase = this.phrase
    val holder = this.holder
    // This is read before onPhraseAction, so the new icon shows the flipped state: a phrase that
    // was hidden now gets the visible icon.
    val wasHidden = phrase.hidden
    holder.activity.onPhraseAction(phrase)
    // Phrases with a negative id keep the edit icon that the adapter gives them.
    if (!PhraseIds.isNegative(phrase.phraseId)) {
      val toggleIcon = holder.toggleIcon
      toggleIcon.setImageResource(
          if (wasHidden) R.drawable.ic_visibility_black_24dp else R.drawable.ic_visibility_off_black_24dp
      )
    }
  }

  private fun openIdeas() {
    val phrase = this.phrase
    val holder = this.holder
    val activity = holder.activity
    // The activity matches the returned result by request code 28776.
    activity.startActivityForResult(Intent(activity, IdeasActivity::class.java).putExtra("phrase", phrase), 28776)
  }
}
