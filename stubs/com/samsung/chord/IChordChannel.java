/*
 * Stand-in for the Chord library (com.samsung.chord), which no registry serves: the members that
 * the game calls, over UDP on this machine. See ChordManager.
 */
package com.samsung.chord;

public interface IChordChannel {
	String getName();

	/** Sends the payload to every node of the channel. */
	boolean sendDataToAll(String payloadType, byte[][] payload);

	/** Sends the payload to one node of the channel; an unknown node gets nothing. */
	boolean sendData(String toNode, String payloadType, byte[][] payload);
}
