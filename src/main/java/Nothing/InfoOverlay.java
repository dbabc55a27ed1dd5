/*
 * Singleton bottom panel that lists text lines above the command bar, with a Back command that
 * closes it. setLines stores the lines, marks the panel visible and sizes it. paint draws the
 * panel and the lines, then lets AbstractScreen draw the commands.
 */
package Nothing;

import Nothing.main.Game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class InfoOverlay extends AbstractScreen {	
	private Vector lines;
	private int y = 0;
	private int height;
	private static InfoOverlay instance;   
	/** Shown once it has lines, until its Back command closes it. */
	public boolean visible;
	   
   public static InfoOverlay getInstance() {
		if (instance == null) instance = new InfoOverlay();
		return instance;
	}
   
   public InfoOverlay() {
      this.rightCommand = new MenuEntry(Strings.back, 0);
   }      
	
	public final void onCommand(final int id) {
		switch (id) {
		case 0:
			visible = false;
			Game.closeMenu();
			// Dropping the singleton means the next getInstance builds a fresh overlay.
			instance = null;
			break;
		}
	}	
	
	public final void paint(final Graphics g) {
		// Recomputed on each paint so the panel sits 10 px above the bottom bar.
		this.y = Game.screenHeight - Game.barHeight - this.height - 10;
		Game.panel.drawPanel(g, 8, this.y, Game.screenWidth - 16, this.height, 0);
		this.y += 5 + Layout.padding - Layout.lineHeight / 2;
		for (int i = 0; i < lines.size(); i++) {
			String s = (String) lines.elementAt(i);
			Game.infoFont.drawString(g, s, 40, (this.y + 3), 0);
			this.y += Layout.lineHeight;
		}
		super.paint(g);		
	}	

	public final void setLines(final Vector newLines) {
		lines = newLines;
		visible = true;
		// Example: 3 lines of 12 px with padding 4 give 36 + 8 + 10 = 54 px.
		this.height = this.lines.size() * Layout.lineHeight + (Layout.padding<<1) + 10;
	}
}
