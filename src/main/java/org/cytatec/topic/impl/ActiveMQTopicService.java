/*
 * An empty class with no fields or methods.
 */
package org.cytatec.topic.impl;

public class ActiveMQTopicService {

}
