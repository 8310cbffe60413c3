/*
 * Gives access to the "tmc" region of the distributed sessionless cache, plus key building that
 * prefixes a key with the current account id.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 缓存帮助类
 */
public class TmcCacheHelper {
	
	@SdkDeprecated
	public static DistributeSessionlessCache getSessionlessCacheInstance() {		
		return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("tmc");
	}
	
	/**
	 * 获取带账户ID前缀的缓存Key
	 * 
	 * @param key
	 * @return
	 */
	public static String getCacheKey(String key) {
		// Prefixes the key with the account id and a dot, e.g. account "A" and key "k" give "A.k",
		// so each account gets its own entries.
		StringBuilder sb = new StringBuilder();
		sb.append(CacheKeyUtil.getAcctId()).append(".").append(key);
		return sb.toString();
	}
	
}
