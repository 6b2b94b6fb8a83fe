/** The player's rider (skeleton). */
public class PlayerRider extends Rider {
    public PlayerRider(int bike) {
        super(bike);
    }
}
