/*
 * Shows a modal form of text entries, each with a one- or two-line label to its left, centred on
 * screen. A caller fetches the shared instance and calls setup with the entries, the label rows
 * and the centre command. handleInput, onKey and paint then use the layout and focus that setup
 * computed, so setup must come first. Keys 2 and 8 move focus, and only the focused entry receives
 * key codes and supplies the right command.
 */
package Nothing;

import javax.microedition.lcdui.Graphics;

import Nothing.main.Game;

public final class FormDialog extends AbstractScreen {

	public static FormDialog getInstance() {
		if (instance == null) {
			instance = new FormDialog();
			return instance;
		}

		return instance;
	}

	/**
	 * Command 0 leaves by clearing Game.activeDialog. Every other command is passed to the game's
	 * command handler.
	 */
	public final void onCommand(final int cmd) {
		switch (cmd) {
			case 0: // close the form
				Game.activeDialog = null;
				break;
			default: // pass the form's commands on
				Game.currentScreen.onCommand(cmd);
				break;
		}
	}

	/* width,height of the form */
	private int width = 200 + (Game.layoutMode * 88), height;

	/* position and current entry */
	private int left = (Game.screenWidth - width) / 2, top, selected;

	private TextInput[] entries;
	private String title;

	private int titleWidth;

	private String[][] rows;
	/** singleton instance */
	public static FormDialog instance;

	public final void setup(final TextInput[] entries, final String title, final String[][] rows, final MenuEntry backEntry) {
		this.leftCommand = new MenuEntry(Strings.cancelLabel, 0);
		this.centerCommand = backEntry;
		this.title = title;
		this.entries = entries;
		this.rows = rows;
		// Each entry takes two entry heights, so three entries of height 20 add 120 below the
		// header.
		this.height = MenuPanel.headerHeight + padding + lineHeight + (entries[0].height << 1) * entries.length + (Game.layoutMode * 12);

		top = (Game.screenHeight - Game.barHeight - height) / 2;
		for (int i = 0; i < entries.length; ++i) {
			// Every entry's width uses the first label's width, so rows[0][0] fixes the label
			// column for the whole form.
			entries[i].width = width - (40 * (Game.layoutMode + 1)) - Game.font.stringWidth(rows[0][0]);
			entries[i].x = left + width - entries[i].width - (10 * (Game.layoutMode + 1));
			// Entries are spaced two entry heights apart, matching the height reserved above.
			entries[i].y = top + MenuPanel.headerHeight + padding + lineHeight + ((entries[0].height * i) << 1);
		}
		// The title tab is the title's width plus margin, but never narrower than 50 + 20 * scale.
		titleWidth = Game.font.stringWidth(title) + 20 * scale;
		if (titleWidth < 50 + 20 * scale)
			titleWidth = 50 + 20 * scale;

		// A new form starts on its first entry, the one its caller focused.
		selected = 0;
		// This reads entries[0], so setup needs a non-empty entry array.
		refreshSelection();
	}

	public final void handleInput() {
		// All entries are updated every frame, not just the focused one.
		for (int i = 0; i < entries.length; ++i) {
			entries[i].update();
		}

		boolean changed = false;
		if (Game.isKeyPressed(2)) {
			--selected;
			if (selected < 0)
				selected = entries.length - 1;
			changed = true;
		} else if (Game.isKeyPressed(8)) {
			++selected;
			if (selected > entries.length - 1)
				selected = 0;
			changed = true;
		}

		if (changed)
			refreshSelection();
		super.handleInput();
	}

	

    /** Marks the entry that currently has focus */
	private void refreshSelection() {
		for (int i = 0; i < entries.length; ++i) {
			entries[i].setFocused(false);
		}
		entries[selected].setFocused(true);
		// The right soft command becomes the focused entry's edit command.
		this.rightCommand = entries[selected].editCommand;
	}

	public final void onKey(final int keyCode) {
		for (int i = 0; i < entries.length; ++i) {
			if (entries[i].isFocused())
				entries[i].onKey(keyCode);
		}
		super.onKey(keyCode);
	}
    public final void paint(final Graphics g) {
		Game.drawBackdrop(g);
		Game.panel.drawPanelFull(g, left, top, height, width, 0, 0, MenuPanel.getInstance().rowHeight, titleWidth,
				MenuPanel.headerHeight, 1, 1, MenuPanel.getInstance().times,MenuPanel.getInstance().values, title);
		for (int i = 0; i < entries.length; ++i) {
			g.setClip(left + (4 * scale), top, width - (8 * scale), height);
			int sw = Game.font.stringWidth(rows[i][0]);
			int sx = entries[i].x - sw - 5;
			// A label starts at the panel's inner left edge unless it is too wide, in which case
			// it sits 5 pixels left of its entry.
			if (sx > left + (4 * scale) + 5)
				sx = left + (4 * scale) + 5;
			// An empty second row string draws one line; otherwise two lines are centred on the
			// entry.
			int lineCount = 2;
			if (rows[i][1].equals(""))
				lineCount = 1;
			for (int j = 0; j < lineCount; ++j) {
				Game.font.drawString(g, rows[i][j], sx, entries[i].y + (entries[i].height / 2) - ((lineHeight * lineCount) / 2) + (lineHeight * j), 0);
			}
			entries[i].paint(g);
		}
		if (LevelSelectScreen.inGame)
			LevelSelectScreen.drawBar(g);
		super.paint(g);
	}

}
