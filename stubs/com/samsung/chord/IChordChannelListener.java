/*
 * Stand-in for the Chord library (com.samsung.chord), which no registry serves: the members that
 * the game calls, over UDP on this machine. See ChordManager.
 */
package com.samsung.chord;

public interface IChordChannelListener {
	void onNodeJoined(String fromNode, String fromChannel);

	void onNodeLeft(String fromNode, String fromChannel);

	void onDataReceived(String fromNode, String fromChannel, String payloadType, byte[][] payload);
}
