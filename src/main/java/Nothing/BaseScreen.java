/*
 * Base for full-screen views. show makes the screen current in full-screen mode. paint draws
 * either the shared cached background, while an overlay, dialog, popup or message input is up, or
 * the layout, then one status line and optional overlay icons. The background buffer is static and
 * built on first use. createBackground repaints tiles into it and, on the card table screens, a
 * nested square pattern. stepRows gives subclasses wrapping up/down selection through the mode
 * field.
 */
package Nothing;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseScreen extends Layout {

    public BaseScreen() {
        mode = 0;
    }

     /**
      * The reset flag has no effect in this base version.
      */
     public void setMode(int newMode, boolean reset) {
        mode = newMode;
    }

    public abstract void update();

     public void setTouchScrolling(boolean scrolling) {
        touchScrolling = scrolling;
    }

    public void show() {
        Game.prepareScreenChange();
        Game.currentScreen = this;
        Game.canvas.setFullScreenMode(true);
    }

    public void paint(Graphics g) {
        // While anything covers the screen, the cached background replaces the layout, so the
        // layout is not drawn underneath.
        if(Game.overlay.visible || Game.activeDialog != null || Game.popup != null || MessageInput.open) {
            BaseScreen.drawBackground(g);
        } else {
            super.paint(g);
        }
        // At most one status item is drawn. It is the version text when disconnected, or the
        // connection status on the city select and map screens. Otherwise it is the unit overlay,
        // while overlayTimer is positive and the screen is not the grid menu, chat, friend list or
        // transfer screen.
        if(!ServerConnection.getInstance().isConnected()) {
            Game.smallFont.drawString(g, "1.9.3", Game.versionPos.x, Game.versionPos.y, Game.versionPos.anchor);
        } else if(Game.currentScreen == CitySelectScreen.instance || Game.currentScreen == MapScreen.instance) {
            // Appending to a StringBuffer turns status into text whatever its type.
            String text = (new StringBuffer()).append(ServerConnection.getInstance().status).toString();
            Game.smallFont.drawString(g, text, Game.versionPos.x, Game.versionPos.y, Game.versionPos.anchor);
        } else if(overlayTimer > 0 && Game.currentScreen != GridMenuScreen.getInstance() && Game.currentScreen != ChatScreen.instance && Game.currentScreen != FriendListScreen.instance && Game.currentScreen != TransferMenu.instance) {
            Game.unitRenderer.drawOverlay(g);
        }
        if(overlayImage != null && Game.hasOverlayIcons()) {
            g.drawImage(overlayImage, 43, 30, 3);
            // The second icon appears only on device type 9.
            if(GameMidlet.deviceType == 9)
                g.drawImage(overlayIcon, 113, 30, 3);
        }
    }

     public void paintOverlay(Graphics g) {
    }

    public void onKey(int key) {
    }

    public static void drawBackground(Graphics g) {
        // The buffer is created lazily on first draw.
        if(backgroundBuffer == null)
            createBackground();
        g.drawImage(backgroundBuffer, 0, 0, 0);
    }

    public static void createBackground() {
        // The buffer is taller than the screen by bottomMargin.
        int bufferHeight = Game.screenHeight + BaseScreen.bottomMargin;
        // An existing buffer is reused and painted over, not reallocated.
        if(backgroundBuffer == null)
            backgroundBuffer = Image.createImage(Game.screenWidth, bufferHeight);
        Graphics g = backgroundBuffer.getGraphics();
        drawTiles(g);
        if(Game.currentScreen instanceof TienLenScreen || Game.currentScreen instanceof PhomScreen) {
            int step;
            // step is a tenth of the larger side, and the loop draws step squares centred on the
            // buffer, each 2 * step wider than the last. For example, a 240 by 320 buffer gives
            // step 32 and sides 0, 64 … 1984, each in a dark outline and a lighter one shifted by
            // a pixel.
            if(Game.screenWidth < bufferHeight) {
                step = bufferHeight / 10;
            } else {
                step = Game.screenWidth / 10;
            }
            for(int z = 0; z < step; z++) {
                g.setColor(0x652a04);
                g.drawRect((Game.centerX - z * step) - 1, bufferHeight / 2 - z * step, (z * step) << 1, (z * step) << 1);
                g.setColor(0xcc760f);
                g.drawRect(Game.centerX - z * step, (bufferHeight / 2 - z * step) + 1, (z * step) << 1, (z * step) << 1);
            }
        }
    }

    public static void drawTiles(Graphics g) {
        int i = 0;
        if(tileImage != null) {
            // Rows use the canvas height in 24-pixel tiles and columns 64-pixel tiles, each count
            // plus one to cover the partial edge. Division binds before the scale multiply, so a
            // height of 320 at scale 1 gives 13 + 1 = 14 rows.
            for(i = 0; i < Game.canvas.getHeight() / 24 * scale + 1; i++) {
                for(int j = 0; j < Game.screenWidth / 64 * scale + 1; j++)
                    g.drawImage(tileImage, (j << 6) * scale, i * 24 * scale, 0);

            }
        }
    }



    public static final int[] barColorsA = {
            4802889, 3092271
    };
    public static final int[] barColorsB = {
            14400144, 12689526
    };
    public static int scrollOffsetX;
    public static int scrollOffsetY;
    public static Image background;
    public static Image backgroundBuffer;
    public static Image tileImage;
    public static Image cornerImage;
    public static Image iconImage;
    public static int overlayTimer = 0;
    /** Standard height of a list row; set by Layout.initMetrics. */
    public static int rowHeight;
    /** Chat messages that arrived while chat was not shown; ChatScreen resets it when it opens. */
    public static int unreadCount;
    /** Extra height of the background buffer below the screen; set by Game. */
    public static int bottomMargin;
    public static Image overlayImage;
    public static Image overlayIcon;
    public static int pulseRate = 20;
    public static int pulseMax = 20;
    /**
     * Current selection index; setMode and stepRows both write it.
     */
    public int mode;

    /** Up and down move mode over a list of count rows, wrapping; true when a key moved it. */
    final boolean stepRows(int count) {
        // count must be positive, or the remainder throws ArithmeticException. Adding count - 1
        // instead of subtracting 1 keeps the result non-negative: with count 5, mode 0 goes to 4.
        if (Game.isKeyPressed(2)) {
            mode = (mode + count - 1) % count;
        } else if (Game.isKeyPressed(8)) {
            mode = (mode + 1) % count;
        } else {
            return false;
        }
        // The new row is passed to the shared scroll state.
        Game.scrollState.setSelection(mode);
        return true;
    }
}
