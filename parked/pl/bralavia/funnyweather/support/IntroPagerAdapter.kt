package pl.bralavia.funnyweather.support

import app.intro.FirstPageFactory
import intro.FourthPageFactory
import app.intro.IntroFragment
import app.intro.IntroPage
import intro.SecondPageFactory
import app.intro.ThirdPageFactory
import app.intro.WelcomeIntroFragment
import java.util.EnumMap
import java.util.EnumSet
import java.util.NoSuchElementException

class IntroPagerAdapter(val activity: IntroActivity) : U0.E_2(activity) {

    val fragments: EnumMap<IntroPage, IntroFragment> = EnumMap<IntroPage, IntroFragment>(IntroPage::class.java)
    val pages: EnumSet<IntroPage> = EnumSet.noneOf(IntroPage::class.java)
    val welcomeFragments: T5.T_2 = T5.o_2.Ɋ()

    /**
     * Each call creates a new fragment and replaces any fragment already stored for that page.
     */
    override fun c(position: Int): androidx.fragment.app.j_2 {
        val page = IntroPage.entries[position]
        val factory: () -> IntroFragment = when (page.ordinal) {
            0 -> FirstPageFactory
            1 -> SecondPageFactory
            2 -> ThirdPageFactory
            3 -> FourthPageFactory
            else -> throw NoWhenBranchMatchedException()
        }
        val fragment = factory.invoke()
        fragments[page] = fragment
        if (fragment is WelcomeIntroFragment) {
            welcomeFragments.V(fragment)
        }
        return fragment
    }

    /**
     * The count comes from pages, not from IntroPage.entries, so only that many positions are
     * requested.
     */
    override fun getItemCount(): Int = pages.size

    /**
     * This throws if no fragment has been created yet for the page at this position.
     */
    fun getFragment(position: Int): IntroFragment {
        val page = IntroPage.entries[position]
        return fragments[page]
                ?: throw NoSuchElementException("No fragment for position $position; fragments: $fragments")
    }
}
