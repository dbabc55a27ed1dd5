/*
 * Accepts a pending request from the given unit. It drops any cached friend list, sends a toggle
 * with true for the unit's id, closes the current chat tab and shows a joined notice.
 */
package Nothing;

import Nothing.main.Game;

final class AcceptFriendAction implements Action {


     public final void run() {
         MessageLog tab = ChatScreen.getInstance().findTab(ChatScreen.getInstance().tabIndex);
         if(FriendListScreen.friendData != null) {
             FriendListScreen.getInstance();
             FriendListScreen.clearCache();
         }
         PacketSender.getInstance().sendToggle(unit.id, true);
         ChatScreen.getInstance().removeTab(tab);
         // The unit must be a Walker, or this cast throws ClassCastException.
         Game.showMessage((new StringBuffer()).append(Strings.noticePrefix).append(Strings.joinedText).append(((Walker)unit).label).append(".").toString());
    }

     AcceptFriendAction(CityMapScreen city, Unit npc) {
         unit = npc;
    }

    private final Unit unit;
}
