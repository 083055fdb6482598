/*
 * Runs the ActiveMQ queue and topic classes against one broker started inside the test JVM,
 * without persistence or JMX, on a TCP connector bound to a free loopback port. Every test shares
 * that broker and its URL, so each test uses its own queue or topic name. Messages reach the test
 * through callback handlers that append to a thread-safe list; assertReceived waits for the list
 * to fill and then compares it in order. The last two tests set up all seven classes by
 * reflection, to check that producers are closed and that init fails when the broker cannot be
 * reached.
 */
package org.cytatec.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.region.Destination;
import org.apache.activemq.command.ActiveMQDestination;
import org.cytatec.queue.duplex.ActiveMQQueueDuplex;
import org.cytatec.queue.ipml.ActiveMQQueue;
import org.cytatec.queue.producer.ActiveMQQueueProducer;
import org.cytatec.test.TestServers;
import org.cytatec.topic.TopicConsumer;
import org.cytatec.topic.TopicProducer;
import org.cytatec.topic.cunsumer.ActiveMQTopicConsumer;
import org.cytatec.topic.duplex.ActiveMQTopicDuplex;
import org.cytatec.topic.impl.ActiveMQTopic;
import org.cytatec.topic.producer.ActiveMQTopicProducer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.BeanWrapperImpl;

/**
 * ActiveMQ的队列与主题，broker内嵌在测试JVM中，监听127.0.0.1
 */
public class ActiveMQMessagingTest {

    static BrokerService broker;
    static String brokerURL;

    /**
     * A new list is made for each test instance. It is a CopyOnWriteArrayList because handlers
     * append to it from consumer threads while the test thread reads it.
     */
    final List<String> received = new CopyOnWriteArrayList<String>();

    @BeforeClass
    public static void startBroker() throws Exception {
        broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        // getUri on the added connector gives the bound address that clients connect to.
        brokerURL = broker.addConnector("tcp://127.0.0.1:" + TestServers.freePort()).getUri().toString();
        broker.start();
    }

    @AfterClass
    public static void stopBroker() throws Exception {
        broker.stop();
    }

    /**
     * Builds m1 up to m count in order; for example, messages(3) is [m1, m2, m3]. The list is
     * empty when count is below 1.
     */
    private static List<String> messages(int count) {
        List<String> ret = new ArrayList<String>();
        for (int i = 1; i <= count; i++) {
            ret.add("m" + i);
        }
        return ret;
    }

    private void assertReceived(List<String> expected) throws InterruptedException {
        // The result of the wait is ignored: after up to 10 s, the equality check below reports
        // what arrived, and it also fails on extra or reordered messages.
        TestServers.waitFor(() -> received.size() >= expected.size(), 10000);
        assertEquals(expected, received);
    }

    /** 调用方自己的模型类，收方须在org.apache.activemq.SERIALIZABLE_PACKAGES中列出其包 */
    static class Order implements Serializable {
        private static final long serialVersionUID = 1L;
        final String text;

        Order(String text) {
            this.text = text;
        }
    }

    @Test
    public void queueProducerToQueueDeliversEveryModel() throws Exception {
        ActiveMQQueue<Order> queue = new ActiveMQQueue<Order>();
        queue.setBrokerURL(brokerURL);
        queue.setQueueName("q1");
        // The handler receives the Order object itself and keeps its text.
        queue.setCallbackHandler(order -> received.add(order.text));
        queue.init();
        ActiveMQQueueProducer<Order> producer = new ActiveMQQueueProducer<Order>();
        producer.setBrokerURL(brokerURL);
        producer.setQueueName("q1");
        producer.init();
        for (String message : messages(10)) {
            assertTrue(producer.add(new Order(message)));
        }
        // Ten Order objects sent through the producer must arrive at the queue's handler in the
        // order they were sent.
        assertReceived(messages(10));
    }

    @Test
    public void queueDuplexHandsWhatItAddsToItsHandler() throws Exception {
        ActiveMQQueueDuplex<String> duplex = new ActiveMQQueueDuplex<String>();
        duplex.setBrokerURL(brokerURL);
        duplex.setQueueName("q2");
        duplex.setCallbackHandler(received::add);
        duplex.init();
        // The duplex both sends and consumes on q2, so its own handler gets what it added.
        assertTrue(duplex.add("m1"));
        assertTrue(duplex.addAll(Arrays.asList("m2", "m3")));
        assertReceived(messages(3));
    }

    @Test
    public void topicReachesEverySubscriber() throws Exception {
        List<String> other = new CopyOnWriteArrayList<String>();
        // Two topic instances subscribe to t1, and the messages added through one reach both
        // lists, including the sender's own.
        ActiveMQTopic<String> one = topic("t1", received);
        ActiveMQTopic<String> two = topic("t1", other);
        assertTrue(one.addAll(messages(3)));
        assertReceived(messages(3));
        TestServers.waitFor(() -> other.size() >= 3, 10000);
        assertEquals(messages(3), other);
    }

    private ActiveMQTopic<String> topic(String name, List<String> sink) {
        ActiveMQTopic<String> topic = new ActiveMQTopic<String>();
        topic.setBrokerURL(brokerURL);
        // The topic name is set through the queueName property.
        topic.setQueueName(name);
        topic.setCallbackHandler(sink::add);
        topic.init();
        return topic;
    }

    @Test
    public void topicProducerReachesEveryTopicConsumer() throws Exception {
        List<String> other = new CopyOnWriteArrayList<String>();
        // Two consumers on t3, one per list, are initialised before the producer, so both are
        // subscribed when the messages are sent.
        for (List<String> sink : Arrays.asList(received, other)) {
            ActiveMQTopicConsumer<String> consumer = new ActiveMQTopicConsumer<String>();
            consumer.setBrokerURL(brokerURL);
            consumer.setQueueName("t3");
            consumer.setCallbackHandler(sink::add);
            consumer.init();
        }
        ActiveMQTopicProducer<String> producer = new ActiveMQTopicProducer<String>();
        producer.setBrokerURL(brokerURL);
        producer.setQueueName("t3");
        producer.init();
        assertTrue(producer.addAll(messages(10)));
        assertReceived(messages(10));
        TestServers.waitFor(() -> other.size() >= 10, 10000);
        assertEquals(messages(10), other);
    }

    @Test
    public void topicDuplexReachesItselfAndEveryOtherDuplex() throws Exception {
        List<String> other = new CopyOnWriteArrayList<String>();
        ActiveMQTopicDuplex<String> duplex = topicDuplex(received);
        // The second duplex is kept only for its subscription, which fills the other list.
        topicDuplex(other);
        assertTrue(duplex.add("m1"));
        assertTrue(duplex.addAll(Arrays.asList("m2", "m3")));
        assertReceived(messages(3));
        TestServers.waitFor(() -> other.size() >= 3, 10000);
        assertEquals(messages(3), other);
    }

    private ActiveMQTopicDuplex<String> topicDuplex(List<String> sink) {
        ActiveMQTopicDuplex<String> duplex = new ActiveMQTopicDuplex<String>();
        duplex.setBrokerURL(brokerURL);
        duplex.setQueueName("t4");
        duplex.setCallbackHandler(sink::add);
        duplex.init();
        return duplex;
    }

    /** 七个ActiveMQ类，各自设好brokerURL与名称 */
    private List<Object> everyActiveMQClass(String url, String name) {
        List<Object> ret = Arrays.asList(new ActiveMQQueueProducer<String>(), new ActiveMQQueue<String>(),
                new ActiveMQQueueDuplex<String>(), new ActiveMQTopic<String>(), new ActiveMQTopicProducer<String>(),
                new ActiveMQTopicDuplex<String>(), new ActiveMQTopicConsumer<String>());
        for (Object each : ret) {
            // Spring's BeanWrapperImpl sets the properties by name, so each of the seven classes
            // must have writable brokerURL and queueName properties.
            BeanWrapperImpl bean = new BeanWrapperImpl(each);
            bean.setPropertyValue("brokerURL", url);
            bean.setPropertyValue("queueName", name);
        }
        return ret;
    }

    /** 每次add、addAll用完即关闭其MessageProducer，broker上不留生产者 */
    @Test
    public void sendersCloseTheProducerOfEachCall() throws Exception {
        for (Object each : everyActiveMQClass(brokerURL, "closed")) {
            // Only the classes that are TopicProducers send here.
            if (each instanceof TopicProducer) {
                TopicProducer<String> sender = (TopicProducer<String>) each;
                sender.init();
                assertTrue(sender.add("m1"));
                assertTrue(sender.addAll(Arrays.asList("m2", "m3")));
            }
        }
        assertTrue(TestServers.waitFor(() -> {
            long producers = 0;
            // Sums the producer counts over every broker destination whose physical name is
            // closed, which can be both a queue and a topic. The wait passes once the total is 0,
            // within 5 s.
            for (Map.Entry<ActiveMQDestination, Destination> entry : broker.getRegionBroker().getDestinationMap().entrySet()) {
                if (entry.getKey().getPhysicalName().equals("closed")) {
                    producers += entry.getValue().getDestinationStatistics().getProducers().getCount();
                }
            }
            return producers == 0;
        }, 5000));
    }

    /** broker连不上时init抛出异常，而不是留下一个发不出消息的对象 */
    @Test
    public void initFailsWhenTheBrokerCannotBeReached() throws Exception {
        // freePort closes its socket before returning, so nothing listens at this address and the
        // connection fails.
        for (Object each : everyActiveMQClass("tcp://127.0.0.1:" + TestServers.freePort(), "nowhere")) {
            try {
                // Any class that is not a TopicProducer is cast to TopicConsumer, so each of the
                // seven must be one of the two.
                if (each instanceof TopicProducer) {
                    ((TopicProducer<?>) each).init();
                } else {
                    ((TopicConsumer<?>) each).init();
                }
                // fail throws an AssertionError, which the catch for IllegalStateException does
                // not take, so a class that initialises without a broker fails the test.
                fail(each.getClass().getSimpleName() + " initialised without a broker");
            } catch (IllegalStateException expected) {
            }
        }
    }
}
