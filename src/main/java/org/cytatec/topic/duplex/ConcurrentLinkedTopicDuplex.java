/*
 * Passes objects from add and addAll through an in-memory ConcurrentLinkedQueue to the callback
 * handler on one daemon thread, which does not keep the JVM alive. init creates the queue and
 * starts the thread, so it must run before any add. A second init makes a new queue and another
 * thread, while the first thread keeps polling the old queue.
 */
package org.cytatec.topic.duplex;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.cytatec.queue.QueueCallbackHandler;

public class ConcurrentLinkedTopicDuplex<MODEL> extends AbstractTopicDuplex<MODEL> {

    ConcurrentLinkedQueue queue;

    /**
     * Pause in milliseconds after each poll of the consumer thread.
     */
    int sleepTimeOut = 500;

    public ConcurrentLinkedTopicDuplex(QueueCallbackHandler callbackHandler) {
        super(callbackHandler);
    }

    public ConcurrentLinkedTopicDuplex(QueueCallbackHandler callbackHandler, int sleepTimeOut) {
        super(callbackHandler);
        this.sleepTimeOut = sleepTimeOut;
    }

    @Override
    public void init() {
        queue = new ConcurrentLinkedQueue();
        CQueueConsumer consumer = new CQueueConsumer(queue, sleepTimeOut);
        consumer.setName("CQueueConsumer1");
        consumer.setDaemon(true);
        consumer.start();
    }

    @Override
    public boolean add(MODEL model) {
        return queue.add(model);
    }

    @Override
    public boolean addAll(Collection<MODEL> models) {
        return queue.addAll(models);
    }


    class CQueueConsumer extends Thread {

        protected int sleepTimeOut;

        private ConcurrentLinkedQueue<MODEL> queue;

        public CQueueConsumer(ConcurrentLinkedQueue<MODEL> queue, int sleepTimeOut) {
            this.queue = queue;
            this.sleepTimeOut = sleepTimeOut;
        }

        @Override
        public void run() {
            try {
                // The thread sleeps after every poll, found object or not, so it handles at most
                // one object per sleepTimeOut. At the default 500 ms, ten queued objects take
                // about five seconds. Objects polled without a handler are dropped. Handler
                // RuntimeExceptions are printed, and an interrupt ends the thread.
                while (true) {
                    MODEL message = queue.poll();
                    if (message != null && callbackHandler != null) {
                        try {
                            callbackHandler.onMessage(message);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                    Thread.currentThread().sleep(sleepTimeOut);
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }
    }
}
