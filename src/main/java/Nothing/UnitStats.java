package Nothing;

/**
 * A character's seven stats, read in this order from the stats packets (-22 and the player's
 * login data).
 */
public final class UnitStats {
   public byte rank;
   /**
    * Drawn as the fill of the rank bar, not as a bar of its own.
    */
   public byte points;
   public byte attack;
   public byte defense;
   public byte speed;
   public byte accuracy;
   public byte luck;
}
