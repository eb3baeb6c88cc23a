/*
 * Shows the list of libraries. It builds one LibraryEntry for each LicenseCatalog source and hands
 * them to a LibrariesAdapter along with the theme colours. initContent must run before setColors
 * or any read of rootContainer, because recyclerView and libsAdapter are lateinit and reading them
 * earlier throws UninitializedPropertyAccessException. setColors passes each colour change on to
 * the list's edge effect and to the adapter.
 */
package pl.bralavia.funnyweather.support

import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.activity.BackPressCallback
import app.ideas.LibrariesAdapter
import app.collections.CollectionUtils
import app.licenses.LibraryEntry
import app.licenses.LicenseCatalog
import app.theme.AppColors
import app.util2.AppUtils
import pl.bralavia.funnyweather.BaseActivity
import pl.bralavia.funnyweather.shared.R
import java.util.ArrayList

class LLibsActivity : BaseActivity() {
    private val tag = "LLibsActivity"

    /**
     * Returns the tag string, not the localized title that setupActionBar puts on the bar.
     */
    override fun getScreenTitle(): String = tag
    /**
     * The getter reads the lateinit list, so it works only after initContent.
     */
    override val rootContainer: ViewGroup? get() = recyclerView

    override val toolbar: Toolbar? get() = toolbarView
    override fun usesEdgeToEdge(): Boolean = true

    private lateinit var toolbarView: Toolbar
    private lateinit var recyclerView: RecyclerView
    private lateinit var libsAdapter: LibrariesAdapter

    override fun initContent(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_llibs)
        toolbarView = findViewById(R.id.toolbar)
        setSupportActionBar(toolbarView)

        recyclerView = findViewById(R.id.list)
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        recyclerView.setItemAnimator(DefaultItemAnimator())

        val sources = LicenseCatalog.sources
        // The list is sized to the source count, so it never grows while it is being filled.
        val tmp = ArrayList<LibraryEntry>(sources.size)
        for (s in sources) {
            tmp.add(LibraryEntry(s, this))
        }
        // The adapter gets a copy, not tmp itself.
        libsAdapter = LibrariesAdapter(CollectionUtils.immutableCopy(tmp), themeDelegate.colors)
        recyclerView.setAdapter(libsAdapter)

        onBackPressedDispatcher.addCallback(BackPressCallback(this))
    }

    override fun setupActionBar(bar: ActionBar) {
        bar.setDisplayHomeAsUpEnabled(true)
        // The bar shows the localized "libraries" string.
        bar.setTitle(getTextRes(R.string.libraries))
    }

    override fun setColors(colors: AppColors) {
        super.setColors(colors)
        AppUtils.setEdgeEffectColor(recyclerView, themeDelegate.colors.accent)
        // The adapter gets the colours so its rows match the new theme.
        libsAdapter.setColors(colors)
    }
}
