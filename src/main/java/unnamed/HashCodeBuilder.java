/*
 * Builds a hash code by multiplying the running value by 31 and adding each appended value's hash,
 * starting from 1.
 */
package unnamed;

public class HashCodeBuilder {

    private static int PRIME = 31;
    private int hash = 1;

    public HashCodeBuilder() {
        super();
    }

    public HashCodeBuilder appendObject(final Object anObject) {
        // Null adds 0; e.g. appending an object whose hash is 5 to a new builder gives 31 * 1 + 5
        // = 36.
        this.hash = HashCodeBuilder.PRIME * this.hash + (anObject == null ? 0 : anObject.hashCode());
        return this;
    }

    public final HashCodeBuilder appendBoolean(boolean value) {
        this.hash = HashCodeBuilder.PRIME * this.hash + (value ? 1 : 0);
        return this;
    }

    public int toHashCode() {
        return this.hash;
    }

}
