package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings.Secure;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Sensors, GPS, battery and device information, with the device played by Robolectric's shadows. */
@RunWith(RobolectricTestRunner.class)
public class SensorsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Context app = RuntimeEnvironment.getApplication();
	private final ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
	private final ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

	// Starts the program and lets it run for a given time (it starts 250 ms after loading).
	private ActivityController<Run> start(String program, long ms) throws Exception {
		File bas = File.createTempFile("sensors", ".bas", folder.getRoot());
		Files.write(bas.toPath(), program.getBytes(StandardCharsets.UTF_8));
		// The run writes the compiled program into this folder.
		new File(Environment.getExternalStorageDirectory(), "Velritix.Basic/iCode").mkdirs();
		Run.requestStop();
		ActivityController<Run> run = Robolectric.buildActivity(Run.class, new Intent().putExtra(Start.FILENAME, bas.getPath()));
		run.setup();
		// Advances the main looper clock. With 400 ms, a program that starts at 250 ms is already
		// in its first WAIT.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
		return run;
	}

	private String finish(ActivityController<Run> run) {
		Start.settle();
		return Start.screen(run.get());
	}

	private Sensor sensor(int type, String name) {
		Sensor sensor = ShadowSensor.newInstance(type);
		shadowOf(sensor).setName(name);
		sensors.addSensor(sensor);
		return sensor;
	}

	private void send(Sensor sensor, float... values) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
	}

	private Location location(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// These values come back in this order in the GPS test: accuracy 4, time 1000, altitude
		// 120, bearing 90, speed 2.
		location.setAccuracy(4);
		location.setTime(1000);
		location.setAltitude(120);
		location.setBearing(90);
		location.setSpeed(2);
		return location;
	}

	@Test
	public void theExampleShowsAccelerometerBatteryAndGps() throws Exception {
		Sensor accelerometer = sensor(Sensor.TYPE_ACCELEROMETER, "Accelerometer");
		ActivityController<Run> run = start("10 SENSORS ON\n20 WAIT 500\n30 a() = GETACCELEROMETER()\n40 PRINT \"az=\"; INT(a(2))\n"
				+ "50 SENSORS OFF\n60 PRINT GETBATTERYSCALE(); \" \"; ANDROIDVERSION$()\n"
				+ "70 GPS ON\n80 WAIT 5000\n90 PRINT GETGPSSTATUS(); \" \"; GETLATITUDE(); \" \"; GETLONGITUDE()\n100 GPS OFF\n", 400);
		send(accelerometer, 0.1f, 0.2f, 9.81f);
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		gps.simulateLocation(location(48.5, -3.25));
		assertEquals("az=9\n100 " + Build.VERSION.RELEASE + "\n4 48.5 -3.25\n", finish(run));
	}

	@Test
	public void everySensorIsReadWhileTheSensorsAreOn() throws Exception {
		Sensor gyroscope = sensor(Sensor.TYPE_GYROSCOPE, "Gyroscope");
		Sensor magnetic = sensor(Sensor.TYPE_MAGNETIC_FIELD, "Magnetic field");
		Sensor orientation = sensor(Sensor.TYPE_ORIENTATION, "Orientation");
		Sensor light = sensor(Sensor.TYPE_LIGHT, "Light");
		Sensor pressure = sensor(Sensor.TYPE_PRESSURE, "Pressure");
		Sensor proximity = sensor(Sensor.TYPE_PROXIMITY, "Proximity");
		Sensor temperature = sensor(Sensor.TYPE_AMBIENT_TEMPERATURE, "Temperature");
		ActivityController<Run> run = start("10 SENSORS ON\n20 WAIT 500\n"
				+ "30 g() = GETGYROSCOPE()\n40 m() = GETMAGNETICFIELD()\n50 o() = GETORIENTATION()\n"
				+ "60 PRINT g(0); \" \"; g(1); \" \"; g(2); \" \"; m(0); \" \"; m(1); \" \"; m(2); \" \"; o(0); \" \"; o(1); \" \"; o(2)\n"
				+ "70 PRINT GETLIGHT(); \" \"; GETPRESSURE(); \" \"; GETPROXIMITY(); \" \"; GETTEMPERATURE()\n"
				+ "80 SENSORS OFF\n90 s$() = GETSENSORS()\n100 PRINT s$(0); \",\"; s$(3); \",\"; s$(6)\n", 400);
		send(gyroscope, 1, 2, 3);
		send(magnetic, 10, 20, 30);
		send(orientation, 90, 5, 6);
		send(light, 250);
		send(pressure, 1013);
		send(proximity, 5);
		send(temperature, 21.5f);
		// GETSENSORS is read after SENSORS OFF. Entries 0, 3 and 6 are expected to be the magnetic
		// field, light and temperature sensors.
		assertEquals("1 2 3 10 20 30 90 5 6\n250 1013 5 21.5\nMagnetic field,Light,Temperature\n", finish(run));
	}

	@Test
	public void gpsGivesTheLocationAndKeepsItAcrossAPause() throws Exception {
		ActivityController<Run> run = start("10 PRINT GETGPSSTATUS()\n20 GPS ON\n30 PRINT GETGPSSTATUS(); \" \"; GETGPSPROVIDER$()\n"
				+ "40 WAIT 1000\n50 PRINT GETGPSSTATUS(); \" \"; GETLATITUDE(); \" \"; GETLONGITUDE(); \" \"; GETGPSACCURACY(); \" \";"
				+ " GETGPSTIME(); \" \"; GETALTITUDE(); \" \"; GETBEARING(); \" \"; GETSPEED()\n"
				+ "60 WAIT 1000\n70 PRINT GETLATITUDE(); \" \"; GETLONGITUDE()\n80 GPS OFF\n90 PRINT GETGPSSTATUS()\n", 400);
		gps.simulateLocation(location(48.5, -3.25));
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		run.pause().resume();
		gps.simulateLocation(location(40.25, 2.5));
		// The status is 0 before GPS ON and again after GPS OFF.
		assertEquals("0\n1 gps\n4 48.5 -3.25 4 1000 120 90 2\n40.25 2.5\n0\n", finish(run));
	}

	@Test
	public void withNoProviderEnabledTheProviderNameIsEmpty() throws Exception {
		// With location off, no provider is enabled.
		gps.setLocationEnabled(false);
		assertEquals("[]\n", finish(start("10 PRINT \"[\"; GETGPSPROVIDER$(); \"]\"\n", 0)));
	}

	@Test
	public void batteryFunctionsGiveWhatTheBatteryBroadcastSaid() throws Exception {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 87)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 315).putExtra(BatteryManager.EXTRA_VOLTAGE, 4200));
		// The temperature is broadcast in tenths (315 → 31.5) and the voltage in millivolts (4200
		// → 4.2).
		assertEquals("2 87 100 31.5 4.2\n", finish(start("10 PRINT GETBATTERYSTATUS(); \" \"; GETBATTERYLEVEL(); \" \";"
				+ " GETBATTERYSCALE(); \" \"; GETBATTERYTEMP(); \" \"; GETBATTERYVOLTS()\n", 0)));
	}

	@Test
	public void deviceFunctionsGiveTheDeviceAndVersions() throws Exception {
		Secure.putString(app.getContentResolver(), Secure.ANDROID_ID, "9774d56d682e549c");
		// The comparison GETFREEMEM() > 0 prints 1.
		assertEquals("9774d56d682e549c " + Build.VERSION.RELEASE + " 1.0 1\n", finish(start("10 PRINT DEVICEID$(); \" \";"
				+ " ANDROIDVERSION$(); \" \"; BASICVERSION$(); \" \"; GETFREEMEM() > 0\n", 0)));
	}

	// The message of the error dialog the program stops with.
	private String error(String program) throws Exception {
		finish(start(program, 0));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(program, dialog.isShowing());
		String message = shadowOf(dialog).getMessage().toString();
		dialog.dismiss();
		// Keeps the text between "(Line: N) - " and the first newline; a message with no newline
		// makes substring throw.
		return message.substring(message.indexOf(" - ") + 3, message.indexOf('\n'));
	}

	@Test
	public void sensorAndGpsCommandsCheckTheirState() throws Exception {
		sensor(Sensor.TYPE_ACCELEROMETER, "Accelerometer");
		// With an accelerometer present SENSORS ON succeeds, so each stop comes from reading after
		// SENSORS OFF.
		for (String function : new String[] {"GETACCELEROMETER", "GETGYROSCOPE", "GETMAGNETICFIELD", "GETORIENTATION"})
			assertEquals("Sensors are not on", error("10 SENSORS ON\n20 SENSORS OFF\n30 a() = " + function + "()\n"));
		assertEquals("Invalid sensors command", error("10 SENSORS 1\n"));
		assertEquals("Invalid GPS command", error("10 GPS 1\n"));
		gps.setLocationEnabled(false);
		// With location disabled, GPS ON itself stops the program.
		assertEquals("Unable to start GPS", error("10 GPS ON\n"));
	}
}
