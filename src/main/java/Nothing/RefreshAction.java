/*
 * Action that makes the map editor show its owner menu again.
 */
package Nothing;

final class RefreshAction implements Action {
    private MapEditScreen editor;

    RefreshAction(MapEditScreen editor) {
        this.editor = editor;
    }

    public final void run() {
        MapEditScreen.callShowOwnerMenu(editor);
    }
}
