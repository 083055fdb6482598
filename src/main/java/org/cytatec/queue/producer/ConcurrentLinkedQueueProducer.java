/*
 * Puts messages into an in-memory ConcurrentLinkedQueue created by init, so init must run before
 * add or addAll; getQueue exposes that queue so a consumer can poll it.
 */
package org.cytatec.queue.producer;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ConcurrentLinkedQueueProducer<MODEL> extends AbstractQueueProducer<MODEL> {

    ConcurrentLinkedQueue queue;

    @Override
    public void init() {
        queue = new ConcurrentLinkedQueue();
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
