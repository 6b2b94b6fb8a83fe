/**
 * Event 3 of a world: lap times. Each lap must be ridden within its target time; once the current
 * lap's clock passes its target the race ends failed, and finishing the last lap in time wins. The
 * targets per world and lap are those its info pages show.
 */
public class GameplayScene extends LevelScene {
    /** Target time (ms) of laps 1..3, by world. */
    static final int[][] LAP_TIMES = {{33000, 65000, 38000}, {27000, 41000, 30000}, {59000, 43000, 30000}};
    /** The lap being ridden (1..Display.lapCount) and the race time it began at. */
    private int lap, lapStart;

    public GameplayScene(int riderCount) {
        super(riderCount);
    }

    public void resetRace() {
        super.resetRace();
        lap = 1;
        lapStart = 0;
    }

    void ride() {
        int now = gameTime - Display.startTicks;
        if (now - lapStart > LAP_TIMES[Display.world][lap - 1]) {
            end(false);
            return;
        }
        int on = (player.segmentsRidden - 1) / trackData.segments.length + 1;
        if (on > lap && on <= Display.lapCount) {
            lap = on;
            lapStart = now;
        }
    }

    boolean won() {
        return player.finishTime - lapStart <= LAP_TIMES[Display.world][lap - 1];
    }
}
