/**
 * The intro and chase camera. It looks at a target from target + offset; advance eases the
 * offset towards the chase position, CHASE units from the target in the direction setUp gives
 * (behind and above the rider), and puts GameBase.viewCamera there. distance is the current
 * length of the offset.
 */
public class Camera2 {
    /** Distance of the chase position from the target. */
    static final float CHASE = 30;
    /** How fast the camera closes on the chase position, per second. */
    static final float RATE = 4;
    public float distance;
    private float targetX, targetY, targetZ;
    private float offsetX, offsetY, offsetZ;
    private float chaseX, chaseY = 1, chaseZ;

    public void setTarget(float x, float y, float z) {
        targetX = x;
        targetY = y;
        targetZ = z;
    }

    public void setOffset(float x, float y, float z) {
        offsetX = x;
        offsetY = y;
        offsetZ = z;
    }

    /** The direction from the target to the chase position. */
    public void setUp(float x, float y, float z) {
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        if (length > 0) {
            chaseX = x / length;
            chaseY = y / length;
            chaseZ = z / length;
        }
    }

    public void advance(float seconds) {
        float k = 1 - (float) Math.exp(-RATE * seconds);
        float length = (float) Math.sqrt(offsetX * offsetX + offsetY * offsetY + offsetZ * offsetZ);
        float dirX = chaseX, dirY = chaseY, dirZ = chaseZ;
        if (length > 0) {
            dirX = offsetX / length;
            dirY = offsetY / length;
            dirZ = offsetZ / length;
        }
        dirX += (chaseX - dirX) * k;
        dirY += (chaseY - dirY) * k;
        dirZ += (chaseZ - dirZ) * k;
        float dirLength = (float) Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
        if (dirLength == 0) {
            dirX = chaseX;
            dirY = chaseY;
            dirZ = chaseZ;
            dirLength = 1;
        }
        distance += (CHASE - distance) * k;
        offsetX = dirX / dirLength * distance;
        offsetY = dirY / dirLength * distance;
        offsetZ = dirZ / dirLength * distance;
        GameBase.viewCamera.lookAt(targetX + offsetX, targetY + offsetY, targetZ + offsetZ,
                targetX, targetY, targetZ, 0, 1, 0);
    }
}
