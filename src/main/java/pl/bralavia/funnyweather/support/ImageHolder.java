/*
 * Contract for an image source that can display itself on an ImageView.
 */
package pl.bralavia.funnyweather.support;

import android.widget.ImageView;

public interface ImageHolder {
    void loadInto(ImageView image);
}
