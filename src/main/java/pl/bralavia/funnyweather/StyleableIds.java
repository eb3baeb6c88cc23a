/*
 * Holds fixed int arrays grouped by the widget they are named for. Code that reads them by index
 * depends on the order of each array, so entries must not be reordered. The arrays are final
 * references but still writable element by element.
 */
package pl.bralavia.funnyweather;

public abstract class StyleableIds {

	public static final int[] preferenceAttrs = { 2130969195, 2130969925,
		2130969929, 2130969993 };

	public static final int[] cardAttrs = { 2130969212, 2130969213
	};

	public static final int[] toolbarAttrs = { 16843250, 16843251,
		16843252, 16843253, 16843254,
		16843255, 2130968984, 2130968985,
		2130968986, 2130968990, 2130969565, 2130969620

	};

	public static final int[] dialogAttrs = { 2130968635, 2130969020,
		2130969379, 2130969991
	};

	public static final int[] sliderAttrs = { 2130968992, 2130969466,
		2130969634, 2130969704, 2130969708, 2130969796

	};

	public static final int[] spinnerAttrs = { 16842994, 16843062,
		2130968623, 2130969463, 2130969523, 2130969524, 2130969525,
		2130969526, 2130969527, 2130969528, 2130969529,
		2130969678, 2130969710, 2130969987

	};

	public static final int[] switchAttrs = { 16843039, 2130969029,
		2130969374

	};

	/**
	 * Holds the same three values as switchAttrs, in the same order, but as a separate array.
	 */
	public static final int[] switchCompatAttrs = { 16843039, 2130969029,
		2130969374
	};

	public static final int[] seekBarAttrs = { 2130969150 };

}
