/*
 * Holds one chat room's broker and queue settings, with getters only. Gson matches JSON keys to
 * these field names exactly, so renaming a field changes which key it reads. A key missing from
 * the JSON leaves its field null, 0 or false.
 */
package com.alnovel.rabbitmq;

/**
 * A chat room's connection and queue settings, filled by Gson from the JSON that JS passes to
 * registerChannel.
 */
public class Option {

	private String host;
	private int port;
	private String userName;
	private String passWord;
	private boolean args;
	private int messageMaxNum;
	private String topic;
	private String queueName;
	private String queue;

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public boolean isArgs() {
		return args;
	}

	public int getMessageMaxNum() {
		return messageMaxNum;
	}

	public String getTopic() {
		return topic;
	}

	public String getQueueName() {
		return queueName;
	}

	public String getQueue() {
		return queue;
	}
}
