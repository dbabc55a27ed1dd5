/*
 * Short-lived label that drifts up or down from a point, then removes itself from
 * Game.floatingTexts once its age passes 40 ticks. The number constructor shows a signed value
 * beside an icon, and the text constructor picks a font by size. update waits out the initial
 * delay, then moves the label once per tick. draw multiplies its coordinates by Layout.scale, or
 * by 1 while a battle is playing or paused.
 */
package Nothing;

import Nothing.main.Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FloatingText {
	private int x;
	private int y;
	private byte dy;
	private byte fontIndex = -1;
	private String text = "";
	private Image icon;
	private boolean textOnly = false;
	private int age;
	private int delay;

	public FloatingText(final int x, final int y, final int value, final int dir, final Image img, final int delay) {
	   this.delay = delay;
		this.dy = (byte)dir;
		this.x = x;
		this.y = y;
		if (value > 0) {
			this.text = "+";
		}
		// Negative values get their minus sign from the int itself; zero ends up as empty text, so
		// only the icon shows.
		this.text = this.text + value;
		if (value == 0) {
			this.text = "";
		}
		this.icon = img;
		this.textOnly = false;
		this.fontIndex = -1;
	}

	public FloatingText(final int x, final int y, final String text, final int dir, final int size, final int delay) {
	   this.delay = delay;
		this.dy = (byte)dir;
		this.x = x;
		this.y = y;
		this.text = text;
		this.age = 0;
		this.textOnly = true;
		this.fontIndex = (byte)size;
	}

	public final void update() {
	   if (this.delay > 0) {
	      this.delay--;
	      return;
	   }
      ++this.age;
		if (this.age > 40) {
			this.icon = null;
			Game.floatingTexts.removeElement(this);
		}
		// At ages 1 and 2 the label moves twice as far the opposite way, a small kick before it
		// drifts by dy.
		if (this.age < 3) {
			this.y += -2 * this.dy;
		} else {
			this.y += this.dy;
		}
	}

	public final void draw(final Graphics g) {
	   if (this.delay > 0) return;
		int zoom = Layout.scale;
		if (Game.currentScreen == BattleScreen.instance && (BattleScreen.playing || BattleScreen.paused)) {
		   zoom = 1;
		}
		BitmapFont font = Game.font;
		if (textOnly) {
		   // Size 0 selects the bold font; any other size selects the icon font.
		   if (fontIndex == 0) {
		      font = Game.boldFont;
		   } else {
   			font = Game.fontIcon;
		   }
		}
		 font.drawString(g, this.text, zoom * this.x, zoom * this.y, 2);
		 if (!textOnly) {
		    if (this.icon != null) {
		       g.drawImage(this.icon, zoom * (this.x), zoom * (this.y), Graphics.HCENTER | Graphics.BOTTOM);
		    }
		}
	}
}
