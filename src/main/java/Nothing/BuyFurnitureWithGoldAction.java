package Nothing;

/**
 * Buys a furniture template at the editor's cursor: the cursor cell is converted to pixels by
 * multiplying by LevelWorld.cellSize, a new WorldObject at that spot is sent as a purchase, and
 * the editor search is reapplied with the stored label.
 */
final class BuyFurnitureWithGoldAction implements Action {
   private MapEditScreen editor;
   private final MapObjectTemplate template;
   private final String label;

   BuyFurnitureWithGoldAction(MapEditScreen editor, MapObjectTemplate template, String label) {
      this.editor = editor;
      this.template = template;
      this.label = label;
   }

   public final void run() {
      WorldObject object = new WorldObject(2, MapEditScreen.getCursorX(this.editor) * LevelWorld.cellSize, MapEditScreen.getCursorY(this.editor) * LevelWorld.cellSize, 1, this.template.spriteId);
      ServerCommands.getInstance().sendBuyFurniture(object);
      MapEditScreen.applySearch(this.editor, this.label);
   }
}
