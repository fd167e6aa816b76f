package org.cocos2dx.cpp;

/**
 * One chat line: who wrote it, what it says, and its type (0 received, 1 sent).
 */
public class ChatMsg {
	private String name;
	private String content;
	private int type;

	public ChatMsg(String name, String content, int type) {
		this.name = name;
		this.content = content;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public int getType() {
		return type;
	}
}
