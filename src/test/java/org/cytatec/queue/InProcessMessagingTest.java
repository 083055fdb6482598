/*
 * Checks the in-process queue and topic classes, which hand added messages to callback handlers
 * without any server. Most tests add m1, then m2 and m3 in one addAll, and wait up to 10 s for the
 * shared list to hold them in that order. The handler-failure test sends a failing message and a
 * good one through four senders and expects only the good ones. The producer-only test reads the
 * backing queue directly, since nothing consumes it.
 */
package org.cytatec.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cytatec.queue.duplex.ConcurrentLinkedQueueDuplex;
import org.cytatec.queue.ipml.JCurrQueue;
import org.cytatec.queue.producer.ConcurrentLinkedQueueProducer;
import org.cytatec.test.TestServers;
import org.cytatec.topic.TopicProducer;
import org.cytatec.topic.cunsumer.ConcurrentLinkedTopicConsumer;
import org.cytatec.topic.duplex.ConcurrentLinkedTopicDuplex;
import org.cytatec.topic.producer.ConcurrentLinkedTopicProducer;
import org.junit.Test;

/**
 * 进程内的队列与主题
 */
public class InProcessMessagingTest {

    final List<String> received = new CopyOnWriteArrayList<String>();

    /**
     * Waits until at least as many messages as expected have arrived, then demands the exact list,
     * so extra or reordered messages fail.
     */
    private void assertReceived(String... messages) throws InterruptedException {
        TestServers.waitFor(() -> received.size() >= messages.length, 10000);
        assertEquals(Arrays.asList(messages), received);
    }

    private void addAndAddAll(QueueProducer<String> producer) throws InterruptedException {
        assertTrue(producer.add("m1"));
        assertTrue(producer.addAll(Arrays.asList("m2", "m3")));
        assertReceived("m1", "m2", "m3");
    }

    @Test
    public void concurrentLinkedQueueDuplex() throws Exception {
        // The cast gives the method reference received::add its QueueCallbackHandler type for the
        // constructor.
        QueueDuplex<String> duplex = new ConcurrentLinkedQueueDuplex<String>((QueueCallbackHandler<String>) received::add, 10);
        duplex.init();
        addAndAddAll(duplex);
    }

    @Test
    public void concurrentLinkedTopicDuplex() throws Exception {
        QueueDuplex<String> duplex = new ConcurrentLinkedTopicDuplex<String>((QueueCallbackHandler<String>) received::add, 10);
        duplex.init();
        addAndAddAll(duplex);
    }

    @Test
    public void jCurrQueueDeliversToItsHandler() throws Exception {
        JCurrQueue<String> queue = new JCurrQueue<String>();
        queue.setCallbackHandler(received::add);
        queue.init();
        assertTrue(queue.add("m1"));
        assertTrue(queue.addAll(Arrays.asList("m2", "m3")));
        // Only the count and membership are checked, so JCurrQueue is not required to deliver in
        // order.
        TestServers.waitFor(() -> received.size() >= 3, 10000);
        assertEquals(3, received.size());
        assertTrue(received.containsAll(Arrays.asList("m1", "m2", "m3")));
    }

    @Test
    public void aHandlerThatThrowsDoesNotStopTheConsumers() throws Exception {
        // Throws on any message that starts with bad, so the first message each sender delivers
        // makes the handler fail.
        QueueCallbackHandler<String> handler = message -> {
            if (message.startsWith("bad")) {
                throw new IllegalStateException(message);
            }
            received.add(message);
        };
        ConcurrentLinkedTopicProducer<String> producer = new ConcurrentLinkedTopicProducer<String>();
        // The producer is initialised before its queue is handed to the consumer, which is why the
        // loop below skips its init.
        producer.init();
        new ConcurrentLinkedTopicConsumer<String>(handler, producer.getQueue()).init();
        JCurrQueue<String> queue = new JCurrQueue<String>();
        queue.setCallbackHandler(handler);
        List<TopicProducer<String>> producers = Arrays.asList(producer, queue,
                new ConcurrentLinkedQueueDuplex<String>(handler, 10), new ConcurrentLinkedTopicDuplex<String>(handler, 10));
        for (TopicProducer<String> each : producers) {
            if (each != producer) {
                each.init();
            }
            // Each sender gets bad and then good; good must still arrive after the handler has
            // thrown, on every one of the four senders.
            each.add("bad");
            each.add("good");
        }
        TestServers.waitFor(() -> received.size() >= producers.size(), 10000);
        // Four goods and no bad show that the exception drops only the message that caused it.
        assertEquals(Arrays.asList("good", "good", "good", "good"), received);
    }

    @Test
    public void concurrentLinkedQueueProducerHoldsWhatWasAdded() {
        ConcurrentLinkedQueueProducer<String> producer = new ConcurrentLinkedQueueProducer<String>();
        producer.init();
        producer.add("m1");
        producer.addAll(Arrays.asList("m2", "m3"));
        // No consumer is attached, so the backing queue still holds the three messages in
        // insertion order.
        assertEquals(Arrays.asList("m1", "m2", "m3"), Arrays.asList(producer.getQueue().toArray()));
    }

    @Test
    public void concurrentLinkedTopicProducerToConsumer() throws Exception {
        ConcurrentLinkedTopicProducer<String> producer = new ConcurrentLinkedTopicProducer<String>();
        producer.init();
        // The consumer reads from the producer's own queue, taken after the producer was
        // initialised.
        ConcurrentLinkedTopicConsumer<String> consumer = new ConcurrentLinkedTopicConsumer<String>(
                (QueueCallbackHandler<String>) received::add, producer.getQueue());
        consumer.init();
        addAndAddAll(producer);
    }
}
