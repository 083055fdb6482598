/*
 * Publishes to and subscribes on one ActiveMQ topic through a single connection and session. The
 * setters supply broker URL, topic name (held in queueName) and optional credentials. init, run
 * through @PostConstruct, opens the session, attaches an inner listener that hands each received
 * object to the callback handler, and leaves session and destination for add and addAll to send
 * on. Since the consumer uses default JMS settings, objects this instance adds come back to its
 * own listener as well as reaching other subscribers.
 */
package org.cytatec.topic.duplex;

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

public class ActiveMQTopicDuplex<MODEL extends Serializable> extends AbstractTopicDuplex<MODEL> {


    String queueName;


    String userName;


    String password;


    String brokerURL;

    Connection conn;

    Session session;

    Destination destination;


    /**
     * A null or blank user name opens the connection without credentials. Any JMSException
     * releases what was opened and is rethrown as IllegalStateException, leaving session null.
     */
    @PostConstruct
    @Override
    public void init() {
        ConnectionFactory connectionFactory = new ActiveMQConnectionFactory(brokerURL);
        try {
            if (StringUtils.isNotBlank(userName)) {
                conn = connectionFactory.createConnection(userName, password);
            } else {
                conn = connectionFactory.createConnection();
            }
            conn.start();
            session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
            destination = session.createTopic(queueName);

            //consumer
            MessageConsumer consumer = session.createConsumer(destination);
            ActiveMqMessageListener listener = new ActiveMqMessageListener();
            consumer.setMessageListener(listener);


        } catch (JMSException e) {
            e.printStackTrace();
            close();
            throw new IllegalStateException(e);
        }

    }

    class ActiveMqMessageListener implements MessageListener {

        @Override
        public void onMessage(Message message) {
            // Each message is cast to ObjectMessage. A JMSException while reading the object is
            // printed, and the handler is not called.
            ObjectMessage objectMessage = (ObjectMessage) message;
            MODEL model = null;
            try {
                model = (MODEL) objectMessage.getObject();
                if (callbackHandler != null) {
                    callbackHandler.onMessage(model);
                }
            } catch (JMSException e) {
                e.printStackTrace();
            }
        }
    }

    protected void finalize() throws Throwable {
        //关闭
        close();
        super.finalize();
    }

    /**
     * Closes the session before the connection and nulls each field, so a second call does
     * nothing.
     */
    protected void close() {
        if (destination != null) {
            destination = null;
        }
        if (session != null) {
            try {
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
     * Opens a producer per call on the shared session and closes it by try-with-resources. A
     * failed send returns false instead of throwing.
     */
    @Override
    public boolean add(MODEL model) {
        try (MessageProducer producer = session.createProducer(destination)) {
            ObjectMessage objectMessage = session.createObjectMessage(model);
            producer.send(objectMessage);
            return true;
        } catch (JMSException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean addAll(Collection<MODEL> models) {
        // One producer serves the batch. If the third of five sends fails, false is returned, but
        // the first two were already published because the session is not transacted. An empty
        // collection returns true.
        try (MessageProducer producer = session.createProducer(destination)) {
            for (MODEL model : models) {
                ObjectMessage objectMessage = session.createObjectMessage(model);
                producer.send(objectMessage);
            }
            return true;
        } catch (JMSException e) {
            e.printStackTrace();
            return false;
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
