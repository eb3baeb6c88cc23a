/*
 * Holds the views of one phrase row, each looked up once when the holder is created. The row's
 * context is cast to PhrasesActivity, so the layout must be inflated with that activity as its
 * context, or construction throws.
 */
package app.ideas

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.support.PhrasesActivity

class PhraseViewHolder internal constructor(root: View) : RecyclerView.ViewHolder(root) {
  internal val nameText: TextView
  internal val toggleIcon: ImageView
  internal val activity: PhrasesActivity
  internal val editIcon: ImageView
  internal val deleteIcon: ImageView
  internal val detailText: TextView

  init {
    val context = root.context
    activity = context as PhrasesActivity
    toggleIcon = root.findViewById(R.id.imageView_hide)
    editIcon = root.findViewById(R.id.imageView_edit)
    deleteIcon = root.findViewById(R.id.imageView_delete)
    nameText = root.findViewById(R.id.textView_name)
    detailText = root.findViewById(R.id.textView_description)
  }
}
