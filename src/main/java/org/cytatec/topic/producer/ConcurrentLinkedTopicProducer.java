/*
 * Keeps produced models in an in-memory ConcurrentLinkedQueue that other code reads through
 * getQueue. init must run first, because it creates the queue that add and addAll use.
 */
package org.cytatec.topic.producer;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ConcurrentLinkedTopicProducer<MODEL> extends AbstractTopicProducer<MODEL> {

  ConcurrentLinkedQueue queue;


  @Override
  public void init() {
    queue = new ConcurrentLinkedQueue<MODEL>();
  }

  @Override
  public boolean add(MODEL model) {
    return queue.add(model);
  }

  @Override
  public boolean addAll(Collection<MODEL> models) {
    return queue.addAll(models);
  }

  public ConcurrentLinkedQueue getQueue() {
    return queue;
  }


}
