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

    public void addChild(Node child) {
        children.addElement(child);
        child.parent = this;
    }

    public Node getChild(int index) {
        return (Node) children.elementAt(index);
    }
}
