package unnamed;

/**
 * A no-op loader.
 */
public class NoopLibraryLoader implements LibraryLoader {

    /**
     * Create a new instance of the no-op loader.
     */
    public NoopLibraryLoader() {
    }

    /**
     * This loader always returns false.
     */
    @Override
    public boolean load(String name, boolean global) {
        // Chosen by the value "nil", so the library is never loaded.
        return false;
    }
    
    
}
