package Nothing;

import Nothing.main.GameMidlet;

import java.util.Vector;

final class MenuToggleCommand implements Action {

   MenuToggleCommand(CityMapScreen screen) {
   }

   /**
    * Opens the root slot menu. Each slot carries the ScrollMenuScreen.runAction id it opens: 1 poses,
    * 2 faces, 3 the selected unit's menu, 4 the player's own info and bag, 5 friends, 6 the saved
    * game's item (only with one), 15 the gifts of the login's list (only with one), 14 the chat screen.
    */
   public final void run() {
      ScrollMenuScreen menu = ScrollMenuScreen.getInstance();
      Vector items = new Vector();
      items.addElement(menu.createButton(Strings.labelAction, 1, 3));
      items.addElement(menu.createButton(Strings.feelings, 2, 4));
      // Added only while a unit is selected; the cast expects a Walker there.
      if (CityMapScreen.selectedUnit != null) {
         items.addElement(menu.createButton(((Walker) CityMapScreen.selectedUnit).label, 3, 5));
      }
      items.addElement(menu.createButton(Strings.informations, 4, 6));
      items.addElement(menu.createButton(Strings.friend, 5, 14));
      if (GameMidlet.gameData != null) {
         items.addElement(menu.createButton(Strings.use, 6, 16));
      }
      // A null or empty cache leaves the gift slot out.
      if (CityMapScreen.cache != null && CityMapScreen.cache.size() > 0) {
         items.addElement(menu.createButton(Strings.sendGift, 15, 16));
      }
      // Chat is always added last, so its position shifts with the optional slots above.
      items.addElement(menu.createButton(Strings.chat, 14, 2));
      menu.setItems(items);
   }
}
