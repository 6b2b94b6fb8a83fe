/** The canvas's pause-menu object: shown or hidden, closed when a scene ends. */
public class MenuOverlay {
    public boolean visible;

    public MenuOverlay(GameScreen canvas) {
    }

    public void close() {
        visible = false;
    }

    public void dispose() {
        close();
    }
}
