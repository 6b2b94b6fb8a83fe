/** An event of a world (skeleton). */
public class GameplayScene extends RaceScreen {
    public GameplayScene(int riderCount) {
        super(riderCount);
    }
}
