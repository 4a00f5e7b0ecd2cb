package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import com.lambdaworks.jni.Platform;

/**
 * A library loader implementation that expects all native libraries to be 
 * stored in the same JAR that host the launcher classes. 
 */
public class JarLibraryLoader implements LibraryLoader {
    /**
     * Opens the JAR at this location and looks under libDir for the library.
     */
    private final CodeSource codeSource;
    private final String libDir;
    
    /**
     * Defaults to the JAR this class was loaded from and its "lib" directory.
     */
    public JarLibraryLoader() {
        this(
        	JarLibraryLoader.class.getProtectionDomain().getCodeSource(), 
        	"lib" 
            );
    }

    public JarLibraryLoader(CodeSource codeSource, String libDir) {
        this.codeSource = codeSource;
        this.libDir = libDir;
    }

    @Override
    public boolean load(String libName, boolean global) {
        try{
        	Platform	myPlatform = Platform.detect();
            boolean 				bLoaded = false; 
            // global is passed as the JarFile verify flag.
            // The URL is made a file through its URI, so an escaped character such as a space is
            // decoded in the path.
            JarFile 				jarFile = new JarFile(new File(codeSource.getLocation().toURI()), global );            
            try {
                // The first existing candidate wins, so on darwin .dylib is tried before .jnilib.
                for ( String candidateName: buildCandidateNames( myPlatform, libName ) ) {
                    JarEntry jarEntry = jarFile.getJarEntry( candidateName );
                    if (jarEntry == null ) {
                    	continue;
                    }
                    // System.load needs a file path, so the entry is copied out and the copy
                    // deleted once the load is tried, whether it worked or not.
                    File       		libFile = writeToTempFile( libName, jarFile.getInputStream( jarEntry ) );
                    try {
                        System.load( libFile.getAbsolutePath() );
                    } finally {
                        libFile.delete();
                    }
                    bLoaded = true;
                    break;
                }
            } finally {
                jarFile.close();
            }
            return bLoaded;
        } catch (Throwable ignored) {
        	return false;
        }
    }
    private static File writeToTempFile(String libName, InputStream in) throws IOException{
    	int 	nLen;
        final byte[] anBuffer = new byte[ 4096 ];

        // createTempFile needs a prefix of at least 3 characters, so shorter library names throw
        // here.
        File libFile = File.createTempFile( libName, "lib" );
        FileOutputStream libOut = new FileOutputStream( libFile );
        try {
            while ( ( nLen = in.read( anBuffer ) ) > 0) {
                libOut.write( anBuffer, 0, nLen );
            }
        } catch (IOException e) {
            libFile.delete();
            throw e;
        } finally {
            libOut.close();
            in.close();
        }
        return libFile;
    }

    /**
     * Builds paths like lib/<arch>/linux/libNAME.so. Systems other than darwin, linux and freebsd
     * get no candidates, so load returns false.
     */
    private List<String> buildCandidateNames(Platform pi, String libraryName) {
        List<String> result = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        sb.append(libDir);
        sb.append("/");
        sb.append( pi.arch );
        sb.append("/");
        sb.append( pi.os );
        sb.append("/");
        sb.append( "lib" );
        sb.append( libraryName );
        switch ( pi.os ) {
        case darwin:
            result.add( sb + ".dylib" );
            result.add( sb + ".jnilib" );
            break;
        case linux:
        case freebsd:
            result.add( sb + ".so" );
            break;
        }

        return result;
    }    
    
    
}
