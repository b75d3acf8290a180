/*
 * Stand-in for the Chord library (com.samsung.chord), which no registry serves: the members that
 * the game calls, over UDP on this machine. See ChordManager.
 */
package com.samsung.chord;

public interface IChordManagerListener {
	void onStarted(String userNodeName, int reason);

	void onNetworkDisconnected();

	void onError(int reason);
}
