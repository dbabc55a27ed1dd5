/*
 * Keeps one chat tab's wrapped text lines and scrolls them with keys, pointer drags and flings.
 * append wraps text into lines, and when this log is the tab ChatScreen shows, updateScroll
 * recomputes the scroll limit. tick runs each frame: it moves the target position scrollPos and
 * eases the drawn position scrollAnim toward it. paint draws only the lines visible at scrollAnim.
 * The scroll fields are static, so all logs share one scroll position, and reset zeroes it for
 * this log's metrics.
 */
package Nothing;

import Nothing.main.Game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MessageLog {
	public boolean dirty;
   public String title;
   public MenuEntry sendCommand;
   public MenuEntry editCommand;
   private Vector lines = new Vector();
	public String text = "";
	public int peerId;
	public boolean hasInput;
	public int viewHeight;
	/** Pixels kept clear above the first line (ChatScreen gives the general tab 20). */
	public int topMargin;

	/**
	 * Fixed when the class initialises from Game.font, so that font must exist before MessageLog
	 * is first used.
	 */
	private static int lineHeight = Game.font.getHeight();
	public static int scrollPos;       
	private static int scrollAnim;     
	private static int scrollVelocity; 
	private static int scrollDelta;   
  	public static int maxScroll;
   private int savedScroll = 0;
   private int flingSpeed;
   private int dragStartY;
   private boolean dragging = false;
   private long frameCount;
   private long dragStartFrame;
   
   public MessageLog(final String scrollTitle, final int peerId, final MenuEntry send, final MenuEntry edit, final boolean hasInput) {
      this.title = scrollTitle;
      this.peerId = peerId;
      this.sendCommand = send;
      this.editCommand = edit;
      this.hasInput = hasInput;
      computeViewHeight();
      reset();
      dirty = true;
   }
	
	private void computeViewHeight() {
		// Visible text height is the panel's size less the header, twice the padding and a fixed
		// 7, and less the input line when this tab takes input.
		viewHeight = MenuPanel.getInstance().width - MenuPanel.headerHeight - (Layout.padding << 1) - 7 - (hasInput ? ChatScreen.inputLine.height : 0);
	}
	
	public final void appendLabeled(final String label, final String body) {
		this.dirty = true;
		append(label + ": " + body);
		
	}
	
   public final void append(final String text) {
		// The wrap width shrinks by the chat's horizontal offset on both sides and by 10 for each
		// scale step above 1.
		Vector wrapped = Game.font.wrapText(text, Game.screenWidth - 30 - (ChatScreen.offsetX << 1) - 10 * (Layout.scale - 1));
		int size = wrapped.size();
		for (int i = 0; i < size; i++) {
			lines.addElement(wrapped.elementAt(i));
			// Keeps at most 100 lines, dropping the oldest as each new one arrives.
			if (lines.size() > 100) {
				lines.removeElementAt(0);
			}
		}
		// Only the tab on screen updates the shared static scroll values, so hidden tabs leave
		// them alone.
		if (ChatScreen.getInstance().findTab(ChatScreen.getInstance().tabIndex) == this) {
			updateScroll();
		}
	}

   public final void updateScroll() {
		Scrollbar.getInstance().setMetrics(lines.size() * lineHeight, viewHeight);
		// Example: 10 lines of 12 px, topMargin 20 and viewHeight 100 give 120 + 20 - 100 = 40; a
		// log shorter than the view clamps to 0.
		maxScroll = lines.size() * lineHeight + topMargin - viewHeight;
		if (maxScroll < 0) {
		   maxScroll = 0;
		}
		// If the view was within one line of the bottom, it snaps to the new bottom so incoming
		// lines stay in view; further up, the position is left alone.
		if (GameUtil.abs(scrollPos - maxScroll) <= lineHeight) {
		   scrollPos = maxScroll;
		}
	}
	public final void paint(final Graphics g) {
		Scrollbar.getInstance().paint(g, Game.screenWidth - 50, 0);
	   g.setClip(0, 0, Game.screenWidth - (ChatScreen.offsetX << 1), this.viewHeight + 4);
		// Content moves up by the animated offset, so line i lands at i * lineHeight + 5 +
		// topMargin - scrollAnim on screen.
		g.translate(0, -scrollAnim);		
		// Draws from the first partly visible line through one line more than a view height; a
		// negative overshoot starts at 0.
		int start = scrollAnim / lineHeight;
		if (start < 0) start = 0;
		int end = start + (this.viewHeight / lineHeight) + 1;
		if (end > this.lines.size()) {
			end = this.lines.size();
		}
		for (int i = start; i < end; i++) {
			final String s	= (String)this.lines.elementAt(i);
			Game.font.drawString(g, s, 10 * (Layout.scale), (i) * lineHeight + 5 + topMargin, 0);
		}
	}   
	
	public final void tick() {
	   frameCount++;
		boolean clamp = false;
		// The up and down keys move the target by one line and ask for clamping below.
		if (Game.keys[2]) {
			clamp = true;
			scrollPos -= lineHeight;
		} else if (Game.keys[8]) {
			scrollPos += lineHeight;
			clamp = true;
		}
		if (Game.pointerPressed) {
			Game.pointerPressed = false;
			// A drag starts from where the text is drawn rather than from the target, so an
			// unfinished ease does not jump.
			this.savedScroll = scrollAnim;
			dragging = true;
         flingSpeed = 0;
		}
		if (dragging) {
			if (Game.pointerDragged) {
		      // Every third frame the sample point and frame are refreshed; a fling is measured
		      // from the last sample.
		      if (Game.frameCount % 3 == 0) {
		            dragStartY = Game.pointerY;
		            dragStartFrame = frameCount;
		      }
				flingSpeed = 0;
				scrollPos = this.savedScroll + Game.dragDeltaY();
				// Past either end the drag moves at half rate, giving a rubber-band feel.
				if (scrollPos < 0 || scrollPos > maxScroll) {
					scrollPos = this.savedScroll + Game.dragDeltaY() / 2;
				}
				scrollAnim = scrollPos;
			}
			if (Game.pointerReleased) {
		      final int dt = (int)(this.frameCount - dragStartFrame);
		      final int dy = dragStartY - Game.pointerY;
		      // A release counts as a fling only after more than 40 px in under 10 frames inside
		      // the limits; for example, 60 px in 3 frames gives (60 / 3) * 10 = 200.
		      if (GameUtil.abs(dy) > 40 && dt < 10 && scrollPos > 0 && scrollPos < maxScroll) {
		         flingSpeed = (dy / dt) * 10;
		      }
		      dragStartFrame = -1;
			}
      }
		if (clamp) {
			if (scrollPos < 0) {
				scrollPos = 0;
			}
			if (scrollPos > maxScroll) {
				scrollPos = maxScroll;
			}
		}
		// A fling moves scrollAnim directly. Outside the limits the speed decays faster, and the
		// overshoot stops at half a view, which snaps the target back.
		if (flingSpeed != 0) {
		   if (scrollAnim < 0 || scrollAnim > maxScroll) {
		      flingSpeed -= flingSpeed / 4;
		      scrollAnim = scrollAnim + (flingSpeed / 20);
		      if (flingSpeed / 10 <= 1) {
		         flingSpeed = 0;
		      }
		   }
			if (scrollAnim < 0) {
				if (scrollAnim < -this.viewHeight / 2) {
					scrollAnim = -this.viewHeight / 2;
					scrollPos = 0;
					flingSpeed = 0;
				}
			} else if (scrollAnim > maxScroll) {
				if (scrollAnim > maxScroll + this.viewHeight / 2) {
					scrollAnim = maxScroll + this.viewHeight / 2;
					scrollPos = maxScroll;
					flingSpeed = 0;
				}
			} else {
				// Inside the limits the text moves speed / 10 per frame and loses a tenth of its
				// speed, so a speed of 200 moves 20, then 18, until speed / 10 reaches 0.
				scrollAnim += flingSpeed / 10;
			}
			scrollPos = scrollAnim;
         flingSpeed -= flingSpeed / 10;
         if ((flingSpeed / 10) == 0) flingSpeed = 0;
		} else {			
			// Without a fling, an overshoot left by a drag sends the target back to the nearest
			// limit for the ease below.
			if (scrollAnim < 0) {
				scrollPos = 0;
			} else if (scrollAnim > maxScroll) {
				scrollPos = maxScroll;			
			}
		}
		// Smooth scroll
		if (scrollAnim != scrollPos) {			
		   // Fixed-point ease with four fraction bits: each frame adds four times the gap, moves
		   // by velocity / 16 and keeps the remainder, so a gap of 10 moves 2 px and keeps 8.
		   scrollDelta = (scrollPos - scrollAnim) << 2;
			scrollVelocity += scrollDelta; 
			scrollAnim += (scrollVelocity >> 4);   
			scrollVelocity &= 0xF;         
		}       
      Scrollbar.getInstance().setOffset(scrollAnim, scrollPos);
	}
   public final void reset() {
		computeViewHeight();
		// Zeroing both before updateScroll, and copying scrollAnim back after it, stops the bottom
		// snap from leaving the target at the limit.
		scrollAnim = 0;
		scrollPos = 0;
	   updateScroll();
      scrollPos = scrollAnim;
   }
}
