/*
 * Widget that draws one line of text in a theme colour and, when the text is wider than the
 * widget, scrolls it back and forth one character per update. reset sizes the visible window from
 * the font's average character width and pads scrollable text. update moves the offset, and render
 * draws the current substring clipped to the widget.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class ScrollingText extends Widget
{
	private String text = null;
	private Font font = null;
	private int scrollEnd;
	private int scrollOffset;
	private int visibleChars;
	private boolean scrolling;
	public boolean centered;
	private boolean forward;
	private ThemeColor color;
	
	public ScrollingText( GameCanvas parent, int x, int y, int w, int h, String text, Font font, ThemeColor color, boolean scrolling, boolean centered)
	{
		super(parent, x, y, w, h);
		
		this.centered = centered;
		
		forward = true;
		
		this.scrolling = scrolling;
		
		this.text = new String(text);
		
		this.font = font;
		
		this.color = color;
		
		this.reset();
	}
	
	public final void render( Graphics g)
	{
	    final int previousColor = g.getColor();

		g.setFont( font );
	    
	    g.setColor( color.red, color.green, color.blue);
	    
	    if (this.centered)
	    {
	    	// When centred, x is the horizontal middle, so the clip starts half a width to its
	    	// left.
	    	g.setClip(x - this.width / 2, y, this.width, this.height );
	    	g.drawString(this.visibleText(), x, y, Graphics.TOP | Graphics.HCENTER );
	    }
	    else
	    {
	    	g.setClip(x, y, this.width, this.height );
	    	g.drawString(this.visibleText(), x, y, Graphics.TOP | Graphics.LEFT );
	    }
	    
	    g.setColor( previousColor);
	}

	public final void update()
	{
		if (this.scrolling)
		{	
			if (!this.isScrollable() || this.scrollEnd <= 0)
			{
				this.scrollOffset = 0;
				return;
			}
			
			if (null == this.text)
				return;
			
			// Inside the range the offset steps one way, and turns forward again when going back
			// reaches 0. Past scrollEnd the direction flips and the offset steps back.
			if (this.scrollEnd >= this.scrollOffset && this.scrollEnd < this.text.length())
			{
				if (this.forward)
					this.scrollOffset++;
				else
				{
					if (this.scrollOffset > 0)
					{
						this.scrollOffset--;
						if (this.scrollOffset == 0)
							this.forward = !this.forward;						
					}
				} 
			}
			else
			{
				this.forward = !this.forward;
				
				if (this.scrollEnd < this.scrollOffset)
					this.scrollOffset--;
				else if (this.scrollEnd > this.text.length())
					this.scrollOffset++;
				else
					this.scrollOffset = 0;
			}
		}
	}

	private String visibleText()
	{		
		if (!this.isScrollable() || !this.scrolling)
			return this.text;
		
		if (this.scrollOffset + this.visibleChars < this.text.length())
		{
			return this.text.substring(this.scrollOffset, this.scrollOffset + this.visibleChars);
		}
		
		return null;
	}
	
	public final void setText(String string)
	{
		this.text = string;
		
		// Offset and direction are cleared before reset so the new, re-padded text starts
		// scrolling from its beginning.
		this.scrollOffset = 0;
		this.forward = true;
		
		this.reset();
	}

	public final boolean isScrollable()
	{
		if (this.text != null && this.font.stringWidth(this.text) >= this.width)
			return true;
		
		return false;
	}	
	
	private void reset()
	{
		if ( this.text != null)
		{
			final int totalWidth      = this.font.stringWidth(this.text);
			// Example: text of 11 characters measuring 66 pixels gives an average of 6. A 30-pixel
			// width then shows 5 characters, and scrollEnd is 11 - 5 - 2 = 4; padding makes it 14.
			final int averageCharWidth = Math.max(1, totalWidth / Math.max(1, this.text.length()));
			this.visibleChars  = this.width / averageCharWidth;
		    this.scrollEnd = this.text.length() - this.visibleChars - 2;
		    
		    if (this.isScrollable())
		    {
		    	this.text = "     " + this.text + "     ";
		    	this.scrollEnd += 10;
		    }
		}
	}
}
