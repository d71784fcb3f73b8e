/**
 * Receives the label of a chosen menu item as a string.
 */
public interface MenuListener
{
	public void onMenuItem( String item );
}
