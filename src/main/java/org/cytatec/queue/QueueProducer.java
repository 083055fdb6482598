package org.cytatec.queue;

import org.cytatec.topic.TopicProducer;

/**
 * 队列的生产者：add、addAll、init
 */
public interface QueueProducer<MODEL> extends TopicProducer<MODEL> {

}
