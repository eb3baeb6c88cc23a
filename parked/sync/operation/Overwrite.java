/*
 * Operation that replaces the data at a path with a snapshot node. apply walks it one level toward
 * a child.
 */
package sync.operation;

import core.Path2;

import snapshot.ChildName;

import snapshot.Node;

public final class Overwrite extends Operation {

	public final Node snapshot;

	public Overwrite(OperationSource source, Path2 path, Node snapshot) {
		super(Type.Overwrite, source, path);
		this.snapshot = snapshot;
	}

	@Override
	public Operation apply(ChildName child) {
		Path2 path = (Path2) this.path;
		OperationSource source = (OperationSource) this.source;
		if (path.isEmpty()) {
			// At the target, the overwrite narrows to the child's own node taken from the
			// snapshot.
			return new Overwrite(source, Path2.EMPTY, snapshot.getImmediateChild(child));
		} else {
			// Above the target, only the path gets shorter and the snapshot stays whole.
			return new Overwrite(source, path.popFront(), snapshot);
		}
	}

	@Override
	public String toString() {
		return String.format(
			"Overwrite { path=%s, source=%s, snapshot=%s }",
			path,
			source,
			snapshot);
	}
}
