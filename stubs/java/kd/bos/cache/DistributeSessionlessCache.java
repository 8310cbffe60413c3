/*
 * Stands in for the platform's distributed sessionless cache of one region.
 */
package kd.bos.cache;

public class DistributeSessionlessCache {

    private final String region;

    public DistributeSessionlessCache(String region) {
        this.region = region;
    }

    public String getRegion() {
        return region;
    }
}
