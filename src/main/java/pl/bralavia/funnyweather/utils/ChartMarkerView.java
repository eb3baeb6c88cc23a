/*
 * A chart marker card, tinted with the accent colour from AdColors, that shows a title and a value
 * for the highlighted chart entry. When the entry's data is a Payload, both strings come from it.
 * Any other entry shows its numeric value, formatted by Numbers.format, under a title of a single
 * space. Payload is Parcelable and writes its title, then its value, so the pair can travel
 * through a Parcel.
 */
package pl.bralavia.funnyweather.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.github.mikephil.charting.data.Entry;

import pl.bralavia.funnyweather.chart.ChartMarker;
import pl.bralavia.funnyweather.misc.AdColors;
import pl.bralavia.funnyweather.release.R;
import pl.bralavia.funnyweather.util.Numbers;

@SuppressLint("ViewConstructor")
public final class ChartMarkerView extends ChartMarker {
	public final TextView titleView;
	public final TextView valueView;

	public ChartMarkerView( Context context ) {
		super(context);
		((CardView) findViewById(R.id.marker_card))
		    .setCardBackgroundColor(AdColors.getAccentColor(getContext()));
		titleView = findViewById(R.id.tvTitle);
		valueView = findViewById(R.id.tvValue);
	}


	public static class Payload implements Parcelable {
		public final String title;
		public final String value;

		public Payload( String title, String value ) {
			this.title = title;
			this.value = value;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel( Parcel dest, int flags ) {
			// The order must match the Payload(Parcel) constructor: title first, then value.
			dest.writeString(title);
			dest.writeString(value);
		}

		public Payload( Parcel src ) {
			title = src.readString();
			value = src.readString();
		}

		public static final Creator<Payload> CREATOR = new Creator<Payload>() {
			@Override
			public Payload createFromParcel( Parcel source ) {
				return new Payload(source);
			}

			@Override
			public Payload[] newArray( int size ) {
				return new Payload[size];
			}
		};
	}


	@Override
	public void refreshContent( final Entry e ) {
		final Object data = e.getData();
		// Entries created without a Payload fall through to the numeric branch. Data of any other
		// type is ignored.
		if(data instanceof Payload) {
			final Payload payload = (Payload) data;
			titleView.setText(payload.title);
			valueView.setText(payload.value);

			// A new value string may differ in length from the previous one, so the value view is
			// asked to lay itself out again.
			valueView.requestLayout();
		}else{
			valueView.setText(Numbers.format(e.getVal(), 1, 1));
			titleView.setText(" ");
		}
	}

	@Override
	public int getYOffset() {
		// Shifts the marker up by its full height, so it sits above the entry instead of over it.
		return -getHeight();
	}

	// Centres the marker horizontally over the entry
	@Override
	public int getXOffset() {
		return -(getWidth() / 2);
	}
}
