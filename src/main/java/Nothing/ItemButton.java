package Nothing;

import Nothing.main.GameMidlet;

import javax.microedition.lcdui.Graphics;

/**
 * Menu entry that paints a unit's details: picture, name, bonus rows, a scrolling label and a
 * status line.
 */
final class ItemButton extends MenuItem {
    
	private final Unit item;
    private final Wanderer icon;
    private final TextLine nameLabel;

    ItemButton(String nameStr, Action action, Unit itemObj, Wanderer iconWd, TextLine label) {
	super(nameStr, action);
	item = itemObj;
	icon = iconWd;
      nameLabel = label;
    }

    public final void paint(Graphics g, int x, int y) {
	// Rows are 15 scaled pixels apart, and lineY advances only when a row is drawn, so skipped
	// rows leave no gap.
	int lineY; int lineH = 15*Layout.scale;
	item.drawAt(g, GridMenuScreen.panelWidth / 2, 37*Layout.scale, false);
	if (icon != null) {	   
	    icon.drawWithHealth(g, GridMenuScreen.panelWidth / 2 + 15*Layout.scale, 37*Layout.scale, item.delay);
	}
	lineY = 40*Layout.scale;
	Nothing.main.GameCanvas.smallFont.drawString(g, Strings.namePrefix + ((Creature)item).name, 0, lineY, 0);
	lineY += lineH;

	// The player's own bonus comes from playerStats and always shows the percent, even when it is
	// 0. Other units append it only when positive.
	if (item.index == GameMidlet.player.index) {	   
	    if (GameMidlet.playerStats.primaryBonus > 0 || GameMidlet.playerStats.primaryPercent > 0) {
		Nothing.main.GameCanvas.smallFont.drawString(g, Strings.statLabels[0] + GameMidlet.playerStats.primaryBonus + " + " + GameMidlet.playerStats.primaryPercent + "%", 0, lineY, 0);
		lineY += lineH;
	    }
	} else if (item.primaryBonus > 0 || item.primaryPercent > 0) {
	    Nothing.main.GameCanvas.smallFont.drawString(g, Strings.statLabels[0] + item.primaryBonus + " + " + (item.primaryPercent > 0 ? item.primaryPercent + "%" : ""), 0, lineY, 0);
	    lineY += lineH;
	}
	if (item.secondaryBonus > 0 || item.secondaryPercent > 0) {
	    Nothing.main.GameCanvas.smallFont.drawString(g, Strings.statLabels[1] + item.secondaryBonus + " + " + (item.secondaryPercent > 0 ? item.secondaryPercent + "%" : ""), 0, lineY, 0);
	    lineY += lineH;
	}

	int nameOffset = 0;
	// Labels wider than 125 scaled pixels scroll as a marquee. A negative offset is clamped so the
	// text never starts right of x 0.
	if (nameLabel.width > 125*Layout.scale) {
	    nameLabel.updateMarquee(100*Layout.scale);
	    nameOffset = nameLabel.scrollOffset;
	    if (nameOffset < 0) nameOffset = 0;
	}
	Nothing.main.GameCanvas.smallFont.drawString(g, nameLabel.text, 0 - nameOffset, lineY, 0);
	lineY += lineH;

	// The status row appears only when slot 1 is not -1.
	if (item.slots[1] != -1) {
	    Nothing.main.GameCanvas.smallFont.drawString(g, CityMapScreen.statusText(), 0, lineY, 0);
	}
    }
}
