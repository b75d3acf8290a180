/*
 * Stand-in for the Chord library (com.samsung.chord), which no registry serves: the members that
 * the game calls, over UDP on this machine.
 *
 * A started node says its name, its data port and its channels every half second by broadcast to
 * the discovery port 9006, at the address of the system property chord.broadcast (by default the
 * loopback broadcast 127.255.255.255). Nodes that hear each other report onNodeJoined and
 * onNodeLeft on the channels they share; a node silent for 3 s leaves. Data goes straight to a
 * node's data port. Every callback is posted on the looper given to setHandleEventLooper.
 */
package com.samsung.chord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.samsung.chord.a.UDPUnicastReceiver;

public class ChordManager {
	public static final int INTERFACE_TYPE_WIFI = 0;
	public static final int DISCOVERY_PORT = 9006;
	static final String HELLO = "CHORD";
	static final long BEACON_MS = 500, SILENT_MS = 3000;
	private static boolean relayStarted = false;

	private final Context context;
	private final String name = "node" + (int) (Math.random() * 1000000);
	private Handler handler = new Handler(Looper.getMainLooper());
	private IChordManagerListener listener;
	private DatagramSocket discovery, data;
	private InetAddress broadcast;
	private volatile boolean running = false;
	private final Map<String, Channel> joined = new HashMap<String, Channel>();
	private final Map<String, Peer> peers = new HashMap<String, Peer>();

	static class Peer {
		InetAddress address;
		int port;
		long seen;
		Set<String> channels = new HashSet<String>();
		/** The channels this node and the peer share, as last reported. */
		Set<String> shared = new HashSet<String>();
	}

	private ChordManager(Context context) {
		this.context = context;
	}

	public static ChordManager getInstance(Context context) {
		return new ChordManager(context);
	}

	/** Files are not sent by this stand-in, so it keeps no temporary files. */
	public void setTempDirectory(String dir) {
	}

	public void setHandleEventLooper(Looper looper) {
		handler = new Handler(looper);
	}

	public String getName() {
		return name;
	}

	private boolean wifiOn() {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.isWifiEnabled();
	}

	public List<Integer> getAvailableInterfaceTypes() {
		List<Integer> types = new ArrayList<Integer>();
		if (wifiOn())
			types.add(INTERFACE_TYPE_WIFI);
		return types;
	}

	/** Returns 0 when the node started, 1 when its sockets could not be opened. */
	public int start(int interfaceType, IChordManagerListener l) {
		listener = l;
		try {
			broadcast = InetAddress.getByName(System.getProperty("chord.broadcast", "127.255.255.255"));
			discovery = new DatagramSocket(null);
			discovery.setReuseAddress(true);
			discovery.bind(new InetSocketAddress(DISCOVERY_PORT));
			data = new DatagramSocket();
			data.setBroadcast(true);
		} catch (IOException e) {
			return 1;
		}
		synchronized (ChordManager.class) {
			if (!relayStarted) {
				relayStarted = true;
				UDPUnicastReceiver relay = new UDPUnicastReceiver(context);
				relay.setDaemon(true);
				relay.start();
			}
		}
		running = true;
		thread(new Runnable() {
			public void run() {
				listen(discovery, true);
			}
		});
		thread(new Runnable() {
			public void run() {
				listen(data, false);
			}
		});
		thread(new Runnable() {
			public void run() {
				beacon();
			}
		});
		post(new Runnable() {
			public void run() {
				listener.onStarted(name, 0);
			}
		});
		return 0;
	}

	private static void thread(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	private void post(Runnable r) {
		handler.post(r);
	}

	public void stop() {
		if (!running)
			return;
		running = false;
		synchronized (this) {
			joined.clear();
			peers.clear();
		}
		sayHello();
		discovery.close();
		data.close();
	}

	public synchronized IChordChannel joinChannel(String channelName, IChordChannelListener l) {
		Channel c = new Channel(channelName, l);
		joined.put(channelName, c);
		for (Map.Entry<String, Peer> e : peers.entrySet())
			refresh(e.getKey(), e.getValue());
		sayHello();
		return c;
	}

	public synchronized void leaveChannel(String channelName) {
		joined.remove(channelName);
		for (Peer p : peers.values())
			p.shared.remove(channelName);
		sayHello();
	}

	public synchronized List<IChordChannel> getJoinedChannelList() {
		return new ArrayList<IChordChannel>(joined.values());
	}

	/** Reports the channels that this node and the peer start or stop sharing. */
	private void refresh(final String node, Peer p) {
		Set<String> now = new HashSet<String>(p.channels);
		now.retainAll(joined.keySet());
		for (String ch : now)
			if (!p.shared.contains(ch)) {
				final Channel c = joined.get(ch);
				post(new Runnable() {
					public void run() {
						c.listener.onNodeJoined(node, c.name);
					}
				});
			}
		for (String ch : p.shared)
			if (!now.contains(ch)) {
				final Channel c = joined.get(ch);
				post(new Runnable() {
					public void run() {
						c.listener.onNodeLeft(node, c.name);
					}
				});
			}
		p.shared = now;
	}

	private void sayHello() {
		StringBuilder s = new StringBuilder(HELLO + "\n" + name + "\n" + data.getLocalPort());
		synchronized (this) {
			for (String ch : joined.keySet())
				s.append('\n').append(ch);
		}
		byte[] b = s.toString().getBytes(StandardCharsets.UTF_8);
		try {
			data.send(new DatagramPacket(b, b.length, broadcast, DISCOVERY_PORT));
		} catch (IOException e) {
			failed();
		}
	}

	private void beacon() {
		while (running) {
			if (!wifiOn()) {
				failed();
				return;
			}
			sayHello();
			long now = System.currentTimeMillis();
			synchronized (this) {
				for (Map.Entry<String, Peer> e : new ArrayList<Map.Entry<String, Peer>>(peers.entrySet()))
					if (now - e.getValue().seen > SILENT_MS) {
						e.getValue().channels.clear();
						refresh(e.getKey(), e.getValue());
						peers.remove(e.getKey());
					}
			}
			try {
				Thread.sleep(BEACON_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** A socket that fails while the node runs means the network is lost. */
	private void failed() {
		if (!running)
			return;
		stop();
		post(new Runnable() {
			public void run() {
				listener.onNetworkDisconnected();
			}
		});
	}

	private void listen(DatagramSocket socket, boolean isDiscovery) {
		byte[] buf = new byte[65536];
		while (running) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(packet);
			} catch (IOException e) {
				failed();
				return;
			}
			try {
				if (isDiscovery)
					hello(packet);
				else
					receive(Arrays.copyOf(packet.getData(), packet.getLength()));
			} catch (IOException | RuntimeException e) {
				// Not a datagram of this protocol.
			}
		}
	}

	private synchronized void hello(DatagramPacket packet) {
		String[] lines = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).split("\n");
		if (!HELLO.equals(lines[0]) || name.equals(lines[1]))
			return;
		Peer p = peers.get(lines[1]);
		if (p == null) {
			p = new Peer();
			peers.put(lines[1], p);
		}
		p.address = packet.getAddress();
		p.port = Integer.parseInt(lines[2]);
		p.seen = System.currentTimeMillis();
		p.channels = new HashSet<String>(Arrays.asList(lines).subList(3, lines.length));
		refresh(lines[1], p);
	}

	private void receive(byte[] bytes) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
		final String from = in.readUTF(), channel = in.readUTF(), type = in.readUTF();
		final byte[][] payload = new byte[in.readInt()][];
		for (int i = 0; i < payload.length; i++) {
			payload[i] = new byte[in.readInt()];
			in.readFully(payload[i]);
		}
		final Channel c;
		synchronized (this) {
			c = joined.get(channel);
		}
		if (c != null)
			post(new Runnable() {
				public void run() {
					c.listener.onDataReceived(from, channel, type, payload);
				}
			});
	}

	private class Channel implements IChordChannel {
		final String name;
		final IChordChannelListener listener;

		Channel(String name, IChordChannelListener listener) {
			this.name = name;
			this.listener = listener;
		}

		public String getName() {
			return name;
		}

		public boolean sendDataToAll(String payloadType, byte[][] payload) {
			List<String> nodes = new ArrayList<String>();
			synchronized (ChordManager.this) {
				for (Map.Entry<String, Peer> e : peers.entrySet())
					if (e.getValue().shared.contains(name))
						nodes.add(e.getKey());
			}
			for (String node : nodes)
				sendData(node, payloadType, payload);
			return true;
		}

		public boolean sendData(String toNode, String payloadType, byte[][] payload) {
			Peer p;
			synchronized (ChordManager.this) {
				p = peers.get(toNode);
			}
			if (p == null || !p.channels.contains(name))
				return false;
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				out.writeUTF(ChordManager.this.name);
				out.writeUTF(name);
				out.writeUTF(payloadType);
				out.writeInt(payload.length);
				for (byte[] b : payload) {
					out.writeInt(b.length);
					out.write(b);
				}
				data.send(new DatagramPacket(bytes.toByteArray(), bytes.size(), p.address, p.port));
				return true;
			} catch (IOException e) {
				failed();
				return false;
			}
		}
	}
}
