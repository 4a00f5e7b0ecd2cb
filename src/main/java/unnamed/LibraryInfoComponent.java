/*
 * Builds a space-separated "name/version" description of libraries. The set passed in is formatted
 * once at construction. Each getDescription call then appends whatever the shared registry holds
 * at that moment. component() declares the Firebase component whose factory passes in every
 * LibraryVersion component and the registry singleton.
 */
package unnamed;

import java.util.Iterator;
import java.util.Set;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class LibraryInfoComponent implements LibraryInfo {

  private final String versionString;
  private final LibraryVersionRegistry registry;

  LibraryInfoComponent(Set<LibraryVersion> libraries, LibraryVersionRegistry registry) {
    versionString = formatLibraries(libraries);
    // Kept so that versions registered after construction are included as well.
    this.registry = registry;
  }

  @Override
  public String getDescription() {
    Set<LibraryVersion> libraries = registry.getLibraries();
    // An empty registry returns the cached string alone, with no trailing space.
    if (libraries.isEmpty()) {
      return versionString;
    }
    return versionString + ' ' + formatLibraries(libraries);
  }

  private static String formatLibraries(Set<LibraryVersion> libraries) {
    StringBuilder asString = new StringBuilder();
    Iterator<LibraryVersion> iterator = libraries.iterator();
    while (iterator.hasNext()) {
      LibraryVersion libVersion = iterator.next();
      asString.append(libVersion.getLibraryName());
      asString.append('/');
      asString.append(libVersion.getVersion());
      // The separator goes only between entries, so {a/1, b/2} gives "a/1 b/2". Order follows the
      // set's iterator, and an empty set gives "".
      if (iterator.hasNext()) {
        asString.append(' ');
      }
    }
    return asString.toString();
  }

  public static Component<LibraryInfo> component() {
    return Component.builder(LibraryInfo.class)
        .add(Dependency.required(LibraryVersion.class))
        .factory(LibraryInfoFactory.getInstance())
        .build();
  }
}
