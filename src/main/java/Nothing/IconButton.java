/*
 * A menu entry that paints itself as one frame of the level tile set, drawn one pixel right and
 * down from the given point.
 */
package Nothing;

import javax.microedition.lcdui.Graphics;

final class IconButton extends MenuEntry {
	private final int frame;
	
    IconButton(MapEditScreen mapEditScreen, String label, Action action, int frame) {
        super(label, action);
        this.frame = frame;
    }

    public void paint(Graphics g, int x, int y) { 
        LevelWorld.tileSet.drawFrame(
			frame,
			x + 1, 
			y + 1, 
			0,
			3,
			g
		);
    }
}
