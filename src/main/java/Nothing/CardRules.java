/*
 * Card-hand rules in which each card is a byte and its rank is the value divided by 4. A hand is
 * sorted ascending with sortCards, typed by classifyHand, and then checked with beats against the
 * previous hand and type. The last two rely on that order: they compare neighbouring ranks and
 * take the top card from the end.
 */
package Nothing;

public final class CardRules {
    static {
        String[] cardNames = {"3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A", "Heo"};
    }

    /**
     * Exchange sort in place: each pass leaves the smallest remaining value at position i.
     */
    public static void sortCards(byte[] cards) {
        for (int i = 0; i < cards.length - 1; i++) {
            for (int j = i + 1; j < cards.length; j++) {
                if (cards[i] > cards[j]) {
                    byte temp = cards[i];
                    cards[i] = cards[j];
                    cards[j] = temp;
                }
            }
        }
    }

    // Returns the hand type, or -1 if the cards form no valid hand.
    public static byte classifyHand(byte[] cards) {
        boolean straight;
        if (cards.length == 1) return 0;
        if (cards.length == 2 && cards[0] / 4 == cards[1] / 4) return 2;
        if (cards.length == 3 && cards[0] / 4 == cards[1] / 4 && cards[1] / 4 == cards[2] / 4) return 3;
        // Type 4 is three consecutive pairs. Odd j must repeat the previous rank and even j must
        // be one rank higher, so ranks 3,3,4,4,5,5 pass and 3,3,4,4,6,6 fail at j=4. The
        // eight-card check below is the same and gives type 5.
        if (cards.length == 6) {
            straight = true;
            for (int j = 1; j < cards.length; j++) {
                if ((j % 2 == 1) && cards[j - 1] / 4 != cards[j] / 4) {
                    straight = false;
                    break;
                } else if (j % 2 == 0 && cards[j - 1] / 4 != cards[j] / 4 - 1) {
                    straight = false;
                    break;
                }
            }
        } else straight = false;
        if (straight) return 4;
        if (cards.length == 8) {
            straight = true;
            for (int j = 1; j < cards.length; j++) {
                if ((j % 2 == 1) && cards[j - 1] / 4 != cards[j] / 4) {
                    straight = false;
                    break;
                } else if (j % 2 == 0 && cards[j - 1] / 4 != cards[j] / 4 - 1) {
                    straight = false;
                    break;
                }
            }
        } else straight = false;
        if (straight) return 5;
        if (cards.length == 4 && cards[0] / 4 == cards[1] / 4 && cards[1] / 4 == cards[2] / 4 && cards[2] / 4 == cards[3] / 4) return 6;
        // Runs of three or more strictly consecutive ranks are type 1 unless they end on rank 12:
        // ranks 0,1,2 qualify, but 10,11,12 do not.
        if (cards.length >= 3) {
            straight = true;
            for (int j = 1; j < cards.length; j++) {
                if (cards[j - 1] / 4 != cards[j] / 4 - 1) {
                    straight = false;
                    break;
                }
            }
            straight = straight && cards[cards.length - 1] / 4 != 12;
        } else straight = false;
        if (straight) return 1;
        return -1;
    }

    /**
     * Hands of the same type compare the top card's raw value, so suit breaks rank ties: pair
     * 44,46 loses to 45,47. Across types, type 5 beats 4 and 6, and type 6 beats 4. A single of
     * rank 12 also loses to 4, 5 or 6, and a pair of rank 12 loses to 5 or 6.
     */
    public static boolean beats(byte[] cards, byte type, byte[] oldCards, byte oldType) {
        switch (oldType) {
            case -1:
                if (type != -1)
                    return true;
            case 0:
                if (type == 0 && cards[0] > oldCards[0]) return true;
                if (oldCards[0] / 4 == 12 && (type == 4 || type == 5 || type == 6)) return true;
                break;
            case 2:
                if (type == 2 && cards[1] > oldCards[1]) return true;
                if (oldCards[0] / 4 == 12 && (type == 6 || type == 5)) return true;
                break;
            case 3:
                if (type == 3 && cards[2] > oldCards[2]) return true;
                break;
            case 4:
                if (type == 4 && cards[5] > oldCards[5]) return true;
                if (type == 6 || type == 5) return true;
                break;
            case 6:
                if (type == 6 && cards[3] > oldCards[3]) return true;
                if (type == 5) return true;
                break;
            case 5:
                if (type == 5 && cards[7] > oldCards[7]) return true;
                break;
            case 1:
                if (type == 1 && cards.length == oldCards.length && cards[cards.length - 1] > oldCards[oldCards.length - 1]) return true;
                break;
        }
        return false;
    }
}
