/*
 * Runs the multiplayer flows under Robolectric. The game's own Chord node and a peer node made
 * here exchange MultiplayerMessage bytes over channels on this machine. waitFor repeats a send,
 * idles the main looper and draws a frame until the game reaches the expected state. The peer's
 * listener collects every message the game sends into got, so tests can check the game's replies.
 * One test skips the network and feeds states straight to MultiplayerAppliance. The After hook
 * leaves the game and stops the peer, so no channel stays open for the next test.
 */
package net.brironix.turbofly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.samsung.chord.ChordManager;
import com.samsung.chord.IChordChannel;
import com.samsung.chord.IChordManagerListener;
import com.samsung.chord.a.UDPUnicastReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import net.brironix.tools.BrironixTools;
import net.brironix.turbofly.glsurface.GLSurface;

@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest {
	static final String TYPE = "turbofly_CHORD_TYPE";
	/**
	 * Holds the last node made by peer(), so stop() can shut it down after each test.
	 */
	ChordManager peer;
	/**
	 * Filled only while the main looper is idled, so tests read it after a waitFor.
	 */
	final List<MultiplayerMessage> got = new ArrayList<MultiplayerMessage>();

	/** A node on this machine, as the stand-in makes it. */
	static ChordManager node(Game g) {
		ChordManager node = ChordManager.getInstance(g.activity);
		// Chord events are handled on the main looper, so they arrive only when a test idles it,
		// as waitFor does.
		node.setHandleEventLooper(Looper.getMainLooper());
		node.start(ChordManager.INTERFACE_TYPE_WIFI, new IChordManagerListener() {
			public void onStarted(String name, int reason) {
			}

			public void onNetworkDisconnected() {
			}

			public void onError(int reason) {
			}
		});
		return node;
	}

	/** Another copy of the game's node on this machine. */
	IChordChannel peer(Game g, String channel) {
		peer = node(g);
		// Joining the channel named after the host's username puts the peer in that host's room.
		return peer.joinChannel(channel, new IChordChannelListenerAdapter() {
			@Override
			public void onDataReceived(String from, String ch, String type, byte[][] payload) {
				// Only the first payload part is decoded, since every send in these tests carries
				// one message's bytes.
				got.add(MultiplayerMessage.obtainMultiplayerMessage(payload[0], from));
			}
		});
	}

	static MultiplayerMessage message(char type, String name, boolean canStart) {
		MultiplayerMessage m = new MultiplayerMessage();
		m.type = type;
		m.setName(name);
		m.canStart = canStart;
		return m;
	}

	/** A ready racer's ship state, as another game sends it during a race. */
	static MultiplayerMessage state(int playerId, int sequence) {
		// The name is P followed by the id, for example P2 for playerId 2. canStart is true, so
		// the host counts that racer as ready.
		MultiplayerMessage m = message('P', "P" + playerId, true);
		m.playerId = (char) playerId;
		m.sequence = sequence;
		return m;
	}

	static void waitFor(Game g, Runnable each, BooleanSupplier done) throws InterruptedException {
		// At most 100 rounds of about 50 ms, which gives a condition roughly five seconds before
		// the test fails.
		for (int i = 0; i < 100; i++) {
			// The action runs every round, so a message sent before the other side was listening
			// is sent again.
			each.run();
			Thread.sleep(50);
			// Idling after the sleep delivers the looper events that the network queued, and the
			// frame lets the game act on them before done is checked.
			Game.idle();
			g.frames(1);
			if (done.getAsBoolean())
				return;
		}
		fail("timed out");
	}

	@After
	public void stop() {
		// Runs even when a test fails midway, so the game's node does not carry over into the next
		// test.
		Chord.leaveGame();
		if (peer != null)
			peer.stop();
	}

	/** A new peer asks to join the host's room until the host lists it. */
	void guestJoins(Game g) throws InterruptedException {
		IChordChannel channel = peer(g, "Host");
		// The join request repeats until the host's list holds two players: the host and the
		// guest.
		waitFor(g, () -> channel.sendDataToAll(TYPE, new byte[][] { message('J', "Guest", true).getBytes() }),
				() -> Multiplayer.players.size() == 2);
	}

	@Test
	public void hostListsAJoiningPlayerRefusesToStartAloneAndSendsTheRace() throws Exception {
		Game g = Game.started();
		BrironixTools.setValue("username", "Host");
		// Main menu rows start at y 134 and are 64 apart; adding 20 lands inside the button. Row 2
		// is 134 + 128 + 20 = 282, which opens the multiplayer menu. Later screens use rows 80
		// apart.
		g.touch(100, 134 + 64 * 2 + 20);
		assertEquals(Menu.MULTI, Menu.state);
		g.touch(100, 134 + 20);
		g.key(KeyEvent.KEYCODE_ENTER);
		g.key(KeyEvent.KEYCODE_ENTER);
		assertEquals(Menu.CREATE, Menu.state);
		// Row 3 of the room screen starts the race. With the host alone in the list, it shows a
		// message instead.
		g.touch(100, 134 + 80 * 3 + 20);
		assertEquals(Menu.MESSAGE, Menu.state);
		g.key(KeyEvent.KEYCODE_BACK);
		assertEquals(Menu.CREATE, Menu.state);

		guestJoins(g);
		// Stopping the peer makes the host drop the guest, and the list must shrink back to one
		// before the guest joins again.
		peer.stop();
		waitFor(g, () -> {
		}, () -> Multiplayer.players.size() == 1);
		guestJoins(g);
		assertEquals("Guest", Multiplayer.players.get(1).name);
		g.touch(100, 134 + 80 * 3 + 20);
		assertEquals(2, GLSurface.state);
		waitFor(g, () -> {
		}, () -> !got.isEmpty());
		// The first message the guest receives is the start message C, which gives it playerId 1
		// and a hasWeapon of 2.
		assertEquals('C', got.get(0).type);
		assertEquals(1, got.get(0).playerId);
		assertEquals(2, got.get(0).hasWeapon);
	}

	@Test
	public void joinerFindsARoomJoinsWaitsThenRacesWithTheHostsStateAndMissile() throws Exception {
		Game g = Game.started();
		// Cleared so the joiner starts without a player list left over from an earlier test.
		Multiplayer.players = null;
		BrironixTools.setValue("username", "Guest");
		g.touch(100, 134 + 64 * 2 + 20);
		g.touch(100, 134 + 80 + 20);
		assertEquals(Menu.JOIN, Menu.state);
		IChordChannel priv = peer(g, "Host");
		// The room announcement R goes out on the public channel named Chord, where the join
		// screen collects rooms.
		IChordChannel pub = peer.joinChannel("Chord", new IChordChannelListenerAdapter());
		waitFor(g, () -> pub.sendDataToAll(TYPE, new byte[][] { message('R', "Host", true).getBytes() }),
				() -> Multiplayer.rooms.size() == 1);
		// Row 1 of the join screen, the same touch that opened it, now picks the single listed
		// room.
		g.touch(100, 134 + 80 + 20);
		assertTrue(Multiplayer.joined);
		waitFor(g, () -> {
		}, () -> !got.isEmpty());
		assertEquals('J', got.get(0).type);
		assertEquals("Guest", got.get(0).getName());
		ChordManager other = node(g);
		IChordChannel room = other.joinChannel("Host", new IChordChannelListenerAdapter());
		waitFor(g, () -> {
		}, () -> room.sendData(Chord.chrd.getNodeName(), TYPE, new byte[][] { message('J', "Other", true).getBytes() }));
		other.stop();
		waitFor(g, () -> {
		}, () -> true);
		assertTrue(Multiplayer.joined);

		// A start message with canStart false. After it, the guest races with two ships, marks the
		// second one (its own playerId 1) as the player, and stays paused.
		MultiplayerMessage start = message('C', "Host", false);
		start.playerId = 1;
		start.hasWeapon = 2;
		start.lapsDone = 2;
		start.ennemiHitId = 1;
		waitFor(g, () -> priv.sendDataToAll(TYPE, new byte[][] { start.getBytes() }), () -> GLSurface.state == 2);
		g.frames(2);
		assertEquals(2, InGame.nbConcurrents);
		assertTrue(InGame.concurrents[1].isPlayer);
		assertTrue(InGame.paused);

		MultiplayerMessage host = message('P', "Host", true);
		host.sequence = 1;
		host.hasWeapon = 1;
		host.z = 500;
		// A host state with canStart true unpauses the guest. The guest's replies then carry
		// canStart for playerId 1.
		waitFor(g, () -> priv.sendDataToAll(TYPE, new byte[][] { host.getBytes() }), () -> !InGame.paused);
		assertTrue(got.stream().anyMatch(m -> m.type == 'P' && m.playerId == 1 && m.canStart));
		// The host is ship 0, so its z of 500 is copied onto concurrents[0].
		assertEquals(500, InGame.concurrents[0].z, 0);
		host.sequence = 2;
		host.hasWeapon = 0;
		host.missileLaunched = true;
		// With missileLaunched set in the host's state, the host's ship gets a missile in flight,
		// and missileDist rises from -1 to zero or more.
		waitFor(g, () -> priv.sendDataToAll(TYPE, new byte[][] { host.getBytes() }),
				() -> InGame.concurrents[0].missileDist >= 0);

		// During a race, back takes effect on the next frame: the state goes from 2 to 3, the menu
		// returns to the multiplayer screen and the Chord node is dropped.
		g.key(KeyEvent.KEYCODE_BACK);
		assertEquals(2, GLSurface.state);
		g.frames(1);
		assertEquals(3, GLSurface.state);
		assertEquals(Menu.MULTI, Menu.state);
		assertEquals(null, Chord.chrd);
	}

	@Test
	public void hostStartsOnlyWhenEveryPlayerIsReadyAndARacerALapBehindStaysBehindAtTheLine() {
		Game g = Game.started();
		// The test plays the host, playerId 0, of three racers. No network is used; the other two
		// racers' states go straight to MultiplayerAppliance.
		InGame.multi = true;
		InGame.playerId = 0;
		InGame.nbPlayers = 3;
		Menu.launchGame(0);
		g.frames(2);
		assertTrue(InGame.paused);
		MultiplayerAppliance.receive(state(1, 1));
		assertTrue(InGame.paused);
		// The race unpauses only after the second of the two other racers reports ready.
		MultiplayerAppliance.receive(state(2, 1));
		assertTrue(!InGame.paused);
		assertTrue(InGame.player.message.canStart);

		RaceTest.step(g, 1);
		// Racer 1 is moved far along z while its lap count stays as it was. Per the test's name,
		// it is still behind when the player crosses the line on the last lap.
		InGame.concurrents[1].z = 10500;
		RaceTest.nearTheLineOnTheLastLap();
		RaceTest.step(g, 1);
		assertTrue(g.dialogText().contains("position 1"));

		// A remote racer whose last state has every lap done finished first, whatever its overshoot.
		Menu.launchGame(0);
		g.frames(2);
		MultiplayerAppliance.receive(state(1, 1));
		MultiplayerAppliance.receive(state(2, 1));
		RaceTest.step(g, 1);
		RaceTest.nearTheLineOnTheLastLap();
		MultiplayerMessage done = state(2, 2);
		done.lapsDone = InGame.LAPS;
		MultiplayerAppliance.receive(done);
		// The received state is applied at once, before the frame in which the player crosses, so
		// racer 2 already counts as finished and the player comes second.
		MultiplayerAppliance.applyAll();
		RaceTest.step(g, 1);
		assertTrue(g.dialogText().contains("position 2"));
	}

	@Test
	public void wifiOffIsNotAvailableAndALostNetworkDisconnects() throws Exception {
		Game g = Game.started();
		BrironixTools.setValue("username", "Guest");
		// Robolectric's WifiManager lets the test switch Wi-Fi off and on.
		WifiManager wifi = (WifiManager) g.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		g.touch(100, 134 + 64 * 2 + 20);
		wifi.setWifiEnabled(false);
		g.touch(100, 134 + 80 + 20);
		// With Wi-Fi off, choosing join shows a message, and back from it goes to the main menu
		// rather than the multiplayer menu.
		assertEquals(Menu.MESSAGE, Menu.state);
		assertTrue(g.dialogText().contains("not available"));
		g.key(KeyEvent.KEYCODE_BACK);
		assertEquals(Menu.MAIN, Menu.state);

		wifi.setWifiEnabled(true);
		g.touch(100, 134 + 64 * 2 + 20);
		g.touch(100, 134 + 80 + 20);
		assertEquals(Menu.JOIN, Menu.state);
		// Losing Wi-Fi on the join screen is noticed later, so frames keep running until the
		// disconnected message appears.
		wifi.setWifiEnabled(false);
		waitFor(g, () -> {
		}, () -> Menu.state == Menu.MESSAGE);
		assertTrue(g.dialogText().contains("disconnected"));
	}

	@Test
	public void aDatagramToPort7200IsBroadcastAgainOn9006() throws Exception {
		Game g = Game.started();
		peer(g, "Chord");
		// Created unbound, so setReuseAddress can be applied before the bind to 9006, which it
		// must precede to take effect.
		try (DatagramSocket listen = new DatagramSocket(null); DatagramSocket send = new DatagramSocket()) {
			listen.setReuseAddress(true);
			listen.bind(new InetSocketAddress(9006));
			listen.setSoTimeout(5000);
			byte[] b = "relayed".getBytes();
			DatagramPacket p = new DatagramPacket(new byte[255], 255);
			// The empty 255-byte packet fails the first check. The loop then resends to 7200 until
			// a packet read from 9006 holds the same text, up to 50 tries. Each receive waits at
			// most 5 s.
			for (int i = 0; i < 50 && !"relayed".equals(new String(p.getData(), 0, p.getLength())); i++) {
				send.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), 7200));
				listen.receive(p);
			}
			assertEquals("relayed", new String(p.getData(), 0, p.getLength()));
		}
		// A relay whose broadcast address can't be read ends with its wake lock let go.
		String address = System.getProperty("chord.broadcast");
		System.setProperty("chord.broadcast", "[10.0.2.255");
		UDPUnicastReceiver failing = new UDPUnicastReceiver(g.activity);
		// Restored right after construction, so the bad value reaches only this receiver.
		System.setProperty("chord.broadcast", address);
		// run is called on the test thread, so the wake lock check below sees a finished run.
		failing.run();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
