import javax.microedition.lcdui.Graphics;

/**
 * The race HUD's own labels, drawn with the main font into the buffer from rows of its own: the
 * lap banners (3, 4), the awards of a jump's stunts (5..8, shown as award index + 1), the points
 * caption (11) and the AI riders' names (12..14). BikeSelectScreen draws the world totals with
 * drawNumber.
 */
public class HudRenderer {
    /** The main-table row of each HUD label id. */
    private static final int[] ROWS = {0, 0, 0, 54, 55, 56, 57, 58, 59, 0, 0, 60, 61, 62, 64};

    public HudRenderer(Graphics graphics) {
    }

    public int width(int id) {
        return GameBase.font.measureRow(ROWS[id]);
    }

    public void draw(int id, int x, int y) {
        GameBase.font.drawRow(ROWS[id], x, y);
    }

    /** A banner: its letters dance a little. */
    public void drawLabel(int id, int x, int y) {
        GameBase.highlightFont.drawRowJittered(ROWS[id], x, y);
    }

    /** A number right-aligned to x. */
    public void drawNumber(int number, int rightX, int y) {
        GameBase.font.drawNumber(number, rightX, y);
    }
}
