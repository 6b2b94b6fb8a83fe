/**
 * Event 5 of a world: the stunt show. It counts the stunts finished in the air (the player's
 * stunts of the current jump) and is won by reaching the number its info page shows by the finish.
 */
public class ExtraScene extends LevelScene {
    /** Stunts to do, by world. */
    static final int[] STUNTS = {20, 25, 20};
    /** Stunts done this ride, and those of the current jump already counted. */
    private int stunts, seen;

    public ExtraScene(int riderCount) {
        super(riderCount);
    }

    public void resetRace() {
        super.resetRace();
        stunts = seen = 0;
    }

    void ride() {
        if (player.stunts < seen) {
            seen = 0;
        }
        stunts += player.stunts - seen;
        seen = player.stunts;
    }

    boolean won() {
        return stunts >= STUNTS[Display.world];
    }
}
