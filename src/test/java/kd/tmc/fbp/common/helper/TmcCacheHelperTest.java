/*
 * Tests TmcCacheHelper: the one "tmc" cache instance and cache keys prefixed with the account id.
 */
package kd.tmc.fbp.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TmcCacheHelperTest {

    @Test
    void oneTmcCacheAndKeysPrefixedPerAccount() {
        assertEquals("tmc", TmcCacheHelper.getSessionlessCacheInstance().getRegion());
        String acct = System.getProperty("kd.cache.acctId");
        // The key is built from the kd.cache.acctId property, a dot, then the given key: acct
        // "tbal-a1" and key "bal.k" give "tbal-a1.bal.k".
        try {
            System.setProperty("kd.cache.acctId", "tbal-a1");
            assertEquals("tbal-a1.bal.k", TmcCacheHelper.getCacheKey("bal.k"));
        } finally {
            // The finally block restores the property, or clears it if it was unset, so later
            // tests in the same JVM see what they started with.
            if (acct == null) {
                System.clearProperty("kd.cache.acctId");
            } else {
                System.setProperty("kd.cache.acctId", acct);
            }
        }
    }
}
