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
            if (this.x * Sprite.scale >= ((Camera.getInstance().x - 10))
                    && this.col * Sprite.scale <= (Camera.getInstance().x + Game.screenWidth + 10)) {
                TreeInfo animFrame = FarmAvatarData.findTreeInfo(cropId);
                animFrame.drawFrame(g, imageIndex, this.x * Sprite.scale, this.y * Sprite.scale, 33);
                // The overlay is shown only while readyTime is within 0..this total and wiltLevel
                // is not 100.
                int totalTime = (animFrame.minutes * 60 + animFrame.witherMinutes * 60);
                if ((readyTime <= totalTime) && (wiltLevel != 100) && (readyTime >= 0)) {
                    if (hasBird) {
                        g.drawImage(FarmScreen.icons[1], (x + 5) * scale, (y - 2) * scale, 3);
                    }
                    if (fertilized) {
                        g.drawImage(FarmScreen.icons[0], (x - 7) * scale, y * scale, 3);
                    }
                    int curRow = FarmScreen.cursor.x;
                    int curCol = FarmScreen.cursor.y;
                    // Cursor x is matched to col and cursor y to row. Only the plot under the
                    // cursor gets the detail panel.
                    if (col == curRow && row == curCol) {
                        int xx = curRow * 24 * scale;
                        int yy = curCol * 24 * scale;
                        animFrame.drawFrame(g, 7, xx - 3, yy - 40 * scale, 33);
                        g.setColor(1);
                        g.fillRect(xx - 4 * scale, yy - 38 * scale, 31 * scale, 5 * scale);
                        g.setColor(0xff00);
                        // growth is a percent mapped onto a 30 px bar, so 50 gives 15.
                        g.fillRect(xx - 3 * scale, yy - 37 * scale, (growth * 30 / 100) * scale, 3 * scale);
                        g.setColor(0x26582a);
                        g.drawRect(xx - 4 * scale, yy - 38 * scale, 31 * scale, 4 * scale);
                        // Seconds left are minutes*3600 minus startTime, clamped at 0. They are
                        // shown as hours:minutes without zero padding, so 5400 gives "1:30" and
                        // 3660 gives "1:1".
                        long totalTicks = animFrame.minutes * 60 * 60;
                        long curTicks = startTime;
                        long deltaTicks = totalTicks - curTicks;
                        long totalTime2 = animFrame.minutes * 60;
                        long curTime = readyTime;
                        long deltaTime = totalTime2 - curTime;
                        String line1 = "";
                        long hours = deltaTicks;
                        if (hours < 0L) {
                            hours = 0L;
                        }

                        line1 = new StringBuffer().append(line1).append(hours / 60L / 60L).append(":").append(hours / 60L % 60L).toString();
                        // Once readyTime reaches minutes*60, the time is replaced by the ready
                        // label, or the wilted label if wiltLevel is above 0.
                        if (deltaTime <= 0L) {
                            line1 = Strings.canHarvest;
                            if (wiltLevel > 0) {
                                line1 = Strings.robbed;
                            }
                        }
                        Game.smallFont.drawString(g, line1, xx + 5 * scale, yy - 49 * scale, 0);
                        // readyTime as a percent of minutes*60, scaled to 30 px. Example: 10
                        // minutes and readyTime 300 give 50% and 15. While growing the width stays
                        // within 1..29, and it is full only once readyTime passes the total.
                        int width = readyTime * 100 / (animFrame.minutes * 60);
                        int fillW = width * 30 / 100;
                        if (fillW == 0) {
                            fillW = 1;
                        }
                        if (fillW >= 30) {
                            fillW = 30 - 1;
                        }
                        if (animFrame.minutes * 60 - readyTime < 0) {
                            fillW = 30;
                        }
                        g.setColor(1);
                        g.fillRect(xx - 4 * scale, yy - 32 * scale, 31 * scale, 5 * scale);
                        g.setColor(255, 255, 0);
                        g.fillRect(xx - 3 * scale, yy - 31 * scale, fillW * scale, 3 * scale);
                        g.setColor(0x26582a);
                        g.drawRect(xx - 4 * scale, yy - 32 * scale, 31 * scale, 4 * scale);
                        int offset = 0;
                        // With both icons present, the bird sits at +11 and the fertilizer at -2,
                        // side by side. Alone, they sit at +5 and +4.
                        if (hasBird) {
                            offset = 1;
                            int XPOS = 5;
                            if (fertilized) {
                                XPOS = 5 + 6;
                            }
                            FarmScreen.wgSprite.drawFrameAt(1, xx + XPOS * scale, yy - 22 * scale, 0, g);
                        }
                        if (fertilized) {
                            int XPOS = 4;
                            if (offset == 1) {
                                XPOS -= 6;
                            }
                            FarmScreen.wgSprite.drawFrameAt(0, xx + XPOS * scale, yy - 22 * scale, 0, g);
                        }
                    }
                }
            }
        }
    }
}
