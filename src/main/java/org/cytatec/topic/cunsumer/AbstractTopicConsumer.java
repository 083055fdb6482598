/*
 * Base for the topic consumers. It holds the QueueCallbackHandler that subclasses call for each
 * received message, along with a logger named after the runtime class. It implements QueueConsumer
 * rather than TopicConsumer.
 */
package org.cytatec.topic.cunsumer;

import org.cytatec.queue.QueueCallbackHandler;
import org.cytatec.queue.QueueConsumer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTopicConsumer<MODEL> implements QueueConsumer<MODEL> {

    protected Logger logger = LoggerFactory.getLogger(getClass());

    protected QueueCallbackHandler<MODEL> callbackHandler;

    /**
     * With no handler set, the shown subclasses check for null and skip delivery until
     * setCallbackHandler supplies one.
     */
    public AbstractTopicConsumer() {
        callbackHandler = null;
    }

    public AbstractTopicConsumer(QueueCallbackHandler callbackHandler) {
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
