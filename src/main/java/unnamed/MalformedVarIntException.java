/*
 * Thrown by ByteReader when a varint has no terminating byte in range.
 */
package unnamed;

public class MalformedVarIntException extends Exception {

}
