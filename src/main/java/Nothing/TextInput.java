package Nothing;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * A one-line text field drawn on the canvas. Keys passed to onKey type into it, phone style:
 * repeated presses of a digit key within a second cycle through its letters (a device that has
 * sent a letter key has a full keyboard, and there digits are digits). Its command (editCommand)
 * opens the device's own text editor (an LCDUI TextBox) on the field; OK there takes the text,
 * marks the field confirmed and goes back to the game canvas. Input modes are bit flags:
 * 1 numeric, 2 password (3 numeric password), 0 plain text.
 */
public final class TextInput implements CommandListener {
   /**
    * The index is the digit. Key 2 cycles a, b, c, 2 and then wraps to a. Each group ends with its
    * own digit, key 1 holds punctuation and key 0 starts with a space.
    */
   private static final String[] LETTERS = {" 0", ".,?!'\"1-()@/:_", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};

   /** Set once a letter key arrives: a full keyboard, whose digit keys then type digits. */
   private static boolean fullKeyboard;

   public int x;
   public int y;
   public int width;
   public int height;
   /** While true, a tap on the field opens the device editor. */
   public boolean enabled = true;
   /** The field's own soft-key command: opens the device editor. */
   public MenuEntry editCommand;
   /** The command to run when the device editor is closed with OK. */
   public MenuEntry doneCommand;

   private StringBuffer text = new StringBuffer();
   /**
    * Default limit. setText, insert and the device editor's size all keep the text within
    * maxLength.
    */
   private int maxLength = 64;
   private int inputMode;
   private boolean focused;
   private boolean confirmed;
   private int cursor;
   /**
    * -1 means no multi-tap letter is pending. Backspace, a cursor move, a focus change, a
    * non-multi-tap key or a one-second pause all end it.
    */
   private int lastKey = -1;
   private int tapCount;
   private long lastKeyTime;
   private TextBox editor;
   private Command okCommand;
   private Command cancelCommand;

   public TextInput() {
      height = Game.font.getHeight() + 6 * Layout.scale;
      width = 100 * Layout.scale;
      editCommand = new MenuEntry(Strings.edit, new OpenEditorAction(this));
   }

   public final String getText() {
      return text.toString();
   }

   public final void setText(String s) {
      // null becomes empty text, and text over maxLength is cut. The cursor moves to the end and
      // any pending letter ends.
      text = new StringBuffer(s == null ? "" : s);
      if (text.length() > maxLength) {
         text.setLength(maxLength);
      }
      cursor = text.length();
      lastKey = -1;
   }

   /**
    * Lowering the limit cuts the existing text to it. Raising it leaves the text as it is.
    */
   public final void setMaxLength(int length) {
      maxLength = length;
      if (text.length() > maxLength) {
         setText(text.toString());
      }
   }

   /** 0 plain text, bit 1 numeric, bit 2 password. */
   public final void setInputMode(int mode) {
      inputMode = mode;
   }

   /** Gives the field the focus: it shows its cursor and its frame is lit. */
   public final void setFocused(boolean focus) {
      focused = focus;
      lastKey = -1;
   }

   public final boolean isFocused() {
      return focused;
   }

   /** Moves the cursor to position c of the text. */
   public final void setCursor(int c) {
      // Clamped to 0..length. With the text "abc", -1 gives 0 and 9 gives 3.
      cursor = c < 0 ? 0 : (c > text.length() ? text.length() : c);
      lastKey = -1;
   }

   /** Deletes the character before the cursor. */
   public final void backspace() {
      if (cursor > 0) {
         text.deleteCharAt(cursor - 1);
         cursor--;
      }
      lastKey = -1;
   }

   /** True once after the device editor was closed with OK. */
   public final boolean isConfirmed() {
      // Reading clears the flag, so only the first call after OK returns true.
      boolean was = confirmed;
      confirmed = false;
      return was;
   }

   public final void onKey(int keyCode) {
      long now = System.currentTimeMillis();
      // Both 8 and -8 delete one character and end any pending letter.
      if (keyCode == 8 || keyCode == -8) {
         backspace();
         return;
      }
      if (keyCode >= 'a' && keyCode <= 'z' || keyCode >= 'A' && keyCode <= 'Z') {
         fullKeyboard = true;
      }
      if (keyCode >= '0' && keyCode <= '9') {
         // A digit key typed into the field is a digit only: Game's index of the digit is also a
         // direction (2/4/6/8) or fire (5), which the field's owner must not see for this key.
         Game.keyPressed[keyCode - '0'] = false;
         Game.keysHeld[keyCode - '0'] = false;
         Game.keys[keyCode - '0'] = false;
      }
      // Multi-tap applies only outside numeric mode, and only until a full keyboard has been seen.
      if (keyCode >= '0' && keyCode <= '9' && (inputMode & 1) == 0 && !fullKeyboard) {
         String letters = LETTERS[keyCode - '0'];
         // The same key again within a second replaces the letter it typed with the next one.
         if (keyCode == lastKey && now - lastKeyTime < 1000L && cursor > 0) {
            // Pressing 2 quickly types a, then b, c and 2. The fifth press wraps back to a.
            tapCount = (tapCount + 1) % letters.length();
            text.setCharAt(cursor - 1, letters.charAt(tapCount));
         } else {
            tapCount = 0;
            insert(letters.charAt(0));
         }
         lastKey = keyCode;
         lastKeyTime = now;
         return;
      }
      lastKey = -1;
      // Digits are typed in any mode. Other printable ASCII (32..126) is typed only outside
      // numeric mode, and * and # are never typed.
      if (keyCode >= '0' && keyCode <= '9' || keyCode >= 32 && keyCode < 127 && (inputMode & 1) == 0 && keyCode != '*' && keyCode != '#') {
         // A whole character, such as a digit in numeric mode or a letter from a full keyboard.
         insert((char) keyCode);
      }
   }

   private void insert(char c) {
      if (text.length() < maxLength) {
         text.insert(cursor, c);
         cursor++;
      }
   }

   /** Per frame: ends a multi-tap letter after a second, and opens the editor on a tap. */
   public final void update() {
      // A pending letter is committed after one second even if no other key is pressed.
      if (lastKey != -1 && System.currentTimeMillis() - lastKeyTime >= 1000L) {
         lastKey = -1;
      }
      // The press is consumed, so the field's owner does not also handle this tap.
      if (enabled && Game.pointerPressed && Game.hitTest(x, y, width, height)) {
         Game.pointerPressed = false;
         activate();
      }
   }

   public final void paint(Graphics g) {
      g.setColor(0xffffff);
      g.fillRect(x, y, width, height);
      // A focused field gets a second frame line just inside the first.
      g.setColor(focused ? 0xe07000 : 0x806040);
      g.drawRect(x, y, width - 1, height - 1);
      if (focused) {
         g.drawRect(x + 1, y + 1, width - 3, height - 3);
      }
      String shown = getText();
      // Password mode draws one * per character. The caret position and scrolling are measured on
      // the starred string.
      if ((inputMode & 2) != 0) {
         StringBuffer stars = new StringBuffer();
         for (int i = 0; i < shown.length(); i++) {
            stars.append('*');
         }
         shown = stars.toString();
      }
      int textY = y + (height - Game.font.getHeight()) / 2;
      int caretX = x + 3 * Layout.scale + Game.font.stringWidth(shown.substring(0, cursor));
      int shift = 0;
      // Long text scrolls left so the cursor stays in the box.
      if (caretX > x + width - 4 * Layout.scale) {
         // With width 100 at scale 1, the right limit is x+96. A caret at x+110 shifts the text 14
         // px left.
         shift = caretX - (x + width - 4 * Layout.scale);
      }
      // The caller's clip is saved and restored, so the narrowed clip does not affect later
      // drawing.
      int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
      g.clipRect(x + 2, y, width - 4, height);
      Game.font.drawString(g, shown, x + 3 * Layout.scale - shift, textY, 0);
      // The caret blinks: it is shown for 500 ms, then hidden for 500 ms.
      if (focused && (System.currentTimeMillis() / 500L) % 2L == 0L) {
         g.setColor(0);
         g.drawLine(caretX - shift, textY, caretX - shift, textY + Game.font.getHeight() - 1);
      }
      g.setClip(cx, cy, cw, ch);
   }

   /** Opens the device's text editor on this field. */
   public final void activate() {
      // Bit 1 picks NUMERIC and bit 2 adds PASSWORD, so mode 3 gives a numeric password box.
      int constraints = (inputMode & 1) != 0 ? TextField.NUMERIC : TextField.ANY;
      if ((inputMode & 2) != 0) {
         constraints |= TextField.PASSWORD;
      }
      String current = getText();
      // The box's size limit is maxLength, so the editor returns no more than the field holds.
      editor = new TextBox(null, "", maxLength, constraints);
      try {
         editor.setString(current);
      } catch (IllegalArgumentException e) {
         // Text the mode does not accept (letters in a numeric field) is dropped.
      }
      okCommand = new Command(Strings.ok, Command.OK, 1);
      cancelCommand = new Command(Strings.cancelLabel, Command.CANCEL, 2);
      editor.addCommand(okCommand);
      editor.addCommand(cancelCommand);
      editor.setCommandListener(this);
      Display.getDisplay(GameMidlet.midlet).setCurrent(editor);
   }

   public final void commandAction(Command command, Displayable displayable) {
      // Cancel leaves the text as it was. Both paths return to the game canvas.
      if (command == okCommand) {
         setText(editor.getString());
         confirmed = true;
      }
      editor = null;
      Display.getDisplay(GameMidlet.midlet).setCurrent(Game.canvas);
   }
}
