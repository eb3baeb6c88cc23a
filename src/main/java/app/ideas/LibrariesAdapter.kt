/*
 * Shows a list of library entries as themed cards with name, author, summary and license, using
 * stable ids taken from each entry's uid. Clicking a card opens the library's URL. The license
 * action opens a license URL, reuses the library link when there is no license content, or passes
 * any other license content to MultiClickListener. DispatchClickListener also calls openUrl, which
 * turns a missing handler activity into an error report and a toast instead of a crash.
 */
package app.ideas

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.licenses.LibraryEntry
import app.licenses.LicenseUrl
import logging.LogLevel
import reporting.ErrorReporter
import app.theme.AppColors
import app.util2.AppUtils2
import app.util2.ToastLength
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.getFormattedString
import pl.bralavia.funnyweather.getString3
import pl.bralavia.funnyweather.ThemedAdapter
import pl.bralavia.funnyweather.shared.R

class LibrariesAdapter(private val libraries: List<LibraryEntry>, initialColors: AppColors) : ThemedAdapter(initialColors) {
  init {
    // Stable ids rely on each entry's uid being distinct within the list, because getItemId
    // returns it directly as the row id.
    setHasStableIds(true)
  }

  override fun getItemCount(): Int {
    return libraries.size
  }

  override fun getItemId(position: Int): Long {
    return libraries[position].uid.toLong()
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    val root = inflater.inflate(pl.bralavia.funnyweather.R.layout.library_card_view, parent, false)
    return LibraryViewHolder(root)
  }

  override fun onBindViewHolder(genericHolder: RecyclerView.ViewHolder, position: Int) {
    val holder = genericHolder as LibraryViewHolder
    val library = libraries[position]
    val name = library.name
    holder.nameText.text = name
    val authorFmt = getString3(holder.context, R.string.library_by_formatted)
    holder.authorText.text = String.format(authorFmt, library.author)
    holder.summaryText.text = library.summary

    val license = library.licenseName
    val context = holder.context
    holder.licenseText.text = context.getFormattedString(R.string.licensed_under, license)

    val libListener = DispatchClickListener(this, context, library, 0)
    val licenseContent = library.licenseContent
    val licenseListener: View.OnClickListener?
    licenseListener = if (licenseContent is LicenseUrl) {
      DispatchClickListener(this, context, licenseContent, 1)
    } else if (licenseContent == null) {
      libListener
    } else {
      MultiClickListener(context, name, library, this, 2)
    }
    holder.actionView.setOnClickListener(licenseListener)
    holder.card.setOnClickListener(libListener)

    // The roles do not follow the color names: the card takes appBarText, the title and stripes
    // take card, and the secondary text takes background.
    val cardBg = colors.appBarText
    holder.card.setCardBackgroundColor(cardBg)
    val textColor = colors.card
    holder.nameText.setTextColor(textColor)
    val stripeColor = colors.card
    holder.leftStripe.setBackgroundColor(stripeColor)
    holder.rightStripe.setBackgroundColor(stripeColor)
    val subTextColor = colors.background
    holder.authorText.setTextColor(subTextColor)
    holder.summaryText.setTextColor(subTextColor)
    holder.licenseText.setTextColor(subTextColor)
  }

  companion object {
    /**
     * Only ActivityNotFoundException is caught. The report message names onBindViewHolder because
     * the clicks come from cards bound there.
     */
    @JvmStatic internal fun openUrl(context: Context, url: String) {
      try {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        context.startActivity(intent)
      } catch (ex: ActivityNotFoundException) {
        ErrorReporter.reportError(LogLevel.FRAMEWORK_ERROR, "LibsAdapter",
            "onBindViewHolder: card.onClick", ex)
        AppUtils2.showToastFromResource(context, R.string.something_went_wrong, ToastLength.LENGTH_LONG)
      }
    }
  }
}
