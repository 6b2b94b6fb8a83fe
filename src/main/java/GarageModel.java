import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

/**
 * A loaded model placed in the world: position (plus a passing offset), orientation and scale,
 * drawn through the bound Graphics3D with T * R * S.
 */
public class GarageModel {
    public Node group;
    private float x, y, z;
    private float offsetX, offsetY, offsetZ;
    private float angle, axisX, axisY = 1, axisZ;
    private float scaleX = 1, scaleY = 1, scaleZ = 1;
    private final Transform transform = new Transform();

    public GarageModel(Node node) {
        group = node;
    }

    /** Sets the position and clears the offset. */
    public void translate(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        offsetX = offsetY = offsetZ = 0;
    }

    /** An offset on top of the position, until the next translate. */
    public void translateOffset(float dx, float dy, float dz) {
        offsetX = dx;
        offsetY = dy;
        offsetZ = dz;
    }

    /** Sets the orientation: angle in degrees about the axis. */
    public void rotate(float degrees, float ax, float ay, float az) {
        angle = degrees;
        axisX = ax;
        axisY = ay;
        axisZ = az;
    }

    public void scale(float sx, float sy, float sz) {
        scaleX = sx;
        scaleY = sy;
        scaleZ = sz;
    }

    /** Clears orientation and scale; the position stays. */
    public void reset() {
        angle = 0;
        scaleX = scaleY = scaleZ = 1;
    }

    public void draw() {
        transform.setIdentity();
        transform.postTranslate(x + offsetX, y + offsetY, z + offsetZ);
        transform.postRotate(angle, axisX, axisY, axisZ);
        transform.postScale(scaleX, scaleY, scaleZ);
        GameBase.renderer3D.render(group, transform);
    }
}
