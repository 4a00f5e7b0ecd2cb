/*
 * Chooses a native library loader. The loader system property selects sys, nil or jar, and any
 * other value throws. If the property is unset, JVMs whose specification name starts with Java get
 * the JAR loader and others get System.loadLibrary.
 */
package unnamed;

public class LibraryLoaderFactory 
{
	public static LibraryLoader	createLoader()
	{
		String sProp = System.getProperty( "com.lambdaworks.jni.loader" );
		if ( sProp != null ) {
		    if ( sProp.equals( "sys" ) )
		        return new SystemLibraryLoader();
		    if ( sProp.equals( "nil" ) )
		        return new NoopLibraryLoader();
		    if ( ! sProp.equals( "jar" ) )
		    	throw new IllegalStateException( "Illegal value for com.lambdaworks.jni.loader: " + sProp );

		    return new JarLibraryLoader();
		}
		
		return System.getProperty( "java.vm.specification.name" ).startsWith( "Java" ) ? new JarLibraryLoader() : new SystemLibraryLoader();
	}

}
