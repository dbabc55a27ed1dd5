/*
 * Menu entry that, when painted, covers the view with the background and draws a centred result
 * summary. The summary shows the player unit, its name, a level and percent line, a score line, an
 * achievement heading and, if set, an item icon. All values are fixed at construction.
 */
package Nothing;

import Nothing.main.Game;

import javax.microedition.lcdui.Graphics;

final class ResultPanel extends MenuEntry {

     /**
      * i and j are unused; all text is centred at screenWidth / 2 in rows lineHeight apart
      * starting at top.
      */
     public final void paint(Graphics g, int i, int j) {
         // The panel covers the screen: back from the grid's translation and clip.
         Game.resetGraphics(g);
         BaseScreen.drawBackground(g);
         // top adds 10 pixels per scale unit plus 30 per scale step above 1. At scale 2 that is
         // the title height + 2 * margin + 20 + 30 + scrollOffset.
         int top = TitleBar.height + (Layout.margin << 1) + 10 * Layout.scale + 30 * (Layout.scale - 1) + GridMenuScreen.scrollOffset;
         int rowHeight = Layout.lineHeight;
         unit.drawAt(g, Game.screenWidth / 2, top, false);
         // The unit must be a Walker, or this cast throws ClassCastException.
         Game.textFont.drawString(g, (new StringBuffer()).append(Strings.nameLabel).append(((Walker)unit).label).toString(), Game.screenWidth / 2, top + rowHeight, 2);
         Game.textFont.drawString(g, (new StringBuffer()).append(Strings.statusLabels[3]).append(level).append(" (").append(percent).append("%)").toString(), Game.screenWidth / 2, top + (rowHeight << 1), 2);
         Game.textFont.drawString(g, (new StringBuffer()).append(Strings.fishBittenLabel).append(score).toString(), Game.screenWidth / 2, top + rowHeight * 3, 2);
         Game.textFont.drawString(g, (new StringBuffer()).append(Strings.achievement).append(": ").toString(), Game.screenWidth / 2, top + (rowHeight << 2), 2);
         // itemIcon -1 means no icon. Otherwise the icon sits on row 6, leaving row 5 empty below
         // the achievement heading.
         if(itemIcon != -1) {
             ItemDef icon = (ItemDef)ItemTable.getItem(itemIcon);
             icon.drawSprite(g, Game.screenWidth / 2, top + rowHeight * 6, 3);
         }
    }

     /**
      * The scene and label are not kept; the entry is built with null and the given action.
      */
     ResultPanel(FishingScene scene, String label, Action action, Unit player, byte level, byte percent, int score, short itemIcon) {
         super(null, action);
         this.unit = player;
         this.level = level;
         this.percent = percent;
         this.score = score;
         this.itemIcon = itemIcon;
    }

    private final Unit unit;
    private final byte level;
    private final byte percent;
    private final int score;
    private final short itemIcon;
}
