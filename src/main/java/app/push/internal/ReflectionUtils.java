/*
 * Looks up a public no-argument method by name on the target's runtime class, inherited ones
 * included, invokes it and returns its result.
 */
package app.push.internal;

/**
 * Calls a public method without arguments by name.
 */
public final class ReflectionUtils {

    public static Object invokeMethod(Object target, String name) throws Exception {
        return target.getClass().getMethod(name).invoke(target);
    }
}
