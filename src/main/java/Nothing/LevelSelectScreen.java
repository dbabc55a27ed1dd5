/*
 * Singleton level picker. show loads icons and the bar image and sizes a grid to the screen.
 * handleInput turns taps and keys into selectedIndex and a scroll target, and update eases the
 * drawn offset toward that target and runs the logo bounce. paint draws background, logo, grid,
 * soft keys and bottom bar, and Select and Back go out as server requests.
 */
package Nothing;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Nothing.main.Game;

public final class LevelSelectScreen extends BaseScreen {

    public static LevelSelectScreen instance;
    private MenuEntry selectEntry;
    private int selectedIndex = 0;
    private int originX;
    private int originY;
    private int cellSize;
    private int columns;
    private FrameImage normalIcon;
    private FrameImage selectedIcon;
    /**
     * scrollY is the scroll target set by input; springPos is the offset actually drawn, moved
     * toward scrollY in update.
     */
    private static int scrollY;
    private static int springPos;
    private static int springVel;
    private static int springForce;
    private static int maxScroll;
    private static Image barImage;
    public static boolean inGame = false;
    public static int transitionMode = 0;
    private boolean touchActive = false;
    /**
     * bounce is added to the logo's y of 33 and starts at -40; update drives it with velocity,
     * accel and bounceDir.
     */
    private int accel = 2;
    private int velocity = 0;
    private int bounce = -40;
    private int bounceDir = 1;

    public static LevelSelectScreen getInstance() {
        if (instance == null) {
            instance = new LevelSelectScreen();
        }
        return instance;
    }

    public final void show() {
        ResourceLoader.load(Strings.iconResources);
        barImage = ResourceLoader.loadImage("tileMenuBar1");
        // The lobby is up: forms and lists shown from here draw its bar (drawBar), and leaving a
        // table comes back here (MainMessageHandler, state 9); the main menu clears it.
        inGame = true;
        ResourceLoader.load(Strings.iconPack);
        FrameImage.loadFromResource("up", 13 * Layout.scale, 11 * Layout.scale);
        try {
            normalIcon = new FrameImage(Image.createImage("/on/6.on"), 40, 40);
            selectedIcon = new FrameImage(Image.createImage("/on/5.on"), 48, 48);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        ResourceLoader.release();



        mode = 2;
        Game.titleBar.visible = false;
        leftCommand = selectEntry;
        Game.refreshScreen();
        super.show();
        // Cells are 55 wide, or 70 on large screens; below 200 wide, the first row's centre sits
        // half a cell plus 10 from the top.
        originY = 90;
        cellSize = 55;
        if (Game.largeScreen) {
            cellSize = 70;
        }
        if (Game.screenWidth < 200) {
            originY = cellSize / 2 + 10;
        }
        // Cells are centred as a block: width 240 with 55-wide cells gives 4 columns and originX =
        // (240 - 220) / 2 + 27 = 37, the first cell's centre.
        columns = Game.screenWidth / cellSize;
        originX = (Game.screenWidth - columns * cellSize) / 2 + cellSize / 2;
        // Content height is length / columns + 1 rows of cellSize plus a fifth, less the band
        // between originY and the bar. 5 levels in 4 columns of 55 give 2 * 66 = 132, which is
        // under a 206-high band, so the limit clamps to 0.
        maxScroll = (Strings.levelNames.length / columns + 1) * (cellSize + cellSize / 5) - (Game.screenHeight - Game.barHeight - originY);
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        layoutBar();
        if (Game.menuState == 0) {
            Game.menuState = 1;
        }
    }

    /**
     * Bar height is 24 scaled units; the first three soft keys move to the bar's top edge, so
     * softKeys needs at least three entries.
     */
    public static void layoutBar() {
        Game.barHeight = 24 * Layout.scale;
        Game.screenHeight = Game.canvas.getHeight();
        for (int i = 0; i < 3; i++) {
            Game.softKeys[i].y = Game.screenHeight - Game.barHeight;
        }

    }

    /**
     * Command 0 (Select) acts on selectedIndex: 0 to 3 request screen 3 and leave the index in
     * CityMapScreen.pendingMode, 4 requests the extra screen, and other indices do nothing.
     * Command 1 (Back) turns touch off, sets transitionMode to 1 and sends an empty -96 packet.
     */
    public final void onCommand(int command) {
        switch (command) {
            case 0:
                switch (selectedIndex) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        Game.showLoading();
                        RequestSender.getInstance().requestScreen(3);
                        CityMapScreen.pendingMode = (byte) selectedIndex;
                        return;

                    case 4:
                        Game.showLoading();
                        RequestSender.getInstance().requestExtraScreen();
                        return;
                }
                break;
            case 1:
                Game.touchInput.enabled = false;
                transitionMode = 1;
                RequestSender.getInstance().openStream((byte) -96);
                RequestSender.getInstance().flush();
                return;

        }
    }

    public LevelSelectScreen() {
        selectEntry = new MenuEntry(Strings.select, 0);
        rightCommand = new MenuEntry(Strings.back, 1);
    }

    public final void update() {
        // Eased scroll: force is 4 times the gap, the position moves by velocity / 16, and only
        // velocity's low 4 bits carry over. From 0 toward 100, the first step moves 25 and the
        // second moves 18, to 43.
        if (springPos != scrollY) {
            springForce = (scrollY - springPos) << 2;
            springVel += springForce;
            springPos += springVel >> 4;
            springVel &= 0xf;
        }
        // bounce rises toward 0 with speed growing by accel. Crossing 0 reverses it and cuts speed
        // by 2 * accel, and the animation stops for good once velocity goes negative.
        if (velocity >= 0) {
            bounce += bounceDir * velocity;
            velocity += bounceDir * accel;
            if (velocity <= 0) {
                bounceDir = -bounceDir;
            }
            if (bounce > 0) {
                bounceDir = -bounceDir;
                velocity -= 2 * accel;
            }
        }
    }

    public final void handleInput() {
        boolean selectionMoved = false;
        super.handleInput();
        // With the grid at (10, 63), 55-wide cells, 66-high rows and 4 columns, a press at (120,
        // 140) picks column 2, row 1, index 6, if that level exists.
        if (Game.pointerPressed && Game.hitTest(originX - cellSize / 2, originY - cellSize / 2, columns * cellSize, (Strings.levelNames.length / columns + 1) * (cellSize + cellSize / 5))) {
            touchActive = true;
            Game.pointerPressed = false;
            int column = (Game.pointerX - (originX - cellSize / 2)) / cellSize;
            int index = (Game.pointerY - (originY - cellSize / 2)) / (cellSize + cellSize / 5) * columns + column;
            if (index < Strings.levelNames.length) {
                selectedIndex = index;
            }
        }

        // a release close to the press point counts as a tap
        if (touchActive && Game.pointerReleased) {
            Game.pointerReleased = false;
            touchActive = false;
            if (GameUtil.abs(Game.pointerX - Game.pressX) < 10 && GameUtil.abs(Game.pointerY - Game.pressY) < 10) {
                leftCommand.activate();
            }
        }
        // 2 and 8 step a row, 4 and 6 a cell; moves past an end are ignored, yet the view still
        // recentres.
        if (Game.isKeyPressed(2)) {
            int above;
            if ((above = selectedIndex - columns) >= 0) {
                selectedIndex = above;
            }
            selectionMoved = true;
        } else if (Game.isKeyPressed(4)) {
            if (selectedIndex > 0) {
                selectedIndex--;
            }
            selectionMoved = true;
        } else if (Game.isKeyPressed(6)) {
            if (selectedIndex <= Strings.levelNames.length - 2) {
                selectedIndex++;
            }
            selectionMoved = true;
        } else if (Game.isKeyPressed(8)) {
            int below;
            if ((below = selectedIndex + columns) < Strings.levelNames.length) {
                selectedIndex = below;
            }
            selectionMoved = true;
        }
        if (selectionMoved) {
            // Centres the selected row in the band, clamped to 0..maxScroll: index 9 in 4 columns
            // is row 2 at 132, less 103, giving 29.
            scrollY = selectedIndex / columns * (cellSize + cellSize / 5) - (Game.screenHeight - Game.barHeight - originY) / 2;
            if (scrollY < 0) {
                scrollY = 0;
            }
            if (scrollY > maxScroll) {
                scrollY = maxScroll;
            }
        }
    }

    public final void paintOverlay(Graphics g) {
        Game.background.fill(g);
        if (Game.screenHeight > 220) {
            Game.background.drawLogo(g, Game.logo, 33 + bounce);
        }
        // Translations stack with -springPos so every cell position below is grid-relative;
        // drawBar resets them afterwards.
        g.translate(originX, originY);
        g.translate(0, -springPos);
        BitmapFont cellFont;
        if (Game.layoutMode == 0) {
            cellFont = Game.font;
        } else {
            cellFont = Game.altFont;
        }
        for (int i = 0; i < Strings.levelNames.length; i++) {
            if (i == selectedIndex) {
                selectedIcon.drawFrame(i, (i % columns) * cellSize, (i / columns) * (cellSize + cellSize / 5), 0, 3, g);
                cellFont.drawString(g, Strings.levelNames[i], (i % columns) * cellSize, (i / columns) * (cellSize + cellSize / 5) + selectedIcon.frameHeight / 2 + 5, 2);
            } else {
                normalIcon.drawFrame(i, (i % columns) * cellSize, (i / columns) * (cellSize + cellSize / 5), 0, 3, g);
                cellFont.drawString(g, Strings.levelNames[i], (i % columns) * cellSize, (i / columns) * (cellSize + cellSize / 5) + normalIcon.frameHeight / 2 + 5, 2);
            }
        }
        Game.paintSoftKeys(g);
    }

    public static void drawBar(Graphics graphics) {
        // Undoes any translation left by paintOverlay and opens the clip to the whole screen
        // before tiling; the extra tile covers a width that is not a whole multiple of 12 scaled
        // units.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        for (int i = 0; i < Game.screenWidth / (12 * Layout.scale) + 1; i++) {
            graphics.drawImage(barImage, i * (12 * Layout.scale), Game.screenHeight - Game.barHeight, 0);
        }
    }

    public final void paint(Graphics g) {
        paintOverlay(g);
        drawBar(g);
        super.paint(g);
    }
}
