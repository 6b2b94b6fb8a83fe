import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Image2D;

/** The Background the scenes clear the 3D target with; it also takes an lcdui Image. */
public class BackgroundLayer extends Background {
    public void setImage(Image image) {
        setImage(image == null ? null : new Image2D(Image2D.RGB, image));
    }
}
