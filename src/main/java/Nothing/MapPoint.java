package Nothing;

/**
 * serial gets GameUtil.nextRandom(9) for every new instance.
 */
public final class MapPoint {

	public byte kind;

	public byte flag;

	public byte level;

	public short code;

	public String label;

	public int serial = GameUtil.nextRandom(9);
}
