/*
 * ImageHolder that shows a drawable resource, with value equality by its resource id.
 */
package pl.bralavia.funnyweather.support;

import android.widget.ImageView;

import weather.codec.WeatherRawUtils;

public final class ResImageHolder implements ImageHolder {

    public final int drawableId;

    public ResImageHolder(int drawableId) {
        this.drawableId = drawableId;
    }

    @Override
    public void loadInto(ImageView image) {
        image.setImageResource(drawableId);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Equal only to another ResImageHolder with the same drawableId, so two holders built from
        // one id compare equal.
        if (!(other instanceof ResImageHolder)) {
            return false;
        }
        ResImageHolder holder = (ResImageHolder) other;
        return this.drawableId == holder.drawableId;
    }

    @Override
    public int hashCode() {
        // The id itself is the hash, which keeps hashCode consistent with equals.
        return this.drawableId;
    }

    @Override
    public String toString() {
        return WeatherRawUtils.appendIntAndString(new StringBuilder("ResImageHolder(drawableId="), this.drawableId,")");
    }
}
