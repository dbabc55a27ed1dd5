/*
 * Menu entry bound to command 2 whose paint draws only the FarmScreen coin icon, centred on the
 * given point.
 */
package Nothing;

import javax.microedition.lcdui.Graphics;

final class SellAnimalButton extends MenuEntry {

    SellAnimalButton(FarmScreen farmScreen, String label, int command) {
        super(label, 2);
    }

    public final void paint(Graphics g, int x, int y) {
        g.drawImage(FarmScreen.coinIcon, x, y, 3);
    }
}
