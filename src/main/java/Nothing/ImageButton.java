package Nothing;

import javax.microedition.lcdui.Graphics;

final class ImageButton extends MenuEntry {

    ImageButton(FarmScreen farmScreen, String s, int id) {
        super(s, 2);
    }

    /**
     * Ignores the label and always draws the coin icon centred on x, y.
     */
    public final void paint(Graphics g, int x, int y) {
        g.drawImage(FarmScreen.coinIcon, x, y, 3);
    }
}
