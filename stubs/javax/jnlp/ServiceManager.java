package javax.jnlp;

/**
 * Stand-in for the Java Web Start ServiceManager, compiled only on aarch64 (see the pom's
 * aarch64 profile). gdx-backend-lwjgl's LwjglNativesLoader extracts LWJGL natives only for
 * x86 and x86-64 and points org.lwjgl.librarypath at them, so on Arm64 the window never opens.
 * The loader skips that step when this class is present and lookup returns without throwing;
 * LWJGL then loads the system's liblwjgl.so and libopenal.so (Debian packages
 * liblwjgl-java-jni and libopenal-dev) from java.library.path.
 */
public final class ServiceManager {
    private ServiceManager() {
    }

    public static Object lookup(String name) {
        // Every name gives null here, while Web Start returns the service or throws.
        return null;
    }
}
