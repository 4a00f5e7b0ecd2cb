/*
 * Non-negative integer profile id with value equality: ids with equal raw values are equal, and
 * the raw value is the hash code.
 */
package unnamed;

public class UserProfileId {
    public final int raw;

    public UserProfileId(final int theRaw) {
        // Negative values are refused at construction; e.g. new UserProfileId(-1) throws
        // IllegalArgumentException.
        if (theRaw < 0) {
            throw new IllegalArgumentException("UserProfileId.raw can't be negative");
        }
        this.raw = theRaw;
    }

    @Override
    public int hashCode() {
        return this.raw;
    }

    @Override
    public boolean equals(final Object otherO) {
        if (otherO == null) {
            return false;
        }
        if (!(otherO instanceof UserProfileId)) {
            return false;
        }
        final UserProfileId other = (UserProfileId) otherO;
        return other.raw == this.raw;
    }
}
