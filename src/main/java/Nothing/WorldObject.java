/*
 * Map object drawn from a sprite id: tiles look up a level template, and other objects an item
 * entry. Tiles, and every object on levels 68 to 70, draw a whole frame image. Other objects draw
 * a region cut from a shared image, with source coordinates scaled by Layout.scale. Either draw is
 * skipped when the object lies outside the camera view.
 */
package Nothing;

import Nothing.main.Game;

import javax.microedition.lcdui.Graphics;

public final class WorldObject extends MapObject {
    public short spriteId;
    public byte transform;
    public boolean isTile;
    public short frame;

    public WorldObject() {
        isTile = false;
    }

    /**
     * isTile keeps its default false here, so these objects use the item table unless isTile is
     * set later.
     */
    public WorldObject(int kind, int x, int y, int frame, short spriteId) {
        this.kind = (byte)kind;
        this.x = x;
        this.y = y;
        this.frame = (short)frame;
        this.spriteId = spriteId;
    }

    public final void paint(Graphics g) {
        MapObjectTemplate template = null;
        if(isTile) {
            template = LevelWorld.findTemplate(spriteId);
        } else {
            template = ItemTable.findEntry(spriteId);
        }
        // On levels 68, 69 and 70, non-tile objects also take this path, using the iconId of their
        // item entry.
        if(isTile || LevelWorld.level == 68 || LevelWorld.level == 69 || LevelWorld.level == 70) {
            short imageId = template.iconId;
            int drawX = (x + template.offsetX) * scale;
            int drawY = (y + template.offsetY) * scale;
            ImageFrame imageFrame = ItemTable.find(imageId);
            // Culling compares the frame's full width and height against the camera box in scaled
            // pixels.
            if(drawX + imageFrame.width >= Camera.getInstance().x && drawX <= Camera.getInstance().x + Game.screenWidth && drawY + imageFrame.height >= Camera.getInstance().y && drawY <= Camera.getInstance().y + Game.screenHeight) {
                // A frameIndex of -1 means nothing is drawn.
                if(imageFrame.frameIndex != -1) {
                    g.drawRegion(imageFrame.image, 0, 0, imageFrame.width, imageFrame.height, transform, drawX, drawY, 0);
                }
            }
        } else {
            SpriteRegion region = ItemTable.regions[template.iconId];
            // This test widens the box by the region size on both sides, and its lower y bound
            // leaves out offsetY.
            if((x + template.offsetX + region.width) * scale >= Camera.getInstance().x && (x + template.offsetX - region.width) * scale <= Camera.getInstance().x + Game.screenWidth && (y + region.height) * scale >= Camera.getInstance().y && (y + template.offsetY - region.height) * scale <= Camera.getInstance().y + Game.screenHeight) {
                int drawX = (x + template.offsetX) * scale;
                int drawY = (y + template.offsetY) * scale;
                // The source rectangle is scaled by Layout.scale, while the destination uses the
                // object's own scale field.
                g.drawRegion(ItemTable.get(region.imageIndex).image, region.srcX * Layout.scale, region.srcY * Layout.scale, region.width * Layout.scale, region.height * Layout.scale, transform, drawX, drawY, 0);
                return;
            }
            return;
        }
    }

    public final void updateAnimation() {
    }
}
