package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Photos through the camera app and the built-in automatic camera, barcodes through the scanner app. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each call writes a fresh temporary file, so a test may start the same program twice without
	 * the runs sharing a file.
	 */
	private Run start(String program) throws Exception {
		File bas = File.createTempFile("camera", ".bas", folder.getRoot());
		Files.write(bas.toPath(), program.getBytes(StandardCharsets.UTF_8));
		return Start.startRun(bas.getPath(), null);
	}

	// The other app (or screen) answers the request the program is waiting on.
	private String answer(Run run, ShadowActivity.IntentForResult request, int resultCode, Intent data) {
		// The result goes back with the request's own intent, as the other app's answer would.
		shadowOf(run).receiveResult(request.intent, resultCode, data);
		// Settling lets the program carry on past the statement that waited, so the screen below
		// holds what came after it.
		Start.settle();
		return Start.screen(run);
	}

	@Test
	public void automaticCameraWritesThePicture() throws Exception {
		Run run = start("10 TAKEPHOTOAUTO \"pic.jpg\", 2, 80, 1000\n20 PRINT ISFILE(\"pic.jpg\")\n");
		ShadowActivity.IntentForResult request = shadowOf(run).getNextStartedActivityForResult();
		// This request code tells the automatic camera apart from TAKEPHOTO (42420003) and the
		// scanner (42420002), as the other tests check.
		assertEquals(42420004, request.requestCode);
		AutomaticCamera camera = Robolectric.buildActivity(AutomaticCamera.class, request.intent).setup().get();
		// The preview surface comes up; the camera takes the photo after the delay.
		SurfaceHolder holder = ((SurfaceView) camera.findViewById(R.id.surface_camera)).getHolder();
		// The surface callbacks are called by hand, so the test decides the order of create,
		// change and destroy.
		camera.surfaceCreated(holder);
		Camera.Parameters parameters = camera.camera.getParameters();
		// The arguments 2 and 80 of TAKEPHOTOAUTO come out as flash mode "off" and jpeg-quality
		// 80.
		assertEquals("off 80", parameters.getFlashMode() + " " + parameters.get("jpeg-quality"));
		camera.surfaceChanged(holder, 0, 640, 480);
		// Idling for 1000 ms matches the delay argument of 1000, after which the photo is due.
		ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		// Two bytes are enough as a picture: the program only checks that the file exists.
		camera.pictureCallback.onPictureTaken(new byte[] {(byte) 0xff, (byte) 0xd8}, camera.camera);
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		// The camera's own result code and intent go back to the program, so the "1" shows that
		// AutomaticCamera wrote pic.jpg.
		assertEquals("1\n", answer(run, request, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent()));
	}

	@Test
	public void automaticCameraLetsGoWhenItsSurfaceGoesAndTakesThePhotoWhenItComesBack() throws Exception {
		Run run = start("10 TAKEPHOTOAUTO \"pic.jpg\", 2, 80, 1000\n");
		Intent intent = shadowOf(run).getNextStartedActivityForResult().intent;
		AutomaticCamera camera = Robolectric.buildActivity(AutomaticCamera.class, intent).setup().get();
		SurfaceHolder holder = ((SurfaceView) camera.findViewById(R.id.surface_camera)).getHolder();
		camera.surfaceCreated(holder);
		camera.surfaceChanged(holder, 0, 640, 480);
		// The first device is kept here because the field holds a new one once the surface comes
		// back.
		Camera device = camera.camera;
		camera.surfaceDestroyed(holder);
		// The delay runs out while there is no surface: no photo may be taken and no toast shown.
		ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertTrue(shadowOf(device).isReleased());
		assertNull(ShadowToast.getTextOfLatestToast());
		camera.surfaceCreated(holder);
		camera.surfaceChanged(holder, 0, 640, 480);
		// A new device previews on the new surface, ready to take the photo.
		assertTrue(shadowOf(camera.camera).isPreviewing());
	}

	@Test
	public void cameraAppTakesOrCancelsThePhoto() throws Exception {
		String program = "10 TAKEPHOTO \"snap.jpg\"\n20 PRINT ISFILE(\"snap.jpg\")\n";
		Run run = start(program);
		ShadowActivity.IntentForResult request = shadowOf(run).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE + " 42420003", request.intent.getAction() + " " + request.requestCode);
		Uri out = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(out.getPath()).toPath(), new byte[] {1});
		assertEquals("1\n", answer(run, request, Activity.RESULT_OK, null));

		run = start(program.replace("snap", "none"));
		assertEquals("0\n", answer(run, shadowOf(run).getNextStartedActivityForResult(), Activity.RESULT_CANCELED, null));
	}

	@Test
	public void scannerResultCancelAndNoScanner() throws Exception {
		String program = "10 SCANBARCODE \"QR_CODE_MODE\", F$, T$\n20 PRINT F$; \" \"; T$\n";
		Run run = start(program);
		ShadowActivity.IntentForResult request = shadowOf(run).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN QR_CODE_MODE 42420002",
				request.intent.getAction() + " " + request.intent.getStringExtra("SCAN_MODE") + " " + request.requestCode);
		assertEquals("QR_CODE hello\n", answer(run, request,
				Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT_FORMAT", "QR_CODE").putExtra("SCAN_RESULT", "hello")));

		run = start(program);
		assertEquals("CANCELED \n", answer(run, shadowOf(run).getNextStartedActivityForResult(), Activity.RESULT_CANCELED, null));

		// No scanner app on the device.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		String screen = Start.screen(start(program));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.zxing_barcode_scanner_not_installed),
				ShadowToast.getTextOfLatestToast());
		assertEquals("TOKEN_NOT_FOUND", screen.split(" ")[0]);
	}
}
