/*
 * One click listener class serves several controls on the ideas screen, and action selects the
 * behaviour. Action 0 builds the manage-account dialog, wires its four buttons to listeners from
 * this package and app.ideas, shows it, and registers it with the activity's dialog queue. Actions
 * 1 and 2 open the sort and filter spinners. Any other value opens the new-idea dialog. The
 * listener reads the current user and theme colours from the activity when clicked, not when it is
 * built.
 */
package pl.bralavia.funnyweather.support;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.google.firebase.auth.FirebaseUser;

import app.theme.AppColors;
import analytics.AnalyticsEvents;
import app.core.DialogQueue;
import app.dialog.DialogBuilder;
import logging.LogLevel;
import app.ideas.DispatchClickListener;
import app.ideas.MultiClickListener;
import reporting.ErrorReporter;

import pl.bralavia.funnyweather.AnalyticsLogger;
import pl.bralavia.funnyweather.databaseobjects.User;
import pl.bralavia.funnyweather.shared.R;

public final class IdeasClickListener implements View.OnClickListener {

    public final IdeasActivity activity;
    public final int action;

    public IdeasClickListener(IdeasActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        IdeasActivity ac = activity;
        switch (action) {
            case 0: {
                int i = app.R.layout.ideas_user_dialog_view;

                IdeasActivity activity = ac;
                FirebaseUser user = activity.currentUser;
                User appUser = activity.user;

                // The dialog needs a signed-in, non-anonymous Firebase user and a loaded app user.
                // Otherwise a diagnostic is reported to ErrorReporter and the generic error is
                // shown instead.
                if (user != null && !user.isAnonymous() && appUser != null) {
                    AnalyticsEvents.log(AnalyticsLogger.instance, "IdeasActivity", "manage_account_dialog");

                    AppColors colors = activity.themeDelegate.colors;

                    DialogBuilder d = new DialogBuilder(activity);
                    d.setCustomView(LayoutInflater.from(activity).inflate(i, null));
                    d.title(R.string.manage_account);
                    d.neutralTextRes(R.string.cancel);
                    // build and ensureBuilt must come before findViewById, because the buttons
                    // exist only inside the built dialog. ensureBuilt also runs before each later
                    // getDialog call.
                    d.build();
                    d.ensureBuilt();

                    Button button1 = (Button) d.getDialog().findViewById(app.R.id.manage_account_btn1);
                    d.ensureBuilt();
                    Button button2 = (Button) d.getDialog().findViewById(app.R.id.manage_account_btn2);
                    d.ensureBuilt();
                    Button button3 = (Button) d.getDialog().findViewById(app.R.id.manage_account_btn3);
                    d.ensureBuilt();
                    Button button4 = (Button) d.getDialog().findViewById(app.R.id.manage_account_btn4);

                    // All four buttons share the recyclerText background and cardTitle text
                    // colour, taken from the current theme.
                    button1.setBackgroundColor(colors.recyclerText);
                    int c = colors.cardTitle;
                    button1.setTextColor(c);
                    int c2 = colors.recyclerText;
                    button2.setBackgroundColor(c2);
                    button2.setTextColor(c);
                    button3.setBackgroundColor(c2);
                    button3.setTextColor(c);
                    button4.setBackgroundColor(c2);
                    button4.setTextColor(c);

                    // Each listener gets the dialog d and, where used, the users. The trailing
                    // integer selects that listener's branch, as action does in this class.
                    button1.setOnClickListener(new MultiClickListener(activity, d, appUser, user, 3));
                    button2.setOnClickListener(new AccountDialogClickListener(activity, d, user, 0));
                    button3.setOnClickListener(new AccountDialogClickListener(activity, d, user, 1));
                    button4.setOnClickListener(new DispatchClickListener(activity, d, appUser, 3));

                    // The dialog is shown first and then handed to the activity's dialog queue.
                    d.show();
                    DialogQueue mq = activity.dialogQueue;
                    DialogQueue.setDialogFromFragment(mq, d);
                } else {
                    NullPointerException diag = activity.buildNullDiagnostic();
                    ErrorReporter.report(LogLevel.IDEAS_DB_ERR, "IdeasActivity", "manageAccount: ", diag);
                    activity.showError();
                }
                break;
            }
            case 1: {
                // performClick opens the spinner's choices as if the user had tapped it.
                ac.sortSpinner.performClick();
                break;
            }
            case 2: {
                ac.filterSpinner.performClick();
                break;
            }
            // Any action other than 0 to 2 lands here.
            default: {
                IdeasActivity activity = ac;
                activity.showNewIdeaDialog();
            }
        }
    }
}
