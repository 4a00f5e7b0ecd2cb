/*
 * Immutable library name and version pair, returned by LibraryVersion.create. Both strings are
 * required, and equality and hashing use both of them.
 */
package unnamed;

import javax.annotation.Nonnull;

final class AutoValueLibraryVersion extends LibraryVersion {

  private final String libraryName;
  private final String version;

  /**
   * A null for either argument throws NullPointerException naming that field, so the getters,
   * equals and hashCode never see null.
   */
  AutoValueLibraryVersion(String libraryName, String version) {
    if (libraryName == null) {
      throw new NullPointerException("Null libraryName");
    }
    this.libraryName = libraryName;
    if (version == null) {
      throw new NullPointerException("Null version");
    }
    this.version = version;
  }

  @Nonnull
  @Override
  public String getLibraryName() {
    return libraryName;
  }

  @Nonnull
  @Override
  public String getVersion() {
    return version;
  }

  @Override
  public String toString() {
    return "LibraryVersion{"
        + "libraryName=" + libraryName + ", "
        + "version=" + version
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any LibraryVersion compares by its getters, not just this class.
    if (o instanceof LibraryVersion) {
      LibraryVersion that = (LibraryVersion) o;
      return (this.libraryName.equals(that.getLibraryName()))
           && (this.version.equals(that.getVersion()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiply-then-XOR over both fields with the constant 1000003, starting from 1; overflow
    // simply wraps.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= libraryName.hashCode();
    h$ *= 1000003;
    h$ ^= version.hashCode();
    return h$;
  }

}
