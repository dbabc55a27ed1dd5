/*
 * Moves the MapScreen singleton's selected slot along a fixed table for each of the keys 8, 2, 6
 * and 4. The CityMapScreen passed to the constructor is not kept.
 */
package Nothing;

import Nothing.main.Game;

final class DirectionCursorHandler implements Action {
    DirectionCursorHandler(CityMapScreen screen) {
    }

    // Moves the selection between the map's slots with the 2/4/6/8 keys
    public final void run() {
        // The work is done on a local copy, and the singleton's value changes in a single write at
        // the end.
        int selected = MapScreen.getInstance().selected;
        // Keys are tested in the order 8, 2, 6, 4, so when several are down only the first counts.
        // A slot with no entry for a direction keeps its value: key 8 on slot 2 leaves it at 2.
        if (Game.isKeyDown(8)) {
            if (selected == 0) {
                selected = 4;
            } else if (selected == 1) {
                selected = 5;
            } else if (selected == 3) {
                selected = 6;
            } else if (selected == 5) {
                selected = 7;
            }
            // This is set for any of the four keys, even when the slot did not change.
            MapScreen.getInstance().moved = true;
        } else if (Game.isKeyDown(2)) {
            if (selected == 4) {
                selected = 0;
            } else if (selected == 5) {
                selected = 1;
            } else if (selected == 6) {
                selected = 3;
            } else if (selected == 7) {
                selected = 5;
            }
            MapScreen.getInstance().moved = true;
        } else if (Game.isKeyDown(6)) {
            if (selected == 0) {
                selected = 3;
            } else if (selected == 1) {
                selected = 2;
            } else if (selected == 3) {
                selected = 1;
            } else if (selected == 4) {
                selected = 3;
            } else if (selected == 6) {
                selected = 7;
            }
            MapScreen.getInstance().moved = true;
        } else if (Game.isKeyDown(4)) {
            if (selected == 1) {
                selected = 3;
            } else if (selected == 2) {
                selected = 1;
            } else if (selected == 3) {
                selected = 0;
            } else if (selected == 5) {
                selected = 3;
            } else if (selected == 6) {
                selected = 4;
            } else if (selected == 7) {
                selected = 6;
            }
            MapScreen.getInstance().moved = true;
        }
        // moved is only ever set to true here, so a true left by an earlier call also lets this
        // write through; with no key down, the unchanged copy is written back.
        if (MapScreen.getInstance().moved) {
            MapScreen.getInstance().selected = selected;
        }
    }
}
