/*
 * Action whose run forwards to the owning MapEditScreen's openFriendPicker.
 */
package Nothing;

final class OpenFriendPickerAction implements Action {
   private MapEditScreen owner;

   OpenFriendPickerAction(MapEditScreen owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.openFriendPicker();
   }
}
