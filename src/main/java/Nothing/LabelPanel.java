/*
 * A menu entry that paints a template's icon, a subtitle and a footer in place of its label, each
 * placed relative to the middle of its row height.
 */
package Nothing;

import javax.microedition.lcdui.Graphics;

final class LabelPanel extends MenuEntry {
    private final MapObjectTemplate template;
    private final int height;
    private final String subtitle;
    private final String footer;

    LabelPanel(MapEditScreen editor, String label, Action action, MapObjectTemplate template, int height, String subtitle, String footer) {
        super(label, action);
        this.template = template;
        this.height = height;
        this.subtitle = subtitle;
        this.footer = footer;
    }

    public final void paint(Graphics graphics, int x, int y) {
        // Positions are measured up from the middle: the icon is highest, with its bottom 5 px
        // above the footer line, and the subtitle is lowest.
        ItemTable.drawIcon(graphics, template.iconId, x, y + height / 2 - Layout.TITLE_GAP - Layout.LINE_GAP - 5, 33);
        Nothing.main.Game.titleFont.drawString(graphics, subtitle, x, y + height / 2 - Layout.TITLE_GAP, 2);
        Nothing.main.Game.subFont.drawString(graphics, footer, x, y + height / 2 - Layout.TITLE_GAP - Layout.LINE_GAP, 2);
    }
}
