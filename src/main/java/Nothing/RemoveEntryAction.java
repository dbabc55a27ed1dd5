package Nothing;

import Nothing.main.GameManager;

final class RemoveEntryAction implements Action {

     /**
      * Sends the entry id, then closes the menu; the screen argument is not stored.
      */
     public final void run() {
         PacketSender.getInstance().sendSlot(entry.id);
         GameManager.closeMenu();
    }

     RemoveEntryAction(CityMapScreen city, Item workentry) {
         entry = workentry;
    }

    private final Item entry;
}
