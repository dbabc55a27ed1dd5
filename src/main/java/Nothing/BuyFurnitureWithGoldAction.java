package Nothing;

final class BuyFurnitureWithGoldAction implements Action {
   private MapEditScreen board;
   private final MapObjectTemplate template;
   private final String label;

   BuyFurnitureWithGoldAction(MapEditScreen board, MapObjectTemplate template, String label) {
      this.board = board;
      this.template = template;
      this.label = label;
   }

   public final void run() {
      // Cursor cells are 24 px, so cursor (3,2) places the object at (72,48). The search is
      // re-applied with the label afterwards.
      WorldObject object = new WorldObject(2, MapEditScreen.getCursorX(this.board) * LevelWorld.cellSize, MapEditScreen.getCursorY(this.board) * LevelWorld.cellSize, 1, this.template.spriteId);
      ServerCommands.getInstance().sendObject(object);
      MapEditScreen.applySearch(this.board, this.label);
   }
}
