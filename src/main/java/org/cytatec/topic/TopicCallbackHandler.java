package org.cytatec.topic;

/**
 * topic 的消息处理器
 */
public interface TopicCallbackHandler<MODEL> {

    /**
     * 收到消息
     *
     * @param message
     */
    void onMessage(MODEL message);


}
