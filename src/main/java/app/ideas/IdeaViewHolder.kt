/*
 * Holds one row's views for the ideas list. Each view is looked up once when the holder is built,
 * so binding code reuses the references.
 */
package app.ideas

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.support.IdeasActivity

class IdeaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * The lookups run once at construction, so a layout missing any of these ids fails when the
     * holder is created.
     */
    val titleText: TextView = itemView.findViewById(R.id.tv_title)
    val subtitleText: TextView = itemView.findViewById(R.id.tv_subtitle)
    val dateText: TextView = itemView.findViewById(R.id.tv_date)
    val ratingText: TextView = itemView.findViewById(R.id.rating_thumbs_text)
    val secondIcon: ImageView = itemView.findViewById(R.id.rating_thumbs_second_icon)
    val thumbnailIcon: ImageView = itemView.findViewById(R.id.idea_thumbnail_image)
    val countText: TextView = itemView.findViewById(R.id.rating_thumbs_count)
    /**
     * Casts the item view's context, so the holder throws ClassCastException if it is inflated
     * with any context other than an IdeasActivity.
     */
    val activity: IdeasActivity = itemView.context as IdeasActivity
    val firstIcon: ImageView = itemView.findViewById(R.id.rating_thumbs_first_icon)
}
