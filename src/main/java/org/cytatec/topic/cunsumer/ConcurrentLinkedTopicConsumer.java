package org.cytatec.topic.cunsumer;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.cytatec.queue.QueueCallbackHandler;

public class ConcurrentLinkedTopicConsumer<MODEL> extends AbstractTopicConsumer<MODEL> {

    ConcurrentLinkedQueue queue;

    public ConcurrentLinkedTopicConsumer(QueueCallbackHandler callbackHandler, ConcurrentLinkedQueue queue) {
        super(callbackHandler);
        this.queue = queue;
    }

    @Override
    public void init() {

    }
}
