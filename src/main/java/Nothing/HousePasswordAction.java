/*
 * Submits the first two text fields with sendForm once CityMapScreen.validateNames accepts them,
 * then closes the popup; a rejected form leaves the dialog open.
 */
package Nothing;

final class HousePasswordAction implements Action
{
  
  private final TextInput[] inputs;

  HousePasswordAction(MapEditScreen mapEditScreen, TextInput[] fields)
  {
    inputs = fields;
  }

  public final void run()
  {
    CityMapScreen.getInstance();
    if (CityMapScreen.validateNames(inputs))
    {
        RequestSender.getInstance().sendForm(inputs[0].getText(), inputs[1].getText());
        Nothing.main.Game.closePopup();
        Nothing.main.Game.activeDialog = null;
    }
  }
}
