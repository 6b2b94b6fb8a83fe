/*
 * Stand-in for JSR-184 (javax.microedition.m3g) for running under MicroEmulator,
 * which has no M3G: the scene graph and the transform maths are real, nothing is drawn.
 */
package javax.microedition.m3g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads the JSR-184 .m3g file format, limited to the object types Header (0), Appearance (3),
 * Group (9), Image2D (10), Mesh (14) and Texture2D (17); any other type is an IOException.
 * Mesh geometry (VertexBuffer/IndexBuffer) is not modelled: those references must be 0.
 * Section checksums are not verified.
 */
public class Loader {

    private static final byte[] IDENTIFIER = {
        (byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, (byte) 0xBB, 0x0D, 0x0A, 0x1A, 0x0A };

    /** Every object read so far, in file order; element 0 is the header (object index 1). */
    private final Vector objects = new Vector();
    private final Vector referenced = new Vector();
    private byte[] buf;
    private int pos;
    private int end;

    private Loader() {
    }

    public static Object3D[] load(String name) throws IOException {
        if (name == null) {
            throw new NullPointerException();
        }
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("resource not found: " + name);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            for (int n; (n = in.read(chunk)) > 0;) {
                out.write(chunk, 0, n);
            }
            return load(out.toByteArray(), 0);
        } finally {
            in.close();
        }
    }

    public static Object3D[] load(byte[] data, int offset) throws IOException {
        if (data == null) {
            throw new NullPointerException();
        }
        if (offset < 0 || offset >= data.length) {
            throw new IndexOutOfBoundsException();
        }
        try {
            return new Loader().parse(data, offset);
        } catch (RuntimeException e) {
            throw new IOException("bad M3G data: " + e);
        }
    }

    private Object3D[] parse(byte[] data, int offset) throws IOException {
        if (data.length - offset < IDENTIFIER.length) {
            throw new IOException("not an M3G file");
        }
        for (int i = 0; i < IDENTIFIER.length; i++) {
            if (data[offset + i] != IDENTIFIER[i]) {
                throw new IOException("not an M3G file");
            }
        }
        int p = offset + IDENTIFIER.length;
        while (p < data.length) {
            buf = data;
            pos = p;
            end = data.length;
            int scheme = u8();
            int total = u32();
            int uncompressed = u32();
            int stored = total - 13;
            if (stored < 0 || stored > data.length - p - 13) {
                throw new IOException("bad section length");
            }
            int start = pos;
            p += total;
            if (scheme == 0) {
                if (uncompressed != stored) {
                    throw new IOException("bad uncompressed length");
                }
                end = start + stored;
            } else if (scheme == 1) {
                buf = inflate(data, start, stored, uncompressed);
                pos = 0;
                end = buf.length;
            } else {
                throw new IOException("unknown compression scheme " + scheme);
            }
            while (pos < end) {
                readObject();
            }
        }
        if (objects.isEmpty()) {
            throw new IOException("no header object");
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

    private static byte[] inflate(byte[] data, int off, int len, int size) throws IOException {
        Inflater inf = new Inflater();
        try {
            inf.setInput(data, off, len);
            byte[] out = new byte[size];
            int n = 0;
            while (n < size && !inf.finished()) {
                int k = inf.inflate(out, n, size - n);
                if (k == 0 && (inf.needsInput() || inf.needsDictionary())) {
                    break;
                }
                n += k;
            }
            if (n != size) {
                throw new IOException("bad compressed section");
            }
            return out;
        } catch (DataFormatException e) {
            throw new IOException("bad compressed section: " + e.getMessage());
        } finally {
            inf.end();
        }
    }

    private void readObject() throws IOException {
        int type = u8();
        int length = u32();
        if (length < 0 || length > end - pos) {
            throw new IOException("bad object length");
        }
        int objectEnd = pos + length;
        int sectionEnd = end;
        end = objectEnd;
        Object obj;
        if (objects.isEmpty() != (type == 0)) {
            throw new IOException("the header must be the first object, and the only one");
        }
        switch (type) {
            case 0:
                readHeader();
                obj = "header";
                break;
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
            default:
                throw new IOException("unsupported object type " + type);
        }
        pos = objectEnd;
        end = sectionEnd;
        objects.addElement(obj);
        referenced.addElement(null);
    }

    private void readHeader() throws IOException {
        int major = u8();
        int minor = u8();
        if (major != 1 || minor != 0) {
            throw new IOException("unsupported version " + major + "." + minor);
        }
        if (bool()) {
            throw new IOException("external references are not supported");
        }
        u32(); // TotalFileSize
        u32(); // ApproximateContentSize
        // AuthoringField (UTF-8 string) is ignored
    }

    private Appearance readAppearance() throws IOException {
        Appearance a = new Appearance();
        readObject3D(a);
        u8(); // layer
        for (int i = 0; i < 4; i++) {
            if (ref(Object3D.class) != null) { // compositingMode, fog, polygonMode, material
                throw new IOException("unsupported Appearance component");
            }
        }
        int n = u32();
        for (int i = 0; i < n; i++) {
            Texture2D t = (Texture2D) ref(Texture2D.class);
            if (i < 2) {
                a.setTexture(i, t);
            } else if (t != null) {
                throw new IOException("too many texture units");
            }
        }
        return a;
    }

    private Group readGroup() throws IOException {
        Group g = new Group();
        readNode(g);
        int n = u32();
        for (int i = 0; i < n; i++) {
            Node child = (Node) ref(Node.class);
            if (child != null) {
                g.addChild(child);
            }
        }
        return g;
    }

    private Image2D readImage2D() throws IOException {
        int userID = u32();
        skipObject3DRest();
        int format = u8();
        boolean mutable = bool();
        int w = u32();
        int h = u32();
        if (!mutable) {
            skip(u32()); // palette
            skip(u32()); // pixels
        }
        Image2D img = new Image2D(format, w, h);
        img.setUserID(userID);
        return img;
    }

    private Mesh readMesh() throws IOException {
        Mesh m = new Mesh(0);
        readNode(m);
        if (ref(Object3D.class) != null) {
            throw new IOException("vertex buffers are not supported");
        }
        int n = u32();
        if (n < 1) {
            throw new IOException("bad submesh count");
        }
        m.appearances = new Appearance[n];
        for (int i = 0; i < n; i++) {
            if (ref(Object3D.class) != null) {
                throw new IOException("index buffers are not supported");
            }
            m.setAppearance(i, (Appearance) ref(Appearance.class));
        }
        return m;
    }

    private Texture2D readTexture2D() throws IOException {
        Texture2D t = new Texture2D();
        readTransformable(t);
        Image2D img = (Image2D) ref(Image2D.class);
        if (img == null) {
            throw new IOException("Texture2D without image");
        }
        t.setImage(img);
        skip(3); // blendColor
        t.setBlending(u8());
        u8(); // wrappingS
        u8(); // wrappingT
        int levelFilter = u8();
        t.setFiltering(levelFilter, u8());
        return t;
    }

    private void readObject3D(Object3D o) throws IOException {
        o.setUserID(u32());
        skipObject3DRest();
    }

    private void skipObject3DRest() throws IOException {
        int tracks = u32();
        for (int i = 0; i < tracks; i++) {
            ref(Object3D.class);
        }
        int params = u32();
        for (int i = 0; i < params; i++) {
            u32(); // parameterID
            skip(u32());
        }
    }

    private void readTransformable(Transformable t) throws IOException {
        readObject3D(t);
        if (bool()) {
            t.setTranslation(f32(), f32(), f32());
            t.setScale(f32(), f32(), f32());
            t.setOrientation(f32(), f32(), f32(), f32());
        }
        if (bool()) {
            float[] mat = new float[16];
            for (int i = 0; i < 16; i++) {
                mat[i] = f32();
            }
            t.general = mat;
        }
    }

    private void readNode(Node n) throws IOException {
        readTransformable(n);
        n.setRenderingEnable(bool());
        bool(); // enablePicking
        u8(); // alphaFactor
        u32(); // scope
        if (bool()) {
            u8(); // zTarget
            u8(); // yTarget
            ref(Node.class); // zReference
            ref(Node.class); // yReference
        }
    }

    /** Reads an ObjectIndex (1-based, 0 = null), checks its type and marks it referenced. */
    private Object3D ref(Class type) throws IOException {
        int index = u32();
        if (index == 0) {
            return null;
        }
        if (index < 2 || index > objects.size()) {
            throw new IOException("bad object reference " + index);
        }
        Object o = objects.elementAt(index - 1);
        if (!type.isInstance(o)) {
            throw new IOException("object " + index + " has the wrong type");
        }
        referenced.setElementAt(Boolean.TRUE, index - 1);
        return (Object3D) o;
    }

    private void need(int n) throws IOException {
        if (n < 0 || n > end - pos) {
            throw new IOException("unexpected end of data");
        }
    }

    private void skip(int n) throws IOException {
        need(n);
        pos += n;
    }

    private int u8() throws IOException {
        need(1);
        return buf[pos++] & 0xFF;
    }

    private int u32() throws IOException {
        need(4);
        int v = (buf[pos] & 0xFF) | (buf[pos + 1] & 0xFF) << 8 | (buf[pos + 2] & 0xFF) << 16 | (buf[pos + 3] & 0xFF) << 24;
        pos += 4;
        return v;
    }

    private float f32() throws IOException {
        return Float.intBitsToFloat(u32());
    }

    private boolean bool() throws IOException {
        int b = u8();
        if (b > 1) {
            throw new IOException("bad boolean " + b);
        }
        return b == 1;
    }
}
