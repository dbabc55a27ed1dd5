/*
 * Plain data record for one table: bet, player and seat counts, password flag, number, state and
 * label.
 */
package Nothing;

public final class BoardInfo {
	public int bet;
	public byte players;
   public byte seats;
   public boolean hasPassword;
	public byte number;
	public boolean playing;
	public String label;
}
