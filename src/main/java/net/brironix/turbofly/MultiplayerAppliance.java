/*
 * Exchanges ship state between players in a multiplayer race. prepareSend copies the local ship's
 * state and the InGame lap and player counters into that ship's own message, increments its
 * sequence and sends it. receive ignores the local player's own messages. While the game is paused
 * it runs a start handshake, then stores the message on the matching competitor only when its
 * sequence is higher. Once per frame, applyAll copies each stored message into the non-local
 * ships. The applied flag makes each message take effect at most once.
 */
package net.brironix.turbofly;

import net.brironix.tools.Brironix2D3D;
import net.brironix.turbofly.models.Piste;
import net.brironix.turbofly.models.Vaisseau;

/**
 * Partie multijoueurs.
 * 
 * 
 */
public class MultiplayerAppliance {

	public static void prepareSend() {
		Vaisseau player = InGame.player;
		MultiplayerMessage message = player.message;

		message.type = 'P';

		message.playerId = (char) InGame.playerId;
		message.lapsDone = (char) InGame.lapsDone;
		// Receivers keep a message only if its sequence exceeds the stored one, so this counter
		// orders the stream and lets stale or repeated messages be dropped.
		message.sequence++;
		// A client becomes ready as soon as it sends. The host (id 0) only becomes ready in
		// receive, once every other player has reported ready.
		if (message.playerId != 0)
			message.canStart = true;

		message.missileLaunched = player.missileLaunched;
		message.hasWeapon = (char) player.hasWeapon;

		message.angle = player.angle;
		message.angleX = player.angleX;
		message.angleY = player.angleY;
		message.angleZ = player.angleZ;

		message.lastZ = InGame.lastZ;

		message.vxb = player.vxb;
		message.vyb = player.vyb;
		message.vzb = player.vzb;
		message.mTz = player.mTz;
		message.yb = player.yb;

		// z is narrowed to a short and sent relative to the sender's current lap; apply adds the
		// lap offset back.
		message.z = (short) (player.z);
		message.x = player.x;

		Multiplayer.send(message);

		// The hit id is cleared after sending, so a value set before this send is not repeated in
		// later messages unless it is set again.
		message.ennemiHitId = 0;

	}

	public static void receive(MultiplayerMessage mess) {
		if (mess.playerId != InGame.playerId) {
			// Host side: it records the sender's ready flag, then ANDs the flags of players 1 to
			// nbPlayers-1 into its own flag, which starts as true.
			if (InGame.paused && InGame.playerId == 0 && InGame.concurrents != null && InGame.concurrents.length > mess.playerId) {
				MultiplayerMessage hostMessage = InGame.concurrents[0].message;
				InGame.concurrents[mess.playerId].message.canStart = mess.canStart;
				hostMessage.canStart = true;
				for (int i = 1; i < InGame.nbPlayers; i++)
					hostMessage.canStart = hostMessage.canStart && InGame.concurrents[i].message.canStart;

				// When all players are ready, the host unpauses and sends at once so clients see
				// canStart in its message. Both Brironix2D3D timestamps restart at that moment.
				if (hostMessage.canStart) {
					InGame.paused = false;
					prepareSend();
					Brironix2D3D.timec = System.currentTimeMillis();
					Brironix2D3D.time = System.currentTimeMillis();
				}
			}
			if (InGame.paused && mess.playerId == 0 && mess.canStart) {
				InGame.paused = false;
				Brironix2D3D.timec = System.currentTimeMillis();
				Brironix2D3D.time = System.currentTimeMillis();
			}

			// Marks the message as pending for apply.
			mess.applied = false;
			// For example, if sequence 12 is stored, an incoming 11 or 12 is ignored and 13
			// replaces it.
			if (InGame.concurrents != null && InGame.concurrents.length > mess.playerId && InGame.concurrents[mess.playerId] != null && (InGame.concurrents[mess.playerId].message == null || InGame.concurrents[mess.playerId].message.sequence < mess.sequence))
				InGame.concurrents[mess.playerId].message = mess;
		}
	}

	public static void applyAll() {
		for (int i = 0; i < InGame.nbConcurrents; i++) {
			// The local ship is driven locally and is never overwritten from messages.
			if (!InGame.concurrents[i].isPlayer)
				apply(InGame.concurrents[i]);
		}
	}

	public static void apply(Vaisseau player) {
		MultiplayerMessage msg = player.message;
		if (!msg.applied) {
			msg.applied = true;
			player.angle = msg.angle;
			player.angleX = msg.angleX;
			player.angleY = msg.angleY;
			player.vxb = msg.vxb;
			player.vyb = msg.vyb;
			player.vzb = msg.vzb;
			player.mTz = msg.mTz;
			player.yb = msg.yb;
			// Converts the remote z into the local lap frame. With tailleCircuit 1000, a remote z
			// of 200 on lap 3 seen from local lap 2 gives 200 + 3000 - 2000 = 1200. nowOnZ is only
			// called when this differs.
			if (player.z != msg.z + msg.lapsDone * Piste.tailleCircuit - InGame.lapsDone * Piste.tailleCircuit)
				player.nowOnZ(msg.z + msg.lapsDone * Piste.tailleCircuit - InGame.lapsDone * Piste.tailleCircuit);
			player.x = msg.x;

			// A launch is replayed only when the local copy still holds a weapon and the message
			// shows a missile launched with no weapon left. Copying hasWeapon afterwards stops it
			// from repeating.
			if (player.hasWeapon != Vaisseau.NONE && msg.missileLaunched && msg.hasWeapon == Vaisseau.NONE) {
				System.out.println("TURBOFLY launch ");
				player.launchWeapon();
			}
			player.hasWeapon = msg.hasWeapon;

			player.majRelXYZ();

		}
	}
}
