/*
 * Listens on UDP port 7200 and re-sends every datagram it receives to a broadcast address on port
 * 9006, holding a full wake lock while it runs. The constructor binds the receiving socket. run()
 * takes the wake lock, opens a broadcast-enabled sending socket and forwards packets one by one
 * until any exception ends the loop. It then closes both sockets and releases the lock.
 */
package com.samsung.chord.a;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class UDPUnicastReceiver extends Thread{
	private DatagramSocket sendSocket;
	private DatagramSocket receiveSocket;
	/**
	 * Read once per instance, so the broadcast target can be overridden with the chord.broadcast
	 * system property before construction.
	 */
	private String broadcastAddress = System.getProperty("chord.broadcast", "10.0.2.255");


	private Context context = null;

	private PowerManager.WakeLock wakeLock = null;

	public UDPUnicastReceiver(Context context) {
		this.context = context;

		try {
			// The socket is created unbound so that address reuse can be switched on before bind
			// takes effect.
			receiveSocket = new DatagramSocket(null);
			receiveSocket.setReuseAddress(true);
			receiveSocket.bind(new InetSocketAddress(7200));
		} catch (SocketException e) {
			System.out.println("Exception in UDPUnicastReceiver():"+e.getMessage());
			// Closed, the socket ends run() at once instead of waiting unbound for ever.
			if (receiveSocket != null) receiveSocket.close();
		}

	}

	/**
	 * The lock is created on the first call only. If it is already held, it is released and
	 * acquired again, so that with a wake lock's default reference counting a single
	 * releaseWakeLock call frees it.
	 */
	public void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager pManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Chord Wake Lock");
			Log.d("UDPUnicastReceiver", "acqureWakeLock : new");
		}

		if (wakeLock.isHeld()) {
			// This must not be called by here.
			Log.w("UDPUnicastReceiver", "acqureWakeLock : already acquire");
			wakeLock.release();
		}

		Log.d("UDPUnicastReceiver", "acqureWakeLock : acquire");
		wakeLock.acquire();
	}

	public void releaseWakeLock() {
		// Does nothing if acquireWakeLock never ran or the lock is not held.
		if (wakeLock != null && wakeLock.isHeld()) {
			Log.d("UDPUnicastReceiver", "releaseWakeLock");
			wakeLock.release();
		}
	}

	@Override
	public void run() {

		acquireWakeLock();

		try {
			InetAddress broadcastIP = InetAddress.getByName(broadcastAddress);
			sendSocket = new DatagramSocket();
			sendSocket.setReuseAddress(true);
			sendSocket.setBroadcast(true);


			Log.i("UDPUnicastReceiver", "started UDP server to listen discovery packets from HOST_RELAY_SERVER");

			while(true){

				//Create a packet for receiving data;
				byte[] receive = new byte[255];
				DatagramPacket receivePacket = new DatagramPacket(receive, receive.length);
				// receive discovery request from HOST_RELAY_SERVER
				receiveSocket.receive(receivePacket);
				// broadcast discovery to all devices in the emulator network
				receivePacket.setAddress(broadcastIP);
				receivePacket.setPort(9006);

				Log.i("UDPUnicastReceiver", "Broadcast discovery packet inside AVD network at port: " + 9006 );

				sendSocket.send(receivePacket);

			}

		} catch (Exception e) {
			// Any failure, including a receive on a socket the constructor closed, ends the loop
			// and falls through to the cleanup below.
			Log.e("-----------------EXCEPTION--------------", "Exception"+e.getMessage());
		}

		// sendSocket is still null if the failure came before it was created.
		if (sendSocket != null) sendSocket.close();
		receiveSocket.close();
		releaseWakeLock();
	}

}
