package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Component for a composite graphic components.
 */
public abstract class Widget
{
	public int x;
	public int y;
	public int width;
	public int height;
	
	public GameCanvas canvas;
	
	
	public Widget(GameCanvas canvas, int x, int y, int width, int height)
	{
		this.canvas = canvas;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Without a given size the widget starts at 10 by 10.
	 */
	public Widget(GameCanvas canvas, int x, int y)
	{
		this.canvas = canvas;
		this.x = x;
		this.y = y;
		width = 10;
		height = 10;
	}
	
	/**
	 * Sets a size for this widget.
	 */
	public final void setSize(int width, int height)
	{
		if (this.width > 0)
		{
			this.width = width;
		}
		else this.width = 5;
		
		if (this.height > 0)
		{
			this.height = height;
		}
		else this.height = 5;		
	}

	/**
	 * Draw the widget.
	 */
	public final void draw(Graphics g)
	{
		// Leaves flushing to the caller so that several widgets can be drawn before one flush.
		render(g);
	}
	
	/**
	 * Draws the widget and flushes the graphics.
	 */
	public final void drawAndFlush(Graphics g)
	{
		// Pushes the GameCanvas off-screen buffer to the display right after rendering.
		render(g);
		canvas.flushGraphics();
	}
	
	/**
	 * Draws the widget in the given context.
	 */
	public abstract void render(Graphics g);
}
