package Nothing;

import Nothing.main.Game;

final class ShowTextAction implements Action {

     /**
      * Confirms with labels[index]; the follow-up choice gets the same actionId, kind and index.
      * The screen argument is not kept.
      */
     public final void run() {
         Game.showConfirm(labels[index], new ConfirmAction2(this, actionId, kind, index));
     }

     ShowTextAction(CityMapScreen city, String[] as, int i, int j, int k) {
         labels = as;
         index = i;
         actionId = j;
         kind = k;
    }

    private final String[] labels;
    private final int index;
    private final int actionId;
    private final int kind;

}
