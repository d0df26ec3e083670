/*
 * Holds shared major and minor numbers in static fields starting at -1; setters overwrite and
 * return the new value.
 */
package app.account;

public final class VersionHolder {
    public static int major = -1;
    public static int minor = -1;
    
    public static int getMajor() {
        return major;
    }
    
    public static int getMinor() {
        return minor;
    }
    
    public static boolean isMinorSet() {
        // Zero also reads as not set.
        return minor > 0;
    }
    
    public static int setMajor(int value) {
        major = value;
        return major;
    }
    
    public static int setMinor(int value) {
        minor = value;
        return minor;
    }
}
