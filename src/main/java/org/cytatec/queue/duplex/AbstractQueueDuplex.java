/*
 * Base for duplex queues. It holds the callback handler that implementations call for each
 * received item, plus a logger named after the runtime subclass. The handler stays null unless it
 * is passed to the constructor or the setter, so subclasses check it before calling.
 */
package org.cytatec.queue.duplex;

import org.cytatec.queue.QueueCallbackHandler;
import org.cytatec.queue.QueueDuplex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractQueueDuplex<MODEL> implements QueueDuplex<MODEL> {
    protected Logger logger= LoggerFactory.getLogger(this.getClass());
    protected QueueCallbackHandler<MODEL> callbackHandler;

    public AbstractQueueDuplex(){
        callbackHandler=null;
    }

    public AbstractQueueDuplex(QueueCallbackHandler callbackHandler){
        this.callbackHandler=callbackHandler;
    }

    public QueueCallbackHandler<MODEL> getCallbackHandler() {
        return callbackHandler;
    }

    @Override
    public void setCallbackHandler(QueueCallbackHandler<MODEL> callbackHandler) {
        this.callbackHandler = callbackHandler;
    }
}
