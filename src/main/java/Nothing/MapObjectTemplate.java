package Nothing;

import java.util.Vector;

/**
 * Plain field holder with no behaviour of its own.
 */
final public class MapObjectTemplate {
	public byte kind;
	public int score;
	public String label;
	public Vector items;
	public short left;
	public short top;
	public short right;
	public short bottom;
	public short width;
	public short height;
}
