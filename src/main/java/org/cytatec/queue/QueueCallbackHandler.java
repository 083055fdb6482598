package org.cytatec.queue;

import org.cytatec.topic.TopicCallbackHandler;

/**
 * queue 的消息处理器
 */
public interface QueueCallbackHandler<MODEL> extends TopicCallbackHandler<MODEL> {

}
