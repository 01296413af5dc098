/*
 * Runs RabbitMqModule against a live broker. Rooms A and B share one topic and queue and differ
 * only in queueName, so a message sent in either room reaches both. The test checks each room's
 * emit and the sender's callback, which both carry the filtered text. It also checks that leaving
 * a room deletes its queue and silences it while the other room keeps working.
 */
package com.alnovel.rabbitmq;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.ixrebex.App;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

/** Needs the RabbitMQ broker on 127.0.0.1:5672 (guest/guest), as .ci/run starts it. */
@RunWith(RobolectricTestRunner.class)
public class RabbitMqModuleTest {

    /**
     * Unique per instance, so queues left by earlier runs never join this test's rooms.
     */
    private final String room = "room" + System.nanoTime();
    /**
     * Copy-on-write because callbacks may add answers from the module's threads while the test
     * thread polls the list.
     */
    private final List<Object> answers = new CopyOnWriteArrayList<>();

    /**
     * The JSON that Option is read from; only the queueName suffix differs between rooms.
     */
    private String option(String queueName) {
        return "{\"host\":\"127.0.0.1\",\"port\":5672,\"userName\":\"guest\",\"passWord\":\"guest\","
                + "\"args\":true,\"messageMaxNum\":100,\"topic\":\"" + room + "\",\"queueName\":\"" + room + queueName
                + "\",\"queue\":\"chat." + room + "\"}";
    }

    private Callback answer(final String tag) {
        return new Callback() {
            @Override
            public void invoke(Object... args) {
                answers.add(tag + ":" + args[0]);
            }
        };
    }

    /** Consumers on the queue, as the broker counts them; -1 once the queue is gone. */
    private static int consumers(String queueName) throws Exception {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost("127.0.0.1");
        try (Connection connection = factory.newConnection()) {
            return connection.createChannel().queueDeclarePassive(queueName).getConsumerCount();
        } catch (java.io.IOException e) {
            return -1;
        }
    }

    private Callable<Boolean> consumed(final String queueName, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return consumers(queueName) == count;
            }
        };
    }

    private Callable<Boolean> answered(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answers.size() >= count;
            }
        };
    }

    @Test
    public void roomsShareFilteredMessagesUntilLeft() throws Exception {
        final ReactApplicationContext host = App.host(App.start());
        RabbitMqModule module = (RabbitMqModule) host.getNativeModule("RabbitMqModule");
        module.registerChannel(option("A"), room + "A");
        module.registerChannel(option("B"), room + "B");
        // Nothing is sent until each room's queue has its consumer, so both rooms can receive the
        // first message.
        App.waitFor(consumed(room + "A", 1));
        App.waitFor(consumed(room + "B", 1));

        // The callback and both receivers get the filtered text, with parts replaced by asterisks.
        module.sendMessage(room + "A", "{\"content\":\"你是笨蛋还是骗子\"}", answer("A"));
        App.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return App.jsCalls(host, "emit").size() == 2;
            }
        });
        assertEquals(Arrays.<Object>asList("A:你是*还是*"), answers);
        Set<Object> rooms = new HashSet<>();
        // Each emit carries the receiving room's name first, then the message JSON.
        for (List<Object> event : App.jsCalls(host, "emit")) {
            rooms.add(event.get(0));
            assertEquals("{\"content\":\"你是*还是*\"}", event.get(1));
        }
        assertEquals(new HashSet<Object>(Arrays.asList(room + "A", room + "B")), rooms);

        module.sendMessage(room + "B", "{\"content\":\"hello 你好\"}", answer("B"));
        App.waitFor(answered(2));
        assertEquals("B:hello 你好", answers.get(1));

        module.unRegisterChannel(room + "A");
        App.waitFor(consumed(room + "A", -1));
        // The send to the left room yields no answer. The half-second sleep after B's answer
        // leaves time for a late A answer to show up as an extra entry.
        module.sendMessage(room + "A", "{\"content\":\"gone\"}", answer("A"));
        module.sendMessage(room + "B", "{\"content\":\"still here\"}", answer("B"));
        App.waitFor(answered(3));
        Thread.sleep(500);
        assertEquals(Arrays.<Object>asList("A:你是*还是*", "B:hello 你好", "B:still here"), answers);
        // Leaves B as well, so its queue is removed like A's.
        module.unRegisterChannel(room + "B");
    }
}
