/*
 * Holds one message's text; Gson fills content from the JSON key of the same name.
 */
package com.alnovel.rabbitmq;

/**
 * A chat message, filled by Gson from the JSON that JS passes to sendMessage.
 */
public class RMMessage {

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
