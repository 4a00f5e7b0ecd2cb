package unnamed;

import javax.annotation.Nonnull;

/**
 * Value type for a library name and version; create returns the null-rejecting
 * AutoValueLibraryVersion.
 */
abstract class LibraryVersion {
  static LibraryVersion create(String library, String version) {
    return new AutoValueLibraryVersion(library, version);
  }

  @Nonnull
  public abstract String getLibraryName();

  @Nonnull
  public abstract String getVersion();
}
