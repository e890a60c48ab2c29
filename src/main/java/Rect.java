/**
 * Edges are stored as given; nothing checks that left <= right or top <= bottom.
 */
public class Rect {
	public int left;
	public int top;
	public int right;
	public int bottom;
	public int layer;
	public int index;
	public boolean solid;
	
	public Rect() {
		
	}
	public Rect(int l, int t, int r, int b, int layer) {
		left = l;
		top = t;
		right = r;
		bottom = b;
		this.layer  = layer;
	}
}
