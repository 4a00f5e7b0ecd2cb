/*
 * Base type for protocol messages; each concrete subclass supplies a text description.
 */
package unnamed;

public abstract class ProtocolMessage
{
	public abstract String toDescription();
}
