/** An event of a world (skeleton). */
public class ExtraScene extends RaceScreen {
    public ExtraScene(int riderCount) {
        super(riderCount);
    }
}
