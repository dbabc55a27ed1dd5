package Nothing;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

import javax.microedition.lcdui.Graphics;

/**
 * The main menu, where the splash screen hands over and where the game comes back after a log
 * out: log in, register, remember password, forgotten password, settings, help and exit. Log in
 * and register open a form for the account; once it is filled in the city list opens, and the
 * chosen city calls start(), which connects to that city's server and sends the login (or the
 * registration, whose reply -52 calls login(name)). It is also the connection's failure listener
 * (run()).
 */
public final class MainMenuScreen extends BaseScreen implements Action {
   /**
    * This is set only by getInstance, which also makes it mainScreen. An instance built with the
    * public constructor never becomes mainScreen.
    */
   private static MainMenuScreen instance;
   /** The main menu screen, as opposed to any screen of a running game. */
   public static BaseScreen mainScreen;
   /** Marks what the menu rows were built from; refresh() rebuilds them when it changed. */
   public static int stateHash;

   private static final String RECORD = "login";
   private static final int ROW_LOGIN = 0, ROW_REGISTER = 1, ROW_REMEMBER = 2, ROW_FORGOT = 3,
         ROW_SETTINGS = 4, ROW_HELP = 5, ROW_EXIT = 6;
   private static final int CMD_SELECT = 0, CMD_EXIT = 1, CMD_LOGIN_FORM = 10, CMD_REGISTER_FORM = 11,
         CMD_TERMS = 12, CMD_EXIT_CONFIRMED = 13;

   /** The account of the session: what the login form holds and what was sent to the server. */
   public Session session = new Session();
   /** When start() was asked to connect. */
   public long startTime;
   public int menuWidth;
   public int menuHeight;

   private String[] rows;
   private int builtHash;
   private boolean remember;
   private boolean registering;
   private boolean waiting;
   private TextInput[] fields;

   /** The account name and password of the session. */
   public static final class Session {
      String name = "";
      String password = "";

      public final String getName() {
         return name;
      }
   }

   public static MainMenuScreen getInstance() {
      if (instance == null) {
         instance = new MainMenuScreen();
         mainScreen = instance;
      }
      return instance;
   }

   public MainMenuScreen() {
      // The saved record is "name\npassword\nflag"; the password is kept only with the flag set.
      String saved = GameUtil.loadString(RECORD);
      if (saved != null) {
         String[] parts = BitmapFont.split(saved, "\n");
         // A record with fewer than three lines is ignored. The name and password then stay empty
         // and remember stays off.
         if (parts.length >= 3) {
            session.name = parts[0];
            remember = parts[2].equals("1");
            session.password = remember ? parts[1] : "";
         }
      }
      leftCommand = new MenuEntry(Strings.select, CMD_SELECT);
      rightCommand = new MenuEntry(Strings.exitLabel, CMD_EXIT);
      // This runs before the screen is current, so layout fills the remember row and sizes the
      // menu but sets up no panel.
      refresh();
   }

   public final void show() {
      // The main menu is outside the game: no lobby bar on forms and lists shown from here.
      LevelSelectScreen.inGame = false;
      super.show();
      layout();
   }

   /** Drops a connection attempt that is still waiting, e.g. after a log out. */
   public final void onCancel() {
      waiting = false;
      registering = false;
      Game.hideLoading();
      mode = ROW_LOGIN;
   }

   /** Rebuilds the rows from the current texts. */
   public final void refresh() {
      // Rows are rebuilt only when stateHash differs from its value at the last build. Changed
      // texts show only after stateHash changes.
      if (rows != null && builtHash == stateHash) {
         return;
      }
      builtHash = stateHash;
      rows = new String[7];
      rows[ROW_LOGIN] = Strings.login;
      rows[ROW_REGISTER] = Strings.register;
      rows[ROW_FORGOT] = Strings.forgotPassword;
      rows[ROW_SETTINGS] = Strings.options;
      rows[ROW_HELP] = Strings.faqs;
      rows[ROW_EXIT] = Strings.exitLabel;
      layout();
   }

   private void layout() {
      rows[ROW_REMEMBER] = Strings.rememberPassword + ": " + (remember ? Strings.yes : Strings.no);
      // At scale 2 the width is 352, which is cut to screenWidth - 10, giving 230 on a 240 pixel
      // screen.
      menuWidth = 176 * Layout.scale;
      if (menuWidth > Game.screenWidth - 10) {
         menuWidth = Game.screenWidth - 10;
      }
      menuHeight = MenuPanel.headerHeight + 2 * Layout.padding + rows.length * BaseScreen.rowHeight;
      if (menuHeight > Game.screenHeight - Game.barHeight - 10) {
         menuHeight = Game.screenHeight - Game.barHeight - 10;
      }
      // Panel and scroll geometry are applied only while this screen is current, which is why
      // show() calls layout again.
      if (Game.currentScreen == this) {
         MenuPanel.getInstance().setup(Strings.menu, menuWidth, menuHeight, 1);
         MenuPanel panel = MenuPanel.getInstance();
         Game.scrollState.setLayout(panel.x, panel.y + MenuPanel.headerHeight + Layout.padding, menuWidth, BaseScreen.rowHeight,
               menuWidth, rows.length * BaseScreen.rowHeight, menuWidth, menuHeight - MenuPanel.headerHeight - 2 * Layout.padding, rows.length);
         Game.scrollState.setSelection(mode);
      }
   }

   /** A tap on a row selects it; a tap on the selected row opens it. */
   public final void setMode(int row, boolean activate) {
      // mode is assigned after the test, so a first tap selects a row and a second tap on the same
      // row opens it.
      if (activate && row == mode) {
         open(row);
      }
      mode = row;
   }

   public final void handleInput() {
      if (!stepRows(rows.length) && Game.isKeyPressed(KEY_FIRE)) {
         open(mode);
      }
      super.handleInput();
   }

   public final void onCommand(int command) {
      switch (command) {
         case CMD_SELECT:
            open(mode);
            return;
         case CMD_EXIT:
            open(ROW_EXIT);
            return;
         case CMD_LOGIN_FORM:
            submitLogin();
            return;
         case CMD_REGISTER_FORM:
            submitRegister();
            return;
         case CMD_TERMS:
            showForm(true);
            return;
         case CMD_EXIT_CONFIRMED:
            GameMidlet.midlet.notifyDestroyed();
            return;
      }
   }

   private void open(int row) {
      switch (row) {
         case ROW_LOGIN:
            showForm(false);
            return;
         case ROW_REGISTER:
            // Registering needs the terms accepted first.
            Game.showConfirm(Strings.mustAcceptTerms, CMD_TERMS);
            return;
         case ROW_REMEMBER:
            // The toggle is saved at once, so turning it off rewrites the record with an empty
            // password.
            remember = !remember;
            save();
            layout();
            return;
         case ROW_FORGOT:
            Game.showMessage(Strings.phoneNumberHint);
            return;
         case ROW_SETTINGS:
            OptionsScreen.getInstance().show();
            return;
         case ROW_HELP:
            Game.showMessage(Strings.helpText);
            return;
         case ROW_EXIT:
            Game.showConfirm(Strings.exitQuestion, CMD_EXIT_CONFIRMED);
            return;
      }
   }

   /** The account form: name and password, and for a registration the password once more. */
   private void showForm(boolean register) {
      // Field 0 is the name and every later field gets the password label, so the third register
      // field is the repeat.
      fields = new TextInput[register ? 3 : 2];
      String[][] labels = new String[fields.length][];
      for (int i = 0; i < fields.length; i++) {
         fields[i] = new TextInput();
         fields[i].setMaxLength(30);
         labels[i] = new String[] {i == 0 ? Strings.accountName : Strings.passwordWord, ""};
      }
      fields[1].setInputMode(2);
      if (register) {
         fields[2].setInputMode(2);
      } else {
         // Only the login form is filled in from the session. The register form starts empty.
         fields[0].setText(session.name);
         fields[1].setText(session.password);
      }
      fields[0].setFocused(true);
      MenuEntry submit = new MenuEntry(register ? Strings.register : Strings.login, register ? CMD_REGISTER_FORM : CMD_LOGIN_FORM);
      FormDialog.getInstance().setup(fields, register ? Strings.register : Strings.login, labels, submit);
      Game.activeDialog = FormDialog.getInstance();
   }

   /** Empty fields are refused with the texts of passwordErrors; true when the form can be sent. */
   private boolean checkFields() {
      // The name is trimmed both for the check and when stored. The password is kept as typed, so
      // a password made only of spaces passes.
      if (fields[0].getText().trim().equals("")) {
         Game.showMessage(Strings.passwordErrors[0]);
         return false;
      }
      if (fields[1].getText().equals("")) {
         Game.showMessage(Strings.passwordErrors[1]);
         return false;
      }
      session.name = fields[0].getText().trim();
      session.password = fields[1].getText();
      return true;
   }

   private void submitLogin() {
      if (!checkFields()) {
         return;
      }
      Game.activeDialog = null;
      registering = false;
      save();
      chooseCity();
   }

   private void submitRegister() {
      if (!checkFields()) {
         return;
      }
      // This is compared after checkFields, so an empty name or password is reported before a
      // mismatch.
      if (!fields[1].getText().equals(fields[2].getText())) {
         Game.showMessage(Strings.passwordErrors[3]);
         return;
      }
      Game.activeDialog = null;
      // Nothing is saved here. login(name) saves the record once the server accepts the
      // registration.
      registering = true;
      chooseCity();
   }

   /** Opens the city list, reading the list file first when no list is loaded yet. */
   private void chooseCity() {
      CitySelectScreen cities = CitySelectScreen.getInstance();
      int language = OptionsScreen.getInstance().slotValues[4];
      if (GameMidlet.cityNames[language] == null) {
         cities.loadCityList();
      }
      // With no list file at all, loadCityList has already said so.
      if (GameMidlet.cityNames[language] != null) {
         cities.show();
      }
   }

   private void save() {
      // With remember off, the name "abc" is stored as "abc\n\n0".
      GameUtil.saveString(RECORD, session.name + "\n" + (remember ? session.password : "") + "\n" + (remember ? "1" : "0"));
   }

   /**
    * Connects to the city chosen in the city list: to its host and port. The login or
    * registration goes out in update() once the connection is up.
    */
   public final void start() {
      CitySelectScreen cities = CitySelectScreen.getInstance();
      int language = OptionsScreen.getInstance().slotValues[4];
      // cities.mode counts from 1, so mode 1 reads column 0 of the host and port tables.
      String host = GameMidlet.cityHosts[language][cities.selectedIndex][cities.mode - 1];
      int port = GameMidlet.cityPorts[language][cities.selectedIndex][cities.mode - 1];
      ServerConnection connection = ServerConnection.getInstance();
      connection.setHandler(MainMessageHandler.getInstance());
      // This is set before connect, so a failure reported while connecting reaches run().
      MainMessageHandler.getInstance().connectFailedAction = this;
      // A new session starts on the city map, not in the mode the last one left (the lobby's 3
      // would send the next area request back to where that lobby was opened), and with no packet
      // handler of the last one (the lobby's Back leaves the table's: the login's reply went to it).
      GameMidlet.gameState = 8;
      MainMessageHandler.getInstance().currentHandler = null;
      show();
      Game.showLoading(Strings.connecting);
      // waiting must be true before connect, because run() and update() act only while it is set.
      waiting = true;
      connection.connect("socket://" + host + ":" + port);
   }

   /** The connection failed: back to the city list to choose another city, or Yes updates the list. */
   public final void run() {
      // After the login went out or onCancel ran, waiting is false and a late failure is ignored.
      if (!waiting) {
         return;
      }
      waiting = false;
      Game.hideLoading();
      CitySelectScreen.getInstance().show();
      Game.showConfirm(Strings.connectFail, new ReloadCitiesAction(MainMessageHandler.getInstance().flags));
   }

   /** The registration was accepted under this name: log in with it. */
   public final void login(String name) {
      session.name = name;
      registering = false;
      save();
      sendLogin();
      Game.showLoading(Strings.loggingIn);
   }

   private void sendLogin() {
      // Name and password go out as one string, separated by a newline.
      new LoginAction(this, session.name + "\n" + session.password).run();
   }

   public final void update() {
      // A connection that neither comes up nor fails within half a minute counts as failed.
      if (waiting && startTime != 0L && System.currentTimeMillis() - startTime > 30000L) {
         // A startTime of 0 turns this timeout off. run() clears waiting, so the timeout fires
         // only once.
         run();
      }
      if (waiting && ServerConnection.getInstance().connected) {
         // waiting is cleared first so the login or registration goes out only once.
         waiting = false;
         if (registering) {
            RequestSender.getInstance().register(session.name, session.password);
         } else {
            sendLogin();
         }
         Game.showLoading(Strings.loggingIn);
      }
   }

   /** The menu's background, under the screens shown over the main menu (the settings). */
   public final void paintOverlay(Graphics g) {
      Game.background.fill(g);
   }

   public final void paint(Graphics g) {
      Game.background.fill(g);
      MenuPanel panel = MenuPanel.getInstance();
      panel.paint(g);
      int top = panel.y + MenuPanel.headerHeight + Layout.padding;
      g.setClip(panel.x, top, menuWidth, menuHeight - MenuPanel.headerHeight - 2 * Layout.padding);
      g.translate(panel.x, top - ScrollState.scrollOffset);
      if (!touchScrolling) {
         Game.panel.drawHighlight(g, 2 * Layout.scale, mode * BaseScreen.rowHeight, menuWidth - 4 * Layout.scale, BaseScreen.rowHeight);
      }
      for (int i = 0; i < rows.length; i++) {
         // Each label is centred in its row. With rowHeight 32 and a 12 pixel font, the text
         // starts 10 pixels below the row top.
         Game.font.drawString(g, rows[i], menuWidth / 2, i * BaseScreen.rowHeight + (BaseScreen.rowHeight - Layout.fontHeight) / 2, 2);
      }
      // This undoes the translate above, so the scrollbar and the soft keys are drawn in screen
      // coordinates.
      g.translate(-panel.x, ScrollState.scrollOffset - top);
      Scrollbar bar = Scrollbar.getInstance();
      bar.setMetrics(rows.length * BaseScreen.rowHeight, menuHeight - MenuPanel.headerHeight - 2 * Layout.padding);
      bar.setOffset(ScrollState.scrollOffset, ScrollState.scrollTarget);
      bar.paint(g, panel.x + menuWidth - 5 * Layout.scale, top);
      super.paint(g);
   }
}
