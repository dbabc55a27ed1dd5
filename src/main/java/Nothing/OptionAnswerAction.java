package Nothing;

/**
 * Action for one choice of the option picker. All three values are fixed when it is built and sent
 * unchanged.
 */
final class OptionAnswerAction implements Action {
   private final int actionId;
   private final int kind;
   private final int index;

   OptionAnswerAction(Action owner, int actionId, int kind, int index) {
      this.actionId = actionId;
      this.kind = kind;
      this.index = index;
   }

   /**
    * Answers the option picker (-78) with its action id, kind and the chosen index, then redraws.
    */
   public final void run() {
      PacketSender.getInstance().sendOptionAnswer(this.actionId, this.kind, this.index);
      Nothing.main.Game.refresh();
   }
}
