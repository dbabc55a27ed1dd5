package Nothing;

/**
 * One entry of the recharge/link list (packet -23): the label shown, the value sent back with
 * the request, and the hint (a URL or a "napthe:" / "ServerNap:" command).
 */
public final class TextTriple {
   /**
    * Plain public fields with no defaults, so any field left unset is null.
    */
   public String key;
   public String value;
   public String hint;
}
