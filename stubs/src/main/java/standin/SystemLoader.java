// Stand-in for the system class loader of Java 8, which was a URLClassLoader: the Minecraft server
// stand-in runs with -Djava.system.class.loader=standin.SystemLoader, as an admin on current Java
// would, so that a plugin can still add jars to it through URLClassLoader.addURL.
package standin;

import java.net.URL;
import java.net.URLClassLoader;

public class SystemLoader extends URLClassLoader {
	public SystemLoader(ClassLoader parent) {
		super(new URL[0], parent);
	}
}
