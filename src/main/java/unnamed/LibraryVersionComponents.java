package unnamed;

import com.google.firebase.components.Component;

/**
 * Wraps a new name/version pair as a component registered under LibraryVersion, so the container's
 * setOf collects it.
 */
public class LibraryVersionComponents {

  public static Component<?> create(String library, String version) {
    return Component.of(LibraryVersion.create(library, version), LibraryVersion.class);
  }
}
