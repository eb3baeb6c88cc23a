/*
 * Handles taps on an idea row in one of two ways, chosen by constructor argument order. Mode 0
 * opens an edit dialog prefilled with the idea's content. Its apply and delete buttons each get an
 * IdeaEditDialogCallback, and the shown dialog is registered with the activity's dialog queue.
 * Mode 1 builds a feedback email that quotes the idea's text and uid and sends it through the
 * support utilities. Both paths reach the activity through the view holder.
 */
package app.ideas

import android.view.View
import app.core.DialogQueue
import app.dialog.DialogBuilder
import logging.LogLevel
import reporting.ErrorReporter
import pl.bralavia.funnyweather.AnalyticsHelper
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.SupportUtils
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.getString3
import pl.bralavia.funnyweather.databaseobjects.Idea
import pl.bralavia.funnyweather.shared.R
import app.dialog.IgnoredInput
import pl.bralavia.funnyweather.support.IdeaEditDialogCallback
import pl.bralavia.funnyweather.support.IdeasActivity

class IdeaItemClickListener : View.OnClickListener {

    val holder: IdeaViewHolder
    val idea: Idea

    // 0 opens the edit dialog, 1 reports the idea as inappropriate
    val mode: Int

    /**
     * Holder first selects the edit action; the idea-first constructor below selects the report
     * action.
     */
    constructor(holder: IdeaViewHolder, idea: Idea) {
        this.mode = 0
        this.holder = holder
        this.idea = idea
    }

    constructor(idea: Idea, holder: IdeaViewHolder) {
        this.mode = 1
        this.idea = idea
        this.holder = holder
    }

    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                val holder = this.holder
                val activity: IdeasActivity = holder.activity
                val idea = this.idea
                // An invalid idea never reaches the dialog: it is reported under the ideas
                // database error level with its toString text, and showError is called instead.
                if (!Idea.isValid(idea)) {
                    ErrorReporter.reportError(
                        LogLevel.IDEAS_DB_ERR,
                        "IdeasActivity",
                        "editIdea:  invalid ${idea.toString()}"
                    )
                    activity.showError()
                } else {
                    val analytics = AnalyticsLogger.instance
                    val screenParams = AnalyticsHelper.bundleOrNull("IdeasActivity")
                    // The analytics event is sent before the dialog is built, so it is logged each
                    // time the dialog is opened, whatever the user then chooses.
                    analytics.sendEvent(screenParams, "idea_edit_dialog")

                    val dialog = DialogBuilder(activity)
                    dialog.title(R.string.edit_idea)
                    dialog.input(
                        activity.getTextRes(R.string.your_idea),
                        idea.content,
                        false,
                        IgnoredInput()
                    )
                    // Sets the input bounds to 1 and 128, measured against the idea text placed in
                    // the field above.
                    dialog.inputRange(1, 128)
                    dialog.positiveTextRes(R.string.apply)
                    dialog.ensureNotBuilt()
                    // The apply and delete callbacks differ only in their trailing 0 or 1.
                    dialog.positiveCallback = IdeaEditDialogCallback(activity, idea, 0)
                    dialog.negativeTextRes(R.string.delete_idea)
                    dialog.ensureNotBuilt()
                    dialog.negativeCallback = IdeaEditDialogCallback(activity, idea, 1)
                    // The neutral Cancel button is given a label but no callback.
                    dialog.neutralTextRes(R.string.cancel)
                    dialog.show()
                    val queue = activity.dialogQueue
                    // The dialog is handed to the activity's queue after show has been called.
                    DialogQueue.setDialogFromFragment(queue, dialog)
                }
            }
            else -> {
                val holder = this.holder
                val idea = this.idea
                val activity: IdeasActivity = holder.activity
                val intent = SupportUtils.createFeedbackIntent(
                    getString3(
                        activity, R.string.report_inappropriate_idea_subject
                    )
                )
                val content = getString3(
                    activity,
                    R.string.report_inappropriate_idea_mail_content
                )
                val contentText = idea.content
                val id = idea.uid
                // For an idea with content Sunny and uid 42, the body is the report text, then a
                // line txt: “Sunny”, a line id: 42, then the diagnostic end text and report
                // message joined by a space, ending with three newlines.
                intent.putExtra(
                    "android.intent.extra.TEXT", StringBuilder()
                        .append(content)
                        .append("\ntxt: “")
                        .append(contentText)
                        .append("”\nid: ")
                        .append(id)
                        .append(
                            "\n",
                            getString3(activity, R.string.diagnostic_info_end),
                            " ",
                            getString3(activity, R.string.phrase_report_msg)
                        )
                        .append("\n\n\n")
                        .toString())
                SupportUtils.sendFeedbackEmail(intent, activity, "reportInappropriateIdea")
            }
        }
    }


}
