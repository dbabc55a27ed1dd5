package Nothing;

final class ItemUseAction2 implements Action
 {
  private FriendListScreen owner;
  private final int defaultState;
  private final byte kind;

  ItemUseAction2(FriendListScreen friendListScreen, int type, byte kind)
  {
   this.owner = friendListScreen;
   this.defaultState = type;
   this.kind = kind;
  }

  public final void run()
  {
   RequestSender.getInstance().apply(this.defaultState, this.kind, owner.selectedIndex, (byte)-1);
  }
 }
