package android.os;

/**
 * Stand-in for the device firmware's system-properties API, which only the vendor's devices have.
 * It reads the ordinary Android system properties, where a device (or a run) keeps the sales code.
 */
public class SemSystemProperties {

    public static String getSalesCode() {
        return SystemProperties.get("ro.csc.sales_code", "");
    }
}
