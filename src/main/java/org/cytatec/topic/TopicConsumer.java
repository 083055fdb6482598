/*
 * Contract for topic consumers: a QueueCallbackHandler receives messages, and init starts
 * receiving.
 */
package org.cytatec.topic;

import org.cytatec.queue.QueueCallbackHandler;

public interface TopicConsumer<MODEL> {

    /**
     * 设置回调函数
     *
     * @param callbackHandler
     */
    void setCallbackHandler(QueueCallbackHandler<MODEL> callbackHandler);


    /**
     * 初始化操作
     */
    void init();


}
