/*
 * Turns parallel arrays of labels and type bytes into a popup menu for the friend list's selected
 * entry; each menu entry wraps an OptionChoiceAction that applies the type at the same index.
 */
package Nothing;

import java.util.Vector;

final class OptionsMenuBuilder implements Action {
   private final FriendListScreen owner;
   private final String cacheKey;
   private final String[] labels;
   private final int characterIndex;
   private final byte subtype;
   private final byte[] types;

   OptionsMenuBuilder(FriendListScreen owner, String cacheKey, String[] labels, int characterIndex, byte subtype, byte[] types) {
      this.owner = owner;
      this.cacheKey = cacheKey;
      this.labels = labels;
      this.characterIndex = characterIndex;
      this.subtype = subtype;
      this.types = types;
   }

   /**
    * Shows the list's choices (type and label pairs read with the list); each applies its type to
    * the selected entry.
    */
   public final void run() {
      Vector items = new Vector();
      // types must have an entry for every label; with no labels, an empty menu is shown.
      for (int i = 0; i < this.labels.length; i++) {
         // All choices share the owner, cache key, character index and subtype; only the type
         // differs, so with types {3, 7} the second label applies 7.
         items.addElement(new MenuEntry(this.labels[i], new OptionChoiceAction(this.owner, this.cacheKey, this.characterIndex, this.subtype, this.types[i])));
      }
      Nothing.main.Game.showMenu(Strings.options, items);
   }
}
