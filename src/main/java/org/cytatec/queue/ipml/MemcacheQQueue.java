/*
 * Declares an empty class named MemcacheQQueue with no fields or methods.
 */
package org.cytatec.queue.ipml;

public class MemcacheQQueue {
}
