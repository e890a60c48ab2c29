/**
 * Pairs a name string with an int value in public fields.
 */
public class NamedValue {
	public String name;
	public int value;
}
