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

        int threadCount=2;

        @Override
        @PostConstruct
        public void init() {
            queue=new ConcurrentLinkedQueue<MODEL>();
            for(int i=0;i<threadCount;i++){
                QueueConsumer consumer=new QueueConsumer(queue);
                consumer.setName("JCurrQueueConsumer"+i);
                consumer.start();
            }
        }

        // polls the queue and hands each message to the callback
        class QueueConsumer extends Thread{
            private ConcurrentLinkedQueue<MODEL> queue;

            public QueueConsumer(ConcurrentLinkedQueue<MODEL> queue){
                this.queue=queue;
            }

            public void run(){
                try {
                    while(true){
                        MODEL message=queue.poll();
                        if(message==null){
                            sleep(100);
                        }else if(callbackHandler!=null){
                            callbackHandler.onMessage(message);
                        }
                    }
                } catch (InterruptedException e) {
                    throw new RuntimeException(e.getMessage(),e);
                }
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
