/*
 * Uses the item on the farm screen while its count is above zero; otherwise shows a message
 * joining a fixed prefix with the item's name.
 */
package Nothing;

import Nothing.main.Game;

final class UsePlotItemAction implements Action
 {
  private FarmScreen screen;
  private final Item item;

  UsePlotItemAction(FarmScreen screen, Item item)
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
