/*
 * Supplies intro page fragments to a ViewPager2, mapping each position to the IntroPage entry with
 * that index and creating the matching fragment type. Each created fragment is stored in
 * fragments, so getFragment can find it by position later, and the welcome fragment also completes
 * welcomeRef for code awaiting it. The page count is the size of types, so types must be filled
 * before the pager asks for items. getFragment throws until createFragment has run for that
 * position.
 */
package pl.bralavia.funnyweather.support

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.intro.IntroFragment
import app.intro.IntroLocationFragment
import app.intro.IntroPage
import app.intro.LegalFragment
import app.intro.NotificationsIntroFragment
import app.intro.WelcomeIntroFragment
import kotlinx.coroutines.CompletableDeferred
import java.util.EnumMap
import java.util.EnumSet
import java.util.NoSuchElementException

class IntroPagerAdapter(val activity: IntroActivity) : FragmentStateAdapter(activity) {

    val fragments: EnumMap<IntroPage, IntroFragment> = EnumMap<IntroPage, IntroFragment>(IntroPage::class.java)
    val types: EnumSet<IntroPage> = EnumSet.noneOf(IntroPage::class.java)

    /** Completed with the welcome page once it exists (the logo is put on it). */
    val welcomeRef: CompletableDeferred<WelcomeIntroFragment> = CompletableDeferred()

    override fun createFragment(position: Int): Fragment {
        val page = IntroPage.entries[position]
        // Ordinals 0 to 3 map to the four fragment types; any later entry throws
        // NoWhenBranchMatchedException.
        val factory: () -> IntroFragment = when (page.ordinal) {
            0 -> ::WelcomeIntroFragment
            1 -> ::LegalFragment
            2 -> ::IntroLocationFragment
            3 -> ::NotificationsIntroFragment
            else -> throw NoWhenBranchMatchedException()
        }
        val fragment = factory.invoke()
        fragments[page] = fragment
        if (fragment is WelcomeIntroFragment) {
            welcomeRef.complete(fragment)
        }
        return fragment
    }

    /**
     * The count comes from types, not from IntroPage.entries, so only that many positions are
     * requested.
     */
    override fun getItemCount(): Int = types.size

    fun getFragment(position: Int): IntroFragment {
        val page = IntroPage.entries[position]
        return fragments[page]
                ?: throw NoSuchElementException("No fragment for position $position; fragments: $fragments")
    }
}
