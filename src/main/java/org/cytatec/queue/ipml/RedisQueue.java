/*
 * Declares an empty generic class RedisQueue with one type parameter, MODEL.
 */
package org.cytatec.queue.ipml;

public class RedisQueue<MODEL>{
}
