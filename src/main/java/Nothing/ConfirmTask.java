package Nothing;

/**
 * Action that sends a move of item from the recorded origin to the cursor, then leaves move mode.
 */
final class ConfirmTask implements Action {
   private MapEditScreen owner;
   private final WorldObject item;

   ConfirmTask(MapEditScreen owner, WorldObject item) {
      this.owner = owner;
      this.item = item;
   }

   public final void run() {
      // Nothing is sent or reset when canPlaceFor refuses the table entry of the item's sprite
      // id.
      if (MapEditScreen.canPlaceFor(owner, ItemTable.findEntry(item.spriteId))) {
         return;
      }
      // request placing the item at the chosen coordinates
      ServerCommands.getInstance().sendCoords(MapEditScreen.getMoveOrigin(owner).z,
              MapEditScreen.getMoveOrigin(owner).x, MapEditScreen.getMoveOrigin(owner).y,
              MapEditScreen.getCursorX(owner), MapEditScreen.getCursorY(owner),
              item.transform);
      // Editing state is cleared only after the request is sent.
      MapEditScreen.setPlacing(owner, false);
      MapEditScreen.clearSelectedItem(owner, -1);
      MapEditScreen.setSelectedType(owner, -1);
      MapEditScreen.setEditing(owner, false);
      MapEditScreen.stampFootprint(item);
      if (MapEditScreen.canStandFor(owner, item)) {
         item.y++;
      }

      // Effects are re-sorted by y after the move.
      LevelWorld.sortByY(LevelWorld.effects);
      MapEditScreen.callEnterEditing(owner);
   }
   
}
