/*
 * Options overlay drawn over whatever screen was showing when it opened. show records that screen,
 * builds the panel and calls loadSettings to read the stored values. Five rows exist, and only
 * enabled rows are drawn or selectable; row 2 steps the volume while the others toggle between 0
 * and 1. Command 0 saves and returns to the recorded screen. Both saving and loading then call
 * applyLoaded and set the audio volume.
 */
package Nothing;

import Nothing.main.Game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Options screen whose volume and per-row on/off values persist in the record "avatarShowName".
 */
public final class OptionsScreen extends BaseScreen{
    public static OptionsScreen instance;

	/**
	 * Counts paints, wrapping from 4 back to 0.
	 */
	private int frameCounter=0;
    private int selectedSlot = 0;
    private int slotCount = 5;
    /**
     * One 0 or 1 per row, used as the column index into optionTable for the value text.
     */
    public int[] slotValues;
    private int volume = 0;
    private int scrollY;
    private int rowHeight;
    /**
     * Screen behind the options; update and paint delegate to it first.
     */
    private BaseScreen currentScreen;
    public static boolean needsReload=false;
    public static boolean hasSpecialSlot =false;
    /**
     * Rows 0 to 2 are enabled on opening and row 3 only when Game.hasSpecialSlot; nothing here
     * enables row 4.
     */
    private boolean[] slotEnabled = new boolean[slotCount];

    public static OptionsScreen getInstance()
    {
        if( instance == null ) {
            instance = new OptionsScreen();
        }
        return instance;
    }

    public final void show()
    {
        buildLayout();
        // Read before super.show(), so it still refers to the screen being covered.
        this.currentScreen = Game.currentScreen;
        super.show();
        loadSettings();
    }

    public final void onCommand(int i)
    {
        switch (i)
        {
            case 0:
                this.saveSettings(this.volume);
                this.currentScreen.show();
                break;
        }
    }

    /**
     * Panel height is the header plus two paddings plus one rowHeight for each enabled row.
     * Example: header 30, padding 5, rowHeight 20 and four rows give 120. The rows counted are the
     * flags as they stand before this call enables them; the call from loadSettings counts again.
     */
    public final void buildLayout()
    {
        leftCommand = new MenuEntry(Strings.done, 0);
        this.rowHeight = BaseScreen.rowHeight;
        scrollY = Game.screenHeight;
		int totalHeight = MenuPanel.headerHeight+(Layout.padding<<1);
        if(this.slotEnabled != null) {
            for(int i = 0;i<this.slotEnabled.length;i++)
            {
                if(this.slotEnabled[i])
                    totalHeight += this.rowHeight;
            }
			int width=176;
			if(Game.screenWidth<176)width=Game.screenWidth;
            MenuPanel.getInstance().setup(Strings.options, width*Layout.scale, totalHeight, 1);
            if(Game.currentScreen != this) {
                for(int i = 0;i<3;i++)
                {
                    this.slotEnabled[i] = true;
                }
                if ((Game.hasSpecialSlot))
				{
                    this.slotEnabled[3] = true;
				}

                // Fresh zeroed values, so a missing record leaves every toggle off.
                this.slotValues = new int[this.slotCount];
            }
        }
    }

    /**
     * Record format: one byte volume followed by slotCount value bytes. A volume of 0..100 fits a
     * signed byte.
     */
    public final void saveSettings(int level)
    {
        volume=level;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try
        {
            // writeByte keeps only the low 8 bits of each value.
            dos.writeByte(level);
            for(int i = 0;i<slotCount;i++)
            {
                dos.writeByte(slotValues[i]);
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        try
        {
            GameUtil.saveRecord("avatarShowName", baos.toByteArray());
            dos.close();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }

        applyLoaded();

        // The level is the sound volume; 0 turns the sound off.
        Audio.player.setVolume(level);
    }

    /**
     * With no record it returns early, leaving the values from buildLayout and skipping
     * applyLoaded and the volume update. A read failure deletes the record but still applies what
     * was read.
     */
    public final void loadSettings()
    {
        buildLayout();
        DataInputStream dis = ItemTable.openRecord("avatarShowName");
        needsReload=false;
        if(dis == null)
            return;

        try
        {
            volume = dis.readByte();
            slotValues = new int[slotCount];
            for(int i = 0;i<slotCount;i++) {
                slotValues[i] = dis.readByte();
                // A stored byte above 1 reads as 0.
                if (slotValues[i]>1)
                    slotValues[i] = 0;
            }
            dis.close();
        }
        catch(Exception exception)
        {
            // drop a damaged record
            ItemTable.deleteRecord("avatarShowName");
        }

        applyLoaded();
        Audio.player.setVolume(volume);
    }

    private void applyLoaded()
    {
        // Row 3 is read only when the special slot exists; otherwise hasSpecialSlot keeps its last
        // value.
        if (Game.hasSpecialSlot)
            hasSpecialSlot = (slotValues[3] ==1);

        Game.sideMenu.refresh();
        Game.rebuildLayout();
    }

    public final void handleInput() {
        // keys 2/8 move between rows, 4/6 change the value
        if(Game.isKeyPressed(2))
            moveSlot(-1);
        else if(Game.isKeyPressed(8))
            moveSlot(1);
        else if(Game.isKeyPressed(4))
            adjustSlot(-1);
        else if(Game.isKeyPressed(6))
            adjustSlot(1);

        if(Game.pointerPressed && Game.hitTest(MenuPanel.getInstance().x, MenuPanel.getInstance().y, MenuPanel.getInstance().height, MenuPanel.getInstance().width))
        {
            // Consumed so the same press is handled only once.
            Game.pointerPressed = false;
            if(Game.hitTest(MenuPanel.getInstance().x, MenuPanel.getInstance().y, MenuPanel.getInstance().height, MenuPanel.getInstance().width))
            {
				int slot;
                // Row index from the tap's distance below the first row. Example: first row at y
                // 60 and rowHeight 20 put a tap at y 105 on row 2.
                slot = (Game.pointerY-(MenuPanel.getInstance().y+MenuPanel.headerHeight+Layout.padding))/this.rowHeight;

				// skip hidden rows above the tapped one
				for(int i = slot;i>=0;i--)
				{
					if(!this.slotEnabled[i])
						slot++;
				}
				// Tapping the already selected row toggles it, or steps the volume for row 2.
				if(slot==this.selectedSlot)
				{
					if(this.slotValues[this.selectedSlot]==1)
					{
						adjustSlot(-1);
					}
					else
					{
						adjustSlot(+1);
					}
				}
                // Clamped only after the toggle check, and kept as the new selection.
                if(slot>=this.slotCount)
                    slot = this.slotCount-1;
                selectedSlot = slot;
            }
        }

        super.handleInput();
    }

    /**
     * Wraps at both ends and, on a disabled row, recurses one step further in the same direction.
     * Moving down from row 2 with rows 3 and 4 disabled lands on row 0. At least one row must be
     * enabled for the recursion to end.
     */
    private void moveSlot(int step)
    {
        selectedSlot += step;
        if(selectedSlot<0)
            selectedSlot = slotCount-1;
        if(selectedSlot>=slotCount)
            selectedSlot = 0;

        if(!this.slotEnabled[this.selectedSlot])
        {
            moveSlot(step / GameUtil.abs(step));
        }
    }

    private void adjustSlot(int step)
    {

        // Row 2 holds the volume: steps of 10, wrapping 100 to 0 and 0 to 100.
        if(selectedSlot==2)
        {
            volume += step * 10;
            if(volume<0)
                volume = 100;
            if(volume>100)
                volume = 0;
        }
        else
        {
            // Other rows flip between 0 and 1 whatever the step direction.
            if(slotValues[selectedSlot] == 0)
            {

                slotValues[selectedSlot] = 1;
            }

            else
            {
                slotValues[selectedSlot] = 0;
            }
        }
    }

    /**
     * The panel slides in from the bottom by halving scrollY each frame: 320, 160, 80 and so on.
     * At 1, the arithmetic shift of -1 gives -1, so the value lands exactly on 0.
     */
    public final void update()
    {
        currentScreen.update();
        if(scrollY!=0)
        {
            scrollY += (0-scrollY)>>1;
            if(scrollY<0)
                scrollY = 0;
        }
    }

    public final void paint(Graphics g)
    {
        currentScreen.paintOverlay(g);

        // Drawn after the covered screen's overlay, so the options panel appears on top of it.
        paintOverlay(g);
        // The soft-key bar, so that Done shows whatever the screen behind draws.
        Game.resetGraphics(g);
        Game.paintBase(g);

        super.paint(g);
    }

    public final void paintOverlay(Graphics g)
    {
        // Clears any translation left by the screen behind, then applies the slide offset.
        g.translate(-g.getTranslateX(),-g.getTranslateY());
        g.translate(0,scrollY);
        MenuPanel.getInstance().paint(g);
        // Rows start at centerX-65, just below the panel header and padding.
        g.translate(Game.centerX - 65, MenuPanel.getInstance().y + MenuPanel.headerHeight + Layout.padding);
		if(this.frameCounter>=4)this.frameCounter=0;
        int y = -Layout.itemGap/2+this.rowHeight/2;
        int yOffset = 0;
        for(int slot = 0;slot<slotCount;slot++)
        {
            if(this.slotEnabled[slot]==false)
                continue;
            Game.textFont.drawString(g, Strings.optionTable[slot][2], -50 * (Layout.scale-1), yOffset + y, 0);
            // Column 2 of optionTable holds the row label and columns 0 and 1 the value texts.
            Game.textFont.drawString(g, Strings.optionTable[slot][slotValues[slot]], 52 + 50*Layout.scale, yOffset + y -1, 2);

            int selected=0;
            int selectedWidth;
            // The arrows sit half this span either side of the value column: the text width plus
            // 10 plus 15*(layoutMode+1), at least 25*scale. Frame 1 marks the selected row.
            selectedWidth = Game.textFont.stringWidth(Strings.optionTable[slot][slotValues[slot]])+ 10 + 15 * (Game.layoutMode + 1);

			if(selectedWidth<25*Layout.scale)
			{
				selectedWidth=25*Layout.scale;
			}
            if(slot == selectedSlot)
                selected=1;
			int frameY=yOffset+y+Layout.itemGap/2-MenuPanel.sideArrow.frameHeight/2;
            MenuPanel.sideArrow.drawFrameAt(selected, 52 + 50*Layout.scale-(selectedWidth/2), frameY, 0, g);
            MenuPanel.sideArrow.drawFrameAt(selected, 52 + 50*Layout.scale+(selectedWidth/2)-(MenuPanel.sideArrow.frameWidth), frameY, 2, g);

            // Only drawn rows advance yOffset, so hidden rows leave no gap.
            yOffset+=this.rowHeight;
        }

        // The volume is drawn on the third row, which relies on rows 0 and 1 always being enabled.
        Game.textFont.drawString(g, (new StringBuffer()).append(volume).toString(), 52 + 50*Layout.scale, 2*this.rowHeight + y, 2);
        frameCounter++;
    }
}
