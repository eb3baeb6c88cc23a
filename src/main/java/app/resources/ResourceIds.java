/*
 * Two single-entry int arrays shared as static constants.
 */
package app.resources;

public abstract class ResourceIds {
  public static final int[] attrIds = new int[] {2130969724};
  public static final int[] attrIdsSecond = new int[] {2130969725};
}
