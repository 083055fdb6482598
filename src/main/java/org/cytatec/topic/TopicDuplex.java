package org.cytatec.topic;

/**
 * 双工模式的队列
 *
 * @param <MODEL>
 */
public interface TopicDuplex<MODEL> extends TopicProducer<MODEL>, TopicConsumer<MODEL> {


}
