/*
 * Runs one player's card table: the local hand is a row whose cards can be marked, dragged and
 * submitted, while each play flies to the table centre as a preview. Outside calls drive it: deal
 * starts a turn with a hand, showPlayed and onSkip move the turn and replace the set on the table,
 * showRevealedHand fills a footer row, and applyResult updates scores. Each frame, handleInput
 * edits the hand, update animates cards, runs the turn timer and picks the commands, and
 * paintOverlay draws everything. unitSlotCount is the hand cursor, unitSlotIndex the id holding
 * the turn (-1 for none) and dragIndex the carried card (-1 for none).
 */
package Nothing;

import Nothing.main.GameMidlet;
import Nothing.main.Game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Hand screen: shows the local hand as a row of items. The player moves a cursor, marks items
 * (raised), drags them to new places and submits the marked types. It also animates the last
 * played set (preview) and a footer row.
 */
final public class TienLenScreen extends BattleScreen {
    /**
     * Cleared when the last preview card's animate returns 0; paintOverlay then stamps the preview
     * into the background buffer once and sets it back to true.
     */
    private boolean previewDrawn = false;
    /**
     * Cards of the set last played to the table; an empty vector means the table is clear, which
     * lets onHide skip the beats check.
     */
    private Vector previewItems;
    /**
     * Ids of the set on the table, with selectedKey as its CardRules.classifyHand result; together
     * they are what a new submission must beat.
     */
    private byte[] selectedTypes;
    private byte selectedKey;
    /**
     * Revealed hand from showRevealedHand, drawn as a footer row; null or empty draws nothing.
     */
    private Vector footerItems;
    /**
     * Sorted ids of the raised hand cards, rebuilt whenever a mark changes; currentKey is its
     * classification, -1 when the marks form no valid hand.
     */
    private byte currentSelection[];
    private byte currentKey;

    /**
     * The local hand in display order: deal sorts it by id, drags reorder it and removeTypes drops
     * played cards.
     */
    private Vector items;

    private MenuEntry confirmButton;
    private MenuEntry cancelButton;

    public TienLenScreen() {
        // Ids 20 and 21 are the cases onCommand handles for cancel and confirm.
        cancelButton = new MenuEntry(Strings.cancelLabel, 20);
        confirmButton = new MenuEntry(Strings.confirm, 21);
        layoutCards();
    }

    private void layoutCards() {
        listY = Game.rowY - Game.rowOffset;
      
    	// Card size follows screen width, then a scale of 2 overrides both: a 176 px screen gets
    	// 26x32 and a 240 px screen 54x72.
    	if (Game.screenWidth < 200) {
    		cardWidth = 26;
    		cardHeight = 32;
    	} else {
    		cardWidth = 54;
    		cardHeight = 72;
    	}

    	if (Layout.scale == 2) {
    		cardWidth = 144;
    		cardHeight = 194;
    	}
    }
    

    /**
     * The set on the table (previewItems) stays, so onHide still checks that a selection beats it.
     */
    public void layout() {
        super.layout();
        layoutCards();
        // Only a live hand is relaid; targets are recomputed for the new size without snapping the
        // cards.
        if (playing) {
            layoutItems(false);
        }

    }

    /**
     * unitSlotCount and unitSlotIndex go to -1, meaning no cursor and nobody's turn, before
     * BattleScreen's own reset runs.
     */
    public void reset() {
        previewItems = new Vector();
        selectedKey = -1;
        selectedTypes = new byte[0];
        unitSlotCount = -1;
        currentSelection = new byte[0];
        currentKey = -1;
        unitSlotIndex = -1;
        footerItems = new Vector();
        super.reset();
    }

    public void refresh() {
        reset();
        super.refresh();
    }

    /**
     * Static, so every instance shares the size set by the latest layoutCards call.
     */
    private static int cardWidth;
    private static int cardHeight;

    /**
     * Toggles the mark on the cursor card, re-classifies the marks and, when they form a hand,
     * shows its type name in a bubble; then relays the row with fresh spacing.
     */
    private void resetPositions() {
        ((Card) items.elementAt(unitSlotCount)).raised = !((Card) items.elementAt(unitSlotCount)).raised;

        currentSelection = getSelectedTypes();
        currentKey = CardRules.classifyHand(currentSelection);

        if (currentKey != -1) {
            showBubble(Strings.cardTypes[currentKey], 10, -1);
        }
        layoutItems(false);
    }

    /**
     * Collects raised cards in hand order and returns their ids sorted by CardRules.sortCards;
     * with nothing raised the array is empty, which update and showPlayed read as no selection.
     */
    private byte[] getSelectedTypes() {
        Vector selected = new Vector();
        Card item;
        int n = items.size();

        for (int i = 0; i < n; i++) {
        	item = (Card) items.elementAt(i);
            if (item.raised) {
                selected.addElement(item);
            }
        }

        byte[] result = new byte[selected.size()];
        n = result.length;
        for (int i = 0; i < n; i++) {
            result[i] = ((Card)selected.elementAt(i)).id;
        }

        CardRules.sortCards(result);

        return result;
    }

    /**
     * Sending needs two checks. When mustPlayThreeOfSpades is set, the selection must hold the
     * three of spades (card 0). When a preview exists, the selection must beat it. Failing either
     * shows a message and sends nothing. Clearing unitSlotIndex afterwards ends the local turn.
     */
    protected void onHide() {
        super.onHide();
        if (mustPlayThreeOfSpades) {
            //메세지를 보여줌
            byte[] selected = currentSelection;
            // Scans the submission for id 0, the three of spades.
            int num = selected.length;
            boolean hasThreeOfSpades = false;
            for (int i = 0; i < num; i++) {
                if (selected[i] == 0) { 
                    hasThreeOfSpades = true;
                }
            }
            if (!hasThreeOfSpades) {
                showUnitMessage(GameMidlet.player.id, Strings.mustFireSpades);
                return;
            } else {
                // Once satisfied, the rule is dropped so later submissions need not hold the card.
                mustPlayThreeOfSpades = false;
            }
        }
        // An empty table accepts the submission; otherwise CardRules.beats compares the selection
        // and its key with the table set and its key.
        if (previewItems != null && previewItems.size() != 0) {
            if (!CardRules.beats(currentSelection, currentKey, selectedTypes, selectedKey)) {
                showUnitMessage(GameMidlet.player.id, Strings.notSameOnTable);
                return;
            }
        }
        
        // Only the sorted ids of the marked cards are sent; the hand itself changes when
        // showPlayed later reports the local player's play.
        GameConnection.getInstance().sendBytes(currentSelection);


        // Clearing the turn stops update from offering confirm or fire again and keeps the timer
        // from sending a quit.
        unitSlotIndex = -1;
        rightCommand = null;
    }

    /**
     * With no drag it moves the cursor by i and wraps: with 5 cards, 4+1 becomes 0 and 0-1 becomes
     * 4. During a drag it swaps the carried card with its neighbour in direction i and keeps the
     * cursor on it; at either end no swap happens, but the row is still snapped.
     */
    private void moveToSlot(int i) {

        if (dragIndex == -1) { 
            //아이템이 드래그 되고 있지 않아서 -1 넘어온다. 
        	unitSlotCount += i;
            if (unitSlotCount >= items.size()) {
            	unitSlotCount = 0;
            }
            if (unitSlotCount < 0) {
            	unitSlotCount = items.size() - 1;
            }
        } 
        else { //아이템을 실제 움직이는 부분을 구현 
            if (dragIndex + i >= 0 && dragIndex + i < items.size()) {
                Card a = (Card) items.elementAt(dragIndex + i);
                items.setElementAt(items.elementAt(dragIndex), dragIndex + i);
                items.setElementAt(a, dragIndex);
                dragIndex += i;
                unitSlotCount = dragIndex;
            }
            layoutItems(true);
        }
    }

    /**
     * Input is read only while a hand is in play: touches mark, unmark and drag cards, and keys
     * move the cursor, toggle marks and start or end a key drag.
     */
    public void handleInput() {
        super.handleInput();

        if (BattleScreen.playing) {
        	final int NUM = items.size();
            if (items != null && NUM > 0) {
                //get pointer info
                if (Game.pointerPressed) {
                	// The hit box spans the row from the first card's left edge for
                	// gap*(n-1)+cardWidth px, starting 30 px above the cards so raised ones still
                	// hit, and stopping 15 px short of their bottom.
                	if(Game.hitTest(
                			listStartX - cardWidth/2,
                			listY - cardHeight/2 - 30,
                			gap*(NUM-1)+cardWidth,
                			cardHeight + 15
                			)
                	) {
                		touchActive = true;
                		Game.pointerPressed = false;

                		// Slot under the press: with listStartX 66, cardWidth 54 and gap 12 the
                		// row starts at 39, so a press at x 75 gives (75-39)/12 = 3. The last card
                		// is wider than one gap, so the result is clamped to n-1.
                		touchIndex = (Game.pressX - (listStartX - cardWidth/2))/gap;
                		dragging = true;
                		
                		unitSlotCount = touchIndex;
                		if (unitSlotCount >= NUM) {
                			unitSlotCount = NUM - 1;
                		}
                	}
                }
                // dx and dy measure from the press point; a release within 10 px on both axes
                // counts as a tap.
                if (touchActive) {
                    int dx = Game.dragDeltaX();
                    int dy = Game.dragDeltaY();
                    if (Game.pointerDragged) { //드래그를 하고 있다면...
                        // A vertical drag past 10 px sets the mark on the cursor card one way and
                        // clears it the other way.
                        if (dy > 10) {
                            setCurrentChecked(true);
                        } 
                        else if (dy < -10) {
                            setCurrentChecked(false);
                        } 
                        else if (GameUtil.abs(dx) > 10) {
                            // The first sideways move past 10 px picks up the cursor card as the
                            // carried card.
                            if (dragging) {
                                dragIndex = unitSlotCount;
                            }
                            dragging = false;
                            // Slot under the pointer, computed the same way as for the press.
                            int index = (Game.pointerX - (listStartX - cardWidth/2))/gap;
                            if (unitSlotCount != index) {
                                // While a card is carried it moves one slot toward the pointer per
                                // call and returns, so a long drag catches up over several frames.
                                if (dragIndex != -1) {
                                    if (index < dragIndex) {
                                        moveToSlot(-1);
                                    } else if (index > dragIndex) {
                                        moveToSlot(1);
                                    }
                                    unitSlotCount = dragIndex;
                                    dragging = true;
                                    return;
                                }
                                dragging = false;
                            }
                            // Without a carried card the cursor just follows the pointer, clamped
                            // to the row.
                            unitSlotCount = index;
                            if (unitSlotCount < 0) {
                            	unitSlotCount = 0;
                            }
                            if (unitSlotCount >= items.size()) {
                                unitSlotCount = items.size() - 1;
                            }
                            layoutItems(true);
                        }
                    }

                    // Release ends the touch and any drag; only a tap toggles the cursor card's
                    // mark.
                    if (Game.pointerReleased) {
                        touchActive = false;
                        dragIndex = -1;

                        if (GameUtil.abs(dx) > 10 || GameUtil.abs(dy) > 10) {
                            //skip
                        } 
                        else { //select this item
                            setCurrentChecked(!((Card)items.elementAt(unitSlotCount)).raised);
                        }
                    }
                }
            }
            // Keys 6 and 4 step the cursor, or the carried card, one slot either way.
            if (Game.isKeyPressed(6)) {
                moveToSlot(1);
            } else if (Game.isKeyPressed(4)) {
                moveToSlot(-1);
            }

            // Key 2 drops a carried card where it is; otherwise it toggles the cursor card's mark
            // and snaps the row.
            if (Game.isKeyPressed(2)) {
                if (dragIndex != -1) {
                    dragIndex = -1;
                    layoutItems(true);
                    return;
                }
                resetPositions();
                layoutItems(true);
            }

            // Key 8 unmarks a marked cursor card; on an unmarked one it picks the card up for a
            // key drag, which layoutItems shows lowered.
            if (Game.isKeyPressed(8)) { 
                Card item = (Card)items.elementAt(unitSlotCount);
                if (item.raised) {
                    resetPositions();
                    layoutItems(true);
                    return;
                } 
            else {
                    dragIndex = unitSlotCount;
                    layoutItems(true);
                }
            }
        }
    }
    

    /**
     * Sets rather than toggles the cursor card's mark and re-classifies the selection; unlike
     * resetPositions it shows no bubble.
     */
    private void setCurrentChecked(boolean b) {
        ((Card) items.elementAt(unitSlotCount)).raised = b;
        currentSelection = getSelectedTypes();
        currentKey = CardRules.classifyHand(currentSelection);
        
        layoutItems(false);
    }

    
    public void update() {
        super.update();

        if (playing) {
            if (items != null && items.size() > 0) {
            	int n = items.size();
            	Card item;
            	int status;
                // Cards animate from last to first. A status of 1 ends the pass for this frame, so
                // cards nearer the start wait; -1 makes a dealt card visible.
                for (int curX = n - 1; curX >= 0; curX--) {
                    item = (Card)items.elementAt(curX);
                    status = item.animate();
                    if (status == 1) {
                        break;
                    } 
                    else if (status == -1) {
                        item.hidden = false;
                    }
                }
            }
        }

        // A deadline of 0 means no timer. When it passes on the local turn a quit is sent and the
        // turn cleared, so it is sent once; the timer is turned off either way.
        if (deadline != 0) {
            now = System.currentTimeMillis();
            if (now > deadline) {
                if (unitSlotIndex == GameMidlet.player.id) {  
                    GameConnection.getInstance().sendQuit(); 
                    unitSlotIndex = -1;
                }
                deadline = 0;
            }
        }

        // Between games only the turn logic runs; commands and the preview are left as they are.
        if (!playing && !paused) {
            updateTurn(); 
            return;
        }
        // A drag leaves only the cancel command. cmdFire appears only when a non-empty selection
        // classifies as a hand.
        if (dragIndex != -1) {
            leftCommand = null;
            rightCommand = null;
            centerCommand = cancelButton;
            return;
        } else if (exiting) {
            leftCommand = null; 
            centerCommand = cmdSkip;
            rightCommand = null;
        } else if (unitSlotIndex == GameMidlet.player.id) {
            rightCommand = confirmButton;
            if (getSelectedTypes().length > 0) {
                if (currentKey != -1) {
                    centerCommand = cmdFire;
                } else {
                    centerCommand = null;
                }
            }
            else { //선택한 아이템이 하나도 없을 때는 null이다.
                centerCommand = null;
            }
        } else {
            rightCommand = null;
            centerCommand = null;
        }

        // Preview cards animate only while previewDrawn is true. When the last card's step returns
        // 0 the flag clears, so paintOverlay stamps the finished set into the background.
        if (previewItems != null && previewDrawn) {
        	Card a;
            for (int i = 0; i < previewItems.size(); i++) {
                a = (Card) previewItems.elementAt(i);
                if (a != null) {
                    int j = a.animate();
                    if (i == previewItems.size() - 1
                            && j == 0) {
                        previewDrawn = false;
                    }
                }
            }
        }
    }

    private int dragIndex = -1;
    private int listStartX;
    private int listY;
    private boolean dragging = false;
    private boolean touchActive = false;
    private int touchIndex = 0;

    /**
     * instant false recomputes gap and listStartX. instant true keeps them and snaps current positions to the
     * targets. targetX carries the row's y and targetY its x, so the snap copies them crosswise.
     */
    private void layoutItems(boolean instant) {

        //rearrange or initialize the items here

        if (items.size() > 0 && !instant) {
        	// Spacing outside touch mode is capped at 12 px.
        	int space = 12;
        	if (Game.touchMode) {
    			// Touch spacing shares the width, capped at 2/3 of a slot: cardWidth 54 gives 36.
    			space = (Game.screenWidth - cardWidth/2)/items.size();
    			if (space > (cardWidth/3)<<1) { //2/3
    				space = (cardWidth/3)<<1;
    			}
    		}
    		// Spreads the row over the width less 60 px, caps it at space and floors it at 9: 240
    		// px with 13 cards gives 180/13+1 = 14, capped to 12, and with 20 cards gives 10. In
    		// touch mode gap is set to space outright, so the floor of 9 does not apply there.
    		gap =(Game.screenWidth - 60)/items.size() + 1;
    		if (gap > space) {
    			gap = space;
    		}
    		if (gap < 9) {
    			gap = 9;
    		}
    		if (Game.touchMode) {
    			gap = space;
    		}
    	
    		// Centres a span of gap*(n-1)+cardWidth, then moves to the first slot's centre. For
    		// 240 px, gap 12, 10 items and slot 54: (240-162)/2 = 39, plus 27 gives 66.
    		listStartX = (Game.screenWidth - 
				(	gap*items.size() 
					+ 
					(cardWidth - gap)
				)
    		) >> 1;
            listStartX += cardWidth/2;

    		// When the row is wider than the screen, the first card is pinned with its left edge
    		// at x 0 and the row runs off the right.
    		if (listStartX < cardWidth/2) {
    			listStartX = cardWidth/2;
    		}
        }
        int n = items.size();
        int curX = listStartX;
        int curY = 0;
        Card card;
        for (int i = 0; i < n; i++) {
            card = (Card) items.elementAt(i);
            // Marked cards sit 8*(1+layoutMode) px above listY, which is 8 px at layoutMode 0.
            if (card.raised) {
                curY = -8*(1+Game.layoutMode); 
            }
            else {
                curY = 0;
            }
            card.targetY = listY + curY;
            card.targetX = curX;
            // speed is the whole distance to the target, measured before the drag offset below is
            // added.
            card.speed = GameUtil.distance(card.x, card.y, card.targetX, card.targetY);
            // In key mode the carried card drops the same amount below the row; touch drags show
            // no offset.
            if (i == dragIndex && !Game.touchMode) {
                card.targetY += 8*(1+Game.layoutMode);
            }
            
            curX += gap;

            // Instant layouts snap each card onto its target; otherwise only the target changes
            // and the card keeps its position.
            if (instant) {
                card.x = card.targetX;
                card.y = card.targetY;
            }
        }
    }


    /**
     * The overlay is drawn first, so anything BattleScreen.paint draws lands on top of it.
     */
    public void paint(Graphics g) {

        paintOverlay(g);
        super.paint(g);
    }

    public void paintUnits(Graphics g) {
        // Seat coordinates are multiplied by this scale, which is forced to 1 during play or
        // pause.
        int scale = Layout.scale;
        if (playing || paused) {
            scale = 1;
        }
        for (int i = 0; i < maxUnits; i++) {
            Unit unit = (Unit) units.elementAt(i);

            if (unit.id != -1) {
                // While playing, the local player's own sprite is skipped. Its cursor and badge
                // are still drawn.
                if (unit.id != GameMidlet.player.id || !playing) { //유닛 이미지를 그려주는 부분 
                    unit.drawAt(g, unit.x * scale, unit.y * scale, false);
                }

                //draw a cursor above this player if necessary
                unit.drawOverlay(g, unit.x * scale, unit.y * scale);
                
                // The badge goes 50 units above the seat, plus 10 px per scale step above 1: at
                // scale 2 and y 100 it lands at (100-50)*2-10 = 90.
                paintUnitBadge(g, unit.x * scale, (unit.y - 50) * scale - 10*(scale-1), 3, unit); 
            }
        }
    }

    public void paintOverlay(Graphics g) {

        super.paintOverlay(g);

        // The preview is painted every frame and, whenever previewDrawn has been cleared, once
        // more into BaseScreen.backgroundBuffer before the flag is set again.
        if (playing || paused) { //미리보기 그려지는 부분 
            if (previewItems != null && previewItems.size() != 0) {
                paintPreview(g);
                if (!previewDrawn) {
                    paintPreview(BaseScreen.backgroundBuffer.getGraphics());
                    previewDrawn = true;
                }
            }
        }

        paintUnits(g);

        if (playing || paused) {
            //draw unit status
            for (int i = 0; i < 4; i++) {
                Unit unit = (Unit) units.elementAt(i);
                if (unit.id == -1) { 
                    /// skip unoccupied slots
                    continue;
                }

                int inset = 0;
                int inset2 = 0;

                // Seat position 2 raises the bar by 100 px; positions 1 and 3 shift it 10 px left
                // or right.
                if (slots[i] == 2) {
                    inset = -100;
                }
                if (slots[i] == 1) {
                    inset2 = -10;
                } else if (slots[i] == 3) {
                    inset2 = 10;
                }

                ////////유닛바를 표시해주는 부분
                if (Game.screenWidth > 160) {
                	Game.statusBar.paint(g, unit.stats, positions[slots[i]].x + inset2, positions[slots[i]].y + 5 + inset,
                        positions[slots[i]].z);
                }

                ///////////////////타이머 표기해주는 부분
                if (unit.id == unitSlotIndex) {
                    // The timer shows for whoever holds the turn, except once the game is ending
                    // and skip is the center command.
                    if (centerCommand != cmdSkip) { 
                    	final StringBuffer s = new StringBuffer();
                    	if (deadline != 0) {
                    		// Remaining whole seconds: 12.5 s before the deadline, now-deadline is
                    		// -12500, dividing by 1000 gives -12, and the negation prints 12. With
                    		// no deadline the box stays empty.
                    		final long time = (now - deadline)/1000;
                    		s.append(-time);
                    	}


                    	int timerX = positions[slots[i]].x;
                    	int timerY = positions[slots[i]].y + 13*Layout.scale;

                    	// At seat position 2 the timer sits above the hand row instead of below
                    	// the seat.
                    	if (slots[i] == 2){
                    		timerY = listY - cardHeight/2 - 20*Layout.scale;
                    	}
                    	MenuPanel.fillBox(timerX - 10*Layout.scale, timerY, 20*Layout.scale, Layout.lineHeight, 0xFFFCAD, g);
                    	g.setColor(0x051300);
                    	g.drawRect(timerX - 10*Layout.scale, timerY, 20*Layout.scale, Layout.lineHeight);
                    	final String str = s.toString();
                    	Game.smallFont.drawString(g, str, timerX, timerY+1, 2);
                    }
                }
            }
        }
        // The hand is drawn only while playing; the footer is drawn during pause as well.
        if (playing) {
            paintItemList(g);
        }
        if (playing || paused) {
            paintFooter(g);
        }

        paintUnitImages(g);
        Game.drawOverlay(g);
    }

    //보여지는 item들의 list를 화면에 뿌린다. 
    private void paintItemList(Graphics g) {
        if (playing && items != null && items.size() > 0) {
        	int dx = 0;
        	int dy = 0;
        	final int size = items.size();
			final int lastIndex = size - 1;
        	for(int i = 0; i < size; i++) {
        		Card item = (Card) items.elementAt(i);
        		// an item still flagged visible is drawn as a blank (-1) placeholder at its position
        		Card temp = new Card((byte) -1, false);
        		temp.x = item.x;
        		temp.y = item.y;
        		// Until update unhides it, a dealt card is painted as a card with id -1 at its own
        		// position.
        		if (!item.hidden) {
        			temp = (Card) items.elementAt(i);
        		}
        		// Below 150 px every card uses the small drawing.
        		if (Game.screenWidth < 150) {
        			temp.drawSmall(g, false);
        		}
        		else {
        			// The last card, the carried one, the one just before it and any marked card
        			// are drawn whole. The rest overlap: they are drawn partial when gaps are 14
        			// px or less and the card has reached its target, and with a shadow otherwise.
        			if (
        				i != lastIndex && i != dragIndex
        				&&
        				!item.raised
        				&& 
        				i != dragIndex-1
        				&&
        				(temp == null || !temp.raised)
        			) {
        				if (
        					gap <= 14
        					&&
        					temp.x == temp.targetX 
        					&& 
        					temp.y == temp.targetY
        				) {
        					temp.drawPartial(g);
        				}
        				else {
							temp.drawShadow(g);
						}
        			}
        			else {
        				
        				temp.drawSelection(g);	
        			}
        			
        		}

        		// The cursor arrow sits just above the cursor card and bobs 2 px down on five of
        		// every ten frames.
        		if (i == unitSlotCount) {
        			dy = temp.y - (cardHeight / 2) - 2
					+ (
						(Game.frameCount % 10 > 4)
						?	2 
						:	 0
					);
        			dx =  temp.x - (cardWidth / 2) + 5*Layout.scale;
        		}

        		// Side arrows around the carried card blink on three of every ten frames, and only
        		// at scale 1.
        		if (i == dragIndex && Game.frameCount % 10 > 6) {
        			if (Layout.scale == 1) {
						MenuPanel.sideArrow.drawFrameAt(0, item.x-40, item.y-30, 0, g);
        				MenuPanel.sideArrow.drawFrameAt(0, item.x-10, item.y-30, 3, g);
        			}
        		}
        	}
            // Drawn once after the loop; if the cursor is outside the row the arrow stays at 0,0.
            MapScreen.getInstance().upIcon.drawFrame(0, dx, dy, 0, 33, g);
        }
    }

    /**
     * Footer cards are laid out afresh on every paint: spacing is (width-60)/n+1 capped at 12, the
     * row is centred on centerX plus 6, y is halfway down the play area, and the last card is
     * drawn whole.
     */
    private void paintFooter(Graphics g) {
        if (footerItems != null && footerItems.size() != 0) {
            // divide up the space available
        	final int n = footerItems.size();
            int gap = (Game.screenWidth - 60) / n + 1;
            if (gap > 12) { 
            	gap = 12;
            }
        	int x =Game.centerX - ((gap*n)>>1) + 6;
            int y = (Game.screenHeight + Game.rowOffset)/2;
            Card temp;
            for (int i = 0; i < n; i++) {
            	
            	temp = (Card) footerItems.elementAt(i);
            	temp.x = x;
            	temp.y = y;
            	x += gap*Layout.scale;
            	if (Game.screenWidth < 150) {
            		temp.drawSmall(g, false);
            	}
            	else{
            		if (i == n - 1) {
            			temp.drawSelection(g);
            		} else {
            			temp.drawPartial(g);
            		}
            	}
            }
        }
    }

    /**
     * Paints the preview at its cards' current positions; update moves them and this only draws.
     */
    private void paintPreview(Graphics g) {
    	final int num = previewItems.size();
        for (int i = 0; i < num; i++) {
        	final Card temp = (Card) previewItems.elementAt(i);
            if (Game.screenWidth < 150) { 
                temp.drawSmall(g, false);
            } else {
                if (i == num - 1) { //last
                    temp.drawSelection(g);
                } else {
                    temp.drawPartial(g);
                }
            }
        }
    }
    /**
     * Set by deal and cleared by a passing submission, by showPlayed or by a confirmed skip.
     */
    private boolean mustPlayThreeOfSpades = false;
    /**
     * In this class only deal reads it.
     */
    public boolean firstGame = true; 

    /**
     * Starts a turn with the given hand. mustPlayThreeOfSpades makes onHide demand the three of
     * spades in the submission. It applies only in the first game, on the local turn, and when the
     * hand holds it.
     */
    public void deal(int index, byte timer, Vector items) {

    	BaseScreen.createBackground();

        layoutCards();

        super.refreshSlots(index, timer);

        playing = true;
        mustPlayThreeOfSpades = false;
        // The rule is checked only when the first game's opening turn is local and the hand holds
        // card id 0.
        if (firstGame && index == GameMidlet.player.id) {
        	
            for (int i = 0; i < items.size(); i++) {
            	Card item;
            	if((item = (Card) items.elementAt(i)).id == 0) {
            		mustPlayThreeOfSpades = true;
            		break;
            	}
            }
        }
        // A new deal clears the footer and the table, so the first submission needs no beats
        // check.
        footerItems = null;
        previewItems = new Vector();
        selectedKey = -1;
        selectedTypes = new byte[0];
        exiting = false;
        this.items = items;
        // Sorted by ascending id before positioning.
        sortItemsByKey(items);

        // Every card starts hidden at the screen centre; layoutItems below gives each its row
        // target, and update reveals the cards as they arrive.
        for (int i = 0; i < this.items.size(); i++) {
        	final Card item;
        	(item = (Card) this.items.elementAt(i)).x = Game.centerX;
            item.y = (Game.screenHeight + Game.rowOffset)/2;
            item.hidden = true;
        }
        for (int i = 0; i < BattleScreen.maxUnits; i++) {
            units.elementAt(i);
        }

        // The deal's timer becomes phase, the turn length that showPlayed and onSkip reuse: a
        // timer of 20 puts the deadline 20000 ms ahead.
        phase = timer;
        deadline = System.currentTimeMillis() + timer*1000;

        if (index == GameMidlet.player.id) {
            rightCommand = confirmButton;
        }

        Walker sprite = BattleScreen.findUnit(index);
        showBubble(sprite.label+Strings.turnSuffix, 20, sprite.id);

        selectedKey = -1;
        selectedTypes = new byte[0];
        // The cursor starts on the third card.
        unitSlotCount=2; 
        unitSlotIndex = index;
        layoutUnits();
        layoutItems(false);
    }

    /**
     * Animates a play by unit to the table centre and passes the turn to currentUnit; a unit of -1
     * leaves the table as it is and only moves the turn.
     */
    public void showPlayed(int unit, byte[] items, int currentUnit) {
    	mustPlayThreeOfSpades = false;
        int sx = 0;
        int sy = 0;
        int destX = 0;
        int destY = 0;

        if (unit != -1) {
        	final int slot = findUnitIndex(unit);
        	final int pos = slots[slot];

        	// Start point by seat position: 0 above the screen, 1 past the left edge, 3 past the
        	// right edge, and 2 from the local hand.
        	switch(pos) {
        		case 0:
        			sx = Game.centerX;
        			sy = -27;
        			break;
        	
        		case 1:
				    sx = -10;
				    sy = (Game.screenHeight + Game.rowOffset) / 2 - 20;
				    break;
				case 2:
				    sx = Game.centerX;
				    sy = Game.screenHeight + Game.rowOffset - 20;
					// The inner break only ends the id search, so the scan from the end leaves sx
					// and sy at the lowest-index hand card that was played.
					for (int i = this.items.size() - 1; i >= 0; i--) {
						Card item = (Card)this.items.elementAt(i);
						for(int j = 0; j < items.length; j++) {
							if(item.id == items[j]) {
								sx = item.x;
						        sy = item.y; 
							    break;
							}
						}
					}
				    break;
				case 3:
				    sx = Game.screenWidth + 10;
				    sy = (Game.screenHeight + Game.rowOffset) / 2 - 20;
				    break;
				default:
					break;
			}

        	// The table point jitters 0 to 19 px right and 0 to 24 px down, so successive sets
        	// land at slightly different spots.
        	destX = Game.centerX 
        			+ 
        			GameUtil.random.nextInt(20);
        			
        	destY = Game.dropY - 
					20*Layout.scale
        			+
        			GameUtil.random.nextInt(25);
        	if (Game.screenWidth < 150) {
        		destY += 20;
        	}
        	
        	// Cards are spread (width-60)/n+1 px apart, capped at 12, from a left offset of half
        	// the row plus 6: three cards on 240 px give spread 12 and offset 24, so targets are
        	// destX-24, destX-12 and destX at scale 1.
        	final int n = items.length;
        	int spread =(Game.screenWidth - 60)/n + 1;
        	
        	if (spread > 12) {
        		spread = 12;
        	}
        	int offset = ((spread*n) >> 1) + 6;

        	previewDrawn = true;
        	previewItems = new Vector();
        	selectedTypes = items;
        	Card item;
        	for(int i = 0; i < n; i++) {
        		item = new Card(items[i]);
    			// Starting points fan out from the seat by the hand's gap.
    			item.x = sx + i*gap;
        		item.y = sy;
        		item.targetX = destX - offset;
        		item.targetY = destY;
        		offset -= spread*Layout.scale;
        		previewItems.addElement(item);
        	}
        	// The played ids and their class become the set that a local submission must beat.
        	selectedKey = CardRules.classifyHand(selectedTypes);
        }
        // The local player's own play is removed from the hand, and the cursor moves to the first
        // card.
        if (unit == GameMidlet.player.id) {
            removeTypes(items);
            unitSlotCount = 0;
            layoutItems(false);
        }
        unitSlotIndex = currentUnit;
        // On the local turn the right command is confirm when nothing is marked and fire
        // otherwise.
        if (unitSlotIndex == GameMidlet.player.id) {
        	if (getSelectedTypes().length == 0) {
        		rightCommand = confirmButton;
        	}
        	else {
        		rightCommand = cmdFire;
        	}
        } else {
            rightCommand = null;
        }

        
        // A phase of 0 falls back to a 30 s turn.
        if (phase == 0) {
        	phase = 30;
        }
        deadline = System.currentTimeMillis() + phase*1000;


    }

    /**
     * Reports a pass by playerId and hands the turn to nextPlayerId; newRound also clears the
     * table, so the next submission needs no beats check.
     */
    public void onSkip( int playerId, int nextPlayerId, boolean newRound) {
        if (newRound) {
        	BaseScreen.createBackground();
        }

        Walker sprite = BattleScreen.findUnit(playerId);
        String phrase;
        // An empty label picks the firstTurn text; any other label picks the confirm text.
        if (sprite.label.equals("")) {
        	phrase = Strings.firstTurn;
        } else {
        	phrase = Strings.confirm;
        }
        final int interval = 60;
        final int slot = sprite.id;
        showBubble(phrase, interval, slot);
        unitSlotIndex = nextPlayerId;

        if (newRound) {
            previewItems = new Vector();
            selectedKey = -1;
            selectedTypes = new byte[0];
        }
        if (unitSlotIndex == GameMidlet.player.id) {
        	if (getSelectedTypes().length == 0) {
        		rightCommand = confirmButton;
        	}
        	else {
        		rightCommand = cmdFire;
        	}
        } 
        else {
            rightCommand = null;
        }
        // The turn deadline restarts at the current phase length.
        deadline = System.currentTimeMillis() + phase*1000;
    }

    /**
     * Shows the revealed ids, sorted, in the footer. If a unit with that id is found and a hand is
     * loaded, the local hand list is emptied.
     */
    public void showRevealedHand(int index, byte[] type) { 
        Walker u = BattleScreen.findUnit(index);
        CardRules.sortCards(type);
        footerItems = new Vector();
        Card temp;
        for (int i = 0; i < type.length; i++) {
        	temp = new Card(type[i]);
        	footerItems.addElement(temp);
        }
        if (u != null && u.id == index && items != null) {
            items.removeAllElements();
        }
    }

    /**
     * Runs from the end so removals don't shift unvisited cards; every card whose id appears in
     * type is removed.
     */
    private void removeTypes(byte[] type) {
        final int n = items.size();	
        for(int i = n-1; i >= 0; i--) {
        	Card item = (Card)items.elementAt(i);
        	for(int j = 0; j < type.length; j++) {
        		if(item.id == type[j]) {
        			items.removeElementAt(i);
        			break;
        		}
        	}
        }
    }

    /**
     * Adds score to the unit's total, floored at 0 (5 plus -8 gives 0), advances its index by
     * selectIndex and mirrors that onto the local player. The message shows unitIndex one-based
     * and appears even when no unit is found.
     */
    public static void applyResult(int ownerId, byte unitIndex, int selectIndex, int score) {
        Unit unit = BattleScreen.findUnit(ownerId);

        if (unit != null) {
        	unit.isHidden = false;
        	score = unit.score + score;
        	if (score < 0) {
        		score = 0;
        	}
        	unit.setScore(score);//플레이어의 스코어 변경
        }

        if (unit != null) {
            unit.setIndex(unit.getIndex() + selectIndex);//플레이어이 단계 변경
            if (unit.id == GameMidlet.player.id) {
                GameMidlet.player.setIndex(unit.getIndex());
            }
        }
        showUnitMessage(ownerId, Strings.goadPrefix + (unitIndex+1));
    }

    /**
     * Static flag read by update, which then offers only the skip command.
     */
    public static void endGame() {
        exiting = true;
    }

    /**
     * Shows msg over the local player for 100 and gives the local player the turn.
     */
    public void showText(String msg) {
        showBubble(msg, 100, GameMidlet.player.id);
        unitSlotIndex = GameMidlet.player.id;
    }

    /**
     * Clearing playing makes update run updateTurn and skip the hand, the commands and the
     * preview.
     */
    public static void stopRunning(boolean battleWon) {
        BaseScreen.createBackground();
        BattleScreen.playing = false;
    }

    /**
     * Exchange sort by ascending id, in place: [5, 2, 9] becomes [2, 5, 9].
     */
    private static void sortItemsByKey(Vector items) {
        int n = items.size();
        for (int i = 0; i < n - 1; i++) {
            for (int j = i + 1; j < n; j++) {
                Card a = (Card) items.elementAt(i);
                Card b = (Card) items.elementAt(j);
                if (a.id > b.id) {
                    // swap
                    Object swap = items.elementAt(i);
                    items.setElementAt(items.elementAt(j), i);
                    items.setElementAt(swap, j);
                }
            }
        }
    }


    //instance 생성
    private static TienLenScreen instance;
    /**
     * Creates the shared screen lazily on the first call.
     */
    public static TienLenScreen getInstance() {
        if (instance == null) {
            return instance = new TienLenScreen(); 
        }
        return instance;
    }

    public void onCommand(int itemId) {
     
        switch (itemId) {
        // Cancel drops a carried card without relaying the row.
        case 20:
            dragIndex = -1;
            break;

        // Confirm does not submit; it asks skipQuestion and passes 70, the id handled below.
        case 21:             
            Game.showMessage(Strings.skipQuestion, 70);
            break;
        case 70:
            // A confirmed skip clears the turn and the spade rule and sends a quit.
            unitSlotIndex = -1;
            mustPlayThreeOfSpades = false;
    		GameConnection.getInstance().sendQuit();
            break;

		default:
			break;
        }
        // Every id, these included, also reaches BattleScreen.onCommand.
        super.onCommand(itemId);
    }
  static {
      // Seeds the shared random with the time, so the jitter in showPlayed differs between runs.
      GameUtil.random.setSeed(System.currentTimeMillis()); 
      
  } 
}
