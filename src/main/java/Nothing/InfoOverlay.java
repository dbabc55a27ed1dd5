package Nothing;

import Nothing.main.Game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class InfoOverlay extends AbstractScreen {	
	private Vector lines;
	private int y = 0;
	private int height;
	private static InfoOverlay instance;   
	   
   public static InfoOverlay getInstance() {
		if (instance == null) instance = new InfoOverlay();
		return instance;
	}
   
   public InfoOverlay() {
      this.button = new MenuItem(Strings.backLabel, 0);
   }      
	
	public final void onCommand(final int id) {
		switch (id) {
		case 0:
			Game.closeMenu();
			instance = null;
			break;
		}
	}	
	
	public final void draw(final Graphics g) {
		this.y = Game.screenHeight - Game.touchOffset - this.height - 10;
		Game.panelBackground.drawPanel(g, 8, this.y, Game.screenWidth - 16, this.height, 0);
		this.y += 5 + Layout.padding - Layout.lineHeight / 2;
		for (int loop1 = 0; loop1 < lines.size(); loop1++) {
			String s = (String) lines.elementAt(loop1);
			Game.infoFont.drawString(g, s, 40, (this.y + 3), 0);
			this.y += Layout.lineHeight;
		}
		super.draw(g);		
	}	

	public final void setLines(final Vector s) {
		lines = s;
		this.height = this.lines.size() * Layout.lineHeight + (Layout.padding<<1) + 10;
	}
}
