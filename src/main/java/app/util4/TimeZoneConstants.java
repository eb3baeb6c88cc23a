/*
 * Looks up and keeps the UTC time zone once, when the class loads.
 */
package app.util4;

import pl.bralavia.commons.ImmutableTimeZone;

public abstract class TimeZoneConstants {
  public static final ImmutableTimeZone UTC_ZONE;
  static {
    UTC_ZONE = app.time.TimeZones.forId("UTC");
    app.time.TimeZones.forId("GMT");
  }
}
