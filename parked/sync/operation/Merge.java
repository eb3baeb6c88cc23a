package sync.operation;

import core.CompoundWrite;

import core.Path2;

import snapshot.ChildName;

import snapshot.Node;

public final class Merge extends Operation {

	public final CompoundWrite children;

	public Merge(OperationSource source, Path2 path, CompoundWrite children) {
		super(Type.Merge, source, path);
		this.children = children;
	}

	/**
	 * Returns null when the child is off the path or has no writes, so callers must check for
	 * null.
	 */
	@Override
	public Operation apply(ChildName child) {
		Path2 path = (Path2) this.path;
		OperationSource source = (OperationSource) this.source;
		if (path.isEmpty()) {
			// Example: writes at a/b and a/c, applied to child a, give a merge of b and c at the
			// empty path.
			CompoundWrite childTree = children.childCompoundWrite(new Path2(child));
			if (childTree.tree.isEmpty()) {
				// This child is unaffected
				return null;
			} else if ((Node) childTree.tree.value != null) {
				// We have a snapshot for the child in question. This becomes an overwrite of the child.
				Node childNode = (Node) childTree.tree.value;
				return new Overwrite(source, Path2.EMPTY, childNode);
			} else {
				// This is a merge at a deeper level
				return new Merge(source, Path2.EMPTY, childTree);
			}
		} else {
			if (path.getFront().equals(child)) {
				return new Merge(source, path.popFront(), children);
			} else {
				// Child doesn't correspond to the actual child in the operation path. This is an empty operation
				return null;
			}
		}
	}

	@Override
	public String toString() {
		return "Merge { path="
			+ path
			+ ", source=" + source
			+ ", children=" + children + " }";
	}
}
