package unnamed;

/**
 * A library loader that delegates to the vanilla {@link System#loadLibrary(String)}
 * method. 
 */
public class SystemLibraryLoader implements LibraryLoader {

    @Override
    public boolean load(String name, boolean global) {
        boolean 		bLoaded;
        try {
            // The name is resolved through java.library.path with the platform's naming. Any
            // error, including UnsatisfiedLinkError, gives false.
            System.loadLibrary( name );
            bLoaded = true;
        } catch (Throwable ignored) {
            bLoaded = false;
        }
        return bLoaded;
    }
    
}
