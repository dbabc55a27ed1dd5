/*
 * Record of one placeable map object: kind, coin and gold prices, label, sprite and icon ids,
 * offsets and items.
 */
package Nothing;

import java.util.Vector;

final public class MapObjectTemplate {
	public byte kind;
	public int coinPrice;
	public String label;
	public Vector items;
	public short spriteId;
	public short iconId;
	public short footprintMark;
	public short goldPrice;
	public short offsetX;
	public short offsetY;
}
