/*
 * Wraps single-key get, put and remove in a circuit breaker, so a failing backend is skipped for a
 * while instead of being called on every request. Subclasses supply the real work in doGet, doPut
 * and doRemove. Each CacheException increments failedAmount, and once it reaches failedLimit
 * (default 5) failedTime is set. From then on calls return null or false without reaching the
 * backend, until more than failedTimeDelta (one minute by default) has passed. A success after any
 * failure resets both counter and timestamp, and setting tolerance to false skips all of this.
 */
package org.cytatec.cache.impl;

import java.util.concurrent.atomic.AtomicInteger;

import org.cytatec.cache.CacheException;

public abstract class AbstractToleranceCache extends AbstractCache {

    protected boolean tolerance = true;
    protected long failedTime = 0;
    protected AtomicInteger failedAmount = new AtomicInteger(0);
    protected int failedLimit = 5;
    protected long failedTimeDelta = ONE_MINUTE;

    @Override
    public Object get(String key, boolean update) {
        logger.debug(String.format("GET OBJECT FROM CACHE[%s] for key[%s]", this, key));
        // With tolerance off, an exception from doGet reaches the caller and no failure is
        // counted.
        if (!tolerance) {
            return doGet(key, update);
        }
        // While the breaker is open, autoRecover either clears failedTime, and the call repeats
        // itself once through the guarded try path, or the call returns null without reaching the
        // backend.
        if (failedTime != 0) {
            if (autoRecover()) {
                return get(key, update);
            } else {

                return null;
            }
        } else {
            try {
                Object ret = doGet(key, update);
                onSuccess();
                return ret;
            } catch (CacheException e) {
                logger.info(String.format("CACHE[%s] RETRIVE ERROR FOR KEY[%s]", this, key), e);
                onError();
                return null;
            }
        }
    }


    @Override
    public boolean put(String key, Object value, int liveSeconds) {
        // Follows the same breaker steps as get, but answers false instead of null while the
        // backend is skipped or after an error.
        logger.debug(String.format("PUT OBJECT FROM CACHE[%s] FOR KEYS[%s]", this, key));
        if (!tolerance) {
            return doPut(key, value, liveSeconds);
        }
        if (failedTime != 0) {
            if (autoRecover()) {
                return put(key, value, liveSeconds);
            } else {

                return false;
            }
        } else {
            try {
                boolean ret = doPut(key, value, liveSeconds);
                onSuccess();
                return ret;
            } catch (CacheException e) {
                logger.info(String.format("CACHE[%s] PUT ERROR FOR KEY[%s]", this, key), e);
                onError();
                return false;
            }
        }
    }

    @Override
    public Object remove(String key) {
        // Follows the same breaker steps as get, so a remove that is skipped or fails returns
        // null, the same as removing an absent key.
        logger.debug(String.format("REMOVE OBJECT FROM CACHE[%s] FOR KEYS[%s]", this, key));
        if (!tolerance) {
            return doRemove(key);
        }
        if (failedTime != 0) {
            if (autoRecover()) {
                return remove(key);
            } else {

                return null;
            }
        } else {
            try {
                Object ret = doRemove(key);
                onSuccess();
                return ret;
            } catch (CacheException e) {
                logger.info(String.format("CACHE[%s] REMOVE ERROR FOR KEY[%s]", this, key), e);
                onError();
                return null;
            }
        }
    }

    protected abstract Object doGet(String key, boolean update) throws CacheException;

    protected abstract boolean doPut(String key, Object value, int liveSeconds) throws CacheException;

    protected abstract Object doRemove(String key) throws CacheException;

    /**
     * failedAmount is not reset here, so one more failure after recovery opens the breaker again
     * at once: with a limit of 5 the count goes from 5 to 6.
     */
    protected boolean autoRecover() {
        if (System.currentTimeMillis() - failedTime > failedTimeDelta) {
            failedTime = 0;
            return true;
        } else {
            return false;
        }
    }

    protected void onSuccess() {
        // The check skips both writes on the usual path where nothing has failed.
        if (failedAmount.get() != 0) {
            failedTime = 0;
            failedAmount.set(0);
        }
    }

    /**
     * Failures below failedLimit are only counted and calls still reach the backend. With a limit
     * of 5, the fifth failure without a success in between starts the pause.
     */
    protected void onError() {
        int amount = failedAmount.incrementAndGet();
        if (amount >= failedLimit) {
            failedTime = System.currentTimeMillis();
        }
    }
}
