package Nothing;

/**
 * Action for one choice of a list's options menu. It carries the character, subtype and type it
 * applies.
 */
final class OptionChoiceAction implements Action {
   private final FriendListScreen owner;
   private final String cacheKey;
   private final int characterIndex;
   private final byte subtype;
   private final byte type;

   OptionChoiceAction(FriendListScreen owner, String cacheKey, int characterIndex, byte subtype, byte type) {
      this.owner = owner;
      this.cacheKey = cacheKey;
      this.characterIndex = characterIndex;
      this.subtype = subtype;
      this.type = type;
   }

   /**
    * Applies the choice to the selected entry, as the plain action does with type -1. The cached
    * copy of the list is dropped, since the choice changes it.
    */
   public final void run() {
      FriendListScreen.cache.remove(this.cacheKey);
      // The selected index is read from the owner at run time, so it follows the current
      // selection, not the one at construction.
      RequestSender.getInstance().apply(this.characterIndex, this.subtype, this.owner.selectedIndex, this.type);
   }
}
