/*
 * Implements ITopicService, which declares no methods, and adds no members.
 */
package org.cytatec.topic;

public class TopicService implements ITopicService {

}
