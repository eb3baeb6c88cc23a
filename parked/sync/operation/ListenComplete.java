/*
 * Operation that marks a listen as complete at a path for a given source. apply moves it one level
 * toward a child and keeps the source.
 */
package sync.operation;

import core.Path2;

import common.NoOpStubs;

import snapshot.ChildName;

public final class ListenComplete extends Operation {

	public ListenComplete(OperationSource source, Path2 path) {
		super(Type.ListenComplete, source, path);
		// fails on a null source
		source.getClass();
		char[] cs = NoOpStubs.CHARS;
	}

	@Override
	public Operation apply(ChildName child) {
		Path2 path = (Path2) this.path;
		OperationSource source = (OperationSource) this.source;
		if (path.isEmpty()) {
			// At an empty path the result stays at the empty path, so every child gets an
			// equivalent operation.
			return new ListenComplete(source, Path2.EMPTY);
		} else {
			return new ListenComplete(source, path.popFront());
		}
	}

	@Override
	public String toString() {
		return "ListenComplete { path=" +
			path +
			", source=" + source +
			" }";
	}
}
