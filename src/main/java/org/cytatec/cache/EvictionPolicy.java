package org.cytatec.cache;

/**
 * Rule for which entries a cache drops first.
 */
public enum EvictionPolicy {
	/** First In First Out */
	FIFO,
	/** Least Recently Used */
	LRU,
	/** Least Frequency Use In a period Time(maxLiveSecond) */
	LEF,
}
