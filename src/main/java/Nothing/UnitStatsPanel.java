/*
 * A menu entry that draws six labelled progress bars from one UnitStats: rank with points, then
 * attack, defense, speed, accuracy and luck. It always passes null as the label to its superclass.
 */
package Nothing;

import javax.microedition.lcdui.Graphics;

final class UnitStatsPanel extends MenuEntry {
    private final UnitStats info;

    UnitStatsPanel(CityMapScreen cityMapScreen, String label, Action action, UnitStats stats) {
        super(null, action);
        this.info = stats;
    }

    public final void paint(Graphics g, int x, int y) {
        int colWidth = GridMenuScreen.panelWidth / 2 + 7;
        CityMapScreen.drawProgressBar(g, Strings.cityLabels[0] + info.rank, colWidth, 11, info.points);
        // The first bar sits at a fixed 11. The rest start at 10 + 17 × scale and step by 17 ×
        // scale, so at scale 1 they fall at 27, 44, 61, 78 and 95.
        int rowY = 10 + 17 * Layout.scale;
        CityMapScreen.drawProgressBar(g, Strings.cityLabels[1], colWidth, rowY, info.attack);
        rowY += 17 * Layout.scale;
        CityMapScreen.drawProgressBar(g, Strings.cityLabels[2], colWidth, rowY, info.defense);
        rowY += 17 * Layout.scale;
        CityMapScreen.drawProgressBar(g, Strings.cityLabels[3], colWidth, rowY, info.speed);
        rowY += 17 * Layout.scale;
        CityMapScreen.drawProgressBar(g, Strings.cityLabels[4], colWidth, rowY, info.accuracy);
        rowY += 17 * Layout.scale;
        CityMapScreen.drawProgressBar(g, Strings.cityLabels[5], colWidth, rowY, info.luck);
    }
}
