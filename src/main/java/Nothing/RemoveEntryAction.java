package Nothing;

import Nothing.main.Game;

final class RemoveEntryAction implements Action {

     /**
      * Sends the entry id, then closes the menu; the screen argument is not stored.
      */
     public final void run() {
         PacketSender.getInstance().sendSlot(entry.id);
         Game.closeMenu();
    }

     RemoveEntryAction(CityMapScreen city, Item workentry) {
         entry = workentry;
    }

    private final Item entry;
}
