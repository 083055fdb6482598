/*
 * Base for the topic duplexes. It keeps the QueueCallbackHandler that subclasses call for received
 * messages and a logger named after the runtime class. It implements QueueDuplex, so each subclass
 * both sends and receives.
 */
package org.cytatec.topic.duplex;

import org.cytatec.queue.QueueCallbackHandler;
import org.cytatec.queue.QueueDuplex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTopicDuplex<MODEL> implements QueueDuplex<MODEL> {

    protected Logger logger = LoggerFactory.getLogger(getClass());

    protected QueueCallbackHandler<MODEL> callbackHandler;

    public AbstractTopicDuplex() {
        callbackHandler = null;
    }

    public AbstractTopicDuplex(QueueCallbackHandler callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

    public QueueCallbackHandler<MODEL> getCallbackHandler() {
        return callbackHandler;
    }

    @Override
    public void setCallbackHandler(QueueCallbackHandler<MODEL> callbackHandler) {
        this.callbackHandler = callbackHandler;
    }
}
