package unnamed;

/**
 * Supplies one description string; LibraryInfoComponent builds it from library name/version pairs.
 */
public interface LibraryInfo {

  String getDescription();
}
