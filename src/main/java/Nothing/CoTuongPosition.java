package Nothing;

import java.util.Random;

/**
 * A Cờ tướng position on a 16 x 16 array: files 3..11, ranks 3..12, the first side (side 0)
 * at the bottom. A piece is its side tag (8 first side, 16 second) plus its kind: 1 general,
 * 2 advisor, 3 elephant, 4 horse, 5 chariot, 6 cannon, 7 soldier. A move packs its source square
 * in the low byte and its destination in the next.
 */
public final class CoTuongPosition {
   public static String[] startPositions = {"rheakaehr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RHEAKAEHR w"};

   private static final int[] KING_DELTA = {-16, -1, 1, 16};
   private static final int[] ADVISOR_DELTA = {-17, -15, 15, 17};
   /** Horse moves, two per orthogonal leg (KING_DELTA order). */
   private static final int[][] HORSE_DELTA = {{-33, -31}, {-18, 14}, {-14, 18}, {31, 33}};
   /**
    * Indexed by piece code * 256 + square; piece codes reach 23 (16 + 7), hence 24 rows.
    */
   private static final int[] KEYS = new int[24 * 256];
   private static final int SIDE_KEY;

   static {
      // A fixed seed gives the same keys on every run, so equal positions always get equal keys.
      Random random = new Random(20071);
      for (int i = 0; i < KEYS.length; i++) {
         KEYS[i] = random.nextInt();
      }
      SIDE_KEY = random.nextInt();
   }

   public byte[] squares = new byte[256];
   public int sideToMove;
   /** Moves since the history was last cleared (the last capture); 100 ends the game. */
   public int moveNum;
   private int key;
   private int[] keys = new int[512];
   private boolean[] checks = new boolean[512];
   private int count;

   public static int fileX(int sq) {
      return sq & 15;
   }

   public static int rankY(int sq) {
      return sq >> 4;
   }

   public static int coordXY(int x, int y) {
      return x + (y << 4);
   }

   /** The square seen from the other side (a half turn of the board). */
   public static int flipSquare(int sq) {
      // For example, square 51 (file 3, rank 3) maps to 203 (file 11, rank 12).
      return 254 - sq;
   }

   public static boolean isInBoard(int sq) {
      int x = fileX(sq), y = rankY(sq);
      return x >= 3 && x <= 11 && y >= 3 && y <= 12;
   }

   public static int sideTag(int side) {
      return 8 + (side << 3);
   }

   public static int moveSource(int mv) {
      return mv & 255;
   }

   public static int moveDest(int mv) {
      return mv >> 8;
   }

   public static int encodeMove(int src, int dst) {
      return src + (dst << 8);
   }

   private static boolean inPalace(int sq) {
      int x = fileX(sq), y = rankY(sq);
      // Files 6..8, with ranks 3..5 for the second side's palace or 10..12 for the first side's.
      return x >= 6 && x <= 8 && (y <= 5 || y >= 10) && y >= 3 && y <= 12;
   }

   /** True when sq is on side's own half of the river. */
   private static boolean homeHalf(int sq, int side) {
      // The river lies between ranks 7 and 8, and the first side owns ranks 8..12.
      return side == 0 ? rankY(sq) >= 8 : rankY(sq) <= 7;
   }

   public void loadPosition(String fen) {
      for (int i = 0; i < 256; i++) {
         squares[i] = 0;
      }
      int x = 3, y = 3, i = 0;
      for (; i < fen.length() && fen.charAt(i) != ' '; i++) {
         char c = fen.charAt(i);
         if (c == '/') {
            x = 3;
            y++;
         } else if (c >= '1' && c <= '9') {
            x += c - '0';
         } else {
            // Both letter sets are accepted. The second reads b as elephant and n as horse.
            int kind = "kaehrcp".indexOf(Character.toLowerCase(c)) + 1;
            if (kind == 0) {
               kind = "kabnrcp".indexOf(Character.toLowerCase(c)) + 1;
            }
            // A piece past file 11 is dropped, but x still advances.
            if (kind > 0 && x <= 11) {
               // Lowercase letters belong to the second side (tag 16) and uppercase to the first
               // (tag 8).
               squares[coordXY(x, y)] = (byte) (kind + (c >= 'a' ? 16 : 8));
            }
            x++;
         }
      }
      // Only a 'b' right after the space gives the second side the move. Anything else, or no side
      // field, gives the first side the move.
      sideToMove = i + 1 < fen.length() && fen.charAt(i + 1) == 'b' ? 1 : 0;
      key = 0;
      for (int sq = 0; sq < 256; sq++) {
         if (squares[sq] != 0) {
            key ^= KEYS[squares[sq] * 256 + sq];
         }
      }
      if (sideToMove == 1) {
         key ^= SIDE_KEY;
      }
      clearHistory();
   }

   /** Forgets earlier positions (after a capture); the move count restarts. */
   public void clearHistory() {
      count = 0;
      moveNum = 0;
      // Entry 0 holds the current position, and repetition scans stop there.
      keys[count] = key;
      checks[count] = inCheck();
      count++;
   }

   /** Pseudo-legal: the piece of the side to move can reach dst by its own rule. */
   private boolean canReach(int src, int dst) {
      // The side comes from the piece's own tag, not from sideToMove.
      int side = (squares[src] & 16) != 0 ? 1 : 0;
      int kind = squares[src] & 7;
      int delta = dst - src;
      switch (kind) {
         case 1:
            return inPalace(dst) && (delta == -16 || delta == 16 || delta == -1 || delta == 1);
         case 2:
            return inPalace(dst) && (delta == -17 || delta == -15 || delta == 15 || delta == 17);
         case 3:
            // The elephant's eye, halfway along the move, must be empty. For example, delta 34
            // needs src + 17 to be clear.
            return homeHalf(dst, side) && (delta == -34 || delta == -30 || delta == 30 || delta == 34) && squares[src + delta / 2] == 0;
         case 4:
            for (int i = 0; i < 4; i++) {
               // Leg i, one orthogonal step, must be empty for both horse moves in row i.
               if ((HORSE_DELTA[i][0] == delta || HORSE_DELTA[i][1] == delta) && squares[src + KING_DELTA[i]] == 0) {
                  return true;
               }
            }
            return false;
         case 5:
         case 6: {
            int step = fileX(src) == fileX(dst) ? (delta > 0 ? 16 : -16) : rankY(src) == rankY(dst) ? (delta > 0 ? 1 : -1) : 0;
            if (step == 0) {
               return false;
            }
            int between = 0;
            for (int sq = src + step; sq != dst; sq += step) {
               if (squares[sq] != 0) {
                  between++;
               }
            }
            // Callers check the destination's colour. A cannon moves along an empty line but
            // captures over exactly one screen.
            return kind == 5 ? between == 0 : (squares[dst] == 0 ? between == 0 : between == 1);
         }
         case 7: {
            int forward = side == 0 ? -16 : 16;
            // A soldier may step sideways only after crossing the river, and it never moves
            // backwards.
            return delta == forward || (!homeHalf(src, side) && (delta == 1 || delta == -1));
         }
      }
      return false;
   }

   /** True when the general of side is attacked, or faces the other general on an open file. */
   private boolean attacked(int side) {
      int king = -1, other = -1;
      for (int sq = 0; sq < 256; sq++) {
         if ((squares[sq] & 7) == 1 && squares[sq] != 0) {
            if (((squares[sq] & 16) != 0 ? 1 : 0) == side) {
               king = sq;
            } else {
               other = sq;
            }
         }
      }
      // A side with no general counts as attacked.
      if (king < 0) {
         return true;
      }
      // Two generals on one file with nothing between them attack each other.
      if (other >= 0 && fileX(other) == fileX(king)) {
         int step = other > king ? 16 : -16;
         int sq = king + step;
         while (sq != other && squares[sq] == 0) {
            sq += step;
         }
         if (sq == other) {
            return true;
         }
      }
      int enemy = sideTag(1 - side);
      for (int sq = 0; sq < 256; sq++) {
         // Generals are skipped here because the facing rule above covers them.
         if ((squares[sq] & enemy) != 0 && (squares[sq] & 7) != 1 && canReach(sq, king)) {
            return true;
         }
      }
      return false;
   }

   /** Whether the side to move is in check. */
   public boolean inCheck() {
      return attacked(sideToMove);
   }

   private boolean pseudoLegal(int mv) {
      int src = moveSource(mv), dst = moveDest(mv);
      int own = sideTag(sideToMove);
      return isInBoard(src) && isInBoard(dst) && (squares[src] & own) != 0 && (squares[dst] & own) == 0 && canReach(src, dst);
   }

   /** A move the side to move may make: its piece's rule, and its general is safe after it. */
   public boolean isLegalMove(int mv) {
      if (!pseudoLegal(mv)) {
         return false;
      }
      int src = moveSource(mv), dst = moveDest(mv);
      byte moved = squares[src], captured = squares[dst];
      // Tries the move in place, then restores both squares so the board is left unchanged.
      squares[dst] = moved;
      squares[src] = 0;
      boolean safe = !attacked(sideToMove);
      squares[src] = moved;
      squares[dst] = captured;
      return safe;
   }

   /** Makes mv; false (and nothing changes) when it would leave the own general in check. */
   public boolean makeMove(int mv) {
      if (!isLegalMove(mv)) {
         return false;
      }
      int src = moveSource(mv), dst = moveDest(mv);
      // The captured piece leaves the key before its square is overwritten.
      if (squares[dst] != 0) {
         key ^= KEYS[squares[dst] * 256 + dst];
      }
      key ^= KEYS[squares[src] * 256 + src] ^ KEYS[squares[src] * 256 + dst] ^ SIDE_KEY;
      squares[dst] = squares[src];
      squares[src] = 0;
      sideToMove = 1 - sideToMove;
      moveNum++;
      // The history is a 512-entry ring. After a wrap, repetition scans see only the entries made
      // since index 0.
      if (count == keys.length) {
         count = 0;
      }
      keys[count] = key;
      // Records whether the move just made gave check.
      checks[count] = inCheck();
      count++;
      return true;
   }

   /** True when the side to move has no legal move. */
   public boolean isMated() {
      int own = sideTag(sideToMove);
      for (int src = 0; src < 256; src++) {
         if ((squares[src] & own) == 0) {
            continue;
         }
         for (int dst = 0; dst < 256; dst++) {
            // Every destination is tried, and isLegalMove rejects squares off the board.
            if (isLegalMove(encodeMove(src, dst))) {
               return false;
            }
         }
      }
      return true;
   }

   /**
    * 0 when the position has not yet occurred recur - 1 times before; otherwise 1, plus 2 when
    * every move of the side to move since the first occurrence gave check, plus 4 when every
    * move of the other side did.
    */
   public int repetitionStatus(int recur) {
      int last = count - 1;
      boolean selfChecks = true, otherChecks = true;
      int seen = 0;
      // Odd distances are positions reached by the other side's moves. At even distances the same
      // side is to move, so only those are compared with the current key. With recur 3, two
      // earlier matches are needed.
      for (int i = last - 1; i >= 0; i--) {
         // checks[i + 1] tells whether the move that led to position i + 1 gave check.
         if (((last - i) & 1) == 1) {
            otherChecks &= checks[i + 1];
         } else {
            selfChecks &= checks[i + 1];
            if (keys[i] == key && ++seen >= recur - 1) {
               return 1 + (selfChecks ? 2 : 0) + (otherChecks ? 4 : 0);
            }
         }
      }
      return 0;
   }

   /** The value of a repetition for the side to move: perpetual check loses, else a draw. */
   public int repetitionValue(int status) {
      int value = 0;
      if ((status & 2) != 0) {
         // Status 7, where both sides checked throughout, nets 0, a draw.
         value -= 10000;
      }
      if ((status & 4) != 0) {
         value += 10000;
      }
      return value;
   }
}
