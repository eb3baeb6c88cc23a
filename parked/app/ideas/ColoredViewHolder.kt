package app.ideas

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.theme.AppColors

abstract class ColoredViewHolder(view: View) : RecyclerView.ViewHolder(view) {
   /**
    * Must be assigned before refresh or any read, or access throws
    * UninitializedPropertyAccessException.
    */
   lateinit var appColors: AppColors

   public final val context: Context

   init {
      this.context = view.getContext();
   }

   public abstract fun refresh()
}
