package unnamed;

/**
 * Marker for the records and schemas that fields belong to.
 */
public interface Node {
}
