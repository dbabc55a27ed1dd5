/*
 * Menu action that, when run, hands the farm object bound at construction to the owning screen's
 * confirmPurchase.
 */
package Nothing;

final class BuyFarmObjectAction implements Action {
   private FarmScreen owner;
   private final UnitData target;

   BuyFarmObjectAction(FarmScreen owner, UnitData target) {
      this.owner = owner;
      this.target = target;
   }

   public final void run() {
      this.owner.confirmPurchase(this.target);
   }
}
