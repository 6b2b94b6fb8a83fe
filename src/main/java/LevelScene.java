/** An event of a world (skeleton). */
public class LevelScene extends RaceScreen {
    public LevelScene(int riderCount) {
        super(riderCount);
    }
}
