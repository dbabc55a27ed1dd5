package Nothing;

/**
 * A selectable point of MapScreen, at tile tileX, tileY; bobPhase starts at GameUtil.nextRandom(9).
 */
public final class MapPoint {

	public byte tileX;

	public byte tileY;

	public byte areaId;

	public short iconId;

	public String label;

	/**
	 * Drawn once per instance at construction; nothing here changes it afterward.
	 */
	public int bobPhase = GameUtil.nextRandom(9);
}
