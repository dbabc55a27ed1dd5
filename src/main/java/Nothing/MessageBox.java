package Nothing;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageBox extends AbstractScreen
{
  private int clipX; 
  private int textOffsetX;
  private int clipY; 
  private int clipWidth; 
  private int clipHeight;
  /**
   * Text lines with y in content coordinates; paint shifts them by scrollPos.
   */
  private Vector lines = new Vector();
  private Vector lineImages = new Vector();
  private Hashtable imageMap;
  private String title = "";
  private String body = "";
  private int lineX = 5;
  private int lineY = 5;
  private int headerHeight = 30;
  private byte soundId;
  /**
   * Where the easing in handleInput heads; scrollPos is what paint uses.
   */
  private static int targetScroll;
  private static int scrollPos;
  /**
   * Carries the sub-pixel remainder of the easing, in sixteenths.
   */
  private static int scrollMomentum;
  private static int scrollDelta;
  private static int maxScroll;
  private static int overscroll;
  /**
   * Replaced by Layout.lineHeight in the constructor.
   */
  private static int lineGap = 14;
  public static MessageBox instance;
  private int maxLineWidth = 0;
  private int dragStartScroll = 0;
  private boolean dragging = false;  
  private int flingVelocity;
  private int frameCount;
  private int dragStartFrame;
  private int dragStartY;

  public static MessageBox getInstance()
  {
    if (instance == null) return instance = new MessageBox(); 
    return instance;
  }

  public final void onCommand(int index) {
    switch (index) {
    case 0:
      lines.removeAllElements();
      lineImages.removeAllElements();
      // Clears the table the caller passed to show, since only its reference is stored.
      imageMap.clear();
      Nothing.main.Game.activeDialog = null;
      Nothing.main.Game.restorePreviousScreen();
      // The next getInstance builds a fresh box.
      instance = null;
      break;
    default:
    }
  }
  
  public MessageBox()
  {
	updatePosition();
    super.rightCommand = new MenuEntry(Strings.back, 0);
    lineGap = Layout.lineHeight;
  }
  
  /**
   * Full size before show shrinks it to the content, so refresh recomputes it before parsing
   * again.
   */
  private void updatePosition() {
    // leave 10px left and right
    clipWidth = Nothing.main.Game.screenWidth - 20;
    clipHeight = Nothing.main.Game.screenHeight - Nothing.main.Game.barHeight - 20;
  }

  public final void refresh()
  {
	updatePosition();
    show(imageMap, title, body, soundId);
  }

  /**
   * Example: "abĘsmall\nrest" adds "ab" normally, "small" prefixed with Ę, then parses "rest"
   * again.
   */
  private void addParagraph(String text) {
    // text after Ę up to the next \n is drawn with the small font
    int newStyleStart = text.indexOf("Ę");
    if (newStyleStart != -1) {
      addSegment(text.substring(0, newStyleStart), "");

      String newtext = text.substring(newStyleStart + 1);

      // grab until the next \n
      int newStyleEnd = newtext.indexOf("\n");
      if (newStyleEnd != -1) {
        addSegment(newtext.substring(0, newStyleEnd), "Ę");

        addParagraph(newtext.substring(newStyleEnd + 1));
      } else {
        addSegment(newtext, "Ę");
      }

    } else {
      // no special handling needed
      addSegment(text, "");
    }
  }

  private void addSegment(String text, String prefix) {
    // don't increment anything of there's no text to show at all
    if (text.equals("")) {
      return;
    }

    // \u0119 followed by one digit sets the alignment up to the next \n
    int newAlignStart = text.indexOf("\u0119");

    if (newAlignStart != -1) {

      String before = text.substring(0, newAlignStart);
      if (!before.equals(""))
      addWrappedLines(before, prefix, 0);
      int newAlign = Integer.parseInt(text.substring(newAlignStart + 1, newAlignStart + 2));

      text = text.substring(newAlignStart + 2,text.length());
      int newLineStart = text.indexOf("\n");
      if (newLineStart != -1) {

        addWrappedLines(text.substring(0, newLineStart), prefix, newAlign);
        addSegment(text.substring(newLineStart + 1), prefix);
      } else {

        addWrappedLines(text, prefix, newAlign);
      }

    } else {

      addWrappedLines(text, prefix, 0);
    }
  }

  /**
   * Strings containing "tem" are wrapped and measured with the small font, all others with the
   * text font, to a width of clipWidth-30-8*scale.
   */
  private void addWrappedLines(String str, String prefix, int align) {
    boolean imageString=false;
    String[] nameWithWrappedLines=null;
    if (str.indexOf("tem")!=-1){
    	imageString=true;
    	nameWithWrappedLines = Nothing.main.Game.smallFont.wrap(str, clipWidth - 30-8*Layout.scale);
    } else
    	nameWithWrappedLines = Nothing.main.Game.textFont.wrap(str, clipWidth - 30-8*Layout.scale);
    for (int i = 0; i < nameWithWrappedLines.length; i++) {
    	int sw;
    	if (imageString)
        sw = Nothing.main.Game.smallFont.stringWidth(nameWithWrappedLines[i]);
    	else
    	sw =Nothing.main.Game.textFont.stringWidth(nameWithWrappedLines[i]);
      if (sw > maxLineWidth) maxLineWidth = sw;
      // lineY grows before use, so after show sets it to -10 the first line lands at lineGap-10.
      ScrollingText line = new ScrollingText(lineX, lineY = lineY + lineGap, prefix + nameWithWrappedLines[i]);

      line.align = align;
      lines.addElement(line);
    }
  }
  
  public final void show(Hashtable images, String title, String text, byte soundId)
  {
    frameCount=0;
    if (soundId != -1) {
      centerCommand = new MenuEntry(Strings.detail, new SoundCommand(this, soundId));
    }
    this.soundId = soundId;
    maxLineWidth = 0;
    // Header width follows the title, but never less than 50+20*scale.
    headerHeight = Nothing.main.Game.textFont.stringWidth(title)+20*Layout.scale;
    if (headerHeight < 50+20*Layout.scale) {
      headerHeight = 50+20*Layout.scale;
    }
    imageMap = images;
  
    this.title = title;
    this.body = text;

    lines.removeAllElements();
    lineImages.removeAllElements();

    boolean imgPhase = false;
    lineX = 0;
    lineY = -10;
    // A body with no image goes through the separator loop below as the text after an image does.
    if (text.indexOf("µ") == -1) {
      text = "µ" + text;
    }
    // imgPhase starts false, so the part before the first µ is text and the parts then alternate
    // image entry, text, image entry.
    for (int pos = text.indexOf("µ"); pos != -1; pos = text.indexOf("µ")) {
      String segment = text.substring(0, pos);
      text = text.substring(pos + 1, text.length());

      // image entry: id,anchor,continued
      if (imgPhase !=  false) {

        int sep = segment.indexOf(",");
        // The image name must also parse as an int, as the ImageLine below needs its numeric id.
        String imgName = segment.substring(0, sep);
        segment = segment.substring(sep + 1, segment.length());

        sep = segment.indexOf(",");
        int anchor = Integer.parseInt(segment.substring(0, sep));

        segment = segment.substring(sep + 1, segment.length());
        boolean sharesRow = Integer.parseInt(segment) != 0;

        Image img = (Image) imageMap.get(new StringBuffer().append(imgName).toString());

        // column within the row follows the anchor
        int relPos=0;
        // Anchor 17 puts the image in column 1, 24 in column 2, any other in column 0; paint
        // multiplies the column by half the inner width.
        if (anchor==17)
        	relPos=1;
        else if (anchor==24)
        	relPos=2;
        ImageLine line = new ImageLine(Integer.parseInt(imgName),relPos , lineY + lineGap+5, anchor, sharesRow);
        img.getWidth();
        line.height= img.getHeight();

        if (sharesRow) { // shares the row with the previous image
          ImageLine oldLine = (ImageLine) lineImages.elementAt(lineImages.size() - 1);
          Image oldImg =(Image) imageMap.get(new StringBuffer().append(oldLine.imageId).toString());

          int height = oldImg.getHeight();
          // Aligns the two bottoms: old height 20 at y 50 and new height 30 move the old to y 60
          // and put the new at 60+20-30=50, both ending at 80.
          if (img.getHeight() > height) {
            oldLine.y += img.getHeight() - height;
          }
          line.y = oldLine.y + height - img.getHeight();
        }
        // Text after an image starts 10px above its bottom edge, plus the gap addWrappedLines
        // adds.
        lineY = line.y + img.getHeight()-10;
        lineImages.addElement(line);

        segment = "";
      }

      imgPhase = !imgPhase;

    
      while (true) {

        // "1a2b¶Title" adds a rule line carrying "1a2b" and takes half a line gap back; text
        // before ¶ that is not hex is added as an ordinary paragraph.
        pos = segment.indexOf("¶");
        if (pos != -1) {
          String beforeMark = segment.substring(0, pos); // everything before
          segment = segment.substring(pos + 1, segment.length()); // rest

          try {

            Integer.parseInt(beforeMark, 16);
            addParagraph("¶" + beforeMark);
            lineY = lineY - lineGap / 2;
          } catch (Exception ex) {

            addParagraph(beforeMark);
          }

        } else {

          if (!segment.equals("")) {
            // One trailing character is cut unless nothing follows this µ.
            addParagraph(segment.substring(0, segment.length() - (text.equals("") ? 0 : 1))); // rest
          }

          // found an other picture start
          boolean foundPicture = text.indexOf("µ") != -1;
          boolean foundColor = text.indexOf("¶") != -1;

          // With no µ left but ¶ still present, the rest of the body is pulled into this loop so
          // its marks are handled; otherwise the outer loop moves on to the next µ.
          if (!foundPicture && foundColor) {
            segment = text;
            text = "";
          } else {
            break;
          }
        }
      }
    }
    // Adds the text after the last µ; when it was pulled in above, text is empty and addSegment
    // ignores it.
    addParagraph(text);
    
    textOffsetX = 9*Layout.scale;
    // resize our text box
    if (maxLineWidth > 120 && maxLineWidth < clipWidth - 30) {
      clipWidth = maxLineWidth + 20;
      textOffsetX = 10;
    }
    if (lineY+10+(lineGap << 1) < clipHeight - 30) {
      clipHeight = lineY+10+(lineGap << 1) + 20;

    }

    // Content height beyond the visible area, e.g. lineY 300 with 200 visible gives 100; content
    // that fits gives 0.
    maxScroll = lineY - (clipHeight-MenuPanel.headerHeight - (Layout.padding<<1) - (lineGap << 1));

    if (maxScroll < 0) {
      maxScroll = 0;
    }

    targetScroll = 0;
    scrollPos = 0;

    // Centred horizontally and vertically within the area above the bar.
    clipX = (Nothing.main.Game.screenWidth - clipWidth) / 2;
    clipY = (Nothing.main.Game.screenHeight - Nothing.main.Game.barHeight - clipHeight) / 2;

  }

  

  public final void handleInput()
  {

  frameCount++;
  //for smooth over scrolling 
  if (overscroll != 0) {
    // Halves each frame; -1 would stay -1 because 1>>1 is 0, so it is zeroed below.
    overscroll += -overscroll >> 1;
  }
  if (overscroll == -1) {
    overscroll = 0;
  }

  //for touch scrolling
    if (Nothing.main.Game.pointerPressed&&Nothing.main.Game.hitTest(clipX, clipY, clipWidth, clipHeight) && !dragging) {
    dragStartScroll = scrollPos;
    dragging = true;
    flingVelocity = 0;
  }

  if (dragging) {
    int dragDelta = Nothing.main.Game.dragDeltaY();
    if (Nothing.main.Game.pointerDragged) {
      // Every third global frame records the pointer y and frame, giving the fling a recent
      // sample.
      if(Nothing.main.Game.frameCount%3==0 ) {
      dragStartY = Nothing.main.Game.pointerY;
      dragStartFrame = frameCount;
    }

    targetScroll = dragStartScroll + dragDelta;
      flingVelocity = 0;

      // drag over border
      if (targetScroll<0||targetScroll>maxScroll){
      // Past either end the drag moves at half speed.
      targetScroll = dragStartScroll + dragDelta / 2;
    }

    scrollPos = targetScroll;
    }
    if (Nothing.main.Game.pointerReleased) {
      dragging = false;
      int dragPerFrame = (frameCount - dragStartFrame);

      int delta;
      // Flings when the pointer moved over 40px since the sample within 10 frames and the target
      // is inside bounds: 60px over 3 frames gives 20*10=200.
      if (GameUtil.abs(delta = dragStartY - Nothing.main.Game.pointerY) > 40 && dragPerFrame < 10 && targetScroll > 0 && targetScroll < maxScroll) {
        flingVelocity = delta / dragPerFrame;
        flingVelocity *= 10;
      }
      dragStartFrame = -1;
      // A drag under 10px sets the target directly.
      if (Math.abs(dragDelta) < 10) {
      targetScroll = dragStartScroll + dragDelta;
    }
    }
  }

  boolean arrowPressed = false;
    // Held keys 2 and 8 move 14px per frame, clamped to the range below.
    if (Nothing.main.Game.keysHeld[2]) {
    targetScroll -= 14;
    arrowPressed = true;
    }
    else if (Nothing.main.Game.keysHeld[8]) {
    arrowPressed = true;
    targetScroll += 14;
  }

  if (arrowPressed != false) {

    if (targetScroll < 0) {
      targetScroll = 0;
    }
    if (targetScroll > maxScroll) {
      targetScroll = maxScroll;
    }

  }
  if (flingVelocity != 0)
  {

    // Past an edge the fling loses a quarter and moves only a twentieth of its speed.
    if (scrollPos < 0 || scrollPos > maxScroll)
    {

      flingVelocity -= (flingVelocity / 4);
      scrollPos += (flingVelocity / 20);

      if ((flingVelocity / 10) <= 1) {
        flingVelocity = 0;
      }
    }

    if (scrollPos < 0)
    {
      // Never more than half the box past either end; the fling then stops and the target returns
      // to the edge.
      if (scrollPos < -(clipHeight / 2)) {
        scrollPos =  -(clipHeight / 2);
        targetScroll = 0;
        flingVelocity = 0;
      }

    }
    else if (scrollPos > maxScroll)
    {
      if (scrollPos > maxScroll + (clipHeight / 2)) {
        scrollPos =  maxScroll + (clipHeight / 2);
        targetScroll = maxScroll;
        flingVelocity = 0;
      }
    }
    else
    {

      // Inside bounds it moves a tenth, e.g. 200 gives +20, then drops 10% to 180 and stops below
      // 10.
      scrollPos += (flingVelocity / 10);
    }

    targetScroll = scrollPos;
    flingVelocity -= flingVelocity / 10;

    if ((flingVelocity / 10) == 0)
    {
      flingVelocity = 0;
    }
  }
  else
  {
    // Without a fling the target is pulled back inside bounds, so the easing springs back.
    if (scrollPos < 0) {
      targetScroll =  0;
    } else if (scrollPos > maxScroll) {
      targetScroll = maxScroll;
    }

  }



  // ease towards the target, keeping the fractional remainder in 1/16 steps
  if (scrollPos != targetScroll)
  {
    // Moves a quarter of the gap per frame: target 100 from 0 gives 400, pos +25 and remainder 0;
    // the next frame 300 gives +18 and keeps 12.
    scrollDelta = targetScroll - scrollPos << 2;
    scrollMomentum += scrollDelta;
    scrollPos += scrollMomentum >> 4;
    scrollMomentum &= 0xf;
  }

  super.handleInput();
  }

  public final void paint(Graphics g)
  {
    Nothing.main.Game.drawBackdrop(g);
    Nothing.main.Game.panel.drawPanelFull(g, clipX, clipY, clipHeight, clipWidth, 0, 0,MenuPanel.getInstance().rowHeight, headerHeight, MenuPanel.headerHeight, 1, 1, MenuPanel.getInstance().times, MenuPanel.getInstance().values, title);

    // Clips inside the panel frame below its header so scrolled content can't cover it.
    g.setClip(clipX + 4, clipY + MenuPanel.headerHeight+4*Layout.scale, clipWidth - 8, clipHeight - MenuPanel.headerHeight-8*Layout.scale);
    g.translate(clipX + textOffsetX, clipY + MenuPanel.headerHeight);
    g.translate(0,-scrollPos);

    g.setColor(0);
    for (int i = 0; i < lines.size(); i++)
    {
      ScrollingText line = (ScrollingText)lines.elementAt(i);
      // Lines outside the visible window are skipped.
      if (line.y > scrollPos-10 && line.y  <  scrollPos + clipHeight) {
        if (line.text.length() > 1 && (line.text).substring(0, 1).equals("¶"))
        {
          // A ¶ line is a 1px rule whose colour is the hex after the mark.
          int lineColor = Integer.parseInt(line.text.substring(1, line.text.length()), 16);
          MenuPanel.fillBox(line.x, (line.y), Nothing.main.Game.screenWidth - (line.x << 1), 1, lineColor, g);
        } else {


          int lineX = line.x;
          // Alignment 2 adds half the inner width plus 4, alignment 1 the full inner width plus
          // 10; the same value goes to drawString as the anchor.
          if (line.align==2)
            lineX+= (clipWidth - 30) / 2+4;
          else if (line.align==1)
          lineX+= clipWidth - 30+10;
          if (line.text.length() > 1 && (line.text).substring(0, 1).equals("Ę"))
            Nothing.main.Game.smallFont.drawString(g, (line.text).substring(1, line.text.length()), lineX, line.y, line.align);
          else
            Nothing.main.Game.textFont.drawString(g, (line.text), lineX, line.y, line.align);
        }

      }
    }

    for (int i = 0; i < lineImages.size(); i++) {
      ImageLine line = (ImageLine)lineImages.elementAt(i);

      if (line.y + line.height>scrollPos && line.y < scrollPos + clipHeight) {
        Image image = (Image)imageMap.get(new StringBuffer().append(line.imageId).toString());
        // x is the column times half the inner width.
        g.drawImage(image, (line.column)*((clipWidth - (textOffsetX<<1)) / 2), line.y, line.anchor);
      }
    }
    super.paint(g);

  }
}
