/*
 * Declares an empty class with no fields or methods.
 */
package org.cytatec.cache.impl;

public class OsCacheService {
}
