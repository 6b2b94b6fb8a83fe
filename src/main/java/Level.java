import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stage 0, the first scene after loading: the title screen. While it runs, mode 4 lets the
 * canvas turn a tap anywhere between the strips into key 32768; that tap, or confirm, opens the
 * menus (stage 1).
 */
public class Level extends GameBase {
    /** 4 while the title takes the tap anywhere. */
    public static int mode;
    public static int index;
    /** Set to 1 to give Projectiles the title's 45-px rows; the title lists no entries. */
    public static int leftLevel, rightLevel;

    public void init() {
        try {
            Display.loadImages();
        } catch (java.io.IOException e) {
            System.out.println("ui images " + e);
        }
        mode = 4;
        GameScreen.heldKeys = 0;
    }

    public void update() {
        if ((GameScreen.heldKeys & (32768 | 64)) != 0) {
            GameScreen.heldKeys = 0;
            mode = 0;
            Display.navigator.changeStage(1);
        }
    }

    public void paint() {
        int side = Display.sideImage.getWidth();
        buffer.drawImage(Display.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        buffer.drawImage(Display.sideImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        buffer.drawImage(Display.sideImage, Display.screenWidth - side, 0, Graphics.TOP | Graphics.LEFT);
        header.drawHeader(16, (Display.screenWidth >> 1) - (header.measureRow(16) >> 1), Display.screenHeight >> 2);
        text.drawRow(41, (Display.screenWidth >> 1) - (text.measureRow(41) >> 1), (Display.screenHeight >> 1) + 30);
        buffer.drawImage(Display.rightButton, Display.screenWidth - ((side >> 1) + (Display.rightButton.getWidth() >> 1)),
                Display.screenHeight - (Display.rightButton.getHeight() + 7), Graphics.TOP | Graphics.LEFT);
        screenGraphics.drawRegion(bufferImage, 0, 0, bufferImage.getWidth(), bufferImage.getHeight(), Sprite.TRANS_ROT90, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public void dispose() {
        mode = 0;
    }
}
