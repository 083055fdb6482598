/*
 * Base for topic producers that implement the queue producer interface, giving subclasses a logger
 * named after the concrete class.
 */
package org.cytatec.topic.producer;

import org.cytatec.queue.QueueProducer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTopicProducer<MODEL> implements QueueProducer<MODEL> {
  protected Logger logger = LoggerFactory.getLogger(getClass()); // logger for subclasses


}
