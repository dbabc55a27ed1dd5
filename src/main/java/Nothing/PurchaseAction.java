package Nothing;

import Nothing.main.Game;

final class PurchaseAction implements Action
 {
  private FarmScreen screen;
  private final Item item;

  PurchaseAction(FarmScreen screen, Item item)
  {
   this.screen = screen;
   this.item = item;
  }

  public final void run()
  {
   if (this.item.count > 0)
   {
    this.screen.useItem(this.item);
    return;
   }
   else Game.showMessage(Strings.emptyPrefix + this.item.name);
  }
 }
