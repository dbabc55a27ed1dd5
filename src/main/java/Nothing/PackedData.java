/*
 * Plain holder for a count, frame regions, palettes, raw bytes and an image.
 */
package Nothing;

import javax.microedition.lcdui.Image;

public final class PackedData {
    public short count;
    public SpriteRegion[] frames;
    public AudioData[] palettes;
    public byte[] data;
    public Image image;
}
