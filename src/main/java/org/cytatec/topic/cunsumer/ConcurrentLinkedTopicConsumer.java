/*
 * Delivers objects from a caller-supplied ConcurrentLinkedQueue to the callback handler on a
 * thread that init starts. poll removes each object, so when several consumers share one queue,
 * each object reaches only one of them.
 */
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
        Thread consumer = new Thread("ConcurrentLinkedTopicConsumer") {
            @Override
            public void run() {
                try {
                    // An empty poll waits 100 ms; a found object is handled and the loop polls
                    // again at once. Objects polled while no handler is set are dropped. Handler
                    // RuntimeExceptions are printed, and an interrupt ends the thread.
                    while (true) {
                        MODEL message = (MODEL) queue.poll();
                        if (message == null) {
                            sleep(100);
                        } else if (callbackHandler != null) {
                            try {
                                callbackHandler.onMessage(message);
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    throw new RuntimeException(e.getMessage(), e);
                }
            }
        };
        consumer.start();
    }
}
