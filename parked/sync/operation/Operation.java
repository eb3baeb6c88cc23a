/*
 * Abstract base that holds a kind code, a path and a source. It serves two roles. Sync operations
 * narrow themselves toward a child through apply and cast the Object fields back to Path2 and
 * OperationSource. The layout role is built from a layout manager, keeps a Rect in path and reuses
 * kind as a reference value for the measurement methods.
 */
package sync.operation;

import core.Path2;

import snapshot.ChildName;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.h0_2;
import androidx.recyclerview.widget.p_2;

public abstract class Operation {

	public abstract Operation apply(ChildName child);

	public int kind;
	public final Object path;
	public final Object source;

	public Operation(int kind, OperationSource source, Path2 path) {
		this.kind = kind;
		this.source = source;
		this.path = path;
	}

	/**
	 * Only orientations 0 and 1 are accepted; any other value throws IllegalArgumentException.
	 */
	public static Operation forOrientation(h0_2 helper, int orientation) {
        return switch ( orientation ) {
            case 0 -> new p_2( helper, 0 );
            case 1 -> new p_2( helper, 1 );
            default -> throw new IllegalArgumentException( "invalid orientation" );
        };
    }

	interface Type {
		int Overwrite = 1;
		int Merge = 2;
		int AckUserWrite = 3;
		int ListenComplete = 4;
	}

    public abstract int getTotalSpace();

    public abstract int getStartAfterPadding();

    public abstract int getEndAfterPadding();

    public abstract int getEndPadding();

    public abstract int getStartPadding();

    public abstract int getMode();

    public abstract int getEnd();

    public int getRemaining() {
        // Integer.MIN_VALUE gives 0. Otherwise the result is getEnd() minus kind, so an end of 500
        // with kind 420 gives 80.
        return kind == Integer.MIN_VALUE ? 0 : getEnd() - kind;
    }

    public abstract void offsetChildren(int amount);

    public abstract int getDecoratedEnd(View child);

    public abstract int getDecoratedStart(View child);

    public abstract int getDecoratedMeasurement(View child);

    public abstract int getDecoratedMeasurementInOther(View child);

    public abstract int getMarginStart(View child);

    public abstract int getMarginEnd(View child);

    public Operation(h0_2 layoutManager) {
        // Setting kind to Integer.MIN_VALUE makes getRemaining report 0 until kind is assigned.
        kind = Integer.MIN_VALUE;
        path = new Rect();
        this.source = layoutManager;
    }
}
