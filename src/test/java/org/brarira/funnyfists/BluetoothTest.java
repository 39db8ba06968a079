/*
 * Drives the activity's Bluetooth calls under Robolectric and reads each outcome from the notify
 * calls queued by ShadowLibgame. ListeningAdapter and ConnectingDevice keep static state that the
 * tests read after the activity acts: the server socket, the listen UUID and the dialed list.
 * Hosting tests feed bytes into the accepted peer socket and read back what the host writes.
 * Joining tests set the bonded devices, then check which device was dialed. Only dialed is cleared
 * in launch.
 */
package org.brarira.funnyfists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

/**
 * Registers both nested shadows for every test in the class, so the adapter and devices the
 * activity uses go through them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BluetoothTest.ListeningAdapter.class, BluetoothTest.ConnectingDevice.class})
public class BluetoothTest {

	// The service UUID the tests expect the activity to listen under and to dial with.
	static final UUID APP_UUID = UUID.fromString("71efaaa0-37b4-11e3-aa6e-0800200c9a66");

	/** Keeps the listening socket that the host does not hand out, and the UUID it listens under; fails when off, as a device does. */
	@Implements(BluetoothAdapter.class)
	public static class ListeningAdapter extends ShadowBluetoothAdapter {
		static BluetoothServerSocket serverSocket;
		static UUID listenUuid;

		@Implementation
		@Override
		protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
			// With the adapter off this throws instead of listening, and the test expects
			// startBluetoothListen to return false.
			if (!isEnabled())
				throw new IOException("Bluetooth is off");
			// Recorded before delegating so a test can compare it with APP_UUID.
			listenUuid = uuid;
			serverSocket = super.listenUsingRfcommWithServiceRecord(name, uuid);
			return serverSocket;
		}
	}

	/** Gives each connecting socket its remote device, which the host leaves out, and notes who was dialed. */
	@Implements(BluetoothDevice.class)
	public static class ConnectingDevice extends ShadowBluetoothDevice {
		/**
		 * Static, so it is shared by every device shadow. An entry reads "<name> <uuid>", and a
		 * device with a null name gives "null <uuid>" through string concatenation.
		 */
		static final List<String> dialed = new ArrayList<String>();
		@RealObject BluetoothDevice device;

		@Implementation
		@Override
		protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
			// Logged before the socket is made, so an attempt is recorded even if creation throws.
			dialed.add(device.getName() + " " + uuid);
			BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
			// Written by reflection because the field is private. The "connected <name>"
			// expectations depend on the socket carrying this device.
			ReflectionHelpers.setField(socket, "mDevice", device);
			return socket;
		}
	}

	funnyfists activity;
	ShadowLibgame libgame;
	ShadowBluetoothAdapter adapter;

	@Before
	public void launch() {
		activity = Robolectric.setupActivity(funnyfists.class);
		// The activity's shadow is expected to be ShadowLibgame, whose queue receives every notify
		// call.
		libgame = Shadow.extract(activity);
		adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
		// Emptied here because it is static, and leftover entries would break the exact list
		// comparisons.
		ConnectingDevice.dialed.clear();
	}

	BluetoothDevice device(String address, String name) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		return device;
	}

	// Waits up to five seconds because connections are reported from other threads. It returns
	// null on timeout, so the following assertEquals fails instead of hanging.
	String next() throws InterruptedException {
		return libgame.calls.poll(5, TimeUnit.SECONDS);
	}

	@Test
	public void deviceWithAnAdapterIsCapable() {
		assertTrue(activity.checkBluetoothCapable());
	}

	@Test
	public void enableBluetoothAsksWhenOff() {
		adapter.setEnabled(false);
		assertFalse(activity.enableBluetooth());
		// Peeks, so the request stays queued for the next line to take and answer.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).peekNextStartedActivityForResult().intent.getAction());
		libgame.receiveResult(libgame.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals("bluetooth 0", libgame.calls.poll());
	}

	@Test
	public void enableBluetoothAlreadyOnAndCancel() {
		adapter.setEnabled(true);
		assertTrue(activity.enableBluetooth());
		// When Bluetooth is already on, no enable request is started.
		assertNull(libgame.getNextStartedActivity());
		adapter.setEnabled(false);
		activity.enableBluetooth();
		libgame.receiveResult(libgame.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("bluetooth 1", libgame.calls.poll());
	}

	@Test
	public void hostedMatchTradesTouchPositions() throws Exception {
		// Before any connection there is no peer, so the send is expected to fail.
		assertFalse(activity.sendTouchPos(1f, 2f));
		adapter.setEnabled(true);
		assertTrue(activity.startBluetoothListen());
		assertEquals(APP_UUID, ListeningAdapter.listenUuid);
		// The returned socket is the peer's end, and the test drives its streams.
		BluetoothSocket peer = shadowOf(ListeningAdapter.serverSocket).deviceConnected(device("00:11:22:33:44:55", "Peer"));
		assertEquals("connected Peer", next());

		// Bytes fed here are what the host reads. Two 4-byte big-endian floats make one touch
		// report.
		DataOutputStream toHost = new DataOutputStream(shadowOf(peer).getInputStreamFeeder());
		toHost.writeFloat(0.25f);
		toHost.writeFloat(-3.5f);
		// Float.toString gives "0.25" and "-3.5", matching the "touch x y" format.
		assertEquals("touch 0.25 -3.5", next());

		assertTrue(activity.sendTouchPos(12f, 34.5f));
		// The sink holds what the host wrote. readFloat uses the same layout, so zero tolerance is
		// enough.
		DataInputStream fromHost = new DataInputStream(shadowOf(peer).getOutputStreamSink());
		assertEquals(12f, fromHost.readFloat(), 0f);
		assertEquals(34.5f, fromHost.readFloat(), 0f);
	}

	@Test
	public void hostingWithBluetoothOffFails() {
		adapter.setEnabled(false);
		assertFalse(activity.startBluetoothListen());
	}

	@Test
	public void joinConnectsToFirstListedModelOnly() throws Exception {
		// LinkedHashSet keeps the listed order: Headset, Nexus 7, Galaxy S2.
		adapter.setBondedDevices(new LinkedHashSet<BluetoothDevice>(Arrays.asList(
				device("00:00:00:00:00:01", "Headset"),
				device("00:00:00:00:00:02", "Nexus 7"),
				device("00:00:00:00:00:03", "Galaxy S2"))));
		assertTrue(activity.startBluetoothConnect());
		assertEquals("connected Nexus 7", next());
		// The dialed list holds only Nexus 7, so once a match is found no later device is tried.
		assertEquals(Arrays.asList("Nexus 7 " + APP_UUID), ConnectingDevice.dialed);
	}

	@Test
	public void joinTakesUnnamedDeviceAndSkipsUnlisted() throws Exception {
		// With only a device the activity does not take, the call still returns true but dials no
		// one.
		adapter.setBondedDevices(new LinkedHashSet<BluetoothDevice>(Arrays.asList(device("00:00:00:00:00:01", "Headset"))));
		assertTrue(activity.startBluetoothConnect());
		assertTrue(ConnectingDevice.dialed.isEmpty());

		adapter.setBondedDevices(new LinkedHashSet<BluetoothDevice>(Arrays.asList(
				device("00:00:00:00:00:01", "Headset"), device("00:00:00:00:00:04", null))));
		activity.startBluetoothConnect();
		assertEquals("connected null", next());
		assertEquals(Arrays.asList("null " + APP_UUID), ConnectingDevice.dialed);
	}
}
