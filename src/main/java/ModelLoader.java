import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;

/** Loads the .m3g models, swaps their textures and reads the track splines. */
public class ModelLoader {

    /** The first node of an .m3g file, without a parent; a file that can't be read throws. */
    public static Node load(String name) {
        try {
            Object3D[] roots = Loader.load(name);
            for (int i = 0; i < roots.length; i++) {
                if (roots[i] instanceof Node && ((Node) roots[i]).getParent() == null) {
                    return (Node) roots[i];
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(name + ": " + e);
        }
        throw new IllegalArgumentException("no node in " + name);
    }

    public static Node loadModel(String name) {
        return load(name);
    }

    /**
     * Replaces the texture of appearance 0, unit 0, by the image at path: mode 1 on the first
     * child of the first child of n, mode 2 on the first child of n (BikeSelectScreen's rule).
     */
    public static void loadTexture(Group n, String path, int mode) {
        try {
            BikeSelectScreen.applyTexture(n, Image.createImage(path), mode);
        } catch (IOException e) {
            System.out.println("texture " + path + " " + e);
        }
    }

    /** Sets a loaded model to its state at time 0. */
    public static void register(Node node) {
        node.animate(0);
    }

    /**
     * Reads a track spline, /N.sp: a big-endian short count, then count points of three
     * big-endian floats (x, y, z, as DataOutputStream writes them), the centre line in driving
     * order around the closed track, one point per segment (segment i runs from point i to point
     * i + 1, the last back to the first). y is the track height, which makes the jumps. RaceScreen
     * puts the grid at segment count - 10 and the start line at segment 0; count must be more than
     * 311 and past the track's last checkpoint. TrackSpline works out the directions.
     */
    public static Object loadSpline(String name) {
        InputStream stream = ModelLoader.class.getResourceAsStream(name);
        if (stream == null) {
            throw new IllegalArgumentException("no " + name);
        }
        DataInputStream in = new DataInputStream(stream);
        try {
            float[] points = new float[in.readShort() * 3];
            for (int i = 0; i < points.length; i++) {
                points[i] = in.readFloat();
            }
            in.close();
            return points;
        } catch (IOException e) {
            throw new IllegalArgumentException(name + ": " + e);
        }
    }
}
