/*
 * Builds a library card view off-screen from a layout resource, fills it from the mutable text and
 * icon fields, and draws it into a new ARGB bitmap. A caller sets the fields first and then calls
 * renderToBitmap with a color set. Each call inflates fresh views, so only the fields carry over
 * between calls.
 */
package app.licenses

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.theme.AppColors
import app.core2.TextViews
import pl.bralavia.funnyweather.R

/**
 * The fields are read only inside renderToBitmap, so changing them later does not alter a bitmap
 * that was already returned.
 */
class LibraryCardRenderer( val context: Context) {
    var title: String? = null
    var author: String? = null
    var iconRes: Int? = null
    var line1: String? = null
    var line2: String? = null
    var line3: String? = null
    var line4: String? = null


    fun renderToBitmap(appColors: AppColors): Bitmap {
        val inflater = LayoutInflater.from(context)

        val container = LinearLayout(context)
        // Inflating with attachToRoot true puts the card layout inside the wrapper LinearLayout,
        // and that wrapper is what gets measured and drawn.
        inflater.inflate(R.layout.widget_library_card, container, true)

        val card = container.findViewById<CardView>(R.id.libCardCard)

        val logo = container.findViewById<ImageView>(R.id.libCardLogo)


        // The watermark uses the card color, the other texts use the background color, and the
        // card itself uses appBarText.
        container.findViewById<TextView>(R.id.libCardWatermark).setTextColor(appColors.card)
        logo.setImageResource(R.drawable.ic_funnyweather_standard)

        val libAuthor = container.findViewById<TextView>(R.id.libCardAuthor)
        val libIcon = container.findViewById<ImageView>(R.id.libCardIcon)

        val libTv1 = container.findViewById<TextView>(R.id.libCardTv1)
        val libTv2 = container.findViewById<TextView>(R.id.libCardTv2)
        val libTv3 = container.findViewById<TextView>(R.id.libCardTv3)
        val libTv4 = container.findViewById<TextView>(R.id.libCardTv4)

        TextViews.setTextOrHide(libAuthor, author, appColors.background)

        // The icon is made visible and tinted only when iconRes is non-null; when it is null the
        // view keeps the visibility set in the layout.
        iconRes?.let { icon ->
            libIcon.visibility = View.VISIBLE
            libIcon.setImageResource(icon)
            libIcon.setColorFilter(appColors.background)
        }

        TextViews.setTextOrHide(libTv1, line1, appColors.background)
        TextViews.setTextOrHide(libTv2, line2, appColors.background)
        TextViews.setTextOrHide(libTv3, line3, appColors.background)
        TextViews.setTextOrHide(libTv4, line4, appColors.background)


        val libTitle = container.findViewById<TextView>(R.id.libCardTitle)
        TextViews.setTextOrHide(libTitle, title, appColors.background)

        card.setCardBackgroundColor(appColors.appBarText)

        // Now measure this view.
        container.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // The UNSPECIFIED specs above let the container take its natural size, and layout gives it
        // that width and height; createBitmap needs both to be positive and throws if either is
        // zero.
        container.layout(0, 0, container.measuredWidth, container.measuredHeight)
        val bitmap =
            Bitmap.createBitmap(container.width, container.height, Bitmap.Config.ARGB_8888)
        // The tree is drawn straight onto a Canvas backed by the bitmap, without ever being
        // attached to a window.
        container.draw(Canvas(bitmap))
        return bitmap
    }
}
