package Nothing;

import Nothing.main.GameMidlet;

import javax.microedition.lcdui.Graphics;

/**
 * A unit's fishing line in the key-sequence round of FishingScene, kept in CityMapScreen.effects,
 * which ticks and draws it over the map. slots are where the line's points belong, from the rod
 * tip (0) to the float (count - 1); points are where they are drawn, easing after the slots.
 * On a cast the points leave the tip one by one (lastIndex is the last one out). Phase 1 bobs the
 * float while the fish nibbles, phase 0 holds the line still, and a done line is reeled in.
 */
public final class FishingLine {
   public Unit unit;
   public boolean remote;
   public boolean active;
   public boolean done;
   public int itemId;
   public int mode;
   public int phase;
   public int count;
   public int lastIndex;
   public Position[] points;
   public Position[] slots;
   private int ticks;

   /** Puts the line in the unit's hand and casts it. */
   public final void bind(Unit target) {
      this.unit = target;
      this.remote = target.id != GameMidlet.player.id;
      // Mode 1 marks the line as cast; startPlayback skips lines in mode 0.
      this.mode = 1;
      prepare();
   }

   /** Lays the line out from the rod tip to the float in front of the unit, all points at the tip. */
   public final void prepare() {
      // Each prepare builds new arrays of 8 points, dropping the old ones.
      count = 8;
      points = new Position[count];
      slots = new Position[count];
      int dir = facing();
      for (int i = 0; i < count; i++) {
         points[i] = new Position(tipX(), tipY());
         slots[i] = new Position();
      }
      // The float sits 70 + (scale-1)*35 px ahead in the facing direction, for example 105 with
      // scale 2.
      slots[count - 1].x = unit.x + dir * (70 + (Layout.scale - 1) * 35);
      slots[count - 1].y = unit.y;
      // A lastIndex of -1 means no point is out yet, so draw shows nothing.
      lastIndex = -1;
      ticks = 0;
      layoutSlots();
   }

   public final void reset() {
      active = false;
      done = false;
      phase = 0;
      itemId = 0;
      if (unit != null) {
         prepare();
      }
   }

   /**
    * Restarting ticks also restarts the bob cycle.
    */
   public final void setState(int state) {
      phase = state;
      ticks = 0;
   }

   public final void tick() {
      if (unit == null || points == null) {
         return;
      }
      ticks++;
      layoutSlots();
      // One more point leaves the tip per tick, so all 8 are out after 8 ticks.
      if (lastIndex < count - 1) {
         lastIndex++;
      }
      for (int i = 0; i < count; i++) {
         int tx = slots[i].x;
         int ty = slots[i].y;
         if (done) {
            // Reeling in: every point heads back to the rod tip.
            tx = slots[0].x;
            ty = slots[0].y;
         } else if (i == count - 1 && phase == 1) {
            // The float drops 3 px for 4 ticks, then rises for 4.
            ty += (ticks / 4) % 2 == 0 ? 0 : 3;
         }
         // Each tick closes half the gap, rounded toward zero. A gap of 10 moves by 5, 2, 1 and 1,
         // then stops one short.
         points[i].x += (tx - points[i].x) / 2;
         points[i].y += (ty - points[i].y) / 2;
         if (i > lastIndex) {
            points[i].x = points[0].x;
            points[i].y = points[0].y;
         }
      }
   }

   public final void draw(Graphics g) {
      if (unit == null || points == null || lastIndex < 0) {
         return;
      }
      int s = Layout.scale;
      g.setColor(0x303030);
      for (int i = 1; i <= lastIndex; i++) {
         // Points are kept unscaled and scaled only here.
         g.drawLine(points[i - 1].x * s, points[i - 1].y * s, points[i].x * s, points[i].y * s);
      }
      if (lastIndex == count - 1 && !done) {
         int fx = points[count - 1].x * s;
         int fy = points[count - 1].y * s;
         g.setColor(0xe02020);
         // The upper half is drawn red and the lower half white.
         g.fillArc(fx - 3 * s, fy - 3 * s, 6 * s, 6 * s, 0, 180);
         g.setColor(0xffffff);
         g.fillArc(fx - 3 * s, fy - 3 * s, 6 * s, 6 * s, 180, 180);
      }
   }

   /** The tip follows the unit; the points between tip and float hang in a sagging curve. */
   private void layoutSlots() {
      slots[0].x = tipX();
      slots[0].y = tipY();
      Position end = slots[count - 1];
      int n = count - 1;
      for (int i = 1; i < n; i++) {
         slots[i].x = slots[0].x + (end.x - slots[0].x) * i / n;
         // The sag peaks mid-line. With n 7, n*n/4 is 12, so points 3 and 4 sag 12 px and point 1
         // sags 6.
         slots[i].y = slots[0].y + (end.y - slots[0].y) * i / n + 12 * i * (n - i) / (n * n / 4);
      }
   }

   private int facing() {
      // facing 0 gives +1; any other value gives -1.
      return unit.facing == 0 ? 1 : -1;
   }

   private int tipX() {
      return unit.x + facing() * 14;
   }

   private int tipY() {
      // The rod tip is 36 px above the unit and 14 px ahead of it.
      return unit.y - 36;
   }
}
