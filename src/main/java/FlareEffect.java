import java.util.Random;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;

/**
 * Mud or snow thrown up behind the player's back wheel: while active, every 33-ms step sends one
 * particle backwards and up from the wheel of RaceScreen.player; particles fall under gravity for
 * COUNT steps. draw renders a textured mesh (/flare.m3g with the given texture) at each live
 * particle through MeshRenderer.
 */
public class FlareEffect {
    static final int COUNT = 16;
    static final float STEP = 0.055f;
    public boolean active;
    private final float[] positions = new float[COUNT * 3];
    private final float[] velocities = new float[COUNT * 3];
    private final int[] life = new int[COUNT];
    private final float[] drawn = new float[COUNT * 3];
    private int next;
    private MeshRenderer renderer;
    private final Random random = new Random();

    public FlareEffect(String texture) {
        Group group = (Group) ModelLoader.loadModel("/flare.m3g");
        ModelLoader.loadTexture(group, texture, 2);
        renderer = new MeshRenderer((Mesh) group.getChild(0), COUNT);
        renderer.setVertices(drawn);
    }

    public void start() {
        active = true;
    }

    public void stop() {
        active = false;
    }

    public void update() {
        Rider p = RaceScreen.player;
        if (active && p != null) {
            int i = next * 3;
            float spread = (random.nextInt(200) - 100) / 25f;
            positions[i] = p.posX - p.matrix[2] * 5;
            positions[i + 1] = p.posY + 1;
            positions[i + 2] = p.posZ - p.matrix[10] * 5;
            velocities[i] = -p.matrix[2] * p.speed * 0.2f + p.matrix[0] * spread;
            velocities[i + 1] = 8 + random.nextInt(8);
            velocities[i + 2] = -p.matrix[10] * p.speed * 0.2f + p.matrix[8] * spread;
            life[next] = COUNT;
            next = (next + 1) % COUNT;
        }
        for (int k = 0; k < COUNT; k++) {
            if (life[k] > 0) {
                life[k]--;
                velocities[k * 3 + 1] -= Rider.GRAVITY * STEP;
                for (int c = 0; c < 3; c++) {
                    positions[k * 3 + c] += velocities[k * 3 + c] * STEP;
                }
            }
        }
    }

    public void reset() {
        active = false;
        for (int k = 0; k < COUNT; k++) {
            life[k] = 0;
        }
    }

    /** Renders the live particles; the 3D target is bound. */
    public void draw() {
        int live = 0;
        for (int k = 0; k < COUNT; k++) {
            if (life[k] > 0) {
                System.arraycopy(positions, k * 3, drawn, live * 3, 3);
                live++;
            }
        }
        renderer.render(0, live);
    }

    public void release() {
        renderer = null;
    }
}
