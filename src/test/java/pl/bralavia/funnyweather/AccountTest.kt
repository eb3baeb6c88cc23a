package pl.bralavia.funnyweather

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import pl.bralavia.funnyweather.PhrasesHost.find
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pl.bralavia.funnyweather.support.IdeasActivity
import pl.bralavia.funnyweather.support.RegistrationActivity
import pl.bralavia.funnyweather.shared.R as SharedR
import app.R as AppR

/** The ideas account: register, sign in (a wrong password refused), name, change name and e-mail, sign out, delete. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun stop() = MainHost.stop()

    /** The last dialog still showing that holds [view]; the ideas screen's wait dialog may show above it. */
    private fun dialog(view: (android.app.Dialog) -> View?) = ShadowDialog.getShownDialogs().last { it.isShowing && view(it) != null } as AlertDialog

    private fun inputDialog() = dialog { it.findViewById<View>(android.R.id.content)?.find(EditText::class.java) }

    /** Types [text] into the open dialog's field and confirms. */
    private fun answer(text: String) {
        val dialog = inputDialog()
        dialog.findViewById<View>(android.R.id.content).find(EditText::class.java)!!.setText(text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        DeviceHost.run(2)
    }

    private fun IdeasActivity.menu(id: Int) {
        findViewById<Toolbar>(R.id.ideas_toolbar).menu.performIdentifierAction(id, 0)
        DeviceHost.run(1)
    }

    /** The sign-in screen the ideas screen opens, with the e-mail and password entered and sent. */
    private fun IdeasActivity.signIn(email: String, password: String): RegistrationActivity {
        menu(R.id.settings_sign_in_link)
        val screen = Robolectric.buildActivity(RegistrationActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        screen.emailTextView.setText(email)
        screen.passwordTextView.setText(password)
        screen.emailSignInButton.performClick()
        DeviceHost.run(2)
        return screen
    }

    private fun IdeasActivity.manageAccount(button: Int) {
        avatarView.performClick()
        DeviceHost.run(1)
        dialog { it.findViewById<Button>(button) }.findViewById<Button>(button).performClick()
        DeviceHost.run(1)
    }

    @Test
    fun registersSignsInChangesAndDeletes() {
        val main = MainHost.startWithWeather()
        val ideas = PhrasesHost.open(main, SharedR.string.ideas, IdeasActivity::class.java)
        assertTrue(DeviceHost.runUntil(10) { ideas.user != null })
        val anonymous = ideas.getTextRes(SharedR.string.anonymous)

        // an empty password is refused before anything is sent; then the account is made and named
        val empty = ideas.signIn("ola@example.org", "")
        assertEquals(ideas.getTextRes(SharedR.string.error_field_required), empty.passwordTextView.error.toString())
        empty.passwordTextView.setText("secret1")
        empty.emailSignInButton.performClick()
        assertTrue(DeviceHost.runUntil(10) { empty.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(empty).resultCode)
        assertTrue(DeviceHost.runUntil(10) { ideas.currentUser?.email == "ola@example.org" })
        answer("Ola")
        assertEquals("Ola", ideas.userNameView.text.toString())

        // a second account
        ideas.menu(R.id.settings_sign_out_link)
        assertEquals(anonymous, ideas.userNameView.text.toString())
        assertTrue(DeviceHost.runUntil(10) { ideas.signIn("piotr@example.org", "secret2").isFinishing })
        DeviceHost.run(1)
        answer("Piotr")
        assertEquals("Piotr", ideas.userNameView.text.toString())

        // a wrong password is refused as the screen reports it, the right one signs in
        ideas.menu(R.id.settings_sign_out_link)
        val wrong = ideas.signIn("ola@example.org", "secret2")
        assertEquals(ideas.getTextRes(SharedR.string.error_incorrect_password), wrong.passwordTextView.error.toString())
        wrong.passwordTextView.setText("secret1")
        wrong.emailSignInButton.performClick()
        assertTrue(DeviceHost.runUntil(10) { wrong.isFinishing && ideas.userNameView.text.toString() == "Ola" })
        assertEquals("ola@example.org", ideas.userEmailView.text.toString())

        // manage account: the name, then the e-mail
        ideas.manageAccount(AppR.id.manage_account_btn1)
        answer("Ola K")
        assertTrue(DeviceHost.runUntil(5) { ideas.userNameView.text.toString() == "Ola K" })
        assertEquals("Ola K", FirebaseAuth.getInstance().currentUser!!.displayName)
        ideas.manageAccount(AppR.id.manage_account_btn2)
        answer("ola.k@example.org")
        assertTrue(DeviceHost.runUntil(5) { ideas.userEmailView.text.toString() == "ola.k@example.org" })

        // delete: confirmed, a deletion request naming the account goes to support by e-mail
        val uid = ideas.user!!.uid
        ideas.manageAccount(AppR.id.manage_account_btn4)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val request = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, request.action)
        assertTrue(request.getStringExtra(Intent.EXTRA_TEXT)!!.contains(uid))

        // sign out
        ideas.menu(R.id.settings_sign_out_link)
        assertEquals(anonymous, ideas.userNameView.text.toString())
        assertTrue(FirebaseAuth.getInstance().currentUser!!.isAnonymous)
    }
}
