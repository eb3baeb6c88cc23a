package app.util4;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class RotationState extends Drawable.ConstantState {
  public int[] themeAttrs;
  public int changingConfigs;
  public Drawable.ConstantState wrappedState;
  public final int targetDensity;
  public boolean mirrored = true;
  public float pivotX = 0.5f;
  public boolean visible = true;
  public float pivotY = 0.5f;
  public float endAngle = 360;
  public float startAngle = 0;
  public float scale = 0;

  /**
   * A null orig gives the defaults: 0 to 360 degrees, centered pivot, visible and mirrored.
   */
  public RotationState(RotationState orig) {
    if (orig != null) {
      // Shallow copy, so the themeAttrs array and wrappedState are shared with orig, not cloned.
      themeAttrs = orig.themeAttrs;
      changingConfigs = orig.changingConfigs;
      wrappedState = orig.wrappedState;
    }
    final int origDensity = orig != null ? orig.targetDensity : 0;
    // An unset density falls back to 160 dpi
    targetDensity = origDensity == 0 ? 160 : origDensity;
    if (orig != null) {
      mirrored = orig.mirrored;
      pivotX = orig.pivotX;
      visible = orig.visible;
      pivotY = orig.pivotY;
      startAngle = orig.startAngle;
      endAngle = orig.endAngle;
      scale = orig.scale;
    }
  }

  @Override public boolean canApplyTheme() {
    return themeAttrs != null ||
           (wrappedState != null && wrappedState.canApplyTheme()) ||
           super.canApplyTheme();
  }

  @Override public int getChangingConfigurations() {
    // Joins its own flags with the wrapped state's, so a change in either is reported.
    return changingConfigs | (wrappedState != null ? wrappedState.getChangingConfigurations() : 0);
  }

  @Override public Drawable newDrawable() {
    return new WrappedDrawable(this, null);
  }

  @Override public Drawable newDrawable(Resources res) {
    return new WrappedDrawable(this, res);
  }
}
