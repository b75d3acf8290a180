package net.brironix.turbofly;

import com.samsung.chord.IChordChannelListener;

/** Empty channel callbacks, so that a listener overrides only those it needs. */
public class IChordChannelListenerAdapter implements IChordChannelListener {
	@Override
	public void onNodeJoined(String fromNode, String fromChannel) {
	}

	@Override
	public void onNodeLeft(String fromNode, String fromChannel) {
	}

	@Override
	public void onDataReceived(String fromNode, String fromChannel, String payloadType, byte[][] payload) {
	}
}
