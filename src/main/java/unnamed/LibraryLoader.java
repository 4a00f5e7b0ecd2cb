package unnamed;

/**
 * Loads a native library by name. The implementations shown return false rather than throw.
 */
public interface LibraryLoader {
    /**
     * Load the specified library.
     * 
     * @param name Library name
     * @param global loader specific flag; the JAR based loader uses it to verify the JAR
     *
     * @return true if the library has been successfully loaded, or false otherwise
     */
    public boolean load(String name, boolean global);
	
}
