/*
 * Runs a request with the stored character index and subtype, passing the friend list's selection
 * as read at run time and -1.
 */
package Nothing;

final class DefaultChoiceAction implements Action
 {
  private FriendListScreen owner;
  private final int characterIndex;
  private final byte subtype;

  DefaultChoiceAction(FriendListScreen owner, int characterIndex, byte subtype)
  {
   this.owner = owner;
   this.characterIndex = characterIndex;
   this.subtype = subtype;
  }

  public final void run()
  {
   RequestSender.getInstance().apply(this.characterIndex, this.subtype, owner.selectedIndex, (byte)-1);
  }
 }
