/*
 * Cursor-backed list adapter that inflates one row layout per place and colors the rows from an
 * AppColors set. bindView fills each row's name and address from cursor columns 1 and 2. Only on
 * the last row does it show a logo with wrap-content height and a 16 dp bottom margin, using the
 * light or dark drawable depending on whether the text color is dark. setColors swaps the palette
 * and redraws only when the palette actually differs.
 */
package app.ideas

import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import pl.bralavia.funnyweather.R
import androidx.cursoradapter.widget.CursorAdapter
import app.theme.AppColors
import app.theme.ColorSetter
import app.util4.AppUtils

class PlacePickerAdapter(context: Context, appColors: AppColors) :
   CursorAdapter(context, CursorImpl(), CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER), ColorSetter {
   val cursorImpl: CursorImpl
   var appColors: AppColors

   init {
      // The CursorImpl given to the super constructor is read back through this.cursor below.
      this.appColors = appColors
      this.cursorImpl = this.cursor as CursorImpl
   }

   public override fun bindView(view: View, context: Context, cursor: Cursor) {
      view.setBackgroundColor(this.appColors.primary)
      val name = view.findViewById<TextView>(2131362702)
      val address = view.findViewById<TextView>(2131362701)
      var color = this.appColors.appBar
      name.setTextColor(color)
      name.setText(cursor.getString(1))
      address.setTextColor(color)
      address.setText(cursor.getString(2))
      val logo = view.findViewById<ImageView>(2131362230)
      if (cursor.isLast) {
         val params = logo.getLayoutParams() as ViewGroup.MarginLayoutParams
         params.height = -2
         params.bottomMargin = AppUtils.dpToPx(context, 16)
         logo.setLayoutParams(params)
         logo.setVisibility(0)
         var logoRes: Int
         // A dark text color selects the light logo drawable, and a light text color selects the
         // dark one.
         if (AppUtils.isDarkColor(color)) {
            logoRes = R.drawable.places_powered_by_google_light
         } else {
            logoRes = R.drawable.places_powered_by_google_dark
         }

         logo.setImageResource(logoRes)
      } else {
         // Height and margin are reset to zero along with hiding the logo, because rows are reused
         // and a view last bound as the final row would otherwise keep the logo's space.
         val params = logo.getLayoutParams() as ViewGroup.MarginLayoutParams
         params.height = 0
         params.bottomMargin = 0
         logo.setLayoutParams(params)
         logo.setVisibility(4)
      }

   }

   public override fun newView(context: Context, cursor: Cursor, parent: ViewGroup?): View {
      if (parent != null) {
         parent.setBackgroundColor(this.appColors.primary)
      }

      var view: View = LayoutInflater.from(context).inflate(2131558590, parent, false)
      return view
   }

   public override fun setColors(colors: AppColors) {
      // Equal colors skip notifyDataSetChanged, so the rows are not all rebound for no change.
      if (colors != this.appColors) {
         this.appColors = colors
         this.notifyDataSetChanged()
      }
   }
}
