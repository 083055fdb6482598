/*
 * Kinds of cache backend that a Cache reports through getType.
 */
package org.cytatec.cache;

public enum CacheType {
	OSCACHE
	,MEMCACHED
	,EHCACHE
	,LOCAL_MAP
	,LOCAL_FIFO
	,NULL_CACHE
	,TWO_LEVEL
}
