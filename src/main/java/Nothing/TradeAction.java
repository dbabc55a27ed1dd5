package Nothing;

final class TradeAction implements Action
{
  
  private final TextInput[] offers;

  TradeAction(MapEditScreen mapEditScreen, TextInput[] mappers)
  {
    offers = mappers;
  }

  public final void run()
  {
    CityMapScreen.getInstance();
    // Only valid input is sent and closes the form; otherwise popup and form stay open.
    if (CityMapScreen.validateNames(offers))
    {
        RequestSender.getInstance().sendForm(offers[0].getText(), offers[1].getText());
        Nothing.main.Game.closePopup();
        Nothing.main.Game.activeDialog = null;
    }
  }
}
