/*
 * Binds phrases from a SelectionState to rows that show a name, a description and three icons,
 * whose meaning depends on the sign of the phrase id. Rows with a negative id get an edit-style
 * toggle and a working delete button. Other rows get a visibility toggle and a delete slot with no
 * listener that shows a rendered built-in label. Each bind also tints every view with the theme's
 * appBar color.
 */
package app.ideas

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.theme.AppColors
import app.util.PhraseIds
import app.util2.SelectionState
import app.util4.AppUtils
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.ThemedAdapter
import pl.bralavia.funnyweather.textmanagers.Phrase

class PhrasesAdapter(initialColors: AppColors) : ThemedAdapter(initialColors) {
  private val diffCallback = PhraseChangeCallback(this)
  internal var phraseList: SelectionState<Phrase> = SelectionState(Phrase::class.java,
      diffCallback, 16)

  /**
   * The label bitmap is made for the first built-in row and reused by every later one; it is not
   * rebuilt when the locale changes.
   */
  private var phBmp: Bitmap? = null

  override fun getItemCount(): Int {
    return phraseList.size
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    val root = inflater.inflate(R.layout.phrases_item, parent, false)
    return PhraseViewHolder(root)
  }

  override fun onBindViewHolder(genericHolder: RecyclerView.ViewHolder, position: Int) {
    val holder = genericHolder as PhraseViewHolder
    // !! throws if the list has no phrase at this position.
    val phrase = phraseList[position]!!
    val newName = phrase.content
    val nameText = holder.nameText
    nameText.text = newName
    val editIcon = holder.editIcon
    editIcon.setOnClickListener(PhraseClickListener(holder, phrase, 0))
    val toggleIcon = holder.toggleIcon
    toggleIcon.setOnClickListener(PhraseClickListener(phrase, holder))
    val deleteIcon = holder.deleteIcon
    val detailText = holder.detailText
    detailText.text = phrase.phraseInfo.describe(holder.activity)
    if (PhraseIds.isNegative(phrase.phraseId)) {
      toggleIcon.setImageResource(R.drawable.ic_edit_black_24dp)
      deleteIcon.setOnClickListener(PhraseClickListener(holder, phrase, 2))
    } else {
      // This is cleared because a recycled holder may still carry the delete listener from a row
      // with a negative id.
      deleteIcon.setOnClickListener(null)
      val res = if (phrase.hidden) R.drawable.ic_visibility_off_black_24dp
        else R.drawable.ic_visibility_black_24dp
      toggleIcon.setImageResource(res)
    }
    if (!PhraseIds.isNegative(phrase.phraseId)) {
      // Built-in phrases show a rendered "built in" label, created once and reused
      if (phBmp == null) {
        val text = holder.activity.getTextRes(pl.bralavia.funnyweather.shared.R.string.built_in)
        val activity =  holder.activity
        val wpx = AppUtils.dpToPx(activity, 64)
        val hpx = AppUtils.dpToPx(holder.activity, 16)
        val tv = TextView(activity)
        tv.setWidth(wpx)
        tv.setHeight(hpx)
        tv.setTextColor(Color.BLACK)
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        tv.text = text
        tv.gravity = Gravity.CENTER
        // The view is measured without limits, laid out at its measured size, and then drawn into
        // a fixed 64 by 16 dp bitmap, so anything outside that area is cut off.
        tv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        tv.layout(0, 0, tv.measuredWidth, tv.measuredHeight)
        val bitmap = Bitmap.createBitmap(wpx, hpx, Bitmap.Config.ARGB_8888)
        tv.draw(Canvas(bitmap))

        phBmp = bitmap
      }

      deleteIcon.setImageBitmap(phBmp)
    } else {
      deleteIcon.setImageResource(R.drawable.ic_delete_black_24dp)
    }
    val color = colors.appBar
    nameText.setTextColor(color)
    detailText.setTextColor(color)
    toggleIcon.setColorFilter(color)
    editIcon.setColorFilter(color)
    // The color filter also tints the cached label bitmap, so the label follows the theme even
    // though its text was drawn in black.
    deleteIcon.setColorFilter(color)
  }
}
