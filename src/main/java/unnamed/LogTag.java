/*
 * Holds a tag name; a child tag adds a slash and the child name, so "app" gives "app/net".
 */
package unnamed;

public class LogTag
{
	private String name;

	public LogTag(String name){
		this.name = name;
	}
	
	public static LogTag of(String name)
	{
		return new LogTag(name);
	}

	public String getName() {
		return name;
	}
	
	public LogTag child(String childName)
	{
		return new LogTag(this.name + "/" + childName);
	}

}
