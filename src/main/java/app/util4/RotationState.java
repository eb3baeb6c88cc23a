/*
 * Shareable constant state for a rotating wrapped drawable, holding pivot, angle range, current
 * angle and the wrapped drawable's state. newDrawable builds a WrappedDrawable over this same
 * state, and the constructor clones another state's values.
 */
package app.util4;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class RotationState extends Drawable.ConstantState {
  public int[] themeAttrs;
  public int changingConfigs;
  public Drawable.ConstantState wrappedState;
  public final int targetDensity;
  public boolean pivotXRelative = true;
  public float pivotX = 0.5f;
  public boolean pivotYRelative = true;
  public float pivotY = 0.5f;
  public float toDegrees = 360;
  public float fromDegrees = 0;
  public float currentDegrees = 0;

  /**
   * A null orig gives the defaults: 0 to 360 degrees, pivot at the relative center.
   */
  public RotationState(RotationState orig) {
    if (orig != null) {
      // Theme attributes and wrapped state are shared by reference, not deep copied.
      themeAttrs = orig.themeAttrs;
      changingConfigs = orig.changingConfigs;
      wrappedState = orig.wrappedState;
    }
    // A null orig counts as density 0 and so also gets 160.
    final int origDensity = orig != null ? orig.targetDensity : 0;
    // An unset density falls back to 160 dpi
    targetDensity = origDensity == 0 ? 160 : origDensity;
    if (orig != null) {
      pivotXRelative = orig.pivotXRelative;
      pivotX = orig.pivotX;
      pivotYRelative = orig.pivotYRelative;
      pivotY = orig.pivotY;
      fromDegrees = orig.fromDegrees;
      toDegrees = orig.toDegrees;
      currentDegrees = orig.currentDegrees;
    }
  }

  @Override public boolean canApplyTheme() {
    // Themeable if this state has theme attributes or the wrapped state can take a theme.
    return themeAttrs != null ||
           (wrappedState != null && wrappedState.canApplyTheme()) ||
           super.canApplyTheme();
  }

  @Override public int getChangingConfigurations() {
    // Merges this state's flags with the wrapped state's by bitwise OR; for example, 0x1 and 0x4
    // give 0x5.
    return changingConfigs | (wrappedState != null ? wrappedState.getChangingConfigurations() : 0);
  }

  @Override public Drawable newDrawable() {
    return new WrappedDrawable(this, null);
  }

  @Override public Drawable newDrawable(Resources res) {
    return new WrappedDrawable(this, res);
  }
}
