/*
 * Base for queue producers. It stores the callback handler that implementations call for each
 * consumed item, plus a logger named after the runtime subclass. The handler stays null unless it
 * is given to the constructor or the setter.
 */
package org.cytatec.queue.ipml;

import org.cytatec.queue.QueueCallbackHandler;
import org.cytatec.queue.QueueProducer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractQueue<MODEL> implements QueueProducer<MODEL> {
    protected Logger logger= LoggerFactory.getLogger(this.getClass());
    /**
     * Package-private, so implementations in this package read it directly.
     */
    QueueCallbackHandler<MODEL> callbackHandler;

    public AbstractQueue(){
        callbackHandler=null;
    }

    public AbstractQueue(QueueCallbackHandler callbackHandler){
        this.callbackHandler=callbackHandler;
    }

    public QueueCallbackHandler<MODEL> getCallbackHandler() {
        return callbackHandler;
    }

    public void setCallbackHandler(QueueCallbackHandler<MODEL> callbackHandler) {
        this.callbackHandler = callbackHandler;
    }
}
