/*
 * Declines a pending request from the given unit. It finds the current chat tab, sends a toggle
 * with false for the unit's id, then removes that tab.
 */
package Nothing;

final class DeclineFriendAction implements Action {


     public final void run() {
         MessageLog tab = ChatScreen.getInstance().findTab(ChatScreen.getInstance().tabIndex);
         PacketSender.getInstance().sendToggle(unit.id, false);
         ChatScreen.getInstance().removeTab(tab);
    }

     DeclineFriendAction(CityMapScreen city, Unit npc) {
         unit = npc;
    }

    private final Unit unit;
}
