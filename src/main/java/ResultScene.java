/** An event of a world (skeleton). */
public class ResultScene extends RaceScreen {
    public ResultScene(int riderCount) {
        super(riderCount);
    }
}
