/** The intro and chase camera (skeleton). */
public class Camera2 {
    public float distance;

    public void setTarget(float x, float y, float z) {
    }

    public void setOffset(float x, float y, float z) {
    }

    public void setUp(float x, float y, float z) {
    }

    public void advance(float seconds) {
    }
}
