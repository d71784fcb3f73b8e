/** ScoreEntry represent one top score set.
 * 
 */
public class ScoreEntry 
{
	String name;
	int score;
	
	public ScoreEntry( String name, int score )
	{
		this.name = name;
		this.score = score;
	}
	
	public final String getName()
	{
		return name;
	}
	
	public final int getScore()
	{
		return score;
	}
}
