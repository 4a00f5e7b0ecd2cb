/*
 * Lazily created, process-wide holder of LibraryVersion entries, read by LibraryInfoComponent on
 * every description.
 */
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LibraryVersionRegistry {
  private static volatile LibraryVersionRegistry INSTANCE = null;

  private final Set<LibraryVersion> libraries = new HashSet<>();

  LibraryVersionRegistry() {}

  Set<LibraryVersion> getLibraries() {
    synchronized (libraries) {
      // The result is a read-only view over the live set, not a copy.
      return Collections.unmodifiableSet(libraries);
    }
  }

  public static LibraryVersionRegistry getInstance() {
    // Double-checked locking: the volatile read skips the lock once set, and the recheck inside
    // the lock stops two threads from each creating an instance.
    LibraryVersionRegistry result = INSTANCE;
    if (result != null) {
      return result;
    }
    synchronized (LibraryVersionRegistry.class) {
      if (INSTANCE == null) {
        INSTANCE = new LibraryVersionRegistry();
      }
      return INSTANCE;
    }
  }
}
