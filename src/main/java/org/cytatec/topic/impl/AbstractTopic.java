/*
 * Base for topic producers that keeps one callback handler, reachable from subclasses in this
 * package, so received models can be passed on. The handler stays null unless set.
 */
package org.cytatec.topic.impl;

import org.cytatec.topic.TopicCallbackHandler;
import org.cytatec.topic.TopicProducer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTopic<MODEL> implements TopicProducer<MODEL> {
  protected Logger logger = LoggerFactory.getLogger(getClass()); // logger for subclasses

	/**
	 * Null after the no-argument constructor, so callers must check it before use.
	 */
	TopicCallbackHandler<MODEL> callbackHandler;

	public AbstractTopic() {
		callbackHandler = null;
	}

	public AbstractTopic(TopicCallbackHandler callbackHandler) {
		this.callbackHandler = callbackHandler;
	}

	public TopicCallbackHandler<MODEL> getCallbackHandler() {
		return callbackHandler;
	}

	public void setCallbackHandler(TopicCallbackHandler<MODEL> callbackHandler) {
		this.callbackHandler = callbackHandler;
	}

}
