/*
 * Imports a suggested idea as a custom phrase in two steps that reuse one class. Mode 0 rejects a
 * phrase whose text is already in the custom text pool and shows a toast. Otherwise it queues a
 * mode 1 copy of itself on the UI thread, which opens the phrase editor and stores the dialog on
 * the adapter.
 */
package app.ideas

import app.dialog.PhraseEditorDialog
import app.dialog.PhraseImportSource
import app.weather.phrases.CustomTextPool
import app.util2.ToastLength
import pl.bralavia.funnyweather.databaseobjects.Idea
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.support.IdeasActivity
import pl.bralavia.funnyweather.textmanagers.Phrase

class IdeaImportTask : Runnable {

    val owner: IdeasAdapter
    val activity: IdeasActivity
    val phrase: Phrase
    val idea: Idea

    // 0 checks for a duplicate phrase, 1 opens the phrase editor on the UI thread
    val mode: Int
    

    constructor(
        activity: IdeasActivity, phrase: Phrase,
        owner: IdeasAdapter, idea: Idea
    ) {
        // The activity-first constructor builds the duplicate check, and the owner-first one below
        // builds the editor step.
        this.mode = 0
        this.activity = activity; this.phrase = phrase
        this.owner = owner; this.idea = idea
    }

    constructor(
        owner: IdeasAdapter,
        activity: IdeasActivity, phrase: Phrase, idea: Idea
    ) {
        this.mode = 1
        this.owner = owner; this.activity = activity
        this.phrase = phrase; this.idea = idea
    }

    override fun run() {
        when (mode) {
            0 -> {
                val activity = this.activity
                val phrase = this.phrase
                val owner = this.owner
                val idea = this.idea

                // the shared custom text pool, created on first use
                val pool = CustomTextPool.getInstance(activity)
                // A pool with a null texts map counts as no duplicate, because the null-safe call
                // yields null and null == true is false; the match is on exact content among the
                // map's values.
                if (pool.texts?.containsValue(phrase.content) == true) {
                    ToastLength.showToastFromResource(
                        activity, R.string.phrase_already_added,
                        ToastLength.LENGTH_LONG
                    )
                } else {
                    // Android runs this action at once when the caller is already on the UI
                    // thread, and posts it otherwise.
                    activity.runOnUiThread(IdeaImportTask(owner, activity, phrase, idea))
                }
            }
            else -> {
                val owner = this.owner
                val activity = this.activity
                val phrase = this.phrase
                val idea = this.idea

                val editor = PhraseEditorDialog(
                    activity, phrase,
                    PhraseImportSource.IMPORT_FROM_IDEAS, IdeaVoteListener(activity, idea)
                )
                editor.proceed()
                // Storing the editor in pendingDialog keeps a reference the adapter can reach
                // after this task has returned.
                owner.pendingDialog = editor
            }

        }


    }


}
