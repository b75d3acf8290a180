/*
 * Runs multiplayer discovery and messaging over Samsung Chord, using a public channel named
 * "Chord" for room adverts and a private channel per room, named after the host's user name. The
 * static methods drive one static instance, chrd. Three flags, isCreating, isJoining and isJoined,
 * pick the node's role, and creating a new instance first stops the old one. Startup is
 * asynchronous: the constructor starts the manager, onStarted joins the public channel (and, for a
 * host, its own private channel), and the public join triggers sayImHere. Payloads of this app's
 * type are decoded into MultiplayerMessage: 'R' adverts and withdrawals, 'J' join requests and
 * leaves, and other private messages go to Multiplayer.receive.
 */
package net.brironix.turbofly;

import android.content.Context;
import android.os.Environment;

import com.samsung.chord.ChordManager;
import com.samsung.chord.IChordChannel;
import com.samsung.chord.IChordChannelListener;
import com.samsung.chord.IChordManagerListener;

import java.util.HashMap;

import net.brironix.tools.Dialog;
import net.brironix.tools.BrironixTools;
import net.brironix.turbofly.glsurface.GLSurface;
import net.brironix.turboflymulti.R;

public class Chord {
    /**
     * Sends to a single node on the current private channel; this does nothing while no instance
     * exists.
     */
    public static void sendToPlayer(MultiplayerMessage msg, Multiplayer.Player pl) {
    	if (chrd != null)
    		chrd.sendPrivateMessage(msg, pl.nodeName);
    }
    
    /**
     * Sends to every node on the current private channel.
     */
    public static void send(MultiplayerMessage msg) {
    	if (chrd != null)
    		chrd.sendPrivateMessage(msg);
    }
    
    public static void findGame() {
		// recherche un jeu
    	System.out.println("TURBOFLY chord findgame");
    	// Any previous session is stopped and its errors ignored, so searching can restart from
    	// any state.
    	if (chrd != null) {
    		try {
    			chrd.stopChord();
    		} catch (Exception e) {
    			
    		}
    	}
		chrd = new Chord(JumpyBall.instance, "turbofly");
		isCreating = false;
		isJoining = true;
		isJoined = false;
		Chord.names = new HashMap<String, String>();
    }
    
    /**
     * A public 'R' with canStart false makes searching nodes drop this room (see
     * handlePublicMessage). The connection is then stopped. chrd must be non-null here.
     */
    public static void cancelCreation() {
		// détruit une partie crée
		isCreating = false;
		MultiplayerMessage msg = new MultiplayerMessage();
        msg.setName(myname);
        msg.canStart = false;
        msg.type = 'R';
        chrd.sendPublicMessage(msg);
		chrd.stopChord();
    }
    
    public static void leaveGame() {
		// quitte une partie
		if (chrd != null)
			chrd.stopChord();
    }
    
    public static void create() {
    	// crée une partie
    	System.out.println("TURBOFLY chord create");
    	if (chrd != null) {
	    	try {
				chrd.stopChord();
			} catch (Exception e) {
				
			}
    	}
    	Chord.names = new HashMap<String, String>();
		// The flags and myname are set before construction, because onChordStarted reads
		// isCreating and uses myname as the name of the host's private channel.
		Chord.isCreating = true;
		Chord.isJoining = false;
		Chord.isJoined = false;
		Chord.myname = BrironixTools.getStringValue("username", "noname");
		chrd = new Chord(JumpyBall.instance, "turbofly");
    }
    
    /**
     * Announces the node according to its role. A searcher sends a public 'J', which makes every
     * host re-advertise. A host sends a public 'R' with canStart true. A joined player sends 'J'
     * on the private channel so the host adds it as a player. With no flag set, nothing is sent.
     */
    public static void sayImHere() {
		if (chrd != null) {
    		if (isJoining) {
    			myname = BrironixTools.getStringValue("username", "noname");
    			MultiplayerMessage msg = new MultiplayerMessage();
				msg.setName(myname);
				msg.canStart = true;
				msg.type = 'J';
    			chrd.sendPublicMessage(msg);
    		}
    		else if (isCreating) {
    			MultiplayerMessage msg = new MultiplayerMessage();
				msg.setName(myname);
				msg.canStart = true;
				msg.type = 'R';
    			chrd.sendPublicMessage(msg);
    		}
    		else if (isJoined) {
    			MultiplayerMessage msg = new MultiplayerMessage();
				msg.setName(myname);
				msg.canStart = true;
				msg.type = 'J';
				chrd.sendPrivateMessage(msg);
    		}
    	}
    }
    
    /**
     * Sends the same withdrawal as cancelCreation but keeps the connection open, so the game start
     * messages can still go out on the private channel.
     */
    public static void stopAdvertising() {
    	// prévient qu'on a plus de joueurs qui peuvent rejoindre, et qu'on commence
    	isCreating = false;
    	MultiplayerMessage msg = new MultiplayerMessage();
        msg.setName(myname);
        msg.canStart = false;
        msg.type = 'R';
        chrd.sendPublicMessage(msg);
    }
    
    public static void join(Multiplayer.Room room) {
    	// demande à rejoindre une room, et se prépare à recevoir les confirmations à rejoindre
    	isJoining = false;
		isJoined = true;
    	// The owner's name is also the channel the host joined in onChordStarted, so both nodes
    	// meet on the same private channel.
    	chrd.joinPrivateChannel(room.owner.name);
    	
    }
    
    /**
     * A private 'J' with canStart false makes the host call onPlayerLeave for this node. The node
     * then leaves the private channel but stays connected to Chord.
     */
    public static void cancelJoin(Multiplayer.Room room) {
    	MultiplayerMessage msg = new MultiplayerMessage();
        msg.setName(myname);
        msg.canStart = false;
        msg.type = 'J';
        chrd.sendPrivateMessage(msg);
    	chrd.stopJoin();
    }
    
	/**
	 * create sets only isCreating, findGame sets only isJoining, and join moves the node from
	 * joining to joined.
	 */
	private static boolean isCreating = false;
	private static boolean isJoining = false;
	private static boolean isJoined = false;
	/**
	 * Appended to the app id to form the payload type. Both channel listeners ignore data of any
	 * other type.
	 */
	private static final String PAYLOAD_SUFFIX = "_CHORD_TYPE";

	public enum ChordStartedEvent {
		INSTANCE
	}

	public enum ChordDisconnectedEvent {
		INSTANCE
	}

	public enum ChordErrorEvent {
		INSTANCE
	}

	public enum ChordStartFailedEvent {
		INSTANCE
	}

	public enum JoinedToPublicChannelEvent {
		INSTANCE
	}

	public enum JoinedToPrivateChannelEvent {
		INSTANCE
	}

	public enum NodeLeftOnPublicChannelEvent {
		INSTANCE
	}

	public enum NodeJoinedOnPublicChannelEvent {
		INSTANCE
	}

	private final String mPayloadType;
	private final ChordManager mChordManager;
	private IChordChannel mPublicChannel;
	private IChordChannel mPrivateChannel;



	/**
	 * The callbacks arrive on the looper set in the constructor and are forwarded to the instance
	 * methods below.
	 */
	private final IChordManagerListener mChordManagerListener = new IChordManagerListener() {
		@Override
		public void onNetworkDisconnected() {
			onChordDisconnected();
		}

		@Override
		public void onError(int reason) {
			onChordError(reason);
		}

		@Override
		public void onStarted(String userNodeName, int reason) {
			onChordStarted(userNodeName, reason);			
		}
	};

	private final IChordChannelListener mChordPublicChannelListener = new IChordChannelListenerAdapter() {
		@Override
		public void onDataReceived(String fromNode, String fromChannel, String payloadType, byte[][] payload) {
			if (mPayloadType.equals(payloadType)) {
				// Only payload[0] is decoded, matching the send methods, which always wrap a
				// single byte array.
				MultiplayerMessage receivedMessage =
						MultiplayerMessage.obtainMultiplayerMessage(payload[0], fromNode);
				handlePublicMessage(receivedMessage);
			}
		}

		@Override
		public void onNodeJoined(String fromNode, String fromChannel) {
			onNodeJoinedOnPublicChannel(fromNode);
		}

		@Override
		public void onNodeLeft(String fromNode, String fromChannel) {
			onNodeLeftOnPublicChannel(fromNode);
		}
	};

	private final IChordChannelListener mChordPrivateChannelListener = new IChordChannelListenerAdapter() {
		@Override
		public void onDataReceived(String fromNode, String fromChannel, String payloadType, byte[][] payload) {
			if (mPayloadType.equals(payloadType)) {
				MultiplayerMessage receivedMessage =
						MultiplayerMessage.obtainMultiplayerMessage(payload[0], fromNode);
				handlePrivateMessage(receivedMessage);
			}
		}

		@Override
		public void onNodeLeft(String fromNode, String fromChannel) {
			onNodeLeftOnPrivateChannel(fromNode);
		}

		@Override
		public void onNodeJoined(String fromNode, String fromChannel) {
			onNodeJoinedOnPrivateChannel(fromNode);
		}
	};

	private static HashMap<String, String> names;
	private static String myname;

	/**
	 * Holds the current session; stopChord sets it back to null.
	 */
	public static Chord chrd = null;
	
	Chord(Context context, String appId) {
		// For example, the app id "turbofly" gives the payload type "turbofly_CHORD_TYPE".
		mPayloadType = appId + PAYLOAD_SUFFIX;

		mChordManager = ChordManager.getInstance(context);
		mChordManager.setTempDirectory(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Chord");
		// Manager events are delivered on the activity's main looper.
		mChordManager.setHandleEventLooper(JumpyBall.instance.getMainLooper());

		int result = -1;
		Integer interfaceType = null;
		// use the first available interface
		for (Integer type : mChordManager.getAvailableInterfaceTypes()) {
			System.out.println("TURBOFLY chord "+type+" is available.");
			if (interfaceType == null) {
				interfaceType = type;
			}
		}
		// When no interface is available, result stays -1, so the start-failed path below runs.
		// Only 0 from start counts as success.
		if(interfaceType != null) {
			result = mChordManager.start(interfaceType, mChordManagerListener);
		}

		if (result != 0) {
			onChordStartFailed(result);
		}
	}

	/**
	 * Leaves whichever channels were joined before stopping the manager, then clears the static
	 * chrd.
	 */
	public void stopChord() {
		if (mPublicChannel != null)
			mChordManager.leaveChannel(mPublicChannel.getName());
		if (mPrivateChannel != null)
			mChordManager.leaveChannel(mPrivateChannel.getName());
		mChordManager.stop();
		chrd = null;
	}
	
	/**
	 * Leaves only the private channel; the public channel and the manager keep running.
	 */
	public void stopJoin() {
		
		if (mPrivateChannel != null)
			mChordManager.leaveChannel(mPrivateChannel.getName());
	}

	void joinPrivateChannel(String name) {
		// onJoinedToPrivateChannel is called right after joinChannel returns, not from a channel
		// callback.
		mPrivateChannel = mChordManager.joinChannel(name, mChordPrivateChannelListener);
		onJoinedToPrivateChannel(mPrivateChannel);
		for (IChordChannel channel : mChordManager.getJoinedChannelList()) {
			System.out.println("TURBOFLY chord chord "+channel.getName());
		}
	}

	void joinPublicChannel() {
		mPublicChannel = mChordManager.joinChannel("Chord", mChordPublicChannelListener);

		if (mPublicChannel == null) {
			System.out.println("TURBOFLY chord JOIN PUBLIC A ECHOUE ");
		}
		// This is called even when the join returned null. sayImHere then runs, and
		// sendPublicMessage only logs an error.
		onJoinedToPublicChannel(mPublicChannel);
	}

	/**
	 * Sets GLSurface state 3, reloads the menu and shows a one-button disconnection dialog.
	 */
	void onChordDisconnected() {
		GLSurface.state = 3;
		GLSurface.menu.load();
		GLSurface.menu.show(new Dialog().setMessage("Multiplayer connection error, you were disconnected.").setNegativeButton(Messages.getString(R.string.GLSurfaceViewS49), 1) );
	}

	void onChordError(int reason) {
		System.out.println("TURBOFLY chord CHORD ERROR "+reason);
	}

	/**
	 * Uses the same menu fallback as a disconnection, but with a message about the network
	 * settings.
	 */
	void onChordStartFailed(int reason) {
		System.out.println("TURBOFLY chord CHORD START FAILED "+reason);
		GLSurface.state = 3;
		GLSurface.menu.load();
		GLSurface.menu.show(new Dialog().setMessage("Multiplayer is not available now, check WIFI settings!.").setNegativeButton(Messages.getString(R.string.GLSurfaceViewS49), 1) );
	}

	void onChordStarted(String userNodeName, int reason) {
		// Acts through the static chrd rather than this, so chrd must already hold the instance
		// when the start callback arrives.
		chrd.joinPublicChannel();
		if (isCreating) {
			chrd.joinPrivateChannel(myname);
		}
	}

	void onJoinedToPublicChannel(IChordChannel publicChannel) {
		System.out.println("TURBOFLY chord onjoined");
    	Chord.sayImHere();
	}

	void onJoinedToPrivateChannel(IChordChannel privateChannel) {
	}

	void onNodeLeftOnPublicChannel(String fromNode) {
	}

	void onNodeJoinedOnPublicChannel(String fromNode) {
	}

	/**
	 * Only the host tracks players; the leaving node is matched by its node name in
	 * Multiplayer.onPlayerLeave.
	 */
	void onNodeLeftOnPrivateChannel(String fromNode) {
		if(isCreating)
			Multiplayer.onPlayerLeave(fromNode);
	}

	void onNodeJoinedOnPrivateChannel(String fromNode) {
	}

	/**
	 * When the public channel is missing, the message is dropped and only logged.
	 */
	void sendPublicMessage(MultiplayerMessage m) {
		if (mPublicChannel != null) {
			
			System.out.println("TURBOFLY chord send public message");
			mPublicChannel.sendDataToAll(mPayloadType, new byte[][]{m.getBytes()});
		}
		else {
			System.out.println("TURBOFLY chord ERROR");
		}
	}
	
	void sendPrivateMessage(MultiplayerMessage m, String node) {
		if (mPrivateChannel != null) {
			System.out.println("TURBOFLY chord public message sent "+m.type+" "+m.getName());
			mPrivateChannel.sendData(node, mPayloadType, new byte[][]{m.getBytes()});
		}
	}
	
	void sendPrivateMessage(MultiplayerMessage m) {
		if (mPrivateChannel != null) {
			System.out.println("TURBOFLY chord private message sent "+m.type+" "+m.getName());
			mPrivateChannel.sendDataToAll(mPayloadType, new byte[][]{m.getBytes()});
		}
	}

	/**
	 * Example: a searcher receives 'R' canStart true from "alice". It scans rooms for an owner
	 * named "alice" and adds a room only if none matches. 'R' with canStart false removes the last
	 * matching room. A host that receives a public 'J' re-broadcasts its advert, so nodes that
	 * start searching later still see it. Multiplayer.rooms must already exist, which
	 * Multiplayer.findGame ensures.
	 */
	void handlePublicMessage(MultiplayerMessage message) {
		System.out.println("TURBOFLY chord public message received !!!! "+message.type+" "+message.getName());
		if (isJoining) {
			if (message.type == 'R') {
				// reçu une room! savoir si on peut créer ou détruire une room
				if (message.canStart) {
					int i = -1;
					for (int k = 0; k < Multiplayer.rooms.size(); k++) {
						if (Multiplayer.rooms.get(k).owner.name.equals(message.getName())) {
							i=k;
						}
					}
					if (i == -1) {
						Multiplayer.rooms.add(new Multiplayer.Room(new Multiplayer.Player(message.getName(), message.getSenderNodeName())));
					}
				}
				else {
					int i = -1;
					for (int k = 0; k < Multiplayer.rooms.size(); k++) {
						if (Multiplayer.rooms.get(k).owner.name.equals(message.getName())) {
							i=k;
						}
					}
					if (i != -1) {
						Multiplayer.rooms.remove(i);
					}
				}
			}
		}
		if (isCreating) {
			if (message.type == 'J') {
				// confirmer à la personne que la room est OK à rejoindre
				MultiplayerMessage msg = new MultiplayerMessage();
	  	        msg.setName(myname);
	  	        msg.canStart = true;
	  	        msg.type = 'R';
	  	        chrd.sendPublicMessage(msg);
			}
		}
	}
	
	/**
	 * 'J' is handled only by a host. canStart true adds the sender unless a player with that name
	 * is already listed; canStart false removes the sender by node name. Every other type goes to
	 * Multiplayer.receive, whatever the role.
	 */
	void handlePrivateMessage(MultiplayerMessage message) {
		System.out.println("TURBOFLY chord private message received !!!! "+message.type+" "+message.getName());
		if (message.type == 'J') {
			if(isCreating) {
				if (message.canStart) {
					int i = -1;
					for (int k = 0; k < Multiplayer.players.size(); k++) {
						if (Multiplayer.players.get(k).name.equals(message.getName())) {
							i=k;
						}
					}
					if (i == -1) {
						Multiplayer.onPlayerJoin(new Multiplayer.Player(message.getName(), message.getSenderNodeName()));
					}
				}
				else {
					Multiplayer.onPlayerLeave(message.getSenderNodeName());
				}
			}
		}
		else {
			Multiplayer.receive(message);
		}
	}
	
	String getNodeName() {
		return mChordManager.getName();
	}
}
