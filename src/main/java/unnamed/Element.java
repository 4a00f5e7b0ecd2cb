/*
 * The contract each record field meets so that Record can write, read and test it.
 */
package unnamed;

public interface Element {

    void writeField(PacketWriter w, long tagNumber, Record parent);

    void readField(PacketReader r, Record parent, int type) throws PacketParseException;

    boolean isEmpty();

}
