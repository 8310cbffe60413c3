/*
 * Stands in for the platform's cache key helper: the current account id from the system property
 * kd.cache.acctId (default "default").
 */
package kd.bos.entity.cache;

public class CacheKeyUtil {

    public static String getAcctId() {
        return System.getProperty("kd.cache.acctId", "default");
    }
}
