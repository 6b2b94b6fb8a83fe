/** Mud or snow spray at the player's wheel (skeleton). */
public class FlareEffect {
    public boolean active;

    public FlareEffect(String texture) {
    }

    public void start() {
        active = true;
    }

    public void stop() {
        active = false;
    }

    public void update() {
    }

    public void reset() {
    }

    public void draw() {
    }

    public void release() {
    }
}
