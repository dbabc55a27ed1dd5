package Nothing;

import java.util.Vector;

/**
 * Owner of the actions that server prompts build, and the prompt flags: flagged while a server
 * command dialog is up, locked to keep the city map from opening the loadout screen, ready once
 * the map screen needs no refresh.
 */
public final class Flags {
   public static boolean flagged;
   public static boolean locked;
   public static boolean ready;

   /** Shows the choices of packet -59; choosing one sets value i of kind on targetId. */
   public void showChoices(int targetId, byte kind, String[] labels, short[] values) {
      // Each values[i] pairs with labels[i], so values must be at least as long as labels or the
      // loop throws.
      Vector items = new Vector();
      for (int i = 0; i < labels.length; i++) {
         items.addElement(new MenuEntry(labels[i], new PromptChoiceAction(this, targetId, kind, values[i])));
      }
      Nothing.main.Game.showMenu(Strings.select, items);
   }
}
