package org.cytatec.exception;

/**
 * 数据访问异常
 */
public class SmthDataAccessException extends RuntimeException {
}
