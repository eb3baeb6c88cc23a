package pl.bralavia.funnyweather.support

import androidx.appcompat.widget.SearchView
import pl.bralavia.funnyweather.textmanagers.Phrase

/**
 * Search box of the phrases screen: narrows the loaded list to the phrases whose text contains
 * the query (case-insensitive). The full list is kept aside while a query is typed and put back
 * when the query is emptied.
 */
class PhrasesSearchListener(private val activity: PhrasesActivity) : SearchView.OnQueryTextListener {

    private var allPhrases: List<Phrase>? = null

    override fun onQueryTextSubmit(query: String?): Boolean {
        filter(query)
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        filter(newText)
        return true
    }

    private fun filter(query: String?) {
        val list = activity.adapter.phraseList
        val all = allPhrases ?: ArrayList<Phrase>(list.size).also { copy ->
            for (i in 0 until list.size) copy.add(list[i])
        }
        list.clear()
        if (query.isNullOrEmpty()) {
            allPhrases = null
            for (phrase in all) list.add(phrase, true)
            return
        }
        allPhrases = all
        for (phrase in all) {
            if (phrase.content?.contains(query, ignoreCase = true) == true) list.add(phrase, true)
        }
    }
}
