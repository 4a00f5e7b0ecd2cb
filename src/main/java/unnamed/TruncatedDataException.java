/*
 * Thrown by ByteReader when fewer bytes remain than a read needs.
 */
package unnamed;

public class TruncatedDataException extends Exception {

}
