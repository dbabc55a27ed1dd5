/*
 * A menu entry that draws a portrait as two layered sprites. Sprite 0 goes first as the base, then
 * sprite tileIds[index] on top. Each is shifted by its first frame offsets times Layout.scale.
 */
package Nothing;

import javax.microedition.lcdui.Graphics;

final class PortraitPanel extends MenuEntry {
    private final byte[] tileIds;
    private final int index;


    PortraitPanel(CityMapScreen cityMapScreen, String label, Action action, byte[] tileIds, int index) {
        super(label, action);
        this.tileIds = tileIds;
        this.index = index;
    }

    /**
     * The base y is y + 21 + 20 × (scale − 1). With scale 2 that is y + 41, before the sprite's
     * own offset.
     */
    public final void paint(Graphics g, int x, int y) {
        MultiFrameEntity multiFrameEntity;
        (multiFrameEntity = (MultiFrameEntity) ItemTable.getItem((short) 0))
                .drawSprite(g, x + 2 + multiFrameEntity.xOffsets[0] * Layout.scale, y + 21 + 20 * (Layout.scale - 1) + multiFrameEntity.yOffsets[0] * Layout.scale, 0);
        (multiFrameEntity = (MultiFrameEntity) ItemTable.getItem(tileIds[index]))
                .drawSprite(g, x + 2 + multiFrameEntity.xOffsets[0] * Layout.scale, y + 21 + 20 * (Layout.scale - 1) + multiFrameEntity.yOffsets[0] * Layout.scale, 0);
    }
}
