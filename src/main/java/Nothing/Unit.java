/*
 * Models one character on the city map: its stats, score level, name and an ordered list of owned
 * items that are drawn as stacked sprite layers, plus its per-tick movement and animation.
 * updateAnimation is the per-tick entry point and calls stepMove. stepMove runs animate to pick
 * the frame from frameTable, plays the frameId blink, walks toward targetX/targetY or takes the
 * next queued path step, and settles paired actions between the units named by targetId and
 * partnerId. handleInput turns held keypad keys into velocities for the controlled unit and
 * reports positions through CityMapScreen. interact, setStateChecked, releaseTile and checkTile
 * read and rewrite world.cellTypes as a unit enters or leaves certain cells, while putItem,
 * removeDestroyed and sortItems maintain the item list.
 */
package Nothing;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Unit extends Walker
{

      /**
       * Index 0 holds the value that setIndex writes and getIndex reads, and index 2 holds the
       * range from setRange; index 1 keeps its initial -1 within this class.
       */
      public int[] stats = {
          0, -1, 0
      };
      /**
       * Starts empty; setIndex rebuilds it as the level name followed by Strings.SEPARATOR.
       */
      public String levelName = "";
      public String caption;
      /**
       * Written by setName: a name longer than 7 characters keeps its first 6 characters plus
       * "..", and shorter names are kept whole.
       */
      public String shortName;
      /**
       * scoreLevel and levelProgress are derived together by setScore and never written separately
       * here.
       */
      public byte scoreLevel;
      public byte levelProgress;
      /** The farm's level and growth stage, as the farm inventory (60) sends them; setLevel raises the level. */
      public byte farmLevel;
      public byte farmStage;
      /** The second bonus row of the unit panel (ItemButton): bonus and percent; no packet of this tree fills them yet. */
      public byte secondaryBonus;
      public byte secondaryPercent;
      public byte rank;
      public boolean isHidden;
      public int score;
      /**
       * While true, paint draws nothing and handleInput ignores keys; resolving or abandoning a
       * paired action clears it on both participants.
       */
      public boolean isBusy = false;
      /**
       * A selected unit removes itself from the world in updateAnimation once its path is empty
       * and it stands exactly on its target.
       */
      public boolean isSelected = false;
      /**
       * Read only when action -2 resolves: for the player's own unit it triggers unit command 100
       * and a position report, then it is cleared.
       */
      public boolean isRetaliating;
      public byte moveType = -1;
      /**
       * Created by addItem on first use; paint, drawAt, sortItems, putItem and removeDestroyed
       * call items.size() without a null check, so addItem must have run before any of them.
       */
      public Vector items;
      /**
       * ShortPair records whose first value is the frameId to show and whose second value is the
       * queueTicks count at which to show it; updateAnimation applies at most one record per tick.
       */
      public Vector pendingEffects;
      /**
       * Queue of Position steps that stepMove consumes from the front. x and y are the next target
       * and z the facing, except that a step with x and y both -1 carries a state in z, as queued
       * by setStateChecked.
       */
      public Vector path = new Vector();
      /**
       * Extra vertical offset added with hopOffset to y when drawing. It is set negative when the
       * unit takes certain cells and reset to 0 whenever state is 0.
       */
      public byte jumpOffset;
      /**
       * The facing the unit returns to when its path runs out, and the facing kept by an action -5
       * snap.
       */
      public byte lastDirection;
      public byte mode;
      /**
       * Ids of the two participants in a paired action; -1 means none. The target unit resolves
       * the action in stepMove and then sets all three ids, actionId included, back to -1.
       */
      public int targetId;
      public int partnerId;
      public int actionId;
      /**
       * 0 means no action. -5 makes arrival snap to the target and report the position; -3, -2, 9
       * and 12 are resolved by the target unit in stepMove. Any nonzero value blocks handleInput.
       */
      public int actionState = 0;
      /**
       * -1 means off. Otherwise it counts ticks spent in state 0, calls sleep on every sixth count
       * and switches itself off once it passes 30.
       */
      public int idleTimer = -1;
      /**
       * An item id drawn in place of any item whose slotKind is 40; the default 4 leaves that
       * item's own sprite. The stepMove blink also toggles between 4 and savedFrame.
       */
      public short frameId = 4;
      /**
       * Counts blink ticks; any nonzero value keeps the blink running in stepMove.
       */
      public short animTimer = 0;
      /**
       * While positive, the target of a paired action spends each arrival tick counting it down
       * instead of resolving the action.
       */
      public short stunTicks;
      public short delay;
      /**
       * Holds the id of the last item that removeDestroyed dropped, or the id passed to setDropId.
       */
      public short dropId = -1;
      /**
       * Item whose icon is drawn at the left edge of the name; when it is not -1, the name also
       * shifts 7 units right.
       */
      public short iconId = -1;
      /**
       * The last heading from GameUtil.atan2Angle, which is fed to GameUtil.cos and sin to split a
       * step into x and y parts.
       */
      public int angle = 0;
      /**
       * When positive, animate counts cooldown down and paint may add the item-606 layer; a higher
       * level divides the random refill of cooldown by more.
       */
      public byte effectLevel;
      /**
       * Frame of effectSheet drawn to the right of the name; -1 draws nothing.
       */
      public byte effectIcon = -1;
      /**
       * Static, so one sheet is shared by every unit.
       */
      public static FrameImage effectSheet;
      /**
       * The frameId captured when a blink starts; it is restored on the blink's alternate phases.
       */
      public short savedFrame;
      /**
       * Ticks counted since the last pending effect was applied, compared against each record's
       * second value.
       */
      public short queueTicks = 0;
      /**
       * Column 0 to 9 into frameTable. animate advances it once per call with wraparound, and the
       * constructor starts it at a random column.
       */
      private byte frame;
      /**
       * Set when sortItems must run again; updateAnimation retries only on frames where
       * Game.frameCount % 20 == 10, so at most once every 20 frames.
       */
      private boolean needsSort = false;
      /**
       * Counts the ticks a left or right key is held. Movement starts only when it exceeds 2, so
       * pressing toward a new side turns the unit first and moves it from the fourth held tick.
       * Holding toward the current facing after a release starts at 3 and moves at once.
       */
      private int walkTicks = 0;
      /**
       * Counted down by animate while effectLevel > 0 and refilled when it drops below 1; paint
       * adds the item-606 layer while it is below 1 + effectLevel.
       */
      private short cooldown;
      /**
       * Indexed by facing, so facing must be 0, 1 or 2 when the name is drawn.
       */
      private static byte[] offsetX = {-3, 0, 1};
      /**
       * Width of the full label in Game.font, set by setName. It positions the icon and the effect
       * frame around the centred name.
       */
      private short nameWidth;
      /**
       * Rows are indexed by state and columns by frame. Row 0 gives 0 for columns 0–4 and 1 for
       * columns 5–9, row 1 gives 0 then 2, and every later row holds its own index. So state 0
       * alternates between levels 0 and 1 every five ticks, and states 2 to 13 hold one level.
       */
      private static byte frameTable[][] = {
          {0, 0, 0, 0, 0, 1, 1, 1, 1, 1},
          {0, 0, 0, 0, 0, 2, 2, 2, 2, 2},
          {3, 3, 3, 3, 3, 3, 3, 3, 3, 3},
          {4, 4, 4, 4, 4, 4, 4, 4, 4, 4},
          {5, 5, 5, 5, 5, 5, 5, 5, 5, 5},
          {6, 6, 6, 6, 6, 6, 6, 6, 6, 6},
          {7, 7, 7, 7, 7, 7, 7, 7, 7, 7},
          {8, 8, 8, 8, 8, 8, 8, 8, 8, 8},
          {9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
          {10, 10, 10, 10, 10, 10, 10, 10, 10, 10},
          {11, 11, 11, 11, 11, 11, 11, 11, 11, 11},
          {12, 12, 12, 12, 12, 12, 12, 12, 12, 12},
          {13, 13, 13, 13, 13, 13, 13, 13, 13, 13},
          {14, 14, 14, 14, 14, 14, 14, 14, 14, 14}
      };


      public Unit()
      {
            type = 0;
            // drawOverlay lifts the name by height times Sprite.scale above the unit's foot point.
            height = 42;
            frame = (byte) GameUtil.nextRandom(9);
      }

      public final void setRange(int range)
      {
            stats[2] = range;
      }

      /**
       * Draws the world-positioned unit: the status icon first, then each item sprite in list
       * order, then the name overlay, and finally Walker.paint. World x and y are multiplied by
       * Sprite.scale to get screen pixels.
       */
      public final void paint(Graphics g)
      {
            // Culls on x only, using a 15-unit half-width. Example with scale 2, camera x 100 and
            // screen width 240: a unit at x 40 spans 50 to 110 and is drawn, while a unit at x 30
            // ends at 90 and is skipped.
            if ((x + 15) * Sprite.scale < Camera.getInstance().x
                || (x - 15) * Sprite.scale > Camera.getInstance().x + Game.screenWidth
                || isBusy)
            {
                  return;
            }

            // Anchor 3 is HCENTER | VCENTER. The icon shifts 2 units right when facing is
            // FACING_LEFT and 2 units left otherwise.
            g.drawImage(world.statusIcon,
                        (x + (facing == Walker.FACING_LEFT ? 2 : -2)) * Sprite.scale,
                        (y - 1) * Sprite.scale, 3);

            // Set by a qualifying slotKind 40 item and consumed right after the next item drawn,
            // so item 606 lands directly above that item.
            int pendingOverlay = 0;
            int itemCount = items.size();

            for (int i = 0; i < itemCount; i++)
            {
                  ItemDef itemSprite;


                  if ((itemSprite = ItemTable.getItem(
                              ((OwnedItem) items.elementAt(i)).itemId)) != null)
                  {
                        // For a slotKind 40 item, a frameId other than 4 substitutes that item's
                        // sprite, and a positive effectLevel may request the extra layer.
                        if (itemSprite.slotKind == 40)
                        {
                              if (frameId != 4)
                              {
                                    itemSprite = ItemTable.getItem(frameId);
                              }

                              // The extra layer is withheld for the listed frameId values.
                              // Example: with effectLevel 3 it shows while cooldown is below 4,
                              // which is the last few ticks before animate refills it.
                              if (effectLevel > 0
                                  && frameId != 7
                                  && frameId != 9
                                  && frameId != 11
                                  && frameId != 12
                                  && frameId != 20
                                  && frameId != 107
                                  && cooldown < 1 + effectLevel)
                              {
                                    pendingOverlay = 1;
                              }
                        }


                        // On world levels 24 and 53, only items that ItemTable.isSpecialKind
                        // accepts or whose slotKind is 52 are drawn. This continue also leaves
                        // pendingOverlay set, so the item-606 layer then follows the next item
                        // that is drawn.
                        if ((world.level == 24 || world.level == 53)
                            && !(ItemTable.isSpecialKind(itemSprite.slotKind)
                                || itemSprite.slotKind == 52))
                        {
                              continue;
                        }

                        // level is the frameTable value picked by animate or setFrame, so each
                        // item follows the unit's animation frame and facing.
                        itemSprite.drawOverlay(g, level, x * Sprite.scale,
                                    (y + hopOffset + jumpOffset) * Sprite.scale,
                                    facing);

                        if (pendingOverlay != 0)
                        {
                              pendingOverlay = 0;
                              ItemDef overlaySprite = ItemTable.getItem((short) 606);

                              // Item 606 gets the same level 24/53 filter as ordinary items.
                              if ((world.level == 24 || world.level == 53)
                                  && !ItemTable.isSpecialKind(overlaySprite.slotKind)
                                  && overlaySprite.slotKind != 52)
                              {
                                    continue;
                              }

                              overlaySprite.drawOverlay(g, level, x * Sprite.scale,
                                          (y + hopOffset + jumpOffset)
                                          * Sprite.scale,
                                          facing);
                        }
                  }
            }

            // The name is shown for every unit when options slot 0 is 0, otherwise only for the
            // selected unit, and never on level 24.
            if ((OptionsScreen.getInstance().slotValues[0] == 0
                 || (this == world.selectedUnit))
                && world.level != 24)
            {
                  drawOverlay(g, x * Sprite.scale, y * Sprite.scale);
            }

            super.paint(g);
      }

      /**
       * Draws the icon and item layers at coordinates that are already in screen pixels, with no
       * culling, no level filter, no item-606 layer and no name. Only the hop and jump offsets are
       * scaled here.
       */
      public final void drawAt(Graphics g, int screenX, int posY, boolean flash)
      {
            g.drawImage(world.statusIcon,
                        screenX + (facing == Walker.FACING_LEFT ? 2 : -2),
                        posY - 1, 3);

            int itemCount = items.size();

           
            for (int i = 0; i < itemCount; i++)
            {
                  ItemDef s;
                  OwnedItem item = (OwnedItem) items.elementAt(i);
                  if ((s = ItemTable.getItem(item.itemId)) != null)
                  {

                        // Same frameId substitution as in paint, so both views show the same
                        // sprite for the slotKind 40 item.
                        if (s.slotKind == 40 && frameId != 4)
                        {
                              s = ItemTable.getItem(frameId);
                        }


                        s.drawOverlay(g, level, screenX,
                                    posY + (hopOffset + jumpOffset) * Sprite.scale,
                                    facing);
                  }
            }
      }

      /**
       * Draws the optional icon, the effect frame and the label above the unit. Example: posY 300,
       * height 42, scale 2, hopOffset 0 and jumpOffset -10 give adjustedY = 300 - 84 - 20 = 196.
       */
      public final void drawOverlay(Graphics g, int screenX, int posY)
      {
            int adjustedY = posY - (height * Sprite.scale)
                            + (hopOffset + jumpOffset) * Sprite.scale;
            int textOffset = 0;

            // offsetX[facing] shifts the whole group by the facing; the icon sits half the name
            // width left of that point, and textOffset 7 pushes the label right to clear it.
            if (iconId != -1)
            {
                  textOffset = 7;
                  ItemTable.drawIcon(g, iconId,
                                     screenX + offsetX[facing] * Sprite.scale
                                     - nameWidth / 2,
                                     adjustedY + Game.boldFont.getHeight() / 2, 3);
            }

            int textX = screenX + (offsetX[facing] + textOffset) * Sprite.scale;

            // Placed 5 scaled units beyond the right half of the name, measured from textX.
            if (effectIcon != -1)
            {
                  effectSheet.drawFrame(effectIcon,
                        textX + nameWidth / 2 + 5 * Sprite.scale, adjustedY + 3, 0, 3, g);
            }

            // The player's own unit is labelled in the bold font, while nameWidth was measured
            // with Game.font.
            if (id == GameMidlet.player.id)
            {
                  Game.boldFont.drawString(g, label, textX, adjustedY, 2);
            }
            else
            {
                  Game.font.drawString(g, label, textX, adjustedY, 2);
            }
      }

      public final void setIndex(int index)
      {
            stats[0] = index;
            // levelName is rebuilt on every index change.
            levelName = Game.getLevelName(stats[0]) + Strings.SEPARATOR;
      }

      public final int getIndex()
      {
            return stats[0];
      }

      /** The farm level-up (75): the new farm level. */
      public final void setLevel(int level)
      {
            farmLevel = (byte) level;
      }

      /**
       * Worked example: 250 pays 100 for level 1 and leaves 150, which is less than the 200 that
       * level 2 costs. That gives scoreLevel = 2 and levelProgress = 150 * 100 / 200 = 75. Zero gives
       * level 1 with 0 progress.
       */
      public final void setScore(int value)
      {
            int remainder = value;
            int multiple = 1;
            this.score = value;

            // each level costs 100 more than the previous one
            while (remainder - multiple * 100 >= 0)
            {
                  remainder -= multiple * 100;
                  multiple++;
            }

            // scoreLevel is a byte. Once value reaches 812800, the total cost of levels 1 to 127,
            // multiple becomes 128 and the cast wraps to -128.
            scoreLevel = (byte) multiple;
            // remainder is always below multiple * 100 when the loop ends, so levelProgress stays
            // within 0 to 99.
            levelProgress = (byte) (remainder * 100 / (multiple * 100));
      }

      /**
       * Appends without checking slotKind, unlike putItem, which replaces the item that shares its
       * slotKind.
       */
      public final void addItem(OwnedItem item)
      {
            if (items == null)
            {
                  items = new Vector();
            }

            items.addElement(item);
      }

      /**
       * Sets the drawn label, a short form and the label width. Example: "Wanderers" (9
       * characters) gives shortName "Wander..", while a 7-character name is kept whole.
       */
      public final void setName(String name)
      {
            super.label = name;
            if (name.length() > 7)
            {
                  shortName = name.substring(0, 6) + "..";
            }
            else
            {
                  shortName = name;
            }

            nameWidth = (short) Game.font.stringWidth(name);
      }

      public final void setFrameId(int id)
      {
            frameId = (short) id;
      }

      /**
       * Per-tick update: retries a pending sort, removes a selected unit that has arrived, runs
       * stepMove, then applies at most one queued frame change.
       */
      public final void updateAnimation()
      {
            if (needsSort && Game.frameCount % 20 == 10)
            {
                  sortItems();
            }


            if (isSelected)
            {

                  if (path.size() == 0
                      && x == targetX
                      && y == targetY)
                  {

                        // After removal, CityMapScreen's selection is cleared if it points at this
                        // unit's id, and this tick still goes on to stepMove.
                        world.removeUnit(this);
                        if (CityMapScreen.selectedUnit != null
                            && CityMapScreen.selectedUnit.id == id)
                        {
                              CityMapScreen.selectedUnit = null;
                              world.selectedUnit = null;
                        }
                  }
            }

            stepMove();


            // queueTicks is reset to 0 and then incremented, so it reads 1 on the tick after an
            // application. Example: a record with second 3 applies two ticks after the previous
            // record did.
            if (pendingEffects != null)
            {
                  for (int i = 0; i < pendingEffects.size(); i++)
                  {
                        ShortPair effectRecord;

                        if ((effectRecord = (ShortPair) pendingEffects.elementAt(i))
                            .second == queueTicks)
                        {


                              queueTicks = 0;
                              frameId = effectRecord.first;
                              pendingEffects.removeElement(effectRecord);
                              break;
                        }
                  }

                  queueTicks++;
            }
      }

      /**
       * row must be below 14, the number of rows in frameTable; a negative row falls back to row 0
       * at the current column.
       */
      public final void setFrame(int row)
      {
            if (row < 0)
            {
                  level = frameTable[0][frame];
                  return;
            }

            level = frameTable[row][frame];
      }

      /**
       * Advances the frame column and picks level from the row for the current state. A state of
       * 14 or more leaves level unchanged.
       */
      public final void animate()
      {
            if (effectLevel > 0)
            {
                  if (cooldown < 1)
                  {
                        // Example: effectLevel 2 and a random value of 40 refill cooldown to 10 +
                        // 20 = 30, and the following decrement leaves 29.
                        cooldown = (short) (10
                                            + GameUtil.nextRandom(70) / effectLevel);
                  }

                  cooldown--;
            }

            if (++frame >= 10)
            {
                  frame = 0;
            }

            if (state < 0)
            {
                  level = frameTable[0][frame];
                  return;
            }

            if (state < frameTable.length)
            {
                  level = frameTable[state][frame];
            }
      }

  
      /**
       * Runs once per tick: animation, the frameId blink, then either arrival handling with path
       * and action resolution or one step toward the target. It then applies the velocity and hop
       * and ends by handing over to Walker.updateAnimation.
       */
      public final void stepMove()
{

    animate();

    // alternates between frame 4 and the saved frame until the timer runs out
    if (animTimer != 0 || this.frameId == 11 || this.frameId == 7 || this.frameId == 9)
    {
                // A blink starts when frameId is 11, 7 or 9. animTimer values 6–9, 16–19, 26–29
                // and 36–39 show frame 4, and the others show savedFrame. At 46 the timer resets
                // with frameId 4, so the blink stops.
                if (animTimer == 0) {
            savedFrame = frameId;  
              }
        animTimer++;

        if (animTimer % 10 > 5)
        {
            if (animTimer > 45)
            {
                animTimer = 0;
            }

            frameId = 4;
        }
        else
        {
            frameId = savedFrame; 
        }
    }

  
    
    // Target-following runs for every unit except the player's own with actionState 0, whose moves
    // come from handleInput instead, and never while state is 10.
    if ((this != GameMidlet.player || actionState != 0) &&
        state != 10)
    {

        // Counts as arrived when within one step of the target; otherwise the else branch moves
        // one step closer.
        if (GameUtil.distance(x, y, targetX, targetY) <= step)
        {
            if (actionState == -5)
            {
                lastDirection = facing;
                x = targetX;
                y = targetY;
                CityMapScreen.getInstance();
                CityMapScreen.setPosition(x, y, facing);
            }
            else
            {
                // Other units pin their target to where they stopped, so the next tick again
                // counts as arrived and reads the following path step.
                if (id != GameMidlet.player.id)
                {
                    targetX = x;
                    targetY = y;
                }

                if (path.size() == 0)
                {
                    if (state == 1)
                    {
                        state = 0;
                    }

                    facing = lastDirection;
                }
                else
                {
                    // setTarget also turns the unit toward the new point before the marker check
                    // below.
                    Position nextStep = (Position) path.elementAt(0);
                    setTarget(nextStep.x, nextStep.y);

                    // An (-1, -1) step is a state marker: the unit stays put and enters the state
                    // held in z.
                    if (targetX == -1 && targetY == -1)
                    {
                        targetX = x;
                        targetY = y;
                        state = (byte) nextStep.z;

                        if (state == 2 || state == 13 || state == 4)
                        {

                            // The cell one row above the unit. Example with cellSize 16 and
                            // mapWidth 40 at x 40, y 50: (34 / 16) * 40 + 40 / 16 = 80 + 2 = 82.
                            int idx = (y - world.cellSize) / world.cellSize * world.mapWidth
                                      + x / world.cellSize;

                            if (idx >= 0 && idx < world.cellTypes.length)
                            {
                                if (state == 4)
                                {
                                    byte tile = world.cellTypes[idx];
                                    if (tile == 67)
                                    {
                                        jumpOffset = -10;
                                    }
                                }

                                // Cell types 79, 76, 90 and 54 found 10 units above the foot are
                                // rewritten to 90; releaseTile later turns 90 back into 76, 54 or
                                // 79 according to the cell's tileIndices value.
                                int tIdx = world.cellIndexAt(x, y - 10);
                                targetY = y;

                                if (tIdx != -1)
                                {
                                    byte tt = world.cellTypes[tIdx];
                                    if (tt == 76)
                                    {
                                        jumpOffset = -10;
                                    }

                                    if (tt == 79 || tt == 76 || tt == 90 || tt == 54)
                                    {
                                        world.cellTypes[tIdx] = 90;
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        // For an ordinary step, z is the facing, which is also kept in
                        // lastDirection for when the path runs out.
                        lastDirection = (byte) nextStep.z;
                        facing = lastDirection;
                    }

                    // The step is dropped whether it was a move or a state marker, so each step is
                    // used exactly once.
                    path.removeElementAt(0);
                }
            }
            
           
            // Paired actions are settled only while the unit stands at its target, and -5 never
            // takes part.
            if (actionState != 0 && actionState != -5)
            {
                // The partner unit gives up once its target has left the world.
                if (id == partnerId
                    && world.findUnitById(targetId) == null)
                {
                    actionState = 0;
                    targetId = -1;
                }
                else if (targetId != -1 && partnerId != -1)
                {
                    Unit other = world.findUnitById(targetId);
                    Unit partner = world.findUnitById(partnerId);

                    // If either participant is missing, the one still present is reset and freed.
                    if (partner == null || other == null)
                    {
                        if (other != null)
                        {
                            other.actionState = 0;
                            other.isBusy = false;
                        }

                        if (partner != null)
                        {
                            partner.actionState = 0;
                            partner.isBusy = false;
                        }
                    }
                    else
                    {
                        // The two participants face each other: the one further right faces
                        // FACING_LEFT and the other faces 0.
                        if (partner.x > other.x)
                        {
                            partner.facing = FACING_LEFT;
                            partner.lastDirection = FACING_LEFT;

                            other.lastDirection = 0;
                            other.facing = 0;
                        }
                        else
                        {
                            partner.lastDirection = 0;
                            partner.facing = 0;

                            other.facing = FACING_LEFT;
                            other.lastDirection = FACING_LEFT;
                        }

                        // Only the target unit runs the resolution, so each pair settles once,
                        // after stunTicks extra arrival ticks.
                        if (id == targetId)
                        {

                            if (stunTicks > 0)
                            {
                                stunTicks--;
                            }
                            else
                            {
                                switch (actionState)
                                {
                                    case -3:
                                    {

                                        // The particle burst is added only when
                                        // world.pendingEffect is -1.
                                        if (world.pendingEffect == -1)
                                        {
                                            Game.entities.addElement(
                                                new ParticleSystem(
                                                    (byte)2, true));
                                        }

                                        actionState = 0;
                                        partner.actionState = 0;
                                        break;
                                    }

                                    case -2:
                                    {

                                        if (isRetaliating == true)
                                        {
                                            if (id == GameMidlet.player.id)
                                            {
                                                isRetaliating = false;
                                                // The command uses CityMapScreen.selectedUnit.id,
                                                // not this unit's id.
                                                PacketSender.getInstance().sendUnitCommand(
                                                    CityMapScreen.selectedUnit.id, 100);
                                                CityMapScreen.getInstance();
                                                CityMapScreen.setPosition(x, y, facing);
                                            }
                                        }


                                        isBusy = false;
                                        partner.isBusy = false;

                                        actionState = 0;
                                        partner.actionState = 0;
                                        break;
                                    }

                                    // The player's own unit reports state 9. Otherwise, if the
                                    // player is waiting in action 8 on this unit, the player
                                    // reports 8 and drops the wait. Either way the partner's
                                    // structure is refreshed.
                                    case 9:
                                    {
                                        if (this == GameMidlet.player)
                                        {
                                            CityMapScreen.getInstance();
                                            CityMapScreen.sendPlayerState((byte)9);
                                        }
                                        else if (GameMidlet.player.actionState == 8
                                                 && id == GameMidlet.player.targetId)
                                        {

                                            CityMapScreen.getInstance();
                                            CityMapScreen.sendPlayerState((byte)8);
                                            GameMidlet.player.actionState = 0;
                                        }

                                        CityMapScreen.getInstance();
                                        CityMapScreen.updateStructure(partner);


                              
                                        partner.actionState = actionState = 0;
                                        break;
                                    }

                                    case 12:
                                    {


                                        partner.actionState = 0;
                                        actionState = 0;
                                        break;
                                    }
                                }

                                // The ids are cleared after any switch value, including values
                                // with no case, so later ticks no longer attempt to resolve this
                                // pair.
                                actionId = -1;
                                targetId = -1;
                                partnerId = -1;
                            }
                        }
                    }
                }
            }
        }
        else
        {

            // The y difference is negated before atan2Angle and the sine term is negated again
            // below, so dy keeps screen orientation. The >> 10 divides the trig products by 1024.
            angle = GameUtil.atan2Angle(
                targetX - x, -(targetY - y));

            int dx = (step * GameUtil.cos(angle)) >> 10;
            int dyh = (-(step * GameUtil.sin(angle))) >> 10;

            velocityX = dx;
            velocityY = dyh;
            // The hop and jump offsets are cleared while walking, so they draw only when the unit
            // stands.
            hopSpeed = 0;
            hopOffset = 0;
            jumpOffset = 0;

            faceTarget(x + dx);

            // Leaving a cell along either axis lets releaseTile restore it; the second call finds
            // state already 0 when the first one acted.
            if (x != targetX)
            {
                releaseTile();
            }

            if (y != targetY)
            {
                releaseTile();
            }

            state = 1;
        }
    }

    // Applied for every unit, including velocities that handleInput set for the player.
    x += velocityX;
    y += velocityY;
    hopOffset += hopSpeed;
      
  
    // While asleep (state 10) hopSpeed climbs by one each tick from -radius, so hopOffset, which is
    // added to y when drawing, traces a hop. With radius 4, hopOffset runs -4, -7, -9, -10, -10, -9,
    // -7, -4 and is reset to 0 when hopSpeed reaches 4.
    if (state == 10) hopSpeed++;
    // This also ends any state and clears the offsets once hopOffset drifts past 28 either way.
    if (Math.abs(hopSpeed) >= radius || Math.abs(hopOffset) > 28) {
        state = 0; hopSpeed = 0; hopOffset = 0;
    }
    

    // Only an idle unit counts: sleep fires at counts 6, 12, 18, 24 and 30, and the timer switches
    // off at 31.
    if (idleTimer != -1 && state == 0) {
        if (++idleTimer > 30) idleTimer = -1;
        else if (idleTimer % 6 == 0) sleep();
    }
    if (state == 0) jumpOffset = 0;

    // Velocities are cleared so a move lasts one tick unless it is set again.
    velocityX = 0;
    velocityY = 0;
    super.updateAnimation();
}


      // key indices follow the keypad: 2 up, 4 left, 6 right, 8 down
      public final void handleInput()
      {
         
            // State -1 ignores input completely, and keysLast is not cleared in that case.
            if (state != -1)
            {
                  if (isBusy)
                  {
                        return;
                  }

                  if (actionState != 0)
                  {
                        return;
                  }

                  velocityX = 0;
                  velocityY = 0;
                  // Up moves step - 1 and then tries to interact with the cell at the new point.
                  // Down moves the same distance after releasing any cell the unit holds.
                  if (Game.keysHeld[2])
                  {
                        Camera.getInstance().lastInputTime = 0L;
                        idleTimer = -1;

                        if (tryMoveOrSlide(velocityX, -(step - 1)))
                        {
                              if (!isBlocked(velocityX, -(step - 1)))
                              {
                                    interact(x + velocityX, y - (step - 1));
                              }
                              else
                              {
                                    velocityX = 0;
                                    velocityY = 0;
                              }
                        }
                  }
                  else if (Game.keysHeld[8])
                  {
                        Camera.getInstance().lastInputTime = 0L;
                        idleTimer = -1;

                        releaseTile();
                        // Moving down may leave state 4 when the cell 12 units below is of type
                        // 80.
                        checkTile(0, 1);

                        if (!isBlocked(velocityX, step - 1))
                        {
                              tryMoveOrSlide(velocityX, step - 1);
                        }
                        else
                        {
                              velocityX = 0;
                              velocityY = 0;
                        }
                  }


                  // Horizontal steps are wider than vertical ones: step + 8 to the left and step +
                  // 6 to the right.
                  if (Game.keysHeld[4])
                  {
                        Camera.getInstance().lastInputTime = 0L;
                        idleTimer = -1;

                        if (walkTicks == 0 && facing == Walker.FACING_LEFT)
                        {
                              walkTicks = 3;
                        }

                        facing = Walker.FACING_LEFT;
                        if (walkTicks > 2)
                        {
                              if (!isBlocked(-(step + 8), velocityY))
                              {
                                    tryMoveOrSlide(-(step + 8), velocityY);
                                    checkTile(-1, 0);
                              }
                              else
                              {
                                    velocityX = 0;
                                    velocityY = 0;
                              }
                        }

                        walkTicks++;
                  }
                  else if (Game.keysHeld[6])
                  {
                        Camera.getInstance().lastInputTime = 0L;
                        idleTimer = -1;

                        if (walkTicks == 0 && facing == 0)
                        {
                              walkTicks = 3;
                        }

                        facing = 0;
                        if (walkTicks > 2)
                        {
                              if (!isBlocked(step + 6, velocityY))
                              {
                                    tryMoveOrSlide(step + 6, velocityY);
                                    checkTile(1, 0);
                              }
                              else
                              {
                                    velocityX = 0;
                                    velocityY = 0;
                              }
                        }

                        walkTicks++;
                  }
                  else
                  {
                        walkTicks = 0;
                  }

                  // moved marks a change of direction, meaning a key remembered in keysLast while
                  // another is held, or any fresh press; it triggers a position report.
                  boolean moved = false;

                  if (Game.keysLast[2])
                  {
                        if (Game.keysHeld[4]
                            || Game.keysHeld[6]
                            || Game.keysHeld[8])
                        {

                              moved = true;
                        }
                  }
                  else if (Game.keysLast[4])
                  {
                        if (Game.keysHeld[2]
                            || Game.keysHeld[6]
                            || Game.keysHeld[8])
                        {

                              moved = true;
                        }
                  }
                  else if (Game.keysLast[6])
                  {
                        if (Game.keysHeld[4]
                            || Game.keysHeld[2]
                            || Game.keysHeld[8])
                        {

                              moved = true;
                        }
                  }
                  else if (Game.keysLast[8])
                  {
                        if (Game.keysHeld[4]
                            || Game.keysHeld[6]
                            || Game.keysHeld[2])
                        {

                              moved = true;
                        }
                  }

                  if (Game.keyPressed[2]
                      || Game.keyPressed[4]
                      || Game.keyPressed[6]
                      || Game.keyPressed[8])
                  {

                        moved = true;
                        // resetInput runs after a fresh press is seen, before the report check
                        // below.
                        Game.resetInput();
                  }

                  // No report is sent while the unit holds a cell (states 2, 13, 4) or on an up
                  // press, since interact sends its own report.
                  if (moved
                      && state != 2
                      && state != 13
                      && state != 4
                      && !Game.keyPressed[2])
                  {

                        CityMapScreen.getInstance();
                        CityMapScreen.setPosition(x, y, facing);
                  }

                  if (velocityX == 0 && velocityY == 0 && state == 1)
                  {
                        state = 0;
                        // The others in the area see where the walk stopped.
                        CityMapScreen.setPosition(x, y, facing);
                  }

                  // keysLast is cleared on each call that gets this far.
                  Game.keysLast[8] = Game.keysLast[6]
                                     = Game.keysLast[4]
                                       = Game.keysLast[2] = false;
            }
      }

      /**
       * Enters a requested state unless the unit is asleep (state 10). The player's own unit takes
       * the state at once, while other units get a path marker so the change happens when stepMove
       * reaches it.
       */
      public final void setStateChecked(byte desiredState)
      {
            if (state == 10)
            {
                  return;
            }

            if (desiredState == 2 || desiredState == 13 || desiredState == 4)
            {
                  // Cell one row above the point 15 units over the foot; idx must lie inside
                  // cellTypes. Example with scale 2: a type 81 cell sets jumpOffset to -12.
                  int idx = (y - 15) / world.cellSize * world.mapWidth
                            + x / world.cellSize;
                  byte tile = world.cellTypes[idx];

                  if (tile == 79 || tile == 81 || tile == 54)
                  {
                        jumpOffset = -6;
                        if (tile == 81)
                        {
                              jumpOffset = (byte) (-6 * Sprite.scale);
                        }
                  }
                  else if (tile == 76 || tile == 67)
                  {
                        jumpOffset = -10;
                  }

                  state = desiredState;
            }
            else
            {
                  // Any other requested state first drops the unit to 0, which lets sleep take
                  // effect for a request of 10.
                  state = 0;
            }

            if (desiredState == 10)
            {
                  sleep();
                  return;
            }

            if (id != GameMidlet.player.id)
            {

                  // The marker lands behind any path steps already queued, so the state applies
                  // after those moves.
                  path.addElement(new Position(-1, -1, desiredState));
            }
            else
            {
                  state = desiredState;
            }
      }

      public final void setTarget(int tx, int ty)
      {

            targetX = tx;
            targetY = ty;
            faceTarget(targetX);
      }

      /**
       * An equal x leaves the facing as it was.
       */
      private void faceTarget(int tx)
      {
            if (tx > x)
            {
                  facing = 0;
            }
            else if (tx < x)
            {
                  facing = Walker.FACING_LEFT;
            }
      }

      /**
       * Leaving state 2 or 13 returns the unit to 0. A cell marked 90 becomes 76 if its
       * tileIndices value is 80, 54 if it is 97, and 79 otherwise. Nothing changes when the cell
       * lookup returns -1.
       */
      public final void releaseTile()
      {
            if (state == 2 || state == 13)
            {
                  int idx;
                  if ((idx = world.cellIndexAt(x, y - 18)) == -1)
                  {
                        return;
                  }

                  state = 0;
                  jumpOffset = 0;

                  byte tile = world.cellTypes[idx];
                  if (tile == 90)
                  {
                        if (world.tileIndices[idx] == 80)
                        {
                              world.cellTypes[idx] = 76;
                              return;
                        }

                        if (world.tileIndices[idx] == 97)
                        {
                              world.cellTypes[idx] = 54;
                              return;
                        }

                        world.cellTypes[idx] = 79;
                  }
            }
      }

      /**
       * Only in state 4: a type 80 cell 12 units toward the move and 10 units up ends the state.
       * The first lookup returns early when the unit is off the map.
       */
      private void checkTile(int dx, int dy)
      {
            if (state != 4)
            {
                  return;
            }

            int idx;
            if ((idx = world.cellIndexAt(x, y - 18)) == -1)
            {
                  return;
            }

            int tile;
            if ((tile = world.cellTypeAt(
                              x + dx * 12,
                              y + dy * 12 - 10)) == 80)
            {
                  state = 0;
                  jumpOffset = 0;
            }
      }

      /**
       * Returns LevelWorld.isBlockedAt for the offset point, or false while state is -1
       * or a dialog is open. A true result also turns walking (state 1) into 0.
       */
      public final boolean isBlocked(int dx, int dy)
      {
            if (state == -1 || Game.activeDialog != null)
            {
                  return false;
            }

            boolean blocked;
            if ((blocked = LevelWorld.isBlockedAt(x + dx, y + dy)) && state == 1)
            {
                  state = 0;
            }

            // The player walking into a cell that blocks uses it (a shop, the fishing water...).
            if (blocked)
            {
                  useCell(x + dx, y + dy);
            }

            return blocked;
      }

      
      private boolean tryMoveOrSlide(int dx, int dy)
      {


            boolean moved;
            // Returns what tryMove returned.
            if (moved = tryMove(dx, dy))
            {
                  // tryWallSlide runs only when tryMove refuses the step.
                  tryWallSlide(dx, dy);
            }

            return moved;
      }

      /**
       * Works only from state 0 or 1 and actionState 0 or -5, and returns true once a state has
       * been reported. Types 79, 81 and 54 snap the unit to the cell's bottom centre; types 76 and
       * 67 snap x only.
       */
      public final boolean interact(int targetX, int targetY)
      {
            if (state != 0 && state != 1)
            {
                  return false;
            }

            if (actionState == 0 || actionState == -5)
            {
                  byte tile;
                  if ((tile = world.cellTypes[
                              targetY / world.cellSize * world.mapWidth
                              + targetX / world.cellSize]) == 79
                      || tile == 81
                      || tile == 54)
                  {

                        state = 2;
                        jumpOffset = -6;
                        // Example with cellSize 16 and a target of (37, 50): x = 32 + 8 = 40 and y
                        // = 48 + 15 = 63.
                        x = targetX / world.cellSize * world.cellSize
                            + world.cellSize / 2;
                        y = targetY / world.cellSize * world.cellSize + world.cellSize - 1;
                        CityMapScreen.getInstance();
                        CityMapScreen.setPosition(x, y, facing);
                        CityMapScreen.getInstance();
                        CityMapScreen.sendPlayerState(state);
                        return true;
                  }

                  if (tile == 76)
                  {
                        state = 2;
                        jumpOffset = -10;
                        x = targetX / world.cellSize * world.cellSize + world.cellSize / 2;
                        CityMapScreen.getInstance();
                        CityMapScreen.setPosition(x, targetY, facing);
                        CityMapScreen.getInstance();
                        CityMapScreen.sendPlayerState((byte) 2);
                        return true;
                  }

                  if (tile == 67)
                  {
                        state = 4;
                        jumpOffset = -10;
                        x = targetX / world.cellSize * world.cellSize + world.cellSize / 2;
                        CityMapScreen.getInstance();
                        CityMapScreen.setPosition(x, targetY, facing);
                        CityMapScreen.getInstance();
                        CityMapScreen.sendPlayerState((byte) 4);
                        return true;
                  }

               

                  return false;
            }

            return false;
      }

      /**
       * Has an effect only from states 0 and 1, and starts the idle timer if it is off.
       */
      private void sleep()
      {
            if (state == 0 || state == 1)
            {
                  state = 10;
                  if (idleTimer == -1)
                  {
                        idleTimer = 0;
                  }

                  // hopSpeed = -radius starts the hop traced in stepMove.
                  hopSpeed = (byte) -radius;
            }
      }

      
      /**
       * Selection sort by ascending slotKind: each position swaps with any later item of smaller
       * slotKind, and currentItem follows the swapped-in item. Any exception, such as a missing
       * ItemDef, leaves needsSort set for updateAnimation to retry.
       */
      public final void sortItems()
      {
            needsSort = false;

            int i = 0;
          
            
          
            try
            {
                  for (; i < items.size() - 1; i++)
                  {
                        OwnedItem currentItem;

                        if (ItemTable.getItem(
                                    (currentItem = (OwnedItem) items.elementAt(i)).itemId)
                            != null)
                        {
                              for (int j = i + 1; j < items.size(); j++)
                              {


                                    OwnedItem nextItem;

                                    if (ItemTable.getItem(
                                                (nextItem = (OwnedItem) items.
                                                    elementAt(j)).itemId)
                                        .itemId == -1)
                                    {
                                          
                                          // A sprite with itemId -1 requests another pass.
                                          needsSort = true;
                                    }

                                    if (ItemTable.getItem(nextItem.itemId) != null)
                                    {

                                          if (ItemTable.getItem(currentItem.itemId).slotKind
                                              > ItemTable.getItem(nextItem.itemId).slotKind)
                                          {
                                                items.setElementAt(currentItem, j);
                                                items.setElementAt(nextItem, i);
                                                currentItem = nextItem;
                                          }
                                    }
                              }
                        }
                  }
            }
            catch (Exception e)
            {
                  needsSort = true;
            }
      }

      public final void setState(byte s)
      {
            state = s;
      }

      /**
       * Replaces the item that shares the new item's slotKind and appends the new one at the end,
       * so its draw position may differ until sortItems runs. Unknown ids and sprites with
       * baseIndex -2 are ignored.
       */
      public final void putItem(OwnedItem item)
      {
            ItemDef s;

            if ((s = ItemTable.getItem(item.itemId)) == null)
            {
                  return;
            }

            // Sprites with baseIndex -2 are never added.
            if (s.baseIndex == -2)
            {
                  return;
            }

            OwnedItem existing;

            if ((existing = ItemTable.findItem(s.slotKind, items)) != null)
            {
                  items.removeElement(existing);
            }

            items.addElement(item);
      }

      /**
       * Removes every item whose ItemDef has slotKind -1; dropId ends with the id of the last one
       * removed.
       */
      public final void removeDestroyed()
      {
            for (int i = 0; i < items.size(); i++)
            {
                  OwnedItem item;

                  if (ItemTable.getItem(
                              (item = (OwnedItem) items.elementAt(i)).itemId).slotKind
                      == -1)
                  {
                        items.removeElement(item);
                        dropId = item.itemId;
                        // the next item has moved into this index
                        --i;
                  }
            }
      }

      /**
       * Removes destroyed items, then registers the unit with the world's followers.
       */
      public final void refresh()
      {
            removeDestroyed();
            world.addFollower(this);
      }

      /**
       * Records the id and, if the world holds a follower sprite for that id, removes that sprite
       * before refreshing the unit.
       */
      public final void setDropId(short id)
      {
            dropId = id;
            Wanderer wanderer;

            if ((wanderer = world.findFollower(id)) != null)
            {
                  world.removeSprite(wanderer);
                  dropId = id;
            }

            refresh();
      }
}
