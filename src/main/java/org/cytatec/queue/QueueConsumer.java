package org.cytatec.queue;

import org.cytatec.topic.TopicConsumer;

/**
 * 队列的消费者：setCallbackHandler、init
 */
public interface QueueConsumer<MODEL> extends TopicConsumer<MODEL> {

}
