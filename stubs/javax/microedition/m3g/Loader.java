/*
 * Stand-in for JSR-184 (javax.microedition.m3g) for running under MicroEmulator,
 * which has no M3G: the scene graph and the transform maths are real, nothing is drawn.
 */
package javax.microedition.m3g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads the JSR-184 .m3g file format, limited to uncompressed sections and the object types
 * Appearance (3), Group (9), Image2D (10), Mesh (14) and Texture2D (17); the header and any other
 * type are kept as null. Mesh geometry (VertexBuffer/IndexBuffer) is not modelled.
 * The data is not checked.
 */
public class Loader {

    /** Every object read so far, in file order; element 0 is the header (object index 1). */
    private final Vector objects = new Vector();
    private final Vector referenced = new Vector();
    private byte[] buf;
    private int pos;

    private Loader() {
    }

    public static Object3D[] load(String name) throws IOException {
        InputStream in = Loader.class.getResourceAsStream(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            for (int n; (n = in.read(chunk)) > 0;) {
                out.write(chunk, 0, n);
            }
            return new Loader().parse(out.toByteArray());
        } finally {
            in.close();
        }
    }

    private Object3D[] parse(byte[] data) {
        buf = data;
        int p = 12; // the file identifier
        while (p < data.length) {
            pos = p + 1; // compressionScheme
            p += u32(); // totalSectionLength, with the checksum
            int end = u32(); // uncompressedLength
            end += pos;
            while (pos < end) {
                readObject();
            }
        }
        Vector roots = new Vector();
        for (int i = 1; i < objects.size(); i++) {
            if (referenced.elementAt(i) == null) {
                roots.addElement(objects.elementAt(i));
            }
        }
        Object3D[] result = new Object3D[roots.size()];
        roots.copyInto(result);
        return result;
    }

    private void readObject() {
        int type = u8();
        int length = u32();
        int objectEnd = pos + length;
        Object3D obj = null;
        switch (type) {
            case 3:
                obj = readAppearance();
                break;
            case 9:
                obj = readGroup();
                break;
            case 10:
                obj = readImage2D();
                break;
            case 14:
                obj = readMesh();
                break;
            case 17:
                obj = readTexture2D();
                break;
        }
        pos = objectEnd;
        objects.addElement(obj);
        referenced.addElement(null);
    }

    private Appearance readAppearance() {
        Appearance a = new Appearance();
        skipObject3D();
        skip(17); // layer, compositingMode, fog, polygonMode, material
        int n = u32();
        for (int i = 0; i < n; i++) {
            a.setTexture(i, (Texture2D) ref());
        }
        return a;
    }

    private Group readGroup() {
        Group g = new Group();
        skipNode();
        int n = u32();
        for (int i = 0; i < n; i++) {
            g.addChild((Node) ref());
        }
        return g;
    }

    private Image2D readImage2D() {
        skipObject3D();
        skip(2); // format, isMutable
        return new Image2D(u32());
    }

    private Mesh readMesh() {
        skipNode();
        skip(4); // vertexBuffer
        int n = u32();
        Mesh m = new Mesh(n);
        for (int i = 0; i < n; i++) {
            skip(4); // indexBuffer
            m.setAppearance(i, (Appearance) ref());
        }
        return m;
    }

    private Texture2D readTexture2D() {
        Texture2D t = new Texture2D();
        skipTransformable();
        t.setImage((Image2D) ref());
        return t;
    }

    private void skipObject3D() {
        skip(4); // userID
        skip(4 * u32()); // animationTracks
        int params = u32();
        for (int i = 0; i < params; i++) {
            skip(4); // parameterID
            skip(u32());
        }
    }

    private void skipTransformable() {
        skipObject3D();
        if (bool()) {
            skip(40); // translation, scale, orientation
        }
        if (bool()) {
            skip(64); // transform
        }
    }

    private void skipNode() {
        skipTransformable();
        skip(7); // enableRendering, enablePicking, alphaFactor, scope
        if (bool()) {
            skip(2); // zTarget, yTarget
            ref(); // zReference
            ref(); // yReference
        }
    }

    /** Reads an ObjectIndex (1-based, 0 = null) and marks it referenced. */
    private Object3D ref() {
        int index = u32();
        if (index == 0) {
            return null;
        }
        referenced.setElementAt(Boolean.TRUE, index - 1);
        return (Object3D) objects.elementAt(index - 1);
    }

    private void skip(int n) {
        pos += n;
    }

    private int u8() {
        return buf[pos++] & 0xFF;
    }

    private int u32() {
        int v = (buf[pos] & 0xFF) | (buf[pos + 1] & 0xFF) << 8 | (buf[pos + 2] & 0xFF) << 16 | (buf[pos + 3] & 0xFF) << 24;
        pos += 4;
        return v;
    }

    private boolean bool() {
        return u8() == 1;
    }
}
