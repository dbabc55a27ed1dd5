package Nothing;

import Nothing.main.GameManager;

final class EnterTownAction implements Action {


     /**
      * The tab is read before the toggle is sent, so the tab removed is the one current when run
      * started; the friend cache is cleared only if loaded.
      */
     public final void run() {
         MessageLog tab = ChatScreen.getInstance().getTab(ChatScreen.getInstance().tabIndex);
         if(FriendListScreen.friendData != null) {
             FriendListScreen.getInstance();
             FriendListScreen.clearCache();
         }
         PacketSender.getInstance().sendToggle(unit.id, true);
         ChatScreen.getInstance().removeTab(tab);
         GameManager.showMessage((new StringBuffer()).append(Texts.noticePrefix).append(Texts.joinedText).append(((Walker)unit).label).append(".").toString());
    }

     EnterTownAction(CityMapScreen city, Unit npc) {
         unit = npc;
    }

    private final Unit unit;
}
