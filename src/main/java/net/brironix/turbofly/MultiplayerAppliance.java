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

	/**
	 * Fills the local ship's reusable message with its current state and sends it to the other
	 * players.
	 */
	public static void prepareSend() {
		Vaisseau player = InGame.player;
		MultiplayerMessage mess2 = player.message;

		mess2.type = 'P';

		mess2.playerId = (char) InGame.playerId;
		mess2.lapsDone = (char) InGame.lapsDone;
		// Receivers keep a message only if its sequence is higher than the one they hold, so this
		// must grow on every send.
		mess2.sequence++;
		// Only non-host players declare themselves ready here; player 0 sets its own flag once
		// everyone else is ready.
		if (mess2.playerId != 0)
			mess2.canStart = true;

		mess2.missileLaunched = player.missileLaunched;
		mess2.hasWeapon = (char) player.hasWeapon;

		mess2.angle = player.angle;
		mess2.angleX = player.angleX;
		mess2.angleY = player.angleY;
		mess2.angleZ = player.angleZ;

		mess2.lastZ = InGame.lastZ;

		mess2.vxb = player.vxb;
		mess2.vyb = player.vyb;
		mess2.vzb = player.vzb;
		mess2.mTz = player.mTz;
		mess2.yb = player.yb;

		// z is sent within the current lap; receivers rebuild the absolute position from lapsDone.
		mess2.z = (short) (player.z);
		mess2.x = player.x;

		Multiplayer.send(mess2);

		// The same message object is sent again next time, so a hit is cleared here to report it
		// only once.
		mess2.ennemiHitId = 0;

	}

	public static void receive(MultiplayerMessage mess) {
		if (mess.playerId != InGame.playerId) {
			// Host side while paused: record each player's readiness and unpause only when players
			// 1 to nbPlayers-1 are all ready.
			if (InGame.paused && InGame.playerId == 0 && InGame.concurrents != null && InGame.concurrents.length > mess.playerId) {
				MultiplayerMessage mess2 = InGame.concurrents[0].message;
				InGame.concurrents[mess.playerId].message.canStart = mess.canStart;
				mess2.canStart = true;
				for (int i = 1; i < InGame.nbPlayers; i++)
					mess2.canStart = mess2.canStart && InGame.concurrents[i].message.canStart;

				if (mess2.canStart) {
					InGame.paused = false;
					// Sends the host's canStart so the other players unpause too.
					prepareSend();
					// Restarts the frame clocks so the time spent waiting is not counted as race
					// time.
					Brironix2D3D.timec = System.currentTimeMillis();
					Brironix2D3D.time = System.currentTimeMillis();
				}
			}
			if (InGame.paused && mess.playerId == 0 && mess.canStart) {
				InGame.paused = false;
				Brironix2D3D.timec = System.currentTimeMillis();
				Brironix2D3D.time = System.currentTimeMillis();
			}

			// Marked as not applied so that apply copies it onto the ship once.
			mess.applied = false;
			// Older or out-of-order messages are dropped.
			if (InGame.concurrents != null && InGame.concurrents.length > mess.playerId && InGame.concurrents[mess.playerId] != null && (InGame.concurrents[mess.playerId].message == null || InGame.concurrents[mess.playerId].message.sequence < mess.sequence))
				InGame.concurrents[mess.playerId].message = mess;
		}
	}

	public static void applyAll() {
		for (int i = 0; i < InGame.nbConcurrents; i++) {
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
			// Converts to local lap terms, e.g. tailleCircuit 1000, z 300, sender on lap 2, local
			// on lap 1: 300 + 2000 - 1000 = 1300.
			if (player.z != msg.z + msg.lapsDone * Piste.tailleCircuit - InGame.lapsDone * Piste.tailleCircuit)
				player.nowOnZ(msg.z + msg.lapsDone * Piste.tailleCircuit - InGame.lapsDone * Piste.tailleCircuit);
			player.x = msg.x;

			// A missile is fired here only when the remote ship still holds a weapon locally and
			// the message shows it launched and now has none.
			if (player.hasWeapon != Vaisseau.NONE && msg.missileLaunched && msg.hasWeapon == Vaisseau.NONE) {
				System.out.println("TURBOFLY launch ");
				player.launchWeapon();
			}
			player.hasWeapon = msg.hasWeapon;

			player.majRelXYZ();

		}
	}
}
