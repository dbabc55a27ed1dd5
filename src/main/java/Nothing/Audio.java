package Nothing;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Music and sound effects through the MIDP media API, one Player per channel: a track (packet -50)
 * is a resource file that ships with the game, /snd/NAME.mid; a sample (packet -51) comes from the
 * server and is kept under its id, so the server may later send the id alone to play it again.
 * Nothing plays while the settings' sound level is 0.
 */
public final class Audio {
   public static Audio player = new Audio();

   private static final int MUSIC = 0;
   private static final int SAMPLE = 1;

   /**
    * False while the settings' sound is off, or after a reset; then nothing plays. It starts off,
    * as the settings' level does on a device with none saved (loadSettings then sets nothing).
    */
   public boolean enabled;
   /** 1 once a sample was asked for by id (loaded from the cache or requested); 0 after a stop. */
   public int status;

   private int volume;
   private final Player[] channels = new Player[2];
   // Ids of the samples kept, in decimal, and their bytes at the same index.
   private final Vector names = new Vector();
   private final Vector data = new Vector();

   /**
    * Returns the kept vector itself. Its indexes match those of indexOf for the same id.
    */
   static Vector getData(Audio audio) {
      return audio.data;
   }

   final int indexOf(String name) {
      return names.indexOf(name);
   }

   /**
    * The settings' sound level, 0 to 100 in steps of 10. Level 0 turns the sound off and stops
    * what plays.
    */
   public final void setVolume(int level) {
      volume = level;
      enabled = level > 0;
      if (!enabled) {
         stopAll();
         return;
      }
      // A new level reaches both channels at once, including one that is playing.
      for (int i = 0; i < channels.length; i++) {
         applyVolume(channels[i]);
      }
   }

   /**
    * Packet -51: sample bytes for the sample id. They are kept and played. With no bytes the id
    * alone asks to play a kept sample; one not kept is requested from the server.
    */
   public final void playSample(byte[] sample, byte id) {
      if (sample.length == 0) {
         if (enabled) {
            // The empty array is never stored, so it cannot replace bytes kept for this id.
            new PlayKeptSampleAction(this, id).run();
         }
         return;
      }
      String name = String.valueOf(id);
      // A repeated id overwrites its slot, so names and data keep the same length and stay
      // index-aligned.
      int slot = names.indexOf(name);
      if (slot == -1) {
         names.addElement(name);
         data.addElement(sample);
      } else {
         data.setElementAt(sample, slot);
      }
      status = 0;
      play(sample);
   }

   /** Plays sample bytes once on the sample channel. */
   final void play(byte[] sample) {
      if (!enabled) {
         return;
      }
      start(SAMPLE, new ByteArrayInputStream(sample), typeOf(sample), 1);
   }

   /**
    * Packet -50: plays the track /snd/NAME.mid (or /snd/NAME when the name has an extension)
    * loops times; 0 or less repeats it until it is stopped. A name with no file is skipped.
    */
   public final void playTrack(String name, byte loops) {
      if (!enabled) {
         return;
      }
      String path = "/snd/" + name;
      if (name.indexOf('.') == -1) {
         path += ".mid";
      }
      InputStream in = getClass().getResourceAsStream(path);
      if (in == null) {
         return;
      }
      String type = "audio/midi";
      if (path.endsWith(".wav")) {
         type = "audio/x-wav";
      } else if (path.endsWith(".mp3")) {
         type = "audio/mpeg";
      }
      // setLoopCount rejects 0, and -1 means play until stopped. So 0 or a negative byte maps to
      // -1.
      start(MUSIC, in, type, loops <= 0 ? -1 : loops);
   }

   /** Stops and frees every channel. */
   public final void stopAll() {
      for (int i = 0; i < channels.length; i++) {
         stop(i);
      }
      status = 0;
   }

   private void stop(int channel) {
      Player old = channels[channel];
      // The channel is emptied first. A failing stop() is ignored and close() still runs.
      channels[channel] = null;
      if (old != null) {
         try {
            old.stop();
         } catch (Exception e) {
         }
         old.close();
      }
   }

   private void start(int channel, InputStream in, String type, int loops) {
      // Starting a channel always ends what it played before; the other channel keeps playing.
      stop(channel);
      Player p = null;
      try {
         p = Manager.createPlayer(in, type);
         // Controls are reliably available only once the player is realized. The loop count and
         // level are set before prefetch and start.
         p.realize();
         p.setLoopCount(loops);
         applyVolume(p);
         p.prefetch();
         p.start();
         // Only a player that started is kept in its channel.
         channels[channel] = p;
      } catch (Exception e) {
         // A sound the device cannot play (or a device with no audio line) is skipped.
         if (p != null) {
            p.close();
         }
      }
   }

   private void applyVolume(Player p) {
      if (p == null) {
         return;
      }
      // With no volume control the player keeps the device's own level.
      VolumeControl control = (VolumeControl) p.getControl("VolumeControl");
      if (control != null) {
         control.setLevel(volume);
      }
   }

   private static String typeOf(byte[] b) {
      // MIDI files begin with "MThd". MP3 begins with an "ID3" tag or a 0xFF frame-sync byte.
      // Anything else is taken as WAV.
      if (b.length > 3 && b[0] == 'M' && b[1] == 'T' && b[2] == 'h' && b[3] == 'd') {
         return "audio/midi";
      }
      if (b.length > 2 && (b[0] == 'I' && b[1] == 'D' && b[2] == '3' || (b[0] & 0xFF) == 0xFF)) {
         return "audio/mpeg";
      }
      return "audio/x-wav";
   }
}
