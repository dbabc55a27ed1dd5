/*
 * Menu entry that paints a detail card for a unit: its figure with an optional follower beside it,
 * then rows for name, two stat lines, a scrolling name label and a status line. Each row moves the
 * next one down by 15 times the layout scale, and a stat row is drawn and takes space only when
 * one of its values is above zero.
 */
package Nothing;

import Nothing.main.GameMidlet;

import javax.microedition.lcdui.Graphics;

final class ItemButton extends MenuEntry {
    
	private final Unit item;
    private final Wanderer follower;
    private final ScrollingText nameLabel;

    ItemButton(String nameStr, Action action, Unit itemObj, Wanderer followerOfItem, ScrollingText label) {
	super(nameStr, action);
	item = itemObj;
	follower = followerOfItem;
      nameLabel = label;
    }

    public final void paint(Graphics g, int x, int y) {
	int lineY; int lineH = 15*Layout.scale;
	item.drawAt(g, GridMenuScreen.panelWidth / 2, 37*Layout.scale, false);
	if (follower != null) {	   
	    follower.drawWithHealth(g, GridMenuScreen.panelWidth / 2 + 15*Layout.scale, 37*Layout.scale, item.delay);
	}
	lineY = 40*Layout.scale;
	Nothing.main.Game.smallFont.drawString(g, Strings.nameLabel + item.label, 0, lineY, 0);
	lineY += lineH;

	// The player's own first stat row reads from the global player stats and always shows the
	// percent; for other units the percent is left off when it is zero.
	if (item.id == GameMidlet.player.id) {	   
	    if (GameMidlet.playerStats.rank > 0 || GameMidlet.playerStats.points > 0) {
		Nothing.main.Game.smallFont.drawString(g, Strings.statLabels[0] + GameMidlet.playerStats.rank + " + " + GameMidlet.playerStats.points + "%", 0, lineY, 0);
		lineY += lineH;
	    }
	} else if (item.scoreLevel > 0 || item.levelProgress > 0) {
	    Nothing.main.Game.smallFont.drawString(g, Strings.statLabels[0] + item.scoreLevel + " + " + (item.levelProgress > 0 ? item.levelProgress + "%" : ""), 0, lineY, 0);
	    lineY += lineH;
	}
	if (item.secondaryBonus > 0 || item.secondaryPercent > 0) {
	    Nothing.main.Game.smallFont.drawString(g, Strings.statLabels[1] + item.secondaryBonus + " + " + (item.secondaryPercent > 0 ? item.secondaryPercent + "%" : ""), 0, lineY, 0);
	    lineY += lineH;
	}

	int nameOffset = 0;
	// Once the label's duration passes 125 scaled units it is advanced and drawn shifted left by
	// its scrollX, clamped at zero.
	if (nameLabel.duration > 125*Layout.scale) {
	    nameLabel.advanceScroll(100*Layout.scale);
	    nameOffset = nameLabel.scrollX;
	    if (nameOffset < 0) nameOffset = 0;
	}
	Nothing.main.Game.smallFont.drawString(g, nameLabel.text, 0 - nameOffset, lineY, 0);
	lineY += lineH;

	// The status line is only shown when the unit's second stat is not -1.
	if (item.stats[1] != -1) {
	    Nothing.main.Game.smallFont.drawString(g, CityMapScreen.getStatusText(), 0, lineY, 0);
	}
    }
}
