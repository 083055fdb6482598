/*
 * Holds items in an in-memory ConcurrentLinkedQueue, and a single background daemon thread hands
 * them to the callback handler. init() creates the queue and starts the thread, so it must run
 * before add or addAll, which callers may invoke from any thread.
 */
package org.cytatec.queue.duplex;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.cytatec.queue.QueueCallbackHandler;

public class ConcurrentLinkedQueueDuplex<MODEL> extends AbstractQueueDuplex<MODEL> {
    ConcurrentLinkedQueue queue;

    /**
     * Milliseconds slept after every poll; with the default of 500, ten queued items take about
     * five seconds to deliver.
     */
    int sleepTimeOut=500;

    public ConcurrentLinkedQueueDuplex(QueueCallbackHandler callbackHandler) {
        super(callbackHandler);
    }

    public ConcurrentLinkedQueueDuplex(QueueCallbackHandler callbackHandler,int sleepTimeOut) {
        super(callbackHandler);
        this.sleepTimeOut=sleepTimeOut;
    }

    @Override
    public void init() {
        queue=new ConcurrentLinkedQueue();
        CQueueConsumer consumer = new CQueueConsumer(queue,sleepTimeOut);
        consumer.setName("CQueueConsumer1");
        // As a daemon thread, it does not keep the JVM alive on its own.
        consumer.setDaemon(true);
        consumer.start();
    }

    @Override
    public boolean add(MODEL model) {
        return queue.add (model);
    }

    @Override
    public boolean addAll(Collection<MODEL> models) {
        return queue.addAll (models);
    }

    class CQueueConsumer extends Thread{
        protected int sleepTimeOut;
        private ConcurrentLinkedQueue<MODEL> queue;

        public CQueueConsumer(ConcurrentLinkedQueue<MODEL> queue,int sleepTimeOut){
            this.queue=queue;
            this.sleepTimeOut=sleepTimeOut;
        }
        public void run(){
            // polls one message per interval and hands it to the callback
            try {
                while(true){
                    MODEL message =queue.poll();
                    // An item polled while no handler is set is discarded.
                    if(message!=null) {
                        if(callbackHandler!=null){
                            try {
                                callbackHandler.onMessage(message);
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    Thread.currentThread().sleep(sleepTimeOut);
                }

            } catch (InterruptedException e) {
                // Interrupting the thread ends the loop by throwing, which stops delivery.
                throw new RuntimeException(e.getMessage(),e);
            }
        }
    }

}
