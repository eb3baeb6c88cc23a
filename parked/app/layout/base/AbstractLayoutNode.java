/*
 * Abstract subtype of LayoutNode that adds no members of its own.
 */
package app.layout.base;

public abstract class AbstractLayoutNode extends LayoutNode {
}
