/*
 * Drives a screen that lists ideas stored in a Firebase Realtime Database, shows who is signed in,
 * and lets the user vote on ideas and submit new ones. initContent binds the views, listeners and
 * adapter, reads the optional "phrase" extra, and makes sure a Firebase user exists, signing in
 * anonymously if needed. onStart shows the wait dialog and adds the auth-state listener; onStop
 * removes it along with the query listeners. refreshQuery swaps the active query according to
 * sortMode. Voting and submitting run Firebase transactions through helper classes, and only when
 * user and currentUser are set, the account is not anonymous and the e-mail is verified.
 */
package pl.bralavia.funnyweather.support

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query

import java.util.HashSet

import app.activity.BackPressCallback
import app.ideas.IdeasAdapter
import analytics.AnalyticsEvents
import app.callbacks.UiTask
import app.log.Logger2
import app.compat.getParcelableExtraCompat
import app.dialog.DialogBuilder
import app.dialog.PhraseEditorDialog
import app.dialog.PhraseImportSource
import app.dialog.WaitDialog
import reporting.ErrorReporter
import logging.LogLevel
import pl.bralavia.funnyweather.b.UnreachableStatementError
import pl.bralavia.funnyweather.AnalyticsHelper
import pl.bralavia.funnyweather.AnalyticsLogger
import app.util2.AppUtils
import pl.bralavia.funnyweather.BaseActivity
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.databaseobjects.Idea
import pl.bralavia.funnyweather.databaseobjects.User
import pl.bralavia.funnyweather.shared.R as SharedR
import pl.bralavia.funnyweather.textmanagers.Phrase
import app.util4.SpinnerTintTask
import app.theme.AppColors
import app.core.IdeaSubmitTransaction
import app.core.DialogQueue
import app.util2.DividerItemDecoration
import pl.bralavia.funnyweather.LocaleHelper
import app.util2.MenuItems
import app.util2.ToastLength
import android.content.res.ColorStateList

class IdeasActivity : BaseActivity() {
    /**
     * user is the app's own record and currentUser the Firebase auth user; most actions need both
     * non-null, and otherwise report through buildNullDiagnostic.
     */
    @JvmField var user        : User?              = null
    @JvmField var currentUser : FirebaseUser?      = null
    var isVerifying                      = false

    lateinit var auth        : FirebaseAuth
    @JvmField var ideasRef    : DatabaseReference? = null
    @JvmField var ratingsRef  : DatabaseReference? = null
    /**
     * In this class ideasQuery is only used to detach refreshListener, in logout and onStop.
     */
    @JvmField var ideasQuery  : DatabaseReference? = null
    @JvmField var userIdeasRef: DatabaseReference? = null
    /**
     * The query currently feeding the list; refreshQuery detaches billingListener and
     * queryListener from it before replacing it.
     */
    var activeQuery: Query? = null

    // refs
    lateinit var adapter : IdeasAdapter
    lateinit var fab     : FloatingActionButton
    lateinit var card    : CardView

    lateinit var signOutLink    : TextView
    lateinit var signInLink     : TextView
    lateinit var userNameView   : TextView
    lateinit var userEmailView  : TextView
    lateinit var avatarView     : ImageView
    lateinit var sortSpinner    : Spinner
    lateinit var filterSpinner  : Spinner
    override lateinit var toolbar: Toolbar
    lateinit var recyclerView   : RecyclerView
    lateinit var coordinatorLayout: CoordinatorLayout

    // set once the first idea of a query arrived
    @JvmField var firstChildAdded = false

    // vars
    @JvmField var phrase: Phrase? = null

    /**
     * Handed to the IdeasAdapter constructor once in initContent, so later changes to this field
     * do not reach that adapter through this class.
     */
    @JvmField var adapterMode = -1
    /**
     * Chooses the query in refreshQuery (0 for every idea, 1 for the user's own ones) and is the
     * initial sort spinner position.
     */
    @JvmField var sortMode    =  0

    // cache
    @JvmField val ratedIdeaUids: MutableSet<String> = HashSet(8)

    @JvmField val refreshListener = RatedIdeasListener(this)
    @JvmField var progressDialog: WaitDialog? = null

    // Handlers
    @JvmField val handler = Handler(Looper.getMainLooper())

    val queryListener = IdeasQueryListener(this)
    /**
     * Registered as a property initializer, so registration happens during construction, before
     * the activity is started, as the Activity Result API requires.
     */
    val loginLauncher = this.registerForActivityResult(RegistrationContract(), IdeasLoginResultCallback(this)::onResult)
    val billingListener = IdeasChildListener(this)
    val authStateListener = AuthStateListener(this)
    override fun getScreenTitle(): String = "IdeasActivity"

    /**
     * Runs the rating transaction on "<uid>/rating" through VoteHandler only for a registered,
     * verified user with ratingsRef set and an idea not yet in ratedIdeaUids. Because of the &&
     * order, anonymous users never reach isEmailNotVerified and so never see its snackbar. The
     * phrase task at the end is scheduled in every case, including when the users are missing.
     */
    fun vote(phrase: Phrase, idea: Idea) {
        if (user == null || currentUser == null) {
            ErrorReporter.report(LogLevel.BUG, "IdeasActivity", "vote: ", buildNullDiagnostic())
        } else if (!currentUser!!.isAnonymous && !isEmailNotVerified() && ratingsRef != null) {
            if (!ratedIdeaUids.contains(idea.uid)) {
                ratingsRef!!.child(idea.uid + "/rating").runTransaction(VoteHandler(this, idea))
            }
        }
        LocaleHelper.runUrgent("IdeasActivity_phrase_importer", IdeasTask(this, phrase, 0))
    }

    /**
     * @return false only if the current user's e-mail is verified; otherwise asks for
     * verification (or reports the missing user) and returns true.
     */
    fun isEmailNotVerified(): Boolean {
        // A missing user is reported and falls through to return true, so callers treat it as
        // unverified.
        if (currentUser == null) {
            ErrorReporter.report(LogLevel.IDEAS_AUTH_ERR, "IdeasActivity", "isEmailNotVerified: ", buildNullDiagnostic())
        }
        else if(!currentUser!!.isEmailVerified){
            // An unverified account gets a snackbar whose action resends the verification e-mail.
            showSnackbarWithAction(
                getTextRes(SharedR.string.verify_your_email),
                getTextRes(SharedR.string.send_email_again),
                VerifyEmailRunnable(this,0)
            )
        } else {
            return false
        }
        return true
    }

    fun ensureSignedIn() {
        // reuses the current anonymous user if there is one
        auth.signInAnonymously()
    }

    /**
     * With a phrase the request carries it through OrRegisterThenContinue; without one a plain
     * OrRegister is launched. The result is delivered to IdeasLoginResultCallback.
     */
    fun requestLogin(phrase: Phrase?) {
        val action: RegistrationActivity.Request.Login =
            if (phrase != null) RegistrationActivity.Request.Login.OrRegisterThenContinue(phrase)
            else RegistrationActivity.Request.Login.OrRegister

        loginLauncher.launch(action)
    }

    /**
     * Clears local account state and the header first, then signs in anonymously again so the
     * screen keeps a Firebase user; refreshListener is detached from ideasQuery.
     */
    fun logout() {
        auth.signOut()
        currentUser = null
        user = null
        ratedIdeaUids.clear()
        updateUserInfo()
        ensureSignedIn()

        ideasQuery?.removeEventListener(refreshListener)
        AnalyticsEvents.log(AnalyticsLogger.instance, "IdeasActivity", "logout")
    }

    override val rootContainer: ViewGroup
        get() = recyclerView

    fun showSnackbarWithAction(text: String, actionText: String?, action: Runnable?) {
        // The snackbar is created with a duration of 16000; the action is attached only when both
        // the label and the runnable are non-null, otherwise it shows as a plain message.
        val snackbar = showSnackbar(16000, text)
        if (actionText != null && action != null) {
            snackbar.setAction(actionText, true) { action.run() }
        }
        snackbar.show()
    }

    /**
     * Anonymous users get a toast and the login flow carrying the current phrase. Registered,
     * verified users get the editor dialog. Registered but unverified users get only the
     * verification snackbar from isEmailNotVerified.
     */
    fun showNewIdeaDialog() {
        if (user == null || currentUser == null) {
            ErrorReporter.report(LogLevel.BUG, "IdeasActivity", "showNewIdeaDialog: ", buildNullDiagnostic())
            showError()
            return
        }
        AnalyticsEvents.log(AnalyticsLogger.instance, "IdeasActivity", "new_idea_intent")

        if (currentUser!!.isAnonymous) {
            AnalyticsLogger.instance.logEvent(AnalyticsHelper.category("IdeasActivity"), "new_idea_unregistered")
            ToastLength.show(this, SharedR.string.register_to_add_ideas, ToastLength.LENGTH_LONG)
            requestLogin(phrase)
        } else if (!isEmailNotVerified()) {
            AnalyticsLogger.instance.logEvent(AnalyticsHelper.category("IdeasActivity"), "new_idea_dialog")
            // The import source is IMPORT_FROM_IDEAS when a phrase came with the intent and
            // ADD_TO_IDEAS_DIRECTLY otherwise.
            val dialog = PhraseEditorDialog(this, phrase, if (phrase != null) PhraseImportSource.IMPORT_FROM_IDEAS else PhraseImportSource.ADD_TO_IDEAS_DIRECTLY, IdeaCallback(this,0))
            dialog.proceed()
            // Registering the dialog with dialogQueue lets dismissDialog and onDestroy close it.
            DialogQueue.setDialogTarget(dialogQueue, dialog)
        }
    }

    fun attachProgressDialog() {
        // Both onStart and refreshQuery (sort mode 0) call this; the guard keeps a second
        // WaitDialog from being stacked over one still displayed.
        if (progressDialog?.isDisplaying == true) return
        progressDialog = WaitDialog(this, callback = IdeaCallback(this,2))
        progressDialog!!.show()
        DialogQueue.setAlertTarget(dialogQueue, progressDialog!!)
    }

    override fun populateMenu(menu: Menu) {
        menuInflater.inflate(R.menu.ideas_menu, menu)
    }

    override fun initContent(bundle: Bundle?) {
        auth = FirebaseAuth.getInstance()
        auth.setLanguageCode(LocaleHelper.getAppLanguage(this).code)

        setContentView(R.layout.activity_ideas)

        toolbar = findViewById<Toolbar>(R.id.ideas_toolbar)
        phrase = intent.getParcelableExtraCompat("phrase", Phrase::class.java)
        // Removing the extra after reading it means later reads of this intent find no phrase.
        intent.putExtra("phrase", null as Parcelable?)

        signInLink       = findViewById<TextView>(R.id.sign_in_link)
        signOutLink      = findViewById<TextView>(R.id.sign_out_link)
        card             = findViewById<CardView>(R.id.ideas_card_app_bar_interaction)
        userNameView     = findViewById(R.id.user_name)
        userEmailView    = findViewById(R.id.user_email)
        coordinatorLayout= findViewById(R.id.coordinator_layout)

        sortSpinner     = findViewById(R.id.sort_spinner)
        filterSpinner   = findViewById(R.id.filter_spinner)
        avatarView      = findViewById(R.id.user_avatar)

        // Each view gets its own index, which is how the shared listener class tells the avatar,
        // sign-in, sign-out and fab clicks apart.
        avatarView.setOnClickListener(IdeasClickListener(this, 0))
        signInLink.setOnClickListener(IdeasClickListener(this, 1))
        signOutLink.setOnClickListener(IdeasClickListener(this, 2))

        // The sort spinner starts at sortMode; the spinner listeners use index 0 for sort and 1
        // for filter.
        sortSpinner.setSelection(sortMode)
        sortSpinner.onItemSelectedListener = IdeasSpinnerListener(this, 0)
        filterSpinner.onItemSelectedListener = IdeasSpinnerListener(this, 1)

        fab = findViewById<FloatingActionButton>(R.id.fab)
        AppUtils.setFabBehavior(fab)
        fab.show()
        fab.setOnClickListener(IdeasClickListener(this, 3))

        recyclerView = findViewById(R.id.recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(DividerItemDecoration(this))
        recyclerView.itemAnimator = DefaultItemAnimator()
        adapter = IdeasAdapter(adapterMode, themeDelegate.colors, prefs, censorship)
        recyclerView.adapter = adapter

        currentUser = auth.currentUser
        // The header is filled first; with no current user an anonymous sign-in is requested,
        // otherwise the header is refreshed again.
        updateUserInfo()
        if (currentUser == null) ensureSignedIn() else updateUserInfo()

        onBackPressedDispatcher.addCallback(BackPressCallback(this))
    }

    /**
     * registered means a non-null, non-anonymous user. The sign-out and sign-in items are always
     * in opposite states, and save-phrase is offered only when no phrase came with the intent.
     */
    override fun onMenuWrapped(items: MenuItems?) {
        items ?: return
        // hide setting_sign_out_link (to show setting_sign_in_link) for anonymous user
        val registered = currentUser != null && !currentUser!!.isAnonymous
        items.getItem(R.id.settings_sign_out_link).setVisible(registered).setEnabled(registered)
        items.getItem(R.id.settings_sign_in_link).setVisible(!registered).setEnabled(!registered)
        items.getItem(R.id.settings_save_phrase).setVisible(phrase == null).setEnabled(phrase == null)
    }

    override fun setupActionBar(actionBar: ActionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setTitle(getTextRes(SharedR.string.ideas))
    }

    /**
     * INVISIBLE rather than GONE keeps the e-mail and avatar space reserved, so the header layout
     * does not shift between anonymous and registered users.
     */
    fun updateUserInfo() {
        if (currentUser == null || currentUser!!.isAnonymous) {
            userNameView.text = getTextRes(SharedR.string.anonymous)
            userEmailView.visibility = View.INVISIBLE
            avatarView.visibility = View.INVISIBLE
        } else {
            userNameView.text = currentUser!!.displayName
            userEmailView.text = currentUser!!.email
            userEmailView.visibility = View.VISIBLE
            avatarView.visibility = View.VISIBLE
        }
    }

    override fun onCustomStateChanged(offset: Int) {
        val view = findViewById<ViewGroup>(R.id.application_root)
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        // The bottom margin becomes minus twice the offset; for example an offset of 10 gives a
        // margin of -20.
        layoutParams.bottomMargin = -(offset * 2)
        view.layoutParams = layoutParams
    }

    override fun usesEdgeToEdge(): Boolean {
        return true
    }

    override fun onDestroy() {
        // The queued dialog and the adapter are released before the base class tears down.
        DialogQueue.dismissDialog(dialogQueue)
        adapter.onDestroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.settings_sign_out_link) {
            logout()
            return true
        }
        if (id == R.id.settings_sign_in_link) {
            // Signing in first runs logout, which leaves an anonymous session, then launches login
            // without a phrase.
            logout()
            requestLogin(null)
            return true
        }
        if (id == R.id.settings_save_phrase) {
            // When the flag shows this screen was opened from PhrasesActivity, finishing returns
            // there; otherwise PhrasesActivity is opened with the flag set.
            if (intent.getBooleanExtra("pl.bralavia.funnyweather.extra.started_from_peer", false)) {
                finish()
            } else {
                val intent = Intent(this, PhrasesActivity::class.java)
                intent.putExtra("pl.bralavia.funnyweather.extra.started_from_peer", true)
                startActivity(intent)
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        attachProgressDialog()
        // passively listen to auth status change
        auth.addAuthStateListener(authStateListener)
    }

    override fun onStop() {
        super.onStop()
        // auth is lateinit and assigned in initContent, so the check avoids an
        // UninitializedPropertyAccessException if it was never set.
        if (this::auth.isInitialized) {
            auth.removeAuthStateListener(authStateListener)
        }
        activeQuery?.removeEventListener(billingListener)
        ideasQuery?.removeEventListener(refreshListener)
    }

    override val coordinator: CoordinatorLayout
        get() = coordinatorLayout

    override fun setColors(colors: AppColors) {
        super.setColors(colors)
        card        .setCardBackgroundColor(colors.card)
        avatarView  .setColorFilter(colors.cardText)
        userEmailView.setTextColor(colors.cardText)
        userNameView .setTextColor(colors.cardText)
        avatarView  .setColorFilter(colors.cardText)
        signInLink.setTextColor(colors.cardText)
        signOutLink.setTextColor(colors.cardText)
        adapter.setColors(colors)
        AppUtils.setEdgeEffectColor(recyclerView, colors.accent)
        // The fab background takes recyclerText and its icon cardTitle; the spinner tints are
        // posted to each spinner's queue, so they run on a later pass of the UI thread.
        fab.backgroundTintList = ColorStateList.valueOf(colors.recyclerText)

        fab.drawable.setTint(colors.cardTitle)
        sortSpinner.post(SpinnerTintTask(colors.card, colors.cardText, sortSpinner))
        filterSpinner.post(SpinnerTintTask(colors.card, colors.cardText, filterSpinner))
    }

    override fun hasHourlyBehavior() = true

    /**
     * Re-subscribes the ideas list to the query selected by [sortMode].
     */
    fun refreshQuery() {
        // Nothing happens without the app user, since mode 1 filters on user.uid.
        if (user == null) return

        if (activeQuery != null) {
            activeQuery!!.removeEventListener(billingListener)
            activeQuery!!.removeEventListener(queryListener)
        }

        adapter.clear()
        // Mode 1 orders by ownerUid and keeps only children whose ownerUid equals the user's uid.
        // Any other mode soft-asserts and returns after the old listeners are detached and the
        // adapter is cleared, leaving the list empty and activeQuery unchanged.
        when (sortMode) {
            // all ideas
            0 -> {
                attachProgressDialog()
                activeQuery = ratingsRef
            }
            // my own
            1 -> activeQuery = ratingsRef!!.orderByChild("/ownerUid").equalTo(user!!.uid)
            else -> {
                Logger2.softAssert(false, UnreachableStatementError(sortMode))
                return
            }
        }
        // Pending work on both the adapter's background handler and this handler is dropped before
        // the new listeners are attached.
        adapter.backgroundHandler.removeCallbacksAndMessages(null)
        this.handler.removeCallbacksAndMessages(null)

        activeQuery!!.addChildEventListener(billingListener)
        activeQuery!!.addValueEventListener(queryListener)
        // fab is lateinit, so this can be called before initContent binds it.
        if (this::fab.isInitialized) {
            fab.show()
        }
    }

    fun showNameDialog(showAndQuit: Boolean, user: User, firebaseUser: FirebaseUser?) {
        // A one-element array handed to both InputCallback and UsernameChangeCallback, giving them
        // a shared mutable slot.
        val pointingReference = arrayOf<String?>(null)
        val builder = DialogBuilder(this)
        builder.title(SharedR.string.choose_your_name)
        // The current name is offered as a default only if it passes containsForbiddenChars; a
        // name like "john.doe" leaves the field empty.
        builder.input(getTextRes(SharedR.string.user_name), if (!containsForbiddenChars(user.name)) user.name else null, false,
            InputCallback(this, pointingReference)
        )
        builder.positiveTextRes(SharedR.string.ok)
        // With cancel and auto-dismiss off, the dialog closes only through its callbacks, and
        // inputRange limits the name to 1 to 32 characters.
        builder.cancelable = false
        builder.autoDismiss = false
        builder.dismissListener = UiTask(this, showAndQuit, 3)
        builder.inputRange(1, 32)
        val callback = UsernameChangeCallback(this, pointingReference, user, showAndQuit, firebaseUser)
        builder.positiveCallback = callback
        builder.build()
        builder.show()
    }

    fun showError() {
        ToastLength.show(this, SharedR.string.something_went_wrong, ToastLength.LENGTH_LONG)
    }

    /**
     * Counts the user's ideas up in userIdeasRef; when that transaction commits, IdeaSubmitTransaction
     * pushes [idea] under ratingsRef (or shows an error).
     */
    fun submitNewIdea(idea: Idea) {
        // Copying the field into a local val lets the compiler smart-cast it, so no !! is needed
        // below.
        val counterRef = userIdeasRef
        if (counterRef == null) {
            ErrorReporter.report(LogLevel.BUG, "IdeasActivity", "submitNewIdea: ", buildNullDiagnostic())
            showError()
            return
        }
        counterRef.runTransaction(IdeaSubmitTransaction(idea, this))
    }

    /** Dismisses the dialog this screen has open, if any. */
    fun dismissDialog() {
        DialogQueue.dismissDialog(dialogQueue)
    }

    /**
     * The message names whichever object is null; with only currentUser null it reads "fuser "
     * followed by nothing for user.
     */
    fun buildNullDiagnostic(): NullPointerException {
        return NullPointerException((if (currentUser == null) "fuser" else "") + " " + if (user == null) "luser" else "")
    }

    companion object {
        @JvmField
        var database: FirebaseDatabase? = null

        // Characters that may not appear in a database key
        @JvmField
        val forbiddenPathChars = charArrayOf('.', '#', '$', '[', ']')

        /**
         * Null or empty input counts as forbidden. Otherwise each character is compared with each
         * entry of forbiddenPathChars: "a#b" returns true, "alice" returns false.
         */
        @JvmStatic
        fun containsForbiddenChars(s: String?): Boolean {
            if (s == null || s.isEmpty()) return true

            for (i in s.indices) for (c in forbiddenPathChars) if (c == s[i]) return true
            return false
        }
    }
}
