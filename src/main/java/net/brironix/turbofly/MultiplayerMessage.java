/*
 * Holds a serializable snapshot of one player's ship, sent between competitors. getBytes turns it
 * into bytes with standard Java object serialization. obtainMultiplayerMessage rebuilds it through
 * MessageInputStream, which accepts no class descriptor but this one, then overwrites the sender
 * node name with the caller's value. The package-private applied flag starts true, so a message
 * does nothing in apply until receive clears the flag.
 */
package net.brironix.turbofly;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

/**
 * Le message envoyé aux différents concurrents en cas de multijoueurs
 *
 */
public class MultiplayerMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	public float x;
	public short z;
	public float lastZ;
	/**
	 * The receiver compares this value and keeps only the highest sequence seen per player.
	 */
	public int sequence;

	public char type;
	public char lapsDone;
	public float angle;
	public float angleX, angleY, angleZ;
	public float vxb, vyb, vzb, yb, mTz;
	public char playerId;
	public boolean missileLaunched;
	/**
	 * Starts true so a locally built message is never treated as pending remote data.
	 */
	boolean applied = true;
	public char hasWeapon;
	public boolean canStart = false;
	public char ennemiHitId = 0;

	private String mName;
	/**
	 * To be used by message sender and receiver to identify this
	 * <code>Message</code> object.
	 */
	private String mSenderNodeName;

	public MultiplayerMessage() {
		sequence = 0;
	}

	public String getSenderNodeName() {
		return mSenderNodeName;
	}

	public void setSenderNodeName(String senderNodeName) {
		mSenderNodeName = senderNodeName;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	/**
	 * Any IOException is rethrown unchecked, so callers get bytes or an exception, never null.
	 */
	byte[] getBytes() {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(bout);
			oos.writeObject(this);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return bout.toByteArray();
	}

	/**
	 * Only lets this message class be deserialized from data received over the network.
	 */
	private static class MessageInputStream extends ObjectInputStream {
		MessageInputStream(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			if (!MultiplayerMessage.class.getName().equals(desc.getName()))
				throw new InvalidClassException(desc.getName(), "Unexpected class in multiplayer message");
			return super.resolveClass(desc);
		}
	}

	/**
	 * Malformed data, a rejected class or a failed cast all surface as a RuntimeException. The
	 * sender name always comes from the caller, not from the payload.
	 */
	public static MultiplayerMessage obtainMultiplayerMessage(byte[] data, String senderNodeName) {
		MultiplayerMessage multiplayerMessage = null;
		ByteArrayInputStream bin = new ByteArrayInputStream(data);
		try {
			ObjectInputStream ois = new MessageInputStream(bin);
			multiplayerMessage = (MultiplayerMessage) ois.readObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		multiplayerMessage.mSenderNodeName = senderNodeName;
		return multiplayerMessage;
	}

}
