/**
 * A particle: its position, its step per update and its lifetime, all stored as given.
 */
public class Rect {
	public int left;
	public int top;
	public int stepX;
	public int stepY;
	public int lifetime;
	public int age;
	public boolean spent;
	
	public Rect() {
		
	}
	public Rect(int x, int y, int dx, int dy, int lifetime) {
		left = x;
		top = y;
		stepX = dx;
		stepY = dy;
		this.lifetime  = lifetime;
	}
}
