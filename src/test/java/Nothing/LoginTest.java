package Nothing;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J4: logging in through the main menu, the form and the city list reaches the city map. */
public class LoginTest {
   @Test
   public void loginReachesTheCityMap() throws Exception {
      GameHarness.login("h10login", "secret");
      assertTrue(GameHarness.onCityMap());
   }
}
