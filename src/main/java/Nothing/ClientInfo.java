package Nothing;

/**
 * The client's version, sent with the hello (-11) that starts the data download after login. It is
 * the "1.9.3" the screens show offline and that prefixes the record stores, as one number.
 */
public final class ClientInfo {
   /**
    * Written without dots, so 1.9.3 is sent as 193.
    */
   public static final int version = 193;
}
