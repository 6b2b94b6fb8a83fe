/** A computer rider (skeleton). */
public class AiRider extends Rider {
    public AiRider(int variant) {
        super(variant);
    }

    public void avoid(Rider[] riders) {
    }

    public void updateTilt() {
    }
}
