/*
 * Draws one crop plot from its TreeInfo. The crop frame appears whenever the plot is near the
 * camera. Bird and fertilizer markers are added while readyTime lies within the grow-plus-wither
 * period and wiltLevel is not 100. When the FarmScreen cursor sits on this plot's col and row, a
 * panel above it shows a growth bar, a time label, a readiness bar and status icons. paint only
 * reads the public fields.
 */
package Nothing;

import Nothing.main.Game;

import javax.microedition.lcdui.Graphics;

public final class GrowingPlot extends MapObject {

    public int col;
    public int row;
    public int cropId;
    public short readyTime;
    public long startTime;
    public boolean watered;
    public boolean fertilized;
    public boolean hasBird;
    public byte wiltLevel;
    public byte growth;
    public byte stage;
    public int imageIndex;

    public final void paint(Graphics g) {
        if (cropId != -1) {
            // Drawn only inside the camera's horizontal view plus a 10-pixel margin on each side.
            if (this.x * Sprite.scale >= ((Camera.getInstance().x - 10))
                    && this.col * Sprite.scale <= (Camera.getInstance().x + Game.screenWidth + 10)) {
                TreeInfo treeInfo = FarmAvatarData.findTreeInfo(cropId);
                treeInfo.drawFrame(g, imageIndex, this.x * Sprite.scale, this.y * Sprite.scale, 33);
                // Grow plus wither time, in readyTime's units: minutes 10 and witherMinutes 5 give
                // 600 + 300 = 900.
                int totalTime = (treeInfo.minutes * 60 + treeInfo.witherMinutes * 60);
                if ((readyTime <= totalTime) && (wiltLevel != 100) && (readyTime >= 0)) {
                    if (hasBird) {
                        g.drawImage(FarmScreen.icons[1], (x + 5) * scale, (y - 2) * scale, 3);
                    }
                    if (fertilized) {
                        g.drawImage(FarmScreen.icons[0], (x - 7) * scale, y * scale, 3);
                    }
                    int cursorCol = FarmScreen.cursor.x;
                    int cursorRow = FarmScreen.cursor.y;
                    if (col == cursorCol && row == cursorRow) {
                        // Panel anchor in screen pixels, from the cursor cell times cellSize times
                        // scale.
                        int xx = cursorCol * LevelWorld.cellSize * scale;
                        int yy = cursorRow * LevelWorld.cellSize * scale;
                        treeInfo.drawFrame(g, 7, xx - 3, yy - 40 * scale, 33);
                        g.setColor(1);
                        g.fillRect(xx - 4 * scale, yy - 38 * scale, 31 * scale, 5 * scale);
                        g.setColor(0xff00);
                        // Green bar width is growth as a percent of 30 units: growth 50 gives 15,
                        // before scale.
                        g.fillRect(xx - 3 * scale, yy - 37 * scale, (growth * 30 / 100) * scale, 3 * scale);
                        g.setColor(0x26582a);
                        g.drawRect(xx - 4 * scale, yy - 38 * scale, 31 * scale, 4 * scale);
                        // Countdown is minutes*3600 less startTime, floored at 0, shown as
                        // hours:minutes without zero padding: minutes 2 and startTime 3000 give
                        // 4200, shown as 1:10.
                        long totalTicks = treeInfo.minutes * 60 * 60;
                        long deltaTicks = totalTicks - startTime;
                        long totalTime2 = treeInfo.minutes * 60;
                        long deltaTime = totalTime2 - readyTime;
                        String timeText = "";
                        long secondsLeft = deltaTicks;
                        if (secondsLeft < 0L) {
                            secondsLeft = 0L;
                        }

                        timeText = new StringBuffer().append(timeText).append(secondsLeft / 60L / 60L).append(":").append(secondsLeft / 60L % 60L).toString();
                        // Once readyTime reaches minutes*60 the countdown is replaced by
                        // canHarvest, or by robbed when wiltLevel is above zero.
                        if (deltaTime <= 0L) {
                            timeText = Strings.canHarvest;
                            if (wiltLevel > 0) {
                                timeText = Strings.robbed;
                            }
                        }
                        Game.smallFont.drawString(g, timeText, xx + 5 * scale, yy - 49 * scale, 0);
                        // Yellow bar is readyTime as a percent of minutes*60, scaled to 30 and
                        // held to 1..29; it becomes a full 30 only once readyTime exceeds the grow
                        // time. Minutes 10 and readyTime 300 give 50 percent, so 15.
                        int width = readyTime * 100 / (treeInfo.minutes * 60);
                        int fillW = width * 30 / 100;
                        if (fillW == 0) {
                            fillW = 1;
                        }
                        if (fillW >= 30) {
                            fillW = 30 - 1;
                        }
                        if (treeInfo.minutes * 60 - readyTime < 0) {
                            fillW = 30;
                        }
                        g.setColor(1);
                        g.fillRect(xx - 4 * scale, yy - 32 * scale, 31 * scale, 5 * scale);
                        g.setColor(255, 255, 0);
                        g.fillRect(xx - 3 * scale, yy - 31 * scale, fillW * scale, 3 * scale);
                        g.setColor(0x26582a);
                        g.drawRect(xx - 4 * scale, yy - 32 * scale, 31 * scale, 4 * scale);
                        // offset records that the bird icon was drawn, so the fertilizer icon
                        // moves from 4 to -2; with both shown the bird also moves from 5 to 11,
                        // keeping the two apart.
                        int offset = 0;
                        if (hasBird) {
                            offset = 1;
                            int iconX = 5;
                            if (fertilized) {
                                iconX = 5 + 6;
                            }
                            FarmScreen.wgSprite.drawFrameAt(1, xx + iconX * scale, yy - 22 * scale, 0, g);
                        }
                        if (fertilized) {
                            int iconX = 4;
                            if (offset == 1) {
                                iconX -= 6;
                            }
                            FarmScreen.wgSprite.drawFrameAt(0, xx + iconX * scale, yy - 22 * scale, 0, g);
                        }
                    }
                }
            }
        }
    }
}
