/*
 * Publishes serializable models as object messages to an ActiveMQ topic and also subscribes to
 * that same topic, passing each received object to the inherited callback handler. The setters
 * supply the broker URL, topic name and optional credentials, and they must run before init, which
 * a container calls after construction through PostConstruct. init opens one connection and
 * session that the send methods and the listener share. add and addAll therefore need a successful
 * init first. close releases everything and runs when init fails and on finalization.
 */
package org.cytatec.topic.impl;

import java.io.Serializable;
import java.util.Collection;

import javax.annotation.PostConstruct;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.commons.lang.StringUtils;

public class ActiveMQTopic<MODEL extends Serializable> extends AbstractTopic<MODEL> {
	// ActiveMQ connection settings
	String queueName;
	String userName;
	String password;
	String brokerURL;

	Connection conn;
	Session session;
	Destination destination;

	/**
	 * Opens the connection and subscribes to the topic.
	 */
	@Override
	@PostConstruct
	public void init() {
		ConnectionFactory connectionFactory = new ActiveMQConnectionFactory(brokerURL);

		try {
			// Credentials are used only when the user name has non-whitespace text. Otherwise the
			// connection is opened without them and the password is ignored.
			if (StringUtils.isNotBlank(userName)){
				conn = connectionFactory.createConnection(userName, password);
			}else{
				conn = connectionFactory.createConnection();
			}

			// Delivery to the listener registered below starts only once the connection is
			// started.
			conn.start();

			// session for sending and receiving messages: not transacted, auto-acknowledge
			session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);

			// create the topic
			destination = session.createTopic(queueName);

			// message consumer
			MessageConsumer consumer = session.createConsumer(destination);

			ActiveMqMessageListener listener = new ActiveMqMessageListener();
			consumer.setMessageListener(listener);
		} catch (JMSException e) {
			e.printStackTrace();
			// Frees whatever was opened before the failure, then rethrows unchecked so startup
			// fails rather than leaving a half-open topic.
			close();
			throw new IllegalStateException(e);
		}

	}

	@Override
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}

	/**
	 * Closes the connection.
	 */
	protected void close() {
		// release resources
		if (destination != null) {
			destination = null;
		}

		if (session != null) {
			try {
				// The session is closed before its connection. Each step catches its own
				// exception, so one failure does not stop the rest of the cleanup.
				session.close();
			} catch (JMSException e) {
				e.printStackTrace();
			}
			session = null;
		}

		if (conn != null) {
			try {
				conn.close();
			} catch (JMSException e) {
				e.printStackTrace();
			}
			conn = null;
		}

	}

	/**
	 * Sends a message.
	 */
	@Override
	public boolean add(MODEL model) {
		// get a producer to send the message
		try (MessageProducer producer = session.createProducer(destination)) {

			ObjectMessage objectMessage = session.createObjectMessage(model);
			// send to the topic
			producer.send(objectMessage);
			// The producer is closed by try-with-resources. A JMSException from creating, sending
			// or closing makes this return false.
			return true;
		} catch (JMSException e) {
			e.printStackTrace();
			return false;
		}
	}


	/**
	 * Sends messages.
	 */
	@Override
	public boolean addAll(Collection<MODEL> models) {
		// get a producer to send the messages
		try (MessageProducer producer = session.createProducer(destination)) {
			// One producer sends the items in order. If one fails, false comes back after the
			// earlier items were already published. An empty collection returns true without
			// sending anything.
			for (MODEL model : models) {
				ObjectMessage objectMessage = session.createObjectMessage(model);
				// send to the topic
				producer.send(objectMessage);
			}
			return true;
		} catch (JMSException e) {
			e.printStackTrace();
			return false;
		}
	}

	// listens for messages and passes them to the callback handler
	class ActiveMqMessageListener implements MessageListener {
		public void onMessage(Message message) {
			// Assumes every message on this topic is an ObjectMessage. Any other type throws
			// ClassCastException inside the listener.
			ObjectMessage objectMessage = (ObjectMessage) message;
			MODEL model = null;
			try {
				model = (MODEL) objectMessage.getObject();
				// Without a handler, received messages are read and then dropped.
				if(callbackHandler != null){
					callbackHandler.onMessage(model);
				}
			} catch (JMSException e) {
				e.printStackTrace();
			}
		}
	}

	public void setBrokerURL(String brokerURL) {
		this.brokerURL = brokerURL;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
