/*
 * Shared timing values in milliseconds, plus host-name helpers. Connection waits retryInterval
 * (120000 ms) between purges of waiting entries, and those entries expire after keepAliveInterval
 * (300000 ms).
 */
package unnamed;

public class Strings
{
    public static long connectTimeout = 7000L;
    public static long keepAliveInterval = 1000L*60L*5;
    public static long retryInterval = 1000L*60L*2;
    public static long idleTimeout = 1000L*60L*3;
    public static long reconnectDelay = 1000L*60L;
    
    /**
     * A null host becomes the empty string.
     */
    public static String normalizeHost(String host)
    {
        return nullToEmpty(host);
    }

    public static String buildHostName(AuthKeyId key)
    {
        // The shard number from computeShard becomes the leading label of the host name.
        return "s" + computeShard(key) + ".m2.service.example";
    }

    private static int computeShard(AuthKeyId key)
    {
        long keyval = key.raw;
        // XOR-folds eight 5-bit groups taken from bits 0 to 39 of the key, so the result is always
        // 0 to 31; for raw 33 the groups 1 and 1 cancel, giving shard 0.
        int calc =
                // Take units 1-5
                (int) ((keyval & (0x1FL)) ^
                // Take units 6-10
                        ((keyval >>>  5) & (0x1FL)) ^
                        ((keyval >>> 10) & (0x1FL)) ^
                        ((keyval >>> 15) & (0x1FL)) ^
                        ((keyval >>> 20) & (0x1FL)) ^
                        ((keyval >>> 25) & (0x1FL)) ^
                        ((keyval >>> 30) & (0x1FL)) ^
                        // Take units 36-40
                        ((keyval >>> 35) & (0x1FL)));
        if (calc < 0 || calc > 31)
        {
            AppLog.error("Connection", "The server shard was calculated to " + calc + " for subonlyid " + keyval + ". Using 0");
        }
        return calc;
    }
    
    /**
     * @return The specified string, or the empty string if the string is null.
     */
    public static String nullToEmpty(String s)
    {
        return s == null ? "" : s;
    }
    
}
