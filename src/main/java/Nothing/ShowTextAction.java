/*
 * Asks labels[index] and hands the answer to an OptionAnswerAction with the stored action id, kind
 * and index. The city screen argument is not kept.
 */
package Nothing;

import Nothing.main.Game;

final class ShowTextAction implements Action {

     public final void run() {
         Game.showConfirm(labels[index], new OptionAnswerAction(this, actionId, kind, index));
     }

     ShowTextAction(CityMapScreen city, String[] labels, int index, int actionId, int kind) {
         this.labels = labels;
         this.index = index;
         this.actionId = actionId;
         this.kind = kind;
    }

    private final String[] labels;
    private final int index;
    private final int actionId;
    private final int kind;

}
