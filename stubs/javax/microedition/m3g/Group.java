/*
 * Stand-in for JSR-184 (javax.microedition.m3g) for running under MicroEmulator,
 * which has no M3G: the scene graph and the transform maths are real, nothing is drawn.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {

    private final Vector children = new Vector();

    public Group() {
    }

    /**
     * Throws NullPointerException for null (as JSR-184 says) and IllegalArgumentException if
     * child is this group, an ancestor of it, or already has a parent.
     */
    public void addChild(Node child) {
        if (child == null) {
            throw new NullPointerException();
        }
        if (child.parent != null) {
            throw new IllegalArgumentException("child already has a parent");
        }
        for (Node n = this; n != null; n = n.parent) {
            if (n == child) {
                throw new IllegalArgumentException("child is this group or an ancestor of it");
            }
        }
        children.addElement(child);
        child.parent = this;
    }

    /** Does nothing if child is null or not a child of this group. */
    public void removeChild(Node child) {
        if (child != null && child.parent == this && children.removeElement(child)) {
            child.parent = null;
        }
    }

    public Node getChild(int index) {
        if (index < 0 || index >= children.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (Node) children.elementAt(index);
    }

    public int getChildCount() {
        return children.size();
    }
}
