/*
 * Holds the game-level multiplayer state in statics: found rooms for a searcher, the player list
 * for a host. Network actions are forwarded to Chord. A host calls create, which resets the list
 * with itself at index 0. Chord then reports joins and leaves through onPlayerJoin and
 * onPlayerLeave, and startGame sends each player a 'C' message with its index. On the receiving
 * side, receive passes 'P' to MultiplayerAppliance and uses 'C' to set up InGame and Tracks and
 * launch the game.
 */
package net.brironix.turbofly;

import java.util.ArrayList;
import java.util.List;

import net.brironix.tools.BrironixTools;
import net.brironix.turbofly.levels.Tracks;

public class Multiplayer {
	public static List<Player> players;
	/**
	 * A snapshot of players taken at game start; each index equals the playerId sent to that
	 * player.
	 */
	public static Player[] playersIngame;
	public static List<Room> rooms;
	private static boolean gameStarted;
	
	public static class Room {
		public Player owner;
		
		public Room(Player owner_) {
			owner = owner_;
		}
		
		public void join() {
			Chord.join(this);
		}
		
		public void cancel() {
			Chord.cancelJoin(this);
		}
	}
	
	public static class Player {
		public String name;
		public String nodeName;
		
		/**
		 * Used for the local host entry, whose nodeName stays null.
		 */
		public Player(String name_) {
			name = name_;
		}
		
		public Player(String name_, String nodeName_) {
			name = name_;
			nodeName = nodeName_;
		}
	}
	
	public static Room joinedRoom;
	public static boolean joined = false;
	
	public static void sendToPlayer(MultiplayerMessage msg, Player pl) {
		Chord.sendToPlayer(msg, pl);
	}
	
	public static void send(MultiplayerMessage msg) {
		Chord.send(msg);
	}
	
	public static void receive(MultiplayerMessage msg) {
		if (msg.type == 'P')
			MultiplayerAppliance.receive(msg); // en jeu
		else if (msg.type == 'C') {
			// commencer une partie
			if (msg.ennemiHitId >= Tracks.trackEnv.length || msg.playerId >= msg.hasWeapon)
				return;
			InGame.playerId = msg.playerId;
			InGame.nbPlayers = msg.hasWeapon;
			InGame.vaisseau = msg.lapsDone;
			Tracks.currentTrack = msg.ennemiHitId;
			Tracks.currentBaseship = InGame.vaisseau;
			Tracks.currentLvlSpeed = 1.05;
			InGame.circuitId = Tracks.trackEnv[Tracks.currentTrack];
			Menu.launchGame(Tracks.currentMode);
		}
	}
	
	public static void joinGame(Room room) {
		// demande à rejoindre une room, et se prépare à recevoir les confirmations à rejoindre
		if (joinedRoom != null)
			joinedRoom.cancel();
    	room.join();
    	joined = true;
    	joinedRoom = room;
    }
	
	public static void findGame() {
		// recherche un jeu
		rooms = new ArrayList<Room>();
		joined = false;
		Chord.findGame();
	}
    
    public static void cancelCreation() {
		// détruit une room crée
    	Chord.cancelCreation();
    }
    
    public static void cancelJoin() {
    	if (joined) {
    		joinedRoom.cancel();
    		joined = false;
    	}
    	
    	// Chord.chrd must be non-null here.
    	Chord.chrd.stopChord();
    }
    
    public static void create() {
    	// crée une room
    	gameStarted = false;
    	players = new ArrayList<Player>();
    	InGame.playerId = 0;
    	InGame.nbPlayers = 1;
    	// The host goes in first, so it is index 0 and has a null node name.
    	players.add(new Multiplayer.Player(BrironixTools.getStringValue("username", "noname")));
    	
    	Chord.create();
    }
    
    public static void onPlayerJoin(Player player) {
    	// nbPlayers is kept in step with the size of players: create sets 1 for its single entry.
    	InGame.nbPlayers++;
		players.add(player);
    }
    
    public static void onPlayerLeave(String nodeName) {
    	Player leaving = null;
    	for (Player p : players)
    		if (p.nodeName == null ? nodeName == null : p.nodeName.equals(nodeName))
    			leaving = p;
    	if (leaving != null) {
    		players.remove(leaving);
    		InGame.nbPlayers--;
    	}
    }
    
    public static void startGame() {
    	gameStarted = true;
    	Chord.stopAdvertising();
    	
    	// send game start to each player
    	MultiplayerMessage msg = new MultiplayerMessage();
        msg.type = 'C';
        // These values are stored in char fields and read back by receive on the other side.
        msg.ennemiHitId = (char)Tracks.currentTrack;
        msg.hasWeapon = (char)InGame.nbPlayers;
        msg.lapsDone = (char)InGame.vaisseau;
        playersIngame = new Player[players.size()];
        // The same message object is reused and only playerId changes, so each player, the host at
        // index 0 included, gets its own list index.
        for (char i = 0; i < players.size(); i++) {
        	playersIngame[i] = players.get(i);
        	msg.playerId = i;
        	sendToPlayer(msg, playersIngame[i]);
        }
    }
}
