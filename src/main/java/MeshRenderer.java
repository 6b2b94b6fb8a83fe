/*
 * Draws one mesh once per stored vertex position, with each copy taking the camera's view rotation
 * and a pulsing size, and also provides a range-reduced arctangent. vertices holds packed x, y, z
 * triples, and render walks a slice of them, reusing one matrix array and one Transform for every
 * draw.
 */
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Transform;

public class MeshRenderer
{
    private Mesh mesh;
    private Transform transform;
    private int count;
    /**
     * Row-major 4x4 scratch matrix that starts as a uniform scale of 2.
     */
    private float[] matrix;
    float[] vertices;
    private float angle;
    
    public MeshRenderer(final Mesh mesh, final int count) {
        this.mesh = mesh;
        this.count = count;
        this.matrix = new float[16];
        this.matrix[0] = this.matrix[5] = this.matrix[10] = 2.0f;
        this.matrix[15] = 1.0f;
        this.vertices = new float[this.count * 3];
        this.transform = new Transform();
    }
    
    final void setVertices(final float[] vertices) {
        this.vertices = vertices;
        // count follows the array length, so leftover floats short of a triple are ignored; for
        // example, 10 floats give a count of 3.
        this.count = vertices.length / 3;
    }
    
    public final void render(int i, final int n) {
        // The viewport leaves out the side strip on both sides.
        GameBase.renderer3D.setViewport(Display.sideImage.getWidth(), 0, Display.screenWidth - 2 * Display.sideImage.getWidth(), Display.screenHeight);
        int offset = i * 3;
        this.angle += (float)GameBase.spinSpeed;
        float scale;
        // scale is 2|sin(angle)| raised to at least 1, so it stays in [1, 2]: sin 0.3 gives 0.6,
        // which is lifted to 1, while sin 0.8 gives 1.6.
        if ((scale = 2.0f * Math.abs((float)Math.sin(this.angle))) < 1.0f) {
            scale = 1.0f;
        }
        while (i < n) {
            Camera.view.get(this.matrix);
            // Overwrites the translation column with this vertex, so each copy keeps the view's
            // rotation but sits at its own point.
            this.matrix[3] = this.vertices[offset];
            this.matrix[7] = this.vertices[offset + 1];
            this.matrix[11] = this.vertices[offset + 2];
            this.matrix[15] = 1.0f;
            offset += 3;
            this.transform.set(this.matrix);
            this.transform.postScale(scale, scale, scale);
            this.transform.get(this.matrix);
            GameBase.renderer3D.render(this.mesh, this.transform);
            ++i;
        }
    }
    
    public MeshRenderer() {
    }
    
    // Rational approximation of atan for small arguments.
    private static double atanSeries(final double n) {
        final double n2 = n * n;
        return ((((n2 * 16.15364129822302 + 268.42548195503974) * n2 + 1153.029351540485) * n2 + 1780.406316433197) * n2 + 896.7859740366387) / (((((n2 + 58.95697050844462) * n2 + 536.2653740312153) * n2 + 1666.7838148816338) * n2 + 2079.33497444541) * n2 + 896.7859740366387) * n;
    }
    
    private static double atanReduce(final double n) {
        // The splits sit at tan(pi/8) and tan(3pi/8), so the series only sees arguments up to
        // about 0.414. Above the upper split, atan(n) = pi/2 - atan(1/n); between the splits,
        // atan(n) = pi/4 + atan((n-1)/(n+1)), so n = 1 gives pi/4.
        if (n < 0.41421356237309503) {
            return atanSeries(n);
        }
        if (n > 2.414213562373095) {
            return 1.5707963267948966 - atanSeries(1.0 / n);
        }
        return 0.7853981633974483 + atanSeries((n - 1.0) / (n + 1.0));
    }
    
    public static double atan(final double n) {
        if (n > 0.0) {
            return atanReduce(n);
        }
        // Zero and negative inputs use the symmetry atan(-n) = -atan(n).
        return -atanReduce(-n);
    }
}
