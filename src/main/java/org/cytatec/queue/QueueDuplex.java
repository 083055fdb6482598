package org.cytatec.queue;

/**
 * 双工模式的队列
 *
 * @param <MODEL>
 */
public interface QueueDuplex<MODEL> extends QueueProducer<MODEL>, QueueConsumer<MODEL> {


}
