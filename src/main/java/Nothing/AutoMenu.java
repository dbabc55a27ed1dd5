package Nothing;

import java.util.Vector;

/**
 * Builds and handles an automation menu. With mode -1 it lists toggle rows, an interval row, one
 * row per CityMapScreen.itemEntries entry and an about row, and each row gets a new AutoMenu
 * carrying a mode code. Modes 7 and 10 open a numeric input whose OK runs mode 9 or 11, which
 * parses the text into autoTime or LevelWorld.selectionRange. Mode 8 shows the about text, mode 6
 * flips toggles[6] alone, and remaining modes (the menu builds 4 and 5) go through setToggle. The
 * flags and the interval are static, so they outlive the short-lived instances.
 */
final class AutoMenu implements Action {
   static long lastTick = 0L;
   private CityMapScreen owner;
   private static short phase = 0;
   private int mode;
   private String[] labels = new String[]{" Tắt Auto", " Bật Auto", " Thời gian: ", " (giây)", " Giới thiệu", " Phiên bản Avatar Test\nAuto hôn + Auto đánh nhau + Auto tăng sức khỏe\nTác giả: devname\nportal.example and games.example", " Khoảng cách"};
   private String[] suffixes = new String[]{"", "", "", "", " hôn", " đánh nhau", ""};
   /**
    * Seven flags: setToggle keeps indexes 0 to 5 mutually exclusive, and index 6 is flipped on its
    * own by mode 6.
    */
   public static boolean[] toggles = new boolean[7];
   /**
    * Interval in seconds shown in the menu; input below 2 is rejected, and changing flag 4 or 5
    * resets it to 5.
    */
   public static int autoTime = 5;

   AutoMenu(CityMapScreen owner) {
      this.owner = owner;
      this.mode = -1;
   }

   public AutoMenu(CityMapScreen owner, int mode) {
      this.owner = owner;
      this.mode = mode;
   }

   /**
    * Scans indexes 0 to 5 only, skipping the separate last flag, and returns the first set index
    * or -1 when none is on; while flags change only through setToggle, at most one of these is on.
    */
   public static int firstToggled() {
      for(int i = 0; i < toggles.length - 1; ++i) {
         if(toggles[i]) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Reads the separate last flag, index 6, which mode 6 flips.
    */
   public static boolean lastToggled() {
      return toggles[toggles.length - 1];
   }

   /**
    * Flips the chosen flag and clears every other flag in 0 to 5: choosing 4 while 5 is on leaves
    * only 4 on, and choosing the active index turns all off. suffixes has seven entries, so the
    * loop stops before index 6.
    */
   private void setToggle(int index) {
      // Any change to 4 or 5 resets the interval to 5 seconds.
      if(index == 4 || index == 5) {
         autoTime = 5;
      }

      for(int i = 0; i < this.suffixes.length - 1; ++i) {
         if(i == index) {
            toggles[i] = !toggles[i];
         } else {
            toggles[i] = false;
         }
      }

   }

   public final void run() {
      // Every mode first resets the range to 100, so a later mode 11 only overrides it when its
      // input is accepted.
      LevelWorld.selectionRange = 100;
      if(this.mode < 0) {
         Vector entries = new Vector();

         int i;
         // Only indexes 4 and 5 get rows: label 0 when the flag is on, label 1 when off, then the
         // matching suffix.
         for(i = 4; i < toggles.length - 1; ++i) {
            entries.addElement(new MenuEntry((toggles[i]?this.labels[0]:this.labels[1]) + this.suffixes[i], new AutoMenu(this.owner, i)));
         }

         entries.addElement(new MenuEntry(this.labels[2] + Integer.toString(autoTime) + this.labels[3], new AutoMenu(this.owner, 7)));
         short[] offsets = null;
         // Each item entry adds a row running SelectSlotCommand with its index; offsets holds each
         // entry's scrollX in the same order for the menu.
         if(CityMapScreen.itemEntries != null && CityMapScreen.itemEntries.size() > 0) {
            offsets = new short[CityMapScreen.itemEntries.size()];

            for(i = 0; i < CityMapScreen.itemEntries.size(); ++i) {
               int slot = i;
               ScrollingText entry = (ScrollingText)CityMapScreen.itemEntries.elementAt(i);
               offsets[i] = (short)entry.scrollX;
               entries.addElement(new MenuEntry(entry.text, new SelectSlotCommand(null, slot)));
            }
         }

         entries.addElement(new MenuEntry(this.labels[4], new AutoMenu(this.owner, 8)));
         // The close button is always the last row.
         entries.addElement(CityMapScreen.getInstance().closeButton);
         Nothing.main.Game.scrollMenu.show(entries, 0, offsets);
      } else if(this.mode == 7) {
         // The form's OK runs a mode-9 instance, which reads the typed text.
         Nothing.main.Game.inputDialog.show(this.labels[2] + this.labels[3], new AutoMenu(this.owner, 9), 1);
      } else if(this.mode == 8) {
         Nothing.main.Game.showMessage(this.labels[5]);
      } else if(this.mode == 9) {
         // OK of the interval form: the form closes and its number is taken.
         Nothing.main.Game.closeInput();
         try {
            int value = Integer.parseInt(Nothing.main.Game.inputDialog.getText());
            // Values under 2 are also rejected: typing 1 keeps the current interval.
            if(value >= 2) {
               autoTime = value;
            }
         } catch (Exception ignored) {
            // non-numeric input leaves the setting unchanged
         }
      } else if(this.mode == 10) {
         Nothing.main.Game.inputDialog.show(this.labels[6] + ":", new AutoMenu(this.owner, 11), 1);
      } else if(this.mode == 11) {
         Nothing.main.Game.closeInput();
         try {
            int value = Integer.parseInt(Nothing.main.Game.inputDialog.getText());
            // Because run set the range to 100 on entry, rejected input here leaves it at 100, not
            // at its earlier value.
            if(value >= 2) {
               LevelWorld.selectionRange = value;
            }
         } catch (Exception ignored) {
            // non-numeric input leaves the setting unchanged
         }
      } else if(this.mode == 6) {
         toggles[6] = !toggles[6];
      } else {
         this.setToggle(this.mode);
      }

   }
}
