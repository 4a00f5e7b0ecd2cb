/*
 * Mutable int holder; httpPost stores the HTTP status code in it.
 */
package unnamed;

public class ChannelImportance {
	public int		value;
	
	@Override
	public String	toString(){
		return "" + value;
	}
}
