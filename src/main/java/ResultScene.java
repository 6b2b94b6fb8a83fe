/**
 * Event 1 of a world: alone against the clock. It is won by finishing within the target time with
 * at least the target points (stunts and jumps); once the clock passes the target time the race
 * ends failed. The targets per world are those its info pages show.
 */
public class ResultScene extends LevelScene {
    /** Target time (ms) and target points, by world. */
    static final int[] TIMES = {100000, 120000, 130000};
    static final int[] POINTS = {200, 250, 300};

    public ResultScene(int riderCount) {
        super(riderCount);
    }

    void ride() {
        if (gameTime - Display.startTicks > TIMES[Display.world]) {
            end(false);
        }
    }

    boolean won() {
        return player.finishTime <= TIMES[Display.world] && pointsA + pointsB >= POINTS[Display.world];
    }
}
