package app.ideas

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.theme.AppColors

abstract class ColoredViewHolder(view: View) : RecyclerView.ViewHolder(view) {
   /**
    * The colors the holder was last drawn with; null until the first bind assigns them.
    */
   var appColors: AppColors? = null

   public final val context: Context

   init {
      this.context = view.getContext();
   }

   public abstract fun refresh()
}
