package net.brironix.turbofly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.os.Looper;
import android.view.KeyEvent;

import com.samsung.chord.ChordManager;
import com.samsung.chord.IChordChannel;
import com.samsung.chord.IChordManagerListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.brironix.tools.BrironixTools;
import net.brironix.turbofly.glsurface.GLSurface;

@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest {
	static final String TYPE = "turbofly_CHORD_TYPE";
	ChordManager peer;
	final List<MultiplayerMessage> got = new ArrayList<MultiplayerMessage>();

	/** Another copy of the game's node on this machine, as the stand-in makes it. */
	IChordChannel peer(Game g, String channel) {
		peer = ChordManager.getInstance(g.activity);
		peer.setHandleEventLooper(Looper.getMainLooper());
		peer.start(ChordManager.INTERFACE_TYPE_WIFI, new IChordManagerListener() {
			public void onStarted(String node, int reason) {
			}

			public void onNetworkDisconnected() {
			}

			public void onError(int reason) {
			}
		});
		return peer.joinChannel(channel, new IChordChannelListenerAdapter() {
			@Override
			public void onDataReceived(String from, String ch, String type, byte[][] payload) {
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

	static void waitFor(Game g, Runnable each, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			each.run();
			Thread.sleep(50);
			Game.idle();
			g.frames(1);
			if (done.getAsBoolean())
				return;
		}
		fail("timed out");
	}

	@After
	public void stop() {
		Chord.leaveGame();
		if (peer != null)
			peer.stop();
	}

	@Test
	public void hostListsAJoiningPlayerRefusesToStartAloneAndSendsTheRace() throws Exception {
		Game g = Game.started();
		BrironixTools.setValue("username", "Host");
		g.touch(100, 134 + 64 * 2 + 20);
		assertEquals(Menu.MULTI, Menu.state);
		g.touch(100, 134 + 20);
		g.key(KeyEvent.KEYCODE_ENTER);
		g.key(KeyEvent.KEYCODE_ENTER);
		assertEquals(Menu.CREATE, Menu.state);
		g.touch(100, 134 + 80 * 3 + 20);
		assertEquals(Menu.MESSAGE, Menu.state);
		g.key(KeyEvent.KEYCODE_BACK);
		assertEquals(Menu.CREATE, Menu.state);

		IChordChannel channel = peer(g, "Host");
		waitFor(g, () -> channel.sendDataToAll(TYPE, new byte[][] { message('J', "Guest", true).getBytes() }),
				() -> Multiplayer.players.size() == 2);
		assertEquals("Guest", Multiplayer.players.get(1).name);
		g.touch(100, 134 + 80 * 3 + 20);
		assertEquals(2, GLSurface.state);
		waitFor(g, () -> {
		}, () -> !got.isEmpty());
		assertEquals('C', got.get(0).type);
		assertEquals(1, got.get(0).playerId);
		assertEquals(2, got.get(0).hasWeapon);
	}
}
