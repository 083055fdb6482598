package org.cytatec.stack;

/**
 * 栈消息.
 * 在栈中,多个消息接收方,同时接收一个消息
 */
public interface Stack {
}
