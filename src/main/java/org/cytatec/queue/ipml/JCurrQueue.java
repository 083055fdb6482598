/*
 * Passes items through an in-memory ConcurrentLinkedQueue that threadCount background threads
 * drain into the callback handler. init() creates the queue and starts the threads, and add and
 * addAll need it to have run. Each thread keeps the queue instance it was started for and stops
 * once the field no longer points at it.
 */
package org.cytatec.queue.ipml;

import java.io.Serializable;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.annotation.PostConstruct;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

public class JCurrQueue<MODEL extends Serializable> extends AbstractQueue<MODEL> {

        ConcurrentLinkedQueue<MODEL> queue;

        /**
         * Consumer threads started per init(); with the default of 2, two items can be handled at
         * once and may finish out of order.
         */
        int threadCount=2;

        @Override
        @PostConstruct
        public void init() {
            queue=new ConcurrentLinkedQueue<MODEL>();
            final ConcurrentLinkedQueue<MODEL> messages=queue;
            // threadCount consumers poll the queue and hand each message to the callback
            for(int i=0;i<threadCount;i++){
                // These are not daemon threads, so they keep the JVM running until close() or a
                // new init() ends them.
                new Thread("JCurrQueueConsumer"+i){
                    public void run(){
                        try {
                            // close() or a new init() ends these consumers
                            while(queue==messages){
                                MODEL message=messages.poll();
                                if(message==null){
                                    // Sleeps 100 ms only when the queue is empty; otherwise it
                                    // polls again at once.
                                    sleep(100);
                                }else if(callbackHandler!=null){
                                    try {
                                        callbackHandler.onMessage(message);
                                    } catch (RuntimeException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e.getMessage(),e);
                        }
                    }
                }.start();
            }
        }

        @Override
        protected void finalize() throws Throwable {
            close();
            super.finalize();
        }

        protected void close(){
            if(queue!=null){
               queue=null;
            }
        }

        @Override
        public boolean add(MODEL t) {
            return queue.add(t);
        }

    @Override
    public boolean addAll(Collection<MODEL> ts) {
        return queue.addAll(ts);
    }

        /**
         * Unwraps an ObjectMessage payload and passes it to the callback handler if one is set.
         */
        class ActiveMqMessageListener implements MessageListener{
            public void onMessage(Message message) {
                ObjectMessage objectMessage=(ObjectMessage)message;
                MODEL model = null;
                try {
                    model=(MODEL)objectMessage.getObject();
                    if(callbackHandler!=null){
                        callbackHandler.onMessage(model);
                    }
                } catch (JMSException e) {
                    e.printStackTrace();
                }

            }
        }
}
