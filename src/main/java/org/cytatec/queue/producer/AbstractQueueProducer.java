/*
 * Base for QueueProducer implementations, giving each subclass a logger named after its runtime
 * class.
 */
package org.cytatec.queue.producer;

import org.cytatec.queue.QueueProducer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractQueueProducer<MODEL> implements QueueProducer<MODEL> {

    protected Logger logger = LoggerFactory.getLogger(getClass());

}
