/*
 * Native module that lets JS join and leave chat rooms on a RabbitMQ broker, send messages, and
 * receive incoming ones as device events named by the room key. Each room key maps to its parsed
 * Option, Connection, Channel and setup Thread in concurrent maps. registerChannel fills these
 * maps on a worker thread, sendMessage reads the channel and option, and unRegisterChannel
 * interrupts the thread and closes the connection. Outgoing text is censored against a word list
 * read from assets at construction. Network work and asset reading run on new threads, so the
 * React methods return at once and report failures only to the log.
 */
package com.alnovel.rabbitmq;

import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RabbitMqModule extends ReactContextBaseJavaModule {

	private final String CLASS_NAME = "RabbitMqModule";
	// Shared by the registration, sending and leaving threads.
	private volatile String[] filterWords;
	/**
	 * Keyed by the room key that JS passes, and the same key names the events emitted for that
	 * room.
	 */
	private Map<String, Channel> channels = new ConcurrentHashMap<>();
	private Map<String, Connection> connections = new ConcurrentHashMap<>();
	private Map<String, Option> options = new ConcurrentHashMap<>();
	private Map<String, Thread> threads = new ConcurrentHashMap<>();

	public RabbitMqModule(ReactApplicationContext reactContext) {
		super(reactContext);
		loadFilterWords();
	}

	@Override
	public String getName() {
		return CLASS_NAME;
	}

	@ReactMethod // 注册聊天室
	public void registerChannel(final String strOption, final String key) {

		try {
			Gson gson = new Gson();
			// Parsing runs on the calling thread, and malformed JSON is caught below, so nothing
			// is registered.
			final Option option = gson.fromJson(strOption, Option.class);
			// The option is stored before any connection exists, so sendMessage can already find
			// it while the channel is still missing.
			options.put(key, option);

			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {

					ConnectionFactory factory = new ConnectionFactory();
					// Requests a 3-second heartbeat interval with the broker.
					factory.setRequestedHeartbeat(3);
					factory.setHost(option.getHost());
					factory.setPort(option.getPort());
					factory.setUsername(option.getUserName());
					factory.setPassword(option.getPassWord());

					try {
						Connection connection = factory.newConnection();
						// An earlier connection under the same key is closed only after the new
						// one has opened, so registering the key again replaces it.
						if (connections.get(key) != null && connections.get(key).isOpen()) {
							connections.get(key).close();
						}

						connections.put(key, connection);

						Channel channel = connection.createChannel();

						channels.put(key, channel);
						Log.e("TAG", "created");

						HashMap<String, Object> map = new HashMap<>();
						// isArgs selects lazy queue mode, and a positive message maximum caps the
						// queue length, while zero or less leaves it unbounded.
						if (option.isArgs())
							map.put("x-queue-mode", "lazy");
						if (option.getMessageMaxNum() > 0)
							map.put("x-max-length", option.getMessageMaxNum());

						channel.exchangeDeclare(option.getTopic(), "topic");
						// The queue is non-durable, non-exclusive and auto-delete, so the broker
						// removes it once its last consumer goes away.
						channel.queueDeclare(option.getQueueName(), false, false, true, map);
						// The routing key is getQueue, the same key sendMessage publishes with, so
						// a room also receives its own messages.
						channel.queueBind(option.getQueueName(), option.getTopic(), option.getQueue());

						Consumer consumer = new DefaultConsumer(channel) {
							@Override
							public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) throws IOException {
								// The body is decoded as UTF-8 and forwarded to JS unchanged as an
								// event named by the room key.
								String message = new String(body, "UTF-8");
								sendEvent(getReactApplicationContext(), key, message);
							}
						};

						// With autoAck set to true, each delivery counts as acknowledged once it
						// is handed over, so a message is not redelivered if JS misses it.
						channel.basicConsume(option.getQueueName(), true, consumer);

					} catch (Exception e) {
						// A connection or declaration failure is only logged, so JS is never told
						// that the room failed to open.
						Log.e("TAG", "Exception : " + e.getMessage());
					}

				}
			});

			// Stored so unRegisterChannel can interrupt it, although run ends once basicConsume
			// returns and deliveries then arrive on the client library's consumer threads.
			threads.put(key, thread);
			thread.start();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Emits on the global device event emitter, so any JS listener registered for eventName
	 * receives msg.
	 */
	private void sendEvent(ReactContext reactContext, String eventName, String msg) {
		reactContext
				.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
				.emit(eventName, msg);
	}

	@ReactMethod // 离开聊天室
	public void unRegisterChannel(final String key) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.e("TAG", "unRegisterChannel");
				// Entries stay in the maps after leaving, and a later registerChannel with the
				// same key overwrites them.
				Connection connection = connections.get(key);
				Thread thread = threads.get(key);
				Log.e("TAG", "thread : " + thread);
				if (thread != null) {
					thread.interrupt();
				}
				Log.e("TAG", "connection : " + connection);
				// Closing the connection also closes its channel, so a later sendMessage for this
				// key finds the channel closed and only logs.
				if (connection != null && connection.isOpen()) {
					try {
						connection.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	@ReactMethod // 发聊天消息
	public void sendMessage(final String key, final String strMessage, final Callback callback) {
		try {
			final Gson gson = new Gson();
			final RMMessage rmMessage = gson.fromJson(strMessage, RMMessage.class);

			new Thread(new Runnable() {
				@Override
				public void run() {
					// filterWords stays null until the word list has been loaded
					if (rmMessage.getContent() != null && filterWords != null) {
						for (String word : filterWords) {
							if (!TextUtils.isEmpty(word) && rmMessage.getContent().contains(word)) {
								// replaceAll treats word as a regular expression and replaces each
								// match with a single asterisk, so the word "bad" in "so bad"
								// gives "so *".
								String filteredMessage = rmMessage.getContent().replaceAll(word, "*");
								rmMessage.setContent(filteredMessage);
							}
						}
					}

					try {
						if (channels.get(key) != null && channels.get(key).isOpen()) {
							// Publishes the whole filtered RMMessage as JSON to the room's topic
							// exchange with getQueue as the routing key, and getBytes encodes it
							// in the platform default charset.
							channels.get(key).basicPublish(options.get(key).getTopic(), options.get(key).getQueue(), null, gson.toJson(rmMessage).getBytes());
							if (callback != null) {
								// The callback receives the filtered content, and only after a
								// publish that threw no exception.
								callback.invoke(rmMessage.getContent());
							}
						} else {
							// When the channel is missing or closed, the callback is never
							// invoked.
							Log.e("TAG", "channel_closed");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

		} catch (Exception e) {
			Log.e("TAG", e.getMessage());
		}
	}

	private void loadFilterWords() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream open = getReactApplicationContext().getAssets().open("word.txt");
					BufferedReader br = new BufferedReader(new InputStreamReader(open, "utf-8"));
					StringBuffer sb = new StringBuffer();
					String s = null;
					// Lines are joined without any separator, so words must be delimited by the
					// full-width comma, both within a line and across lines.
					while ((s = br.readLine()) != null) {
						sb.append(s);
					}
					br.close();

					// Java's split drops trailing empty strings, and any empty entry in the middle
					// is skipped by the isEmpty check in sendMessage.
					filterWords = sb.toString().split("，");
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("TAG", e.getMessage());
				}
			}
		}).start();
	}

}
