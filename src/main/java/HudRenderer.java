import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The race HUD's own labels, drawn with the device font into the buffer: the lap banners (3, 4),
 * the award names (5..8, shown as award index + 1), the points caption (11) and the AI riders'
 * names (12..14). BikeSelectScreen draws the world totals with drawCount.
 */
public class HudRenderer {
    private static final String[] LABELS = {"", "", "", "FINAL LAP", "LAP 2", "NICE JUMP", "BIG AIR",
        "HUGE AIR", "SKY HIGH", "", "", "POINTS", "ACE", "BLAZE", "COBRA"};
    private final Graphics graphics;
    private final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

    public HudRenderer(Graphics graphics) {
        this.graphics = graphics;
    }

    public int width(int id) {
        return font.stringWidth(LABELS[id]);
    }

    public void draw(int id, int x, int y) {
        drawString(LABELS[id], x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void drawLabel(int id, int x, int y) {
        draw(id, x, y);
    }

    /** A number right-aligned to x. */
    public void drawNumber(int number, int rightX, int y) {
        drawString(String.valueOf(number), rightX, y, Graphics.TOP | Graphics.RIGHT);
    }

    public void drawCount(int number, int rightX, int y) {
        drawNumber(number, rightX, y);
    }

    private void drawString(String s, int x, int y, int anchor) {
        graphics.setFont(font);
        graphics.setColor(0xFFFFFF);
        graphics.drawString(s, x, y, anchor);
    }
}
