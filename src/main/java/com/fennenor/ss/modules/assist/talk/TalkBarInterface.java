/*
 * Callbacks from the chat input bar to the screen that hosts it: finished text and voice messages
 * go out through it, along with edit events for "@" and delete, and requests to scroll the list or
 * stop playback.
 */
package com.fennenor.ss.modules.assist.talk;

import android.view.KeyEvent;

/**
 * What the chat input bar (TalkBanner) asks of the chat screen that hosts it.
 */
public interface TalkBarInterface {

	/**
	 * A finished recording: the full path of the voice file and its length in seconds.
	 */
	void sendVoice(String path, int time);

	void sendText(String text);

	/**
	 * Keeps the list at its bottom while the user writes or sends.
	 */
	void scrollToSend();

	/**
	 * "@" was typed into the input.
	 */
	void artPeople();

	/**
	 * The delete key was pressed in the input.
	 */
	void delChar(KeyEvent keyEvent);

	/**
	 * A recording starts: whatever plays must stop.
	 */
	void onSendVoice();
}
