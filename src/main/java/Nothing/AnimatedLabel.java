/*
 * Map label that draws an icon, an optional up arrow and its text at its scaled map position. The
 * arrow and text bob as bobFrame cycles through 0 to 7, one step per updateAnimation call. Nothing
 * is drawn while option slot 1 is 1 or the anchor point is outside the camera view.
 */
package Nothing;

import Nothing.main.Game;

import javax.microedition.lcdui.Graphics;

public final class AnimatedLabel extends MapObject {
    private String text;
    private byte bobFrame;
    private byte pad;

    public AnimatedLabel(String s, int x, int y) {
        this.pad = 0;
        this.x = x;
        this.y = y;
        text = s;
        // The start phase comes from nextRandom(8); updateAnimation wraps any value of 8 or more
        // back to 0.
        bobFrame = (byte) GameUtil.nextRandom(8);
    }

    public final void updateAnimation() {
        bobFrame++;
        if(bobFrame >= 8)
            bobFrame = 0;
    }

    public final void paint(Graphics g) {
        // Labels are hidden when slotValues[1] is 1.
        if(OptionsScreen.getInstance().slotValues[1] != 1) {
            ScrollMenuScreen.getInstance();
            // Culling tests only the anchor point, in scaled pixels, with 10 extra pixels of slack
            // at the bottom.
            if(x * scale >= Camera.getInstance().x && x * scale <= Camera.getInstance().x + Game.screenWidth && y * scale >= Camera.getInstance().y && y * scale <= Camera.getInstance().y + Game.screenHeight + 10) {
                g.drawImage(LevelWorld.statusIcon, x * scale, y * scale, 3);
                if(MapScreen.getInstance().upIcon != null)
                    MapScreen.getInstance().upIcon.drawFrame(0, x * scale, (y - 10 + bobFrame / 2) * scale, 0, 33, g);
                Game.labelFont.drawString(g, text, x * scale, (y - 32 + bobFrame / 2) * scale, 2);
            }
        }
    }
}
