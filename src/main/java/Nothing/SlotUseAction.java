/*
 * Sends a use command for the current player's id and the stored slot, with a final argument of 1,
 * then refreshes the game.
 */
package Nothing;

final class SlotUseAction implements Action {
   private final int slotIndex;

   SlotUseAction(PacketHandler handler, int slotIndex) {
      this.slotIndex = slotIndex;
   }

   public final void run() {
      ServerCommands.getInstance().sendUse(Nothing.main.GameMidlet.player.id, this.slotIndex, 1);
      Nothing.main.Game.refresh();
   }
}
