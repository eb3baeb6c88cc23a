package pl.bralavia.funnyweather.support

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * Started by the language setting (app.ideas.LanguageRestartTask) just before the old process is killed, so it
 * comes up in a fresh process: it opens MainActivity in a new task, which then reads the new language.
 */
class RestartActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = Intent(this, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }
}
