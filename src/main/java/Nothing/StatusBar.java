/*
 * A singleton top bar. paint loads its icons on first use and, when no messages are pending, draws
 * two gauges after the text when space allows. paint also raises health when it is low. checkTimer
 * runs on a timer set in AutoMenu: once autoTime seconds have passed, it may switch the selected
 * unit and then sends the command chosen in AutoMenu for that target.
 */
package Nothing;

import Nothing.main.GameMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Top bar showing player name and gold, with health and energy bars when there is room.
 */
public class StatusBar {
    /**
     * Filled on first paint: icon 1 is the gauge frame, icon 0 the health end marker and icon 2
     * the energy end marker.
     */
    public Image[] icons = {null, null, null, null};
    public int offsetX = 0;
    private static StatusBar instance;
    private int topY = 2;
    private int iconY = 6;
    private int fillY = 4;
    private int barY = 8;
    private int thinY = 10;
    private int secondOffset = 46;
    /**
     * Resource ids; iconName turns each one into a one-character resource name.
     */
    protected int[] iconIds = {7, 8, 10};
    private int[] digitTimers = new int[8];
    private int timer = 0;
    protected boolean[] flags = new boolean[12];

    public static StatusBar getInstance() {
        if (instance == null) {
            instance = new StatusBar();
        }
        return instance;
    }

    public void paint(Graphics graphics) {
        // While health is 10 or less, each paint adds 25 to it locally and sends a slot 1 request.
        if (GameMidlet.hud.health <= 10) {
            GameMidlet.hud.health = (byte) (GameMidlet.hud.health + 25);
            PacketSender.getInstance().sendSlot((short) 1);
        }
        // Icons load once, on first paint. Only as many as iconIds holds are loaded, so icons[3]
        // stays null.
        if (icons[0] == null) {
            ResourceLoader.load(Strings.iconResources);
            for (int i = 0; i < iconIds.length; i++) {
                icons[i] = ResourceLoader.loadImage(iconName(iconIds, i));
            }
            ResourceLoader.release();
        }

        // The bar is blank while messages are pending.
        if (Nothing.main.Game.messages.isEmpty()) {
            String status = GameMidlet.player.label + " - " + GameMidlet.player.stats[2] + Strings.gold;
            // The text width plus 8 px is where the first gauge starts.
            int totalWidth = Nothing.main.Game.font.stringWidth(status) + 8;
            Nothing.main.Game.font.drawString(graphics, status, 2, topY, 0);
            
            // Gauges are drawn only if more than 50 px remain after the text and a 20 px margin.
            if (Nothing.main.Game.screenWidth - totalWidth - 20 > 50) {
                byte hp = GameMidlet.hud.health;
                graphics.drawImage(StatusBar.getInstance().icons[1], totalWidth, iconY, 0);
                graphics.setColor(16725055);
                // Bar length is hp * 36 / 100 px, so 100 fills 36 px and 50 gives 18; the marker
                // is drawn 3 px before the bar's end.
                graphics.fillRect(totalWidth + 2, barY, (hp * 36 / 100), 2);
                graphics.setColor(13511206);
                graphics.fillRect(totalWidth + 2, thinY, (hp * 36 / 100), 1);
                graphics.drawImage(StatusBar.getInstance().icons[0], totalWidth + hp * 36 / 100 - 3, fillY, 0);
                
                // The energy gauge starts 46 px after the health gauge.
                int second = totalWidth + secondOffset;
                byte mp = GameMidlet.hud.energy;
                graphics.drawImage(StatusBar.getInstance().icons[1], second, iconY, 0);
                graphics.setColor(742634);
                graphics.fillRect(second + 2, barY, (mp * 36 / 100), 2);
                graphics.setColor(12693);
                graphics.fillRect(second + 2, thinY, (mp * 36 / 100), 1);
                graphics.drawImage(StatusBar.getInstance().icons[2], second + mp * 36 / 100 - 3, fillY, 0);
            }
        }
    }

    public final String iconName(int[] array, int index) {
        // Uses the single character whose code is the id plus 90.
        return String.valueOf((char) (array[index] + 90));
    }

    public void checkTimer() {
        // Nothing happens until autoTime seconds have passed since lastTick.
        if (System.currentTimeMillis() - AutoMenu.lastTick > (AutoMenu.autoTime * 1000)) {
            if (AutoMenu.lastToggled()) {
                LevelWorld.selectNextUnit();
            }
            // The target is the selected unit's id, or -1 with no unit selected. Ids of 2000000000
            // and above skip the command but still reset the timer.
            int target = -1;
            if (CityMapScreen.selectedUnit != null) {
                target = CityMapScreen.selectedUnit.id;
            }
            if (target < 2000000000) {
                // firstToggled picks the command. Cases 0, 1, 3 and 2 send commands 17, 18, 21 and
                // 20, even with target -1. Case 5 needs a target. Case 4 needs a target whose
                // effectLevel differs from the player's.
                switch (AutoMenu.firstToggled()) {
                    case 0:
                        RequestSender.getInstance().sendCommand(17, target);
                        break;
                    case 1:
                        RequestSender.getInstance().sendCommand(18, target);
                        break;
                    case 4:
                        if (target > -1 && GameMidlet.player.effectLevel != CityMapScreen.selectedUnit.effectLevel) {
                            CityMapScreen.onAttackReady();
                        } else {
                            // Returning here skips the lastTick reset, so case 4 is tried again on
                            // the next call.
                            return;
                        }
                        break;
                    case 5:
                        if (target > -1) {
                            CityMapScreen.getInstance().onAttack();
                            break;
                        }
                        break;
                    case 3:
                        RequestSender.getInstance().sendCommand(21, target);
                        break;
                    case 2:
                        RequestSender.getInstance().sendCommand(20, target);
                }
            }
            AutoMenu.lastTick = System.currentTimeMillis();
        }
    }
}
