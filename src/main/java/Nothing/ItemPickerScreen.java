/*
 * Singleton shop screen that lists ItemTable entries for a mode and previews them on a copy of a
 * unit. open copies the unit into previewUnit, picks a starting filter and calls openWithMode,
 * which rebuilds items through collectItems from shopMode, the unit's effectLevel and filterId.
 * Key or touch input moves selectionIndex or cycles the filter. Each move sets scrollTarget, which
 * update eases scrollPos toward, and calls refreshSelectedItem, which puts the chosen entry on the
 * preview copy. Command 0 opens a coin-or-gold purchase dialog for the selection, and
 * applyItemUpdate applies a bought item to the player and to the preview. The scroll fields are
 * static, so every instance shares them.
 */
package Nothing;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemPickerScreen extends BaseScreen
{

	/**
	 * Compared with each entry's type in collectItems; modes 3 and 8 turn off slot filtering,
	 * modes 1, 2, 6 and 7 draw the filter arrows, and a mode with shopMode % 5 == 2 starts at
	 * filter 30.
	 */
	public int shopMode = 0;

	// eased horizontal scroll of the item strip: target, current position, fixed-point remainder, step
	private static int scrollTarget,scrollPos,scrollAccum,scrollStep;
	public static FrameImage iconSheet;

	private String statusText   = "";
	private int    horizontalGap;
	private int    columns        = 30;
	public Vector items;
	private int    itemSpacing;
	/**
	 * Created lazily by getInstance.
	 */
	public static ItemPickerScreen instance;
	private int    headerHeight;
	private int    panelWidth;
	private boolean   loaded;
	private int    selectionIndex;
	private int    filterArrowTimer;
	private int    sideArrowTimer;
	private int    offsetX;
	private int    offsetY;
	private int    dragX;
	private int    dragY;
	/**
	 * Holds the slotKind of the last selected entry, not an item id; -1 means nothing has been
	 * selected since openWithMode.
	 */
	private int    selectedItemId = -1;
	private Unit    previewUnit;
	private int    lineSpacing;
	private int    panelHeight;
	/**
	 * Starts below zero so a long status line holds still for 20 paints before it scrolls.
	 */
	private int    statusScrollX        = -20;
	private boolean   active  = false;
	public int returnLevel = -1;
	/**
	 * 10 and 20 form a toggled pair, 30 to 50 form a cycle, and -1 means no slot filter.
	 */
	private int    filterId     = 10;
	/**
	 * Camera zone recorded each time the list is rebuilt.
	 */
	private int    savedMark;

	public static ItemPickerScreen getInstance()
	{
		if(instance==null)
			instance = new ItemPickerScreen();
		return instance;
	}

	public final void createBackEntry()
	{
		new MenuEntry(Strings.back,2);
	}

	public ItemPickerScreen()
	{
		this.createBackEntry();
		// Gap between the three detail lines drawn under the preview.
		this.lineSpacing = Layout.fontHeight + 4;
		this.horizontalGap = Game.sideMenu.getWidth();
	}

	public final void openWithMode(int mode,Unit unit)
	{
		this.selectedItemId = -1;
		this.shopMode = mode;
		// A new Vector on each call, so a refill from changeFilter replaces the old list instead
		// of appending to it.
		this.items = new Vector();
		// Modes 3 and 8 use filter -1, which lies outside 10..50 and so accepts every slot kind;
		// changeFilter leaves -1 unchanged.
		if (this.shopMode==3||this.shopMode==8)
			this.filterId = -1;

		// collectItems reads filterId, so the mode-based filter override must come before this
		// call.
		this.collectItems(this.shopMode,unit);
		this.savedMark = Camera.getInstance().zone;

		this.loaded = false;
		this.dragX = 0;
		this.dragY = 0;
	}

	/**
	 * Appends entries in table order when they have a positive coin or gold price, their body type
	 * is 0 or equals the unit's effectLevel, their type equals itemType, and they pass the slot
	 * filter. For example, with filter 20 an entry of slotKind 10 is skipped, and with filter -1
	 * it is kept.
	 */
	public final void collectItems(int itemType,Unit unit)
	{
		for (int i= 0;i<ItemTable.entries.length;i++)
		{
			// Entries with baseIndex -2 are never listed.
			if (ItemTable.entries[i].baseIndex==-2)
			{
				continue;
			}

			ItemDef entry = ItemTable.entries[i];
			byte itemBody;
			// A baseIndex of 0 or more is the index of another entry, whose bodyType applies;
			// otherwise the entry's own is used.
			if (entry.baseIndex>=0)
				itemBody = ((MultiFrameEntity)ItemTable.entries[entry.baseIndex]).bodyType;
			else
				itemBody = ((MultiFrameEntity)entry).bodyType;

			// filters 10..50 restrict the list to entries of that slot kind, any other filter accepts all
			if ((entry!=null)&&
				((entry.prices[0]>0)||(entry.prices[1]>0))&&
						((unit.effectLevel==itemBody)||(itemBody==0))&&
							(itemType==entry.type)&&
							(entry.baseIndex>-2)&&
							((this.filterId!=10&&this.filterId!=20&&this.filterId!=30&&this.filterId!=40&&this.filterId!=50)||(entry.slotKind==this.filterId)))
			{
				this.items.addElement(entry);

			}
		}

	}

	/**
	 * Applies an item change for the current unit: valueKind 1 sets its index, 2 its range, anything
	 * else neither. The change is then mirrored into the preview copy.
	 */
	public final void applyItemUpdate(short itemId,int value,byte valueKind,String message)
	{
		// The message is shown whatever valueKind is; pendingAction is cleared at the end on every
		// path.
		Game.showMessage(message);

		if(valueKind==1)
		{
			GameMidlet.player.setIndex(value);
		}
		else if(valueKind ==2)
		{
			GameMidlet.player.setRange(value);
		}

		ItemDef itemEntry = ItemTable.getItem(itemId);
		// Entries with baseIndex -2 only change the index or range above.
		if (itemEntry.baseIndex!=-2)
		{
			OwnedItem currentItem;
			// An item of the same slot kind is overwritten in place rather than added twice.
			if ((currentItem =ItemTable.findItem(itemEntry.slotKind,GameMidlet.player.items))!=null)
			{
				currentItem.itemId = itemId;
			}
			else if ((itemEntry.slotKind==-1)&&(GameMidlet.player.dropId!=-1))
			{
				GameMidlet.player.setDropId(itemId);
				ServerCommands.getInstance().sendShortValue(GameMidlet.player.dropId);
			}
			else
			{
				GameMidlet.player.addItem(new OwnedItem(itemId));
				GameMidlet.player.sortItems();
			}
			GameMidlet.player.setFrameId(11);
			if (this.previewUnit!=null)
			{
				// The preview copy gets the same replace-or-add treatment, but never the dropId
				// path.
				if ((currentItem = ItemTable.findItem(itemEntry.slotKind,this.previewUnit.items))!=null)
				{
					currentItem.itemId = itemId;
				}
				else
				{
					this.previewUnit.addItem(new OwnedItem(itemId));
					this.previewUnit.sortItems();
				}
			}
			// The dropId check runs after the branch above, so a slot kind -1 entry sends its slot
			// either here or there.
			if ((itemEntry.slotKind==-1)&&(GameMidlet.player.dropId==-1))
			{
				GameMidlet.player.refresh();
				ServerCommands.getInstance().sendShortValue(GameMidlet.player.dropId);
			}
		}
		GameMidlet.pendingAction=null;
	}

	public static void showMenu()
	{
		RequestSender.getInstance().requestScreen(9);
	}

	/**
	 * Both arrow timers decay by one per frame toward 0, so a timer set to 3 keeps its arrow lit
	 * for three updates.
	 */
	public final void update()
	{

		Game.hud.update();

		if(active)
			this.previewUnit.animate();

		if (this.filterArrowTimer<0)
		{
			this.filterArrowTimer = (this.filterArrowTimer+1); } else if (this.filterArrowTimer>0) {
			this.filterArrowTimer = (this.filterArrowTimer-1);
		}
		if (this.sideArrowTimer<0)
			this.sideArrowTimer=(this.sideArrowTimer+1); else if (this.sideArrowTimer>0) {
			this.sideArrowTimer=(this.sideArrowTimer-1);
		}
		// Each frame moves a quarter of the remaining distance, keeping the fraction in the low
		// four bits. Example: target 100 from 0 gives step 400 and a move of 25. Next, distance 75
		// gives step 300, a move of 18 and remainder 12.
		if (scrollPos!=scrollTarget)
		{
			scrollStep=(scrollTarget-scrollPos<<2);
			scrollAccum += scrollStep;
			scrollPos += (scrollAccum>>4);
			scrollAccum = (scrollAccum&0xF);
		}
	}

	/**
	 * Clamps to 0 first and size-1 last, so on an empty list the index ends at -1, which
	 * refreshSelectedItem, paint and onCommand treat as no selection. The side arrow stays lit for
	 * two frames: the left one when direction is negative and the right one when it is positive.
	 */
	private void moveSelection(int direction)
	{
		this.selectionIndex = (this.selectionIndex+direction);
		if (this.selectionIndex<0)
			this.selectionIndex = 0;
		if (this.selectionIndex>=this.items.size())
			this.selectionIndex = (this.items.size()-1);
		Game.scrollState.setSelection(this.selectionIndex);
		scrollTarget=(this.selectionIndex * this.itemSpacing);
		this.refreshSelectedItem();
		this.sideArrowTimer = (direction*2);
	}

	public final void handleInput()
	{
		super.handleInput();
		// While the picker is inactive, the HUD is activated and input goes to the player.
		if(!active)
			Game.hud.activate();

		if(this.active)
		{
			if (Game.touchMode)
			{
				// Touch boxes sit over the arrows that paintOverlay draws, offset by offsetX and
				// offsetY+headerHeight because painting translates by the same amounts.
				if (Game.hitTest((this.offsetX+4),(this.offsetY+this.headerHeight+40*Layout.scale+30*Layout.scale/2-13*Layout.scale),40*Layout.scale,30*Layout.scale))
				{
					this.moveSelection(-1);
				}
				if (Game.hitTest((this.offsetX+this.panelWidth-40*Layout.scale-4),(this.offsetY+this.headerHeight+40*Layout.scale+30*Layout.scale/2-13*Layout.scale),40*Layout.scale,30*Layout.scale))
				{
					this.moveSelection(1);
				}
				if (Game.hitTest((this.offsetX+this.panelWidth/2-20*Layout.scale),(this.offsetY+this.headerHeight+26*Layout.scale-13*Layout.scale),40*Layout.scale,25*Layout.scale))
				{
					this.filterArrowTimer = -3;
					changeFilter(-1);
				}
				// The bottom filter box moves down with layoutMode and by 8 more pixels at scale
				// 1, so that it stays over the drawn arrow.
				if (Game.hitTest((this.offsetX+this.panelWidth/2-20*Layout.scale),(this.offsetY+this.headerHeight+75*Layout.scale+10*Game.layoutMode-13*Layout.scale+((Layout.scale==1)?8:0)),40*Layout.scale,25*Layout.scale))
				{
					changeFilter(1);
					this.filterArrowTimer = 3;
				}
				if (centerCommand!=null&&Game.hitTest((this.offsetX+this.panelWidth/2-15*Layout.scale),(this.offsetY+this.headerHeight+40*Layout.scale),30*Layout.scale,30*Layout.scale))
				{
					centerCommand.activate();
				}
			}

			// keys 4/6 move the selection, 2/8 switch the filter
			if(Game.isKeyPressed(4))
			{
				this.moveSelection(-1);
			}
			else if(Game.isKeyPressed(6))
			{
				this.moveSelection(1);
			}
			else if(Game.isKeyPressed(2))
			{
				this.filterArrowTimer = -3;
				changeFilter(-1);
			}
			else if(Game.isKeyPressed(8))
			{
				changeFilter(1);
				this.filterArrowTimer = 3;
			}

		}
		else
		{
			GameMidlet.player.handleInput();
		}
	}



	/**
	 * 10 and 20 swap whatever dir is. From 30 to 50 the filter steps by dir*10 and wraps: 50 going
	 * up gives 60, then 30; 30 going down gives 20, then 50. Filter -1 stays unchanged, so nothing
	 * is rebuilt. When the filter does change, the list is rebuilt for previewUnit and the
	 * selection returns to the first item.
	 */
	private void changeFilter(int dir)
	{
		int oldFilter = this.filterId;
		if (this.filterId < 30)
		{
			if(this.filterId==10)
				this.filterId = 20;
			else if(this.filterId==20)
				this.filterId = 10;
		}
		else
		{
			this.filterId += dir*10;
			if (this.filterId<30)
				this.filterId = 50;
			if (this.filterId>50)
				this.filterId = 30;
		}
		if (this.filterId!=oldFilter)
		{
			this.openWithMode(shopMode,this.previewUnit);
			selectionIndex = 0;
			scrollTarget=(this.selectionIndex * this.itemSpacing);
			// The scroll content is sized for three item widths more than the list holds.
			Game.scrollState.setLayout(this.offsetX,this.offsetY,this.itemSpacing,30,(this.items.size()+3)*this.itemSpacing,30,120,30,this.items.size()+3);
			Game.scrollState.setSelection(this.selectionIndex);
		}

	}

	/**
	 * In modes 3 and 8, the item matched by the previous selectedItemId is first removed from the
	 * preview. The new entry then replaces the preview item of the same slot kind or is added to
	 * the preview.
	 */
	private void refreshSelectedItem()
	{
		OwnedItem currentItem;
		if (((shopMode==3)||(shopMode==8))&&(this.selectedItemId!=-1)&&((currentItem =ItemTable.findRecord(this.previewUnit.items,this.selectedItemId))!=null))
		this.previewUnit.items.removeElement(currentItem);
		if ((this.selectionIndex>=0)&&(this.selectionIndex<this.items.size()))
		{
			ItemDef entry;
			this.selectedItemId = (entry = (ItemDef)this.items.elementAt(this.selectionIndex)).slotKind;
			// Slots are matched by slotKind; the stored itemId is the entry's itemId.
			if ((currentItem = ItemTable.findItem(entry.slotKind,this.previewUnit.items))!=null)
			{
				currentItem.itemId = entry.itemId;
			}
			else
			{
				this.previewUnit.putItem(new OwnedItem(entry.itemId));
			}
			this.previewUnit.sortItems();
		}
	}

	public static void showItemDetail(ItemDef entry)
	{
		// One buy command for each currency, both bound to this entry.
		Game.showDialog(entry.prices[0],entry.prices[1],new BuyWithCoinsCommand(entry),new BuyWithGoldCommand(entry),null);
	}

	/**
	 * The panel is 176 by 180 scaled, with its height capped at the screen height minus the menu
	 * header. Layout mode 1 fixes the width at 200 and adds 20 to the height. A panel still wider
	 * than the screen fills it.
	 */
	public final void layout()
	{

		this.panelWidth = 176*Layout.scale;
		this.panelHeight = 180*Layout.scale;
		if (Game.screenHeight-MenuPanel.headerHeight<this.panelHeight)
			this.panelHeight = Game.screenHeight-MenuPanel.headerHeight;

		if(Game.layoutMode==1)
		{
			this.panelWidth = 200;
			this.panelHeight += 20;
		}

		if (this.panelWidth>Game.screenWidth)
		{
			this.panelWidth = Game.screenWidth;
			this.panelHeight = Game.screenHeight - MenuPanel.headerHeight;
			this.headerHeight = 10;
			this.lineSpacing= 10;
		}

		this.headerHeight = MenuPanel.headerHeight + 5 * Layout.scale;

		// Two items fit across the strip. For example, at scale 1 with panelWidth 176 and a
		// horizontalGap of 40, this gives 136/2-15 = 53 pixels per item.
		this.itemSpacing = ((this.panelWidth-this.horizontalGap)/2)-15*Layout.scale;


		MenuPanel.getInstance().setup(Strings.titleText, this.panelWidth, this.panelHeight, 1);
		this.offsetX = (Game.centerX-this.panelWidth/2);
		this.offsetY = (Game.centerY-MenuPanel.getInstance().width/2);

		// Recomputes the scroll target because itemSpacing may have changed.
		scrollTarget=(this.selectionIndex * this.itemSpacing);
		Game.scrollState.setLayout(this.offsetX,this.offsetY,this.horizontalGap,30,(this.items.size()+3)*this.itemSpacing,30,120,30,this.items.size()+3);

	}

	/**
	 * 0 comes from Select, 1 from the Back entry that open creates, and 2 from the Back entry made
	 * in the constructor.
	 */
	public final void onCommand(int index)
	{
		switch (index)
		{
			case 0:

			// An empty list has no item to show.
			if (this.selectionIndex<0||this.selectionIndex>=this.items.size())
				break;
			int itemId = ((ItemDef)this.items.elementAt(this.selectionIndex)).itemId;
			ItemDef drawItem = ItemTable.getItem((short)itemId);
			showItemDetail(drawItem);

			break;
			case 1:
				// Setting active to false sends input back to the player and stops the panel from
				// being painted.
				active=false;
				this.leftCommand = CityMapScreen.getInstance().leftCommand;
				this.centerCommand = null;
				this.rightCommand = null;

				break;
			case 2:
				this.leftCommand = CityMapScreen.getInstance().leftCommand;
				this.rightCommand = null;
				this.centerCommand = null;
				break;
		}
	}

	public final void open(Unit unit)
	{
		// work on a copy of the unit so the preview can be changed freely
		previewUnit = new Unit();
		previewUnit.items = new Vector();
		previewUnit.effectLevel = unit.effectLevel;
		for(int i = 0;i<unit.items.size();i++)
		{
			OwnedItem inventoryItem = new OwnedItem();
			inventoryItem.itemId = ((OwnedItem) unit.items.elementAt(i)).itemId;
			previewUnit.addItem(inventoryItem);
		}

		// Reset before openWithMode, because collectItems reads the filter and would otherwise
		// reuse the last one.
		this.filterId = 10;
		if(this.shopMode % 5 ==2)
			this.filterId = 30;
		this.openWithMode(this.shopMode,unit);
		this.active = true;
		selectionIndex = 0;
		// layout uses items.size(), so it must run after the list is built. refreshSelectedItem
		// then dresses the preview in the first entry.
		layout();
		this.refreshSelectedItem();

		Game.scrollState.setSelection(selectionIndex);

		centerCommand=new MenuEntry(Strings.select,0);
		rightCommand=new MenuEntry(Strings.back,1);
		leftCommand=null;
		if(Game.currentScreen!=instance)
			show();
	}

	public final void paint(Graphics g)
	{

		paintOverlay(g);

		super.paint(g);
	}

	/**
	 * Draws the panel, the player's stats line, the strip of unselected items, the preview unit
	 * wearing the selection, and then three detail lines for the selected entry.
	 */
	public final void paintOverlay(Graphics g)
	{
		Game.hud.paintOverlay(g);
		Game.hud.paintFrame(g);

		Game.drawStatusBar(g);

		if(active)
		{
			MenuPanel.getInstance().paint(g);
			String unitStats = Game.formatPrice(GameMidlet.player.stats[0], GameMidlet.player.stats[2], false);

			g.translate(this.offsetX,this.offsetY);
			Game.font.drawString(g, unitStats, 9+Layout.padding, headerHeight-10, 0);
			g.translate(0,this.headerHeight);


			// Background box of the scrolling item strip, between the two side arrows.
			MenuPanel.fillBox(this.horizontalGap/2+4,40*Layout.scale, this.panelWidth-(this.horizontalGap+8),30*Layout.scale,6201499,g);


			if (this.shopMode==1||this.shopMode==7||this.shopMode==2||this.shopMode==6)
			{

				MenuPanel.upArrow.drawFrame((this.filterArrowTimer<0)?1:0,this.panelWidth/2,26*Layout.scale,7,3,g);
				MenuPanel.upArrow.drawFrame((this.filterArrowTimer>0)?1:0,this.panelWidth/2,75*Layout.scale+10*Game.layoutMode,4,3,g);
			}



			MenuPanel.upArrow.drawFrame((this.sideArrowTimer<0)?1:0,(this.horizontalGap/2+4)/2,40*Layout.scale+ 30*Layout.scale/2,2,3,g);
			MenuPanel.upArrow.drawFrame((this.sideArrowTimer>0)?1:0,(this.horizontalGap/2+4)/2+(this.panelWidth-(this.horizontalGap+8)+(this.horizontalGap/2+4)),40*Layout.scale+ 30*Layout.scale/2,0,3,g);


			int start;

			// Clipped to the strip. Item i is drawn at panelWidth/2 + i*itemSpacing - scrollPos.
			// Example: with selection 2 and spacing 53, the target is 106, so item 2 settles at
			// panelWidth/2, under the preview unit.
			g.setClip(this.horizontalGap/2+4,20,this.panelWidth-(this.horizontalGap+8),130);

			g.translate(-scrollPos,0);

			if((start=scrollPos/this.itemSpacing)<0)start=0;
			int end=start+6;

			if(end>=this.items.size())
				end=this.items.size();

			for (int i = 0;i<this.items.size();i++)
			{
				// The selected item is skipped because the preview unit shows it in the middle.
				if(i!=selectionIndex)
				{
					ItemDef drawItem;
					drawItem = (ItemDef)this.items.elementAt(i);
					drawItem.drawSpriteScaled(g, this.panelWidth/2+i*this.itemSpacing, 55*Layout.scale, 0, 3);
				}
			}
			// Clears every translation and then reapplies only the panel offset, so the preview is
			// not shifted by scrollPos.
			g.translate(-g.getTranslateX(),-g.getTranslateY());
			g.translate(this.offsetX,this.offsetY+this.headerHeight);
			g.setClip(5,0,this.panelWidth-10,150*Layout.scale);
			this.previewUnit.drawAt(g, this.panelWidth/2,65*Layout.scale+(Layout.scale-1)*5,false);

			if ((this.selectionIndex>=0)&&(this.selectionIndex<this.items.size()))
			{
				ItemDef selectedItem = (ItemDef)this.items.elementAt(this.selectionIndex);
					this.statusText = "";

					if(selectedItem.slotKind==20)statusText=Strings.prefixSpecial;
					else		if(selectedItem.slotKind==10)statusText=Strings.prefixNormal;
					statusText=(statusText)+(ItemTable.describeEntry(selectedItem));
					int itemDetailY = 75*Layout.scale+50*(Layout.scale-1)+(Game.layoutMode==1?20:0);


				int itemDetailX = 0;
				int width = Game.font.stringWidth(this.statusText);
				// text wider than the panel scrolls sideways, pausing at the start
				if(width>this.panelWidth-10)
				{
					this.statusScrollX++;
					// Wraps once the text has moved 15 pixels past its end. Example: width 200 in
					// a 176-wide panel gives a limit of 200+15-166 = 49, so the offset runs from 0
					// to 49 and then back to -20.
					if(statusScrollX>width+15-(this.panelWidth-10))
						this.statusScrollX = -20;
				}
				if(this.statusScrollX<0)itemDetailX = 0;
				else		itemDetailX = this.statusScrollX;
				Game.font.drawString(g, this.statusText, 9-itemDetailX+Layout.padding, itemDetailY, 0);

				// The price goes on the second line and the stats on the third, each lineSpacing
				// apart.
				Game.font.drawString(g, Game.formatPrice(selectedItem.prices[0], selectedItem.prices[1], false), 9+Layout.padding, itemDetailY+this.lineSpacing, 0);
				Game.font.drawString(g, Strings.labelStats[0] + ItemTable.describeDetail(selectedItem), 9+Layout.padding, itemDetailY+this.lineSpacing * 2, 0);
			}

		}
	}

}
