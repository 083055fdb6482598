/*
 * Holds a key and a value with creation and access timestamps, and Cache calls isExpired to decide
 * whether a lookup still sees the element.
 */
package org.cytatec.jsmthmemcache;

/**
 * 缓存元素，时长为0时不过期
 */
public class Element {

    Object key;
    Object value;
    boolean eternal;
    int timeToIdleSeconds;
    int timeToLiveSeconds;
    long createTime = System.currentTimeMillis();
    long accessTime = createTime;

    public Element(Object key, Object value, boolean eternal, int timeToIdleSeconds, int timeToLiveSeconds) {
        this.key = key;
        this.value = value;
        this.eternal = eternal;
        this.timeToIdleSeconds = timeToIdleSeconds;
        this.timeToLiveSeconds = timeToLiveSeconds;
    }

    public Object getValue() {
        return value;
    }

    boolean isExpired(long now) {
        if (eternal) {
            return false;
        }
        // The element has expired once either limit set above zero has elapsed. With a live limit
        // of 60 s, an element created at 0 expires at 60000 ms. Multiplying by 1000L keeps large
        // second counts from overflowing int.
        return (timeToLiveSeconds > 0 && now - createTime >= timeToLiveSeconds * 1000L)
                || (timeToIdleSeconds > 0 && now - accessTime >= timeToIdleSeconds * 1000L);
    }
}
