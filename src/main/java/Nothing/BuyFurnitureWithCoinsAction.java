/*
 * Buys a furniture template at the editor's cursor. It builds a WorldObject at the cursor cell
 * times cellSize, sends it to the server, then reruns the editor's search for the stored name.
 */
package Nothing;

final class BuyFurnitureWithCoinsAction implements Action {
    private MapEditScreen editor;
    private final MapObjectTemplate template;
    private final String name;

    BuyFurnitureWithCoinsAction(MapEditScreen editor, MapObjectTemplate template, String name) {
        this.editor = editor;
        this.template = template;
        this.name = name;
    }

    public final void run() {
        WorldObject obj = new WorldObject(1, MapEditScreen.getCursorX(editor) * LevelWorld.cellSize, MapEditScreen.getCursorY(editor) * LevelWorld.cellSize, 1, template.spriteId);
        ServerCommands.getInstance().sendBuyFurniture(obj);
        MapEditScreen.applySearch(editor, name);
    }
}
