/*
 * Pairs an optional Location2 with a position.
 */
package pl.bralavia.funnyweather.support;

import pl.bralavia.funnyweather.Location2;

public final class PositionedItem  {

    public final Location2 source;
    public final int position;

    public PositionedItem(Location2 location2, int pos) {
        // A null source at position -1 is stored as Integer.MAX_VALUE instead.
        if(location2 == null && pos == -1) {
            pos = Integer.MAX_VALUE;
        }
        this.source = location2;
        this.position = pos;
    }
}
