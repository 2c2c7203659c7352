package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Bluetooth serial channels, with the remote device played by Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final String ADDRESS = "00:11:22:33:44:55";
	private BluetoothAdapter adapter;
	private BluetoothDevice device;

	@Before
	public void pairDevice() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN);
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName("Robot");
		// Only a bonded device is listed by BTGETPAIRED$, which prints it as "Robot/" followed by
		// the address.
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
	}

	private File bas(String program) throws Exception {
		// createTempFile gives each of the several programs of a test its own name in the one
		// folder.
		File bas = File.createTempFile("bluetooth", ".bas", folder.getRoot());
		Files.write(bas.toPath(), program.getBytes(StandardCharsets.UTF_8));
		return bas;
	}

	private Run run(String program) throws Exception {
		return Start.startRun(bas(program).getPath(), null);
	}

	private static String dialog() {
		return Start.dialogText(ShadowDialog.getLatestDialog());
	}

	// BTGETPAIRED$, BTCONNECT, BTGETSTATE/NAME$/ADDRESS$, the three writes, the three reads,
	// BTGETSIZE, BTREAD$ and BTCLOSE against a paired device that sends text first.
	@Test
	public void connectWritesAndReads() throws Exception {
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(BluetoothChannel.SPP_UUID);
		// The socket is given its device by reflection, so that the channel can report the name
		// "Robot" and the address.
		ReflectionHelpers.setField(socket, "mDevice", device);
		// These bytes are queued before the program starts. writeUTF puts a two-byte length ahead
		// of "utf", and "xyz" is left over, so BTGETSIZE prints 3.
		DataOutputStream remote = new DataOutputStream(shadowOf(socket).getInputStreamFeeder());
		remote.writeBytes("line\n");
		remote.writeUTF("utf");
		remote.writeBytes("xyz");
		Run run = run("10 p$() = BTGETPAIRED$(\"/\")\n20 PRINT p$(0)\n"
				+ "30 BTCONNECT 1, \"" + ADDRESS + "\"\n40 IF BTGETSTATE(1) = 3 THEN 40\n"
				+ "50 PRINT BTGETSTATE(1)\n60 PRINT BTGETNAME$(1); \" \"; BTGETADDRESS$(1)\n"
				+ "70 BTWRITELN 1, \"hello\"\n80 BTWRITE 1, \"ab\"\n90 BTWRITEUTF 1, \"u\"\n"
				+ "100 BTREADLN 1, a$\n110 BTREADUTF 1, b$\n120 PRINT BTGETSIZE(1)\n"
				+ "130 BTREAD 1, c$, 2\n140 PRINT a$; \"|\"; b$; \"|\"; c$; \"|\"; BTREAD$(1)\n"
				+ "150 BTCLOSE 1\n160 PRINT BTGETSTATE(1)\n");
		assertEquals("Robot/" + ADDRESS + "\n4\nRobot " + ADDRESS + "\n3\nline|utf|xy|z\n1\n", Start.screen(run));
		InputStream sent = shadowOf(socket).getOutputStreamSink();
		byte[] bytes = new byte[sent.available()];
		sent.read(bytes);
		// BTWRITELN ends the text with CR LF. BTWRITEUTF sends "u" as the length bytes 0 and 1
		// followed by the 'u'.
		assertEquals("hello\r\nab\0\1u", new String(bytes, StandardCharsets.ISO_8859_1));
	}

	// BTLISTEN waits (state 2) until a device connects (state 4); the device connects from its own
	// thread, as the program polls without pausing.
	@Test
	public void listenAcceptsAConnection() throws Exception {
		Thread remote = new Thread(() -> {
			try {
				// The test waits for the channel's server socket to exist, checking every 10 ms
				// and reading the fields by reflection.
				while (Run.btChannels == null || Run.btChannels[1] == null
						|| ReflectionHelpers.getField(Run.btChannels[1], "server") == null)
					Thread.sleep(10);
				BluetoothServerSocket server = ReflectionHelpers.getField(Run.btChannels[1], "server");
				shadowOf(server).deviceConnected(device);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		remote.start();
		Run run = run("10 BTLISTEN 2, 0\n20 PRINT BTGETSTATE(2)\n30 IF BTGETSTATE(2) = 2 THEN 30\n"
				+ "40 PRINT BTGETSTATE(2)\n");
		// The 10-second bound keeps the test from hanging if the server socket never appears.
		remote.join(10000);
		assertEquals("2\n4\n", Start.screen(run));
	}

	// BLUETOOTH OFF/ON, what a channel shows while the adapter is off, BTDISCOVERABLE's request,
	// and the errors for a bad address, a bad duration and a channel never opened.
	@Test
	public void adapterStateDiscoverableAndErrors() throws Exception {
		Run run = run("10 BLUETOOTH OFF\n20 PRINT BTGETSTATE(1)\n30 BTCONNECT 1, \"" + ADDRESS + "\"\n"
				+ "40 PRINT BTGETSTATE(1); BTGETERROR$(1)\n50 BLUETOOTH ON\n60 PRINT BTGETSTATE(1)\n"
				+ "70 BTDISCOVERABLE 120\n");
		// While the adapter is off the state is 6 and the error reads "Bluetooth is off". With no
		// separator in the PRINT, the two values run together. After BLUETOOTH ON the state is 5.
		assertEquals("6\n6Bluetooth is off\n5\n", Start.screen(run));
		Intent intent = shadowOf(run).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, intent.getAction());
		assertEquals(120, intent.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));

		run("10 BTCONNECT 1, \"nope\"\n");
		assertTrue(dialog(), dialog().contains("address"));
		// A duration of 120 is accepted above, but 301 is refused.
		run("10 BTDISCOVERABLE 301\n");
		assertTrue(dialog(), dialog().contains("duration"));
		run("10 BTWRITE 3, \"x\"\n");
		assertTrue(dialog(), dialog().contains("open"));
	}
}
