/*
 * Declares an empty class named QpidQueue with no fields or methods.
 */
package org.cytatec.queue.ipml;

public class QpidQueue {
}
