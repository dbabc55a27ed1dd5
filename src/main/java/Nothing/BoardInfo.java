package Nothing;

public final class BoardInfo {
	public int value;
	public byte rarity;
   public byte stack;
   public boolean sold;
	public byte kind;
	public boolean equipped;
	public String label;
}
