package Nothing;

import Nothing.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Chat window painted over another screen. Tab 0 is the general chat and can't be closed, because
 * the menu offers "close" only for other tabs.
 */
public final class ChatScreen
extends Screen
{
  private Vector tabs = new Vector();
  private Screen overlay;
  public ChatTab currentTab;
  public int tabIndex;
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

  /**
   * Remembers the screen to paint behind and return to, and opens on the newest tab.
   */
  public final void show(Screen b2)
  {
    overlay = b2;
    Screen.cursor = 0;
    getInstance().tabIndex = (getInstance().tabs.size() - 1);
    layoutChat();
    MenuPanel.getInstance().selectedIndex = this.tabIndex;
    getInstance().loadTabState();
    inputVisible = (findTab(tabIndex).inputEnabled);
    updateLayout();
    MenuPanel.getInstance().setTitle((findTab(tabIndex).title), this.tabIndex);
	super.activate();
  }

  private void layoutChat()
  {
    // the flags bar takes 20px from the panel while it is shown over another screen than the battle
    MenuPanel.getInstance().layout(findTab(tabIndex).title, Nothing.main.GameCanvas.width - (offsetX << 1), Nothing.main.GameCanvas.height - Nothing.main.GameCanvas.softkeyHeight - 10+(FlagsHolder.visible&&(overlay!=BattleScreen.instance)? -20 : 0), tabs.size());
    MenuPanel.getInstance().top = 10;
    scrollY = 10;
  }

  /**
   * Item 1 closes the current tab. Item 2 goes back to the overlay screen.
   */
  public final void menuAction(int itemIndex)
  {
    switch (itemIndex)
    {
    case 1:
      removeTab(findTab(tabIndex));
      break;
    case 2:
      // Activate before clearing, since paint and update dereference overlay while this screen is
      // current.
      overlay.activate();
      overlay = null;
      break;
    }
  }

  public final void commandAction(int command) {
      switch (command){
	  case 0: {
	      Vector menuItems = new Vector();
	      if (this.tabIndex!=0)
	      menuItems.addElement(new MenuItem(Strings.closeTab, 1));
	      menuItems.addElement(new MenuItem(Strings.back, 2));
	      Nothing.main.GameCanvas.popupMenu.open(menuItems, 0);
	      break;} 
	  default: break;
      }
  }
  
  public final void createTabs() {
    super.leftCommand = new MenuItem(Strings.menu, 0);
    currentTab = new ChatTab(Strings.generalChat, -1, new MenuItem(Strings.send, new SubmitAction(this)), null, true);
  }

  /**
   * The general tab is added first, so it always sits at index 0.
   */
  public ChatScreen()
  {
    offsetX = Layout.margin;
    scrollY = Layout.margin;
    inputLine = new TextInput();
    inputLine.x = (offsetX+5);
    updateLayout();
    inputLine.setFocused(true);
    // Input is limited to 40 characters.
    inputLine.setMaxLength(40);
    createTabs();

    currentTab.topMargin += 20;
    tabs.addElement(currentTab);

    tabIndex = 0;
    loadTabState();
  }

  public final void updateLayout()
  {
    // The panel is laid out again only while this screen is shown, but the input line is
    // repositioned every time.
    if (Nothing.main.GameCanvas.currentScreen==this){
    layoutChat();
    findTab(tabIndex).layout();
    }
    
    inputLine.y = MenuPanel.getInstance().top + MenuPanel.getInstance().contentHeight - inputLine.height - 6+Nothing.main.GameCanvas.inputOffset;
    inputLine.width = (Nothing.main.GameCanvas.width - (MenuPanel.getInstance().margin << 1)-10);
  }

  /**
   * Copies the selected tab's commands, draft and input flag into the screen and clears its unread
   * mark.
   */
  private void loadTabState() {
	findTab(tabIndex).unread = false;
	middleCommand = findTab(tabIndex).middleCommand;
	super.rightCommand = findTab(tabIndex).rightCommand;

    inputLine.setText(findTab(tabIndex).draft);
    inputVisible = (findTab(tabIndex).inputEnabled);
    findTab(tabIndex).layout();
    if (Nothing.main.GameCanvas.currentScreen==this)   
	MenuPanel.getInstance().setTitle((findTab(tabIndex).title), this.tabIndex);
  }

  /**
   * A new tab is appended without being selected. Tabs from "admin" get no send command and no
   * input line.
   */
  public final void onMessage(int peerId, String peerName, String message) {
    ChatTab tab = findTabById(peerId);
    if (tab == null) {
      // create new tab if doesn't exist
      tab = new ChatTab(peerName, peerId, !peerName.equals("admin")?new MenuItem(Strings.send, new ItemHandler(this)):null, inputLine.style, !peerName.equals("admin"));
      addTab(tab);
    } else {
      // don't open the tab, just mark it as unread
      tab.unread = true;
      if (Nothing.main.GameCanvas.currentScreen==this)
       refreshTabs();
    }
    tab.addMessage(peerName, message);
  }

  protected final void sendInput() {
    // Empty input is neither sent nor echoed.
    if (inputLine.getText().equals("")) {
      return;
    }

    ChatTab tab = findTab(tabIndex);
    String msg = inputLine.getText();

    // send message
    ItemManager.getInstance().sendMessage(tab.peerId, msg);
    inputLine.setText("");
    // display
    tab.addLine(((Creature) GameMidlet.player).name + ": " + msg);
  }

  private ChatTab findTabById(int peerId)
  {
    for (int i = 0; i < tabs.size(); i++) {
      if (((ChatTab)tabs.elementAt(i)).peerId  == peerId) {
        return (ChatTab)tabs.elementAt(i);
      }
    }
    return null;
  }

  /**
   * Index must be in 0..tabs.size()-1.
   */
  public final ChatTab findTab(int index) {
    return (ChatTab)tabs.elementAt(index);
  }

  /**
   * Overlay first, then backdrop, panel and tab content, so the chat covers the screen behind it.
   */
  public final void paint(Graphics paramGraphics) {
    overlay.paintBehind(paramGraphics);

    Nothing.main.GameCanvas.drawBackdrop(paramGraphics);

    MenuPanel.getInstance().draw(paramGraphics);
    paramGraphics.translate(offsetX, scrollY+ MenuPanel.titleHeight+(Layout.padding));

    findTab(tabIndex).paint(paramGraphics);

    if (inputVisible) {
      // Drop all translation so the input line uses absolute screen coordinates.
      paramGraphics.translate(-paramGraphics.getTranslateX(), -paramGraphics.getTranslateY());
      inputLine.paint(paramGraphics);
    }
    if (FlagsHolder.visible&&(overlay!=BattleScreen.instance))
    FlagsHolder.draw(paramGraphics);
      super.paint( paramGraphics);
  }

  /**
   * Saves the leaving tab's draft, then wraps around. With 3 tabs, index 2 plus 1 becomes 0, and
   * index 0 minus 1 becomes 2.
   */
  private void switchTab(int i) {
    findTab(tabIndex).draft = inputLine.getText();
    tabIndex += i;
    if (tabIndex < 0) {
      tabIndex = (tabs.size() - 1);
    }
    if (tabIndex >= tabs.size()) {
      tabIndex = 0;
    }
    loadTabState();
    findTab(tabIndex).onSelected();
    ChatTab.scroll = ChatTab.scrollStart;
  }

  public final void keyPressed(int keyCode) {
    // these key codes switch to the previous and the next tab
    if (keyCode == -3) {
      switchTab( -1);
    }
    if (keyCode == -4) {
      switchTab(1);
    }

    if (inputVisible) {
      inputLine.keyPressed(keyCode);
    }
    super.keyPressed(keyCode);

  }

  public final void tick() {

	  
    super.tick();
	int i;
    // The press is consumed so one tap switches only one tab.
    if ((Nothing.main.GameCanvas.pointerPressed) && ((i = MenuPanel.getInstance().tabStep()) != 0))
    {
      switchTab(i);
      Nothing.main.GameCanvas.pointerPressed = false;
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
   * If the last tab was removed, selection moves to the new last tab. At least one tab must
   * remain.
   */
  public final void removeTab(ChatTab pm)
  {
    tabs.removeElement(pm);
    if (tabIndex >= tabs.size()) {
      tabIndex = (tabs.size() - 1);
    }
    MenuPanel.getInstance().selectedIndex = tabIndex;
    MenuPanel.getInstance().setCount(tabs.size());
    refreshTabs();
    loadTabState();
  }

  /**
   * Reuses the peer's tab if there is one, otherwise creates it with an intro line, then selects
   * it.
   */
  public final void openTab(int peerId, String peerName)
  {
    ChatTab tab = findTabById(peerId);
    if (tab == null)
    {
      tab = new ChatTab(peerName, peerId, new MenuItem(Strings.send, new PrivateTabHandler(this)), inputLine.style, true);
      addTab(tab);

      tab.addLine(Strings.chatWith+peerName);
    }
    for (int i = 0; i < tabs.size(); i++) {
      if (tabs.elementAt(i) == tab) {
        tabIndex = i;
      }
    }

    loadTabState();
  }

  public final void addTab(ChatTab pm) {
    tabs.addElement(pm);
    // The panel count is only updated while shown; show() lays out again with tabs.size() anyway.
    if (Nothing.main.GameCanvas.currentScreen==this){
    MenuPanel.getInstance().setCount(tabs.size());
    refreshTabs();
    }
  }

  /**
   * Mark 4 flags tabs with unread messages, mark 0 clears the flag.
   */
  private void refreshTabs()
  {
    for (int i = 0; i < tabs.size(); i++) {
      ChatTab tab = findTab(i);
      if (tab.unread == true)
        MenuPanel.getInstance().setMark(4, i);
      else
        MenuPanel.getInstance().setMark(0, i);
    }
  }

}
