/*
 * Declares no members; TopicService is its only shown implementation.
 */
package org.cytatec.topic;

public interface ITopicService {

}
