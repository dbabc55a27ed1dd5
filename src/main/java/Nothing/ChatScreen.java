/*
 * Keeps a singleton chat screen with one MessageLog tab per chat partner, drawn on top of the
 * screen it was opened from. Tab 0, the general chat, is built in the constructor; incoming
 * messages find or create a tab by peer id and mark existing tabs unread, and refreshTabs copies
 * those flags into the MenuPanel. All tabs share one static input line, so a tab's draft is saved
 * into its text on a switch and restored by loadTabState. The screen behind is painted and updated
 * every frame and is shown again on Back.
 */
package Nothing;

import Nothing.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ChatScreen
extends BaseScreen
{
  private Vector tabs = new Vector();
  /**
   * Set by show and read by paint, update and the Back command, so show must run before this
   * screen is drawn or updated.
   */
  private BaseScreen overlay;
  public MessageLog currentTab;
  public int tabIndex;
  /**
   * Shared by every tab; each tab keeps its own draft in its text field between switches.
   */
  public static TextInput inputLine;

  public static ChatScreen instance;
  public static int offsetX;
  private static int scrollY;
  private boolean inputVisible = true;

  public static ChatScreen getInstance()
  {
    if (instance == null) {
      instance = new ChatScreen();
    }
    return instance;
  }

  public final void show(BaseScreen behind)
  {
    // Shown again while it is up (the city map opens it for unread tabs, then the Chat slot does):
    // the screen to go back to stays.
    if (behind != this)
    overlay = behind;
    BaseScreen.unreadCount = 0;
    // Opens the most recently added tab, since addTab appends: with the general tab, A and B open,
    // tabIndex becomes 2.
    getInstance().tabIndex = (getInstance().tabs.size() - 1);
    layoutChat();
    MenuPanel.getInstance().selected = this.tabIndex;
    getInstance().loadTabState();
    inputVisible = (findTab(tabIndex).hasInput);
    updateLayout();
    MenuPanel.getInstance().setLabel((findTab(tabIndex).title), this.tabIndex);
	super.show();
  }

  /**
   * The panel is the screen width less offsetX on both sides, e.g. 240 wide with offsetX 5 gives
   * 230, and one panel slot is reserved per tab.
   */
  private void layoutChat()
  {
    // the flags bar takes 20px from the panel while it is shown over another screen than the battle
    MenuPanel.getInstance().setup(findTab(tabIndex).title, Nothing.main.Game.screenWidth - (offsetX << 1), Nothing.main.Game.screenHeight - Nothing.main.Game.barHeight - 10+(LevelSelectScreen.inGame&&(overlay!=BattleScreen.instance)? -20 : 0), tabs.size());
    // The panel top and scrollY are both 10, so paint's translation lines the tab content up under
    // the panel header.
    MenuPanel.getInstance().y = 10;
    scrollY = 10;
  }

  /**
   * Indexes come from the menu built in onCommand: 1 closes the current tab, 2 goes back to the
   * screen behind.
   */
  public final void runCommand(int itemIndex)
  {
    switch (itemIndex)
    {
    case 1:
      removeTab(findTab(tabIndex));
      break;
    case 2:
      overlay.show();
      overlay = null;
      break;
    }
  }

  public final void onCommand(int command) {
      switch (command){
	  case 0: {
	      Vector menuItems = new Vector();
	      // Close is only offered for tabs other than index 0, so the general chat can never be
	      // removed.
	      if (this.tabIndex!=0)
	      menuItems.addElement(new MenuEntry(Strings.closeTab, 1));
	      menuItems.addElement(new MenuEntry(Strings.back, 2));
	      Nothing.main.Game.scrollMenu.show(menuItems, 0);
	      break;} 
	  default: break;
      }
  }
  
  public final void createTabs() {
    super.leftCommand = new MenuEntry(Strings.menu, 0);
    // The general chat uses peer id -1, sends through SubmitAction and has no edit command.
    currentTab = new MessageLog(Strings.chat, -1, new MenuEntry(Strings.send, new SubmitAction(this)), null, true);
  }

  public ChatScreen()
  {
    offsetX = Layout.margin;
    scrollY = Layout.margin;
    inputLine = new TextInput();
    inputLine.x = (offsetX+5);
    updateLayout();
    inputLine.setFocused(true);
    inputLine.setMaxLength(40);
    createTabs();

    currentTab.topMargin += 20;
    tabs.addElement(currentTab);

    tabIndex = 0;
    loadTabState();
  }

  /**
   * Re-lays out the panel only while this screen is current, but always pins the input line to the
   * panel bottom, e.g. panel y 10, height 200, input height 20 gives y 184 plus Game.inputOffset.
   */
  public final void updateLayout()
  {
    if (Nothing.main.Game.currentScreen==this){
    layoutChat();
    findTab(tabIndex).updateScroll();
    }
    
    inputLine.y = MenuPanel.getInstance().y + MenuPanel.getInstance().height - inputLine.height - 6+Nothing.main.Game.inputOffset;
    inputLine.width = (Nothing.main.Game.screenWidth - (MenuPanel.getInstance().x << 1)-10);
  }

  /**
   * Opening a tab clears its unread flag and takes its send and edit commands and its draft text.
   */
  private void loadTabState() {
	findTab(tabIndex).dirty = false;
	centerCommand = findTab(tabIndex).sendCommand;
	super.rightCommand = findTab(tabIndex).editCommand;

    inputLine.setText(findTab(tabIndex).text);
    inputVisible = (findTab(tabIndex).hasInput);
    findTab(tabIndex).updateScroll();
    if (Nothing.main.Game.currentScreen==this)   
	MenuPanel.getInstance().setLabel((findTab(tabIndex).title), this.tabIndex);
  }

  public final void onMessage(int peerId, String peerName, String message) {
    MessageLog tab = findTabById(peerId);
    if (tab == null) {
      // create new tab if doesn't exist
      tab = new MessageLog(peerName, peerId, !peerName.equals("admin")?new MenuEntry(Strings.send, new SendChatAction(this)):null, inputLine.editCommand, !peerName.equals("admin"));
      addTab(tab);
    } else {
      // don't open the tab, just mark it as unread
      tab.dirty = true;
      if (Nothing.main.Game.currentScreen==this)
       refreshTabs();
    }
    // The message is logged whether the tab is new or already existed.
    tab.appendLabeled(peerName, message);
  }

  /**
   * Sends to the current tab's peer id, -1 for the general chat, then clears the input and echoes
   * the message locally under the player's label.
   */
  protected final void sendInput() {
    if (inputLine.getText().equals("")) {
      return;
    }

    MessageLog tab = findTab(tabIndex);
    String msg = inputLine.getText();

    // send message
    RequestSender.getInstance().sendMessage(tab.peerId, msg);
    inputLine.setText("");
    // display
    tab.append(GameMidlet.player.label + ": " + msg);
  }

  /**
   * Linear search returning the first tab with that peer id, or null.
   */
  private MessageLog findTabById(int peerId)
  {
    for (int i = 0; i < tabs.size(); i++) {
      if (((MessageLog)tabs.elementAt(i)).peerId  == peerId) {
        return (MessageLog)tabs.elementAt(i);
      }
    }
    return null;
  }

  public final MessageLog findTab(int index) {
    return (MessageLog)tabs.elementAt(index);
  }

  /**
   * The screen behind is painted first, then the backdrop, panel and current tab, which are
   * translated under the panel header.
   */
  public final void paint(Graphics g) {
    overlay.paintOverlay(g);

    Nothing.main.Game.drawBackdrop(g);

    MenuPanel.getInstance().paint(g);
    g.translate(offsetX, scrollY+ MenuPanel.headerHeight+(Layout.padding));

    findTab(tabIndex).paint(g);

    if (inputVisible) {
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      // and the tab's clip, which leaves the input line out
      g.setClip(0, 0, Nothing.main.Game.screenWidth, Nothing.main.Game.screenHeight);
      inputLine.paint(g);
    } else {
      Nothing.main.Game.resetGraphics(g);
    }
    // Same condition under which layoutChat takes 20px off the panel height.
    if (LevelSelectScreen.inGame&&(overlay!=BattleScreen.instance))
    LevelSelectScreen.drawBar(g);
      super.paint( g);
  }

  /**
   * Saves the draft, then wraps: with 3 tabs, index 2 plus 1 gives 0, and index 0 minus 1 gives 2.
   */
  private void switchTab(int step) {
    findTab(tabIndex).text = inputLine.getText();
    tabIndex += step;
    if (tabIndex < 0) {
      tabIndex = (tabs.size() - 1);
    }
    if (tabIndex >= tabs.size()) {
      tabIndex = 0;
    }
    loadTabState();
    findTab(tabIndex).reset();
    // scrollPos is static on MessageLog, so setting it to maxScroll shows the newest lines of the
    // tab just opened.
    MessageLog.scrollPos = MessageLog.maxScroll;
  }

  public final void onKey(int keyCode) {
    // these key codes switch to the previous and the next tab
    if (keyCode == -3) {
      switchTab( -1);
    }
    if (keyCode == -4) {
      switchTab(1);
    }

    if (inputVisible) {
      inputLine.onKey(keyCode);
    }
    super.onKey(keyCode);

  }

  public final void handleInput() {

	  
    super.handleInput();
	int i;
    // findHit returns a tab step, not an index; clearing pointerPressed keeps the same press from
    // switching again.
    if ((Nothing.main.Game.pointerPressed) && ((i = MenuPanel.getInstance().findHit()) != 0))
    {
      switchTab(i);
      Nothing.main.Game.pointerPressed = false;
    }

    findTab(tabIndex).tick();
  }

  public final void update() {
    if (inputVisible) {
      inputLine.update();
    }
    overlay.update();
  }

  /**
   * Keeps the index in range: removing the last of 3 tabs while on index 2 leaves index 1.
   */
  public final void removeTab(MessageLog tab)
  {
    tabs.removeElement(tab);
    if (tabIndex >= tabs.size()) {
      tabIndex = (tabs.size() - 1);
    }
    MenuPanel.getInstance().selected = tabIndex;
    MenuPanel.getInstance().setCapacity(tabs.size());
    refreshTabs();
    loadTabState();
  }

  /**
   * Reuses an existing tab for the peer or creates one with a greeting line, then selects it by
   * identity.
   */
  public final void openTab(int peerId, String peerName)
  {
    MessageLog tab = findTabById(peerId);
    if (tab == null)
    {
      tab = new MessageLog(peerName, peerId, new MenuEntry(Strings.send, new SendChatAction(this)), inputLine.editCommand, true);
      addTab(tab);

      tab.append(Strings.beginChat+peerName);
    }
    for (int i = 0; i < tabs.size(); i++) {
      if (tabs.elementAt(i) == tab) {
        tabIndex = i;
      }
    }

    loadTabState();
  }

  /**
   * The panel is only resized while visible; otherwise show's layoutChat sizes it to the tab
   * count.
   */
  public final void addTab(MessageLog tab) {
    tabs.addElement(tab);
    if (Nothing.main.Game.currentScreen==this){
    MenuPanel.getInstance().setCapacity(tabs.size());
    refreshTabs();
    }
  }

  /**
   * Slot value 4 marks a tab with unread messages, 0 a read one.
   */
  private void refreshTabs()
  {
    for (int i = 0; i < tabs.size(); i++) {
      MessageLog tab = findTab(i);
      if (tab.dirty == true)
        MenuPanel.getInstance().setValue(4, i);
      else
        MenuPanel.getInstance().setValue(0, i);
    }
  }

}
