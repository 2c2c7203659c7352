package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** USB serial over the loopback stand-in of the driver: what is written is read back. */
@RunWith(RobolectricTestRunner.class)
public class UsbTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * USBGETFIRSTDEVICE$ prints this name, and USBOPEN takes it.
	 */
	private static final String DEVICE = "/dev/bus/usb/001/002";

	@Before
	public void forgetManager() {
		// The port keeps the first UsbManager in a static field; each test has a new application.
		UsbSerialPort.usbManager = null;
	}

	// A device on the bus (as the system lists it), with the user's permission or without.
	private UsbDevice attach(boolean permission) {
		// UsbDevice has no public constructor, so it is built by reflection. 0x0403 and 0x6001
		// print as 1027 and 24577.
		UsbDevice device = ReflectionHelpers.callConstructor(UsbDevice.class,
				ClassParameter.from(String.class, DEVICE), ClassParameter.from(int.class, 0x0403),
				ClassParameter.from(int.class, 0x6001), ClassParameter.from(int.class, 0),
				ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
				ClassParameter.from(String.class, "FTDI"), ClassParameter.from(String.class, "Serial"),
				ClassParameter.from(String.class, "1.0"),
				ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[0]),
				ClassParameter.from(IUsbSerialReader.class, new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "A1";
					}
				}), ClassParameter.from(boolean.class, false),
				ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
				ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false));
		UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		// The permission flag decides whether USBOPEN has to ask the user.
		shadowOf(usb).addOrUpdateUsbDevice(device, permission);
		return device;
	}

	// The text screen, then the first line of the message of an error dialog, if one shows.
	private String run(String program) throws Exception {
		File bas = File.createTempFile("usb", ".bas", folder.getRoot());
		Files.write(bas.toPath(), program.getBytes(StandardCharsets.UTF_8));
		String screen = Start.screen(Start.startRun(bas.getPath(), null));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The first message line is added only while an error dialog is showing.
		if (dialog instanceof AlertDialog && dialog.isShowing())
			screen += shadowOf((AlertDialog) dialog).getMessage().toString().split("\n")[0];
		return screen;
	}

	@Test
	public void exampleOpensWritesReadsBackAndCloses() throws Exception {
		attach(true);
		// USBGETSTATE gives 1 when open and 0 after close. The line end added by USBWRITELN is
		// gone from what USBREADLN returns.
		assertEquals(DEVICE + "\n1\nAT\n0\n", run("10 D$ = USBGETFIRSTDEVICE$()\n20 PRINT D$\n30 USBOPEN 1, D$, 9600, 8, 1, 0, 2000\n"
				+ "35 PRINT USBGETSTATE(1)\n40 USBWRITELN 1, \"AT\"\n50 USBREADLN 1, R$\n60 PRINT R$\n70 USBCLOSE 1\n"
				+ "80 PRINT USBGETSTATE(1)\n"));
	}

	@Test
	public void devicesBytesUtf8AndLineStates() throws Exception {
		// USBREAD with 2 gives "ab", leaving 1 byte for the next read. Line states print as CD CTS
		// DSR DTR RI RTS: with DTR 1 and RTS 0 that is 101100, and with DTR 0 and RTS 1 it is
		// 010001.
		attach(true);
		// The plug joins RTS to CTS and DTR to DSR and CD; RI stays off.
		assertEquals(DEVICE + "\n1027 24577 LoopbackSerialDriver\nab\n1\nc\n\u00e9t\u00e9\n101100\n010001\n[]\n",
				run("10 D$ = USBGETFIRSTDEVICE$()\n20 A$() = USBGETDEVICES$()\n25 PRINT A$(0)\n"
						+ "30 PRINT USBGETVENDORID(D$); \" \"; USBGETPRODUCTID(D$); \" \"; USBGETDRIVERNAME$(D$)\n"
						+ "40 USBOPEN 2, D$, 9600, 8, 1, 0, 2000\n50 USBWRITE 2, \"abc\"\n60 USBREAD 2, R$, 2\n70 PRINT R$\n"
						+ "80 PRINT USBGETSIZE(2)\n90 USBREAD 2, R$\n100 PRINT R$\n110 USBWRITEUTF 2, \"\u00e9t\u00e9\"\n"
						+ "120 USBREADUTF 2, R$\n130 PRINT R$\n140 USBSETDTR 2, 1\n150 USBSETRTS 2, 0\n"
						+ "160 PRINT USBGETCD(2); USBGETCTS(2); USBGETDSR(2); USBGETDTR(2); USBGETRI(2); USBGETRTS(2)\n"
						+ "170 USBSETDTR 2, 0\n180 USBSETRTS 2, 1\n"
						+ "190 PRINT USBGETCD(2); USBGETCTS(2); USBGETDSR(2); USBGETDTR(2); USBGETRI(2); USBGETRTS(2)\n"
						+ "200 PRINT \"[\"; USBGETERROR$(2); \"]\"\n210 USBCLOSE 2\n"));
	}

	// USBOPEN of a device not yet allowed asks the user and waits; the system answers with the
	// permission broadcast, after granting the device when the user allows it.
	private String openAskingTheUser(boolean allowed) throws Exception {
		UsbDevice device = attach(false);
		File bas = File.createTempFile("usb", ".bas", folder.getRoot());
		Files.write(bas.toPath(), ("10 USBOPEN 1, \"" + DEVICE + "\", 9600, 8, 1, 0, 2000\n20 PRINT USBGETSTATE(1)\n"
				+ "30 PRINT USBGETERROR$(1)\n40 USBWRITE 1, \"ok\"\n50 USBREAD 1, R$, 2\n60 PRINT R$\n").getBytes(StandardCharsets.UTF_8));
		// begin rather than startRun, so the program stays blocked in USBOPEN.
		Run run = Start.begin(bas.getPath()).get();
		assertTrue(Run.running);
		assertEquals("", Start.screen(run));
		UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		// The device is granted before the broadcast, as the system does it.
		shadowOf(usb).addOrUpdateUsbDevice(device, allowed);
		run.sendBroadcast(new Intent("com.velritix.basiccore.USB_SERIAL_PERMISSION")
				.putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, allowed));
		Start.settle();
		return Start.screen(run);
	}

	@Test
	public void aDeviceNotYetAllowedIsAskedFor() throws Exception {
		// Allowed gives state 1, no error and "ok" read back. Refused gives state 2, "No
		// Permission" and an empty read.
		assertEquals("1\n\nok\n", openAskingTheUser(true));
		assertEquals("2\nNo Permission\n\n", openAskingTheUser(false));
	}

	@Test
	public void noDeviceNoPermissionClosedPortAndBadNumber() throws Exception {
		// Nothing attached: no name, and the open fails for want of permission.
		String open = "10 USBOPEN 1, \"" + DEVICE + "\", 9600, 8, 1, 0, 200\n20 PRINT \"[\"; USBGETFIRSTDEVICE$(); \"]\"; "
				+ "USBGETSTATE(1)\n30 PRINT USBGETERROR$(1)\n40 PRINT \"[\"; USBGETERROR$(1); \"]\"\n";
		// The error prints once; the second USBGETERROR$ gives an empty string.
		assertEquals("[]2\nNo Permission\n[]\n", run(open));
		// A read with the port closed gives nothing at once.
		assertEquals("[]0\n", run("10 USBREADLN 3, R$\n20 USBREAD 3, S$\n30 PRINT \"[\"; R$; S$; \"]\"; USBGETSIZE(3)\n"));
		// 11 is outside the valid connection numbers.
		assertEquals("(Line: 10) - Invalid USB connection number", run("10 USBWRITE 11, \"x\"\n"));
	}
}
