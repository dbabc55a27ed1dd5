/*
 * Screen effect that keeps a list of particles with positions in tenths of a pixel and moves and
 * paints them each frame relative to the camera. Mode 0 creates falling streaks drawn as
 * one-pixel-wide rectangles, and mode 2 creates drifting sprites from a shared frame image. Modes
 * 1 and 3 create no particles. A particle that falls below a band is respawned near the top, or
 * dropped once the removed flag is set, and the effect detaches itself when its list empties.
 */
package Nothing;

import Nothing.main.Game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ParticleSystem extends ScreenEntity {
   /**
    * Frame image loaded once and shared by every mode 2 instance.
    */
   private static FrameImage sharedImage;
   private static FrameImage currentImage;
   private byte mode = 0;
   private int count = 0;
   /**
    * PanelCell elements; spacing is the depth layer, which sets parallax and speed.
    */
   private Vector particles = new Vector();

   public final void remove() {
      super.remove();
   }

   public ParticleSystem(byte mode, boolean flag) {
      this.mode = mode;
      this.count = 0;
      switch (mode) {
         case 0:
            // e.g. a 240x320 screen gives 76800/1000 + 50 = 126 particles.
            this.count = Game.screenWidth * Game.screenHeight / 1000 + 50;
            break;
         case 1:
            return;
         case 2:
            // e.g. a 240x320 screen gives 76800/2000 = 38 particles.
            this.count = Game.screenWidth * Game.screenHeight / 2000;
            if(sharedImage == null) {
               ResourceLoader.load(Strings.effectPath);
               sharedImage = FrameImage.loadFromResource("flD", 7 * Layout.scale, 4 * Layout.scale);
               ResourceLoader.release();
            }

            currentImage = sharedImage;

            for(int i = 0; i < this.count; ++i) {
               PanelCell particle;
               (particle = new PanelCell((Camera.getInstance().x - Game.margin + GameUtil.randomBelow(Game.screenWidth << 1)) * 10, (Camera.getInstance().y + Game.screenHeight - GameUtil.randomBelow(Game.screenHeight << 1)) * 10)).height = 1;
               particle.spacing = 1 + GameUtil.nextRandom(3);
               particle.row = GameUtil.nextRandom(2);
               if(particle.row == 0) {
                  particle.row = -1;
               }

               this.particles.addElement(particle);
            }

            return;
         case 3:
            return;
         default:
            break;
      }

      for(int i = 0; i < this.count; ++i) {
         PanelCell particle;
         (particle = new PanelCell((Camera.getInstance().x - 20 + GameUtil.nextRandom((Game.screenWidth + 40) / 5) * 5) * 10, (Camera.getInstance().y - 20 + GameUtil.nextRandom(Game.screenHeight / 5) * 5) * 10)).spacing = GameUtil.nextRandom(4);
         particle.row = 16 + (GameUtil.nextRandom(3) << 2);
         particle.width = GameUtil.randomPick(-1, 1);
         particle.padding = GameUtil.nextRandom(particle.row);
         this.particles.addElement(particle);
      }

   }

   public final void paint(Graphics graphics) {
      Game.resetGraphics(graphics);
      graphics.translate(-Camera.getInstance().x, -Camera.getInstance().y);
      switch (this.mode) {
         case 0:
            graphics.setColor(14540253);

            for(int i = 0; i < this.count; ++i) {
               PanelCell particle = (PanelCell)this.particles.elementAt(i);
               // Parallax shift is cameraX*(2-spacing)*20/120; e.g. camera x 300 gives 100 for
               // spacing 0, 0 for spacing 2 and -50 for spacing 3.
               graphics.fillRect(Camera.getInstance().x * ((2 - particle.spacing) * 20) / 120 + particle.x / 10, particle.y / 10, 1, particle.spacing + 1);
            }

            return;
         case 1:
         case 3:
         default:
            break;
         case 2:
            for(int i = 0; i < this.count; ++i) {
               PanelCell particle = (PanelCell)this.particles.elementAt(i);
               int parallax = Camera.getInstance().x * ((2 - particle.spacing) * 20) / 120;
               // Row -1 (drifting left) paints frame 0; row 1 paints frame 1.
               int frame = particle.row == -1?0:1;
               currentImage.drawFrameAt(frame, parallax + particle.x / 10, particle.y / 10, 0, graphics);
            }
      }

   }

   public final void update() {
      switch (this.mode) {
         case 0:
            for(int i = 0; i < this.count; ++i) {
               PanelCell particle = (PanelCell)this.particles.elementAt(i);
               // Deeper layers fall faster: spacing 0 moves 1*15 + 3*3 = 24 tenths per frame and
               // spacing 3 moves 60; x also gains (spacing+1)*4 tenths.
               particle.y += (particle.spacing + 1) * 15 + (3 - particle.spacing) * 3;
               ++particle.column;
               particle.x += particle.spacing + 1 << 2;
               // The respawn line sits (4-spacing)*50 pixels above the screen bottom, so nearer
               // layers recycle higher up.
               if(particle.y / 10 > Camera.getInstance().y + Game.screenHeight - (4 - particle.spacing) * 50) {
                  this.recycleParticle(particle);
               }

               wrapParticle(particle);
            }

            return;
         case 1:
         case 3:
         default:
            return;
         case 2:
            for(int i = 0; i < this.particles.size(); ++i) {
               PanelCell particle = (PanelCell)this.particles.elementAt(i);
               particle.y += 20;
               // When nextRandom(5) returns 2, the sideways direction flips.
               if(GameUtil.nextRandom(5) == 2) {
                  particle.row = -particle.row;
               }

               particle.x += particle.row * 10;
               if(particle.y / 10 > Camera.getInstance().y + Game.screenHeight - (3 - particle.spacing) * 40) {
                  ++particle.column;
                  // After more than five respawns, or once removed is set, the particle is
                  // dropped. i is stepped back so the element that shifts into this slot is not
                  // skipped.
                  if(particle.column > 5 || this.removed) {
                     this.particles.removeElement(particle);
                     --i;
                     this.count = this.particles.size();
                     if(this.particles.size() == 0) {
                        this.detach();
                     }
                  } else {
                     this.recycleParticle(particle);
                  }
               }

               wrapParticle(particle);
            }
      }

   }

   // Shifts a particle by one screen width when it leaves the visible area sideways
   private static void wrapParticle(PanelCell particle) {
      int parallax = Camera.getInstance().x * ((2 - particle.spacing) * 20) / 120;
      if(particle.x / 10 + parallax < Camera.getInstance().x - 10) {
         // Wrapping moves the particle by the screen width plus 20 pixels, so it re-enters from
         // the opposite edge.
         particle.x += (Game.screenWidth + 20) * 10;
      }

      if(particle.x / 10 + parallax > Camera.getInstance().x + Game.screenWidth + 10) {
         particle.x -= (Game.screenWidth + 20) * 10;
      }

   }

   private void recycleParticle(PanelCell particle) {
      // Once removed is set, particles are dropped instead of respawned, so the effect thins out
      // until the last one detaches it.
      if(this.removed) {
         this.particles.removeElement(particle);
         this.count = this.particles.size();
         if(this.particles.size() == 0) {
            this.detach();
         }
      } else {
         particle.x = (Camera.getInstance().x - 20 + GameUtil.nextRandom((Game.screenWidth + 40) / 5) * 5) * 10;
         particle.y = (Camera.getInstance().y - BaseScreen.bottomMargin + GameUtil.nextRandom(Game.screenHeight / 5) * 5) * 10;
         if(this.mode == 3) {
            particle.spacing = GameUtil.nextRandom(3);
         } else {
            particle.spacing = GameUtil.nextRandom(4);
         }
      }

   }

   /**
    * Detaches the effect from the screen list (ScreenEntity.remove).
    */
   private void detach() {
      super.remove();
   }
}
