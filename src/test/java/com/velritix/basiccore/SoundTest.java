package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Sound channels, video, text to speech, vibration and YouTube, run as the editor starts a program. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	File data;

	// The sound and video files of the data folder, as the device's player knows them.
	@Before
	public void dataFolder() throws Exception {
		data = new File(Environment.getExternalStorageDirectory(), "Velritix.Basic/Data");
		data.mkdirs();
		// Robolectric's player knows only registered sources; this gives beep.mp3 a 1500 ms
		// duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media("beep.mp3")), new ShadowMediaPlayer.MediaInfo(1500, 0));
		// Opening broken.mp3 throws, and the exception's text ends up in the error message.
		ShadowMediaPlayer.addException(DataSource.toDataSource(media("broken.mp3")), new IOException("bad header"));
		media("clip.mp4");
	}

	String media(String name) throws Exception {
		File file = new File(data, name);
		// One byte is enough for the file to exist; the shadowed player never reads it.
		Files.write(file.toPath(), new byte[] {0});
		return file.getPath();
	}

	int programs;

	File bas(String program) throws Exception {
		// A new name per program, since newFile fails on a name already made.
		File bas = folder.newFile("p" + ++programs + ".bas");
		Files.write(bas.toPath(), program.getBytes(StandardCharsets.UTF_8));
		return bas;
	}

	Run run(String program) throws Exception {
		return Start.startRun(bas(program).getPath(), null);
	}

	// The message of the error dialog a program ends with.
	String error(String program) throws Exception {
		run(program);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String message = shadowOf((AlertDialog) dialog).getMessage().toString();
		dialog.dismiss();
		// Keeps the text between "(Line: N) - " and the first newline.
		return message.substring(message.indexOf(" - ") + 3, message.indexOf('\n'));
	}

	@Test
	public void aSoundOfTheDataFolderPlaysOnItsChannelAndStops() throws Exception {
		List<MediaPlayer> players = new ArrayList<>();
		// Collects one player per PLAYAUDIO, so players.get(1) is channel 2.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Run run = run("10 PLAYAUDIO 1, \"beep.mp3\", 0\n20 WAIT 1000\n"
				+ "30 PRINT GETAUDIODURATION(1), GETAUDIOPOSITION(1) >= 1000\n"
				+ "40 PAUSEAUDIO 1\n50 SETAUDIOPOSITION 1, 200\n60 WAIT 300\n70 PRINT GETAUDIOPOSITION(1)\n"
				+ "80 RESUMEAUDIO 1\n90 WAIT 300\n100 PRINT GETAUDIOPOSITION(1) >= 500\n"
				+ "110 PLAYAUDIO 2, \"beep.mp3\", 1, 1, 0\n120 PRINT GETAUDIOPOSITION(2)\n"
				+ "130 SETAUDIOVOLUME 2, 0, 1\n140 STOPAUDIO 1\n150 PRINT GETAUDIODURATION(1), GETAUDIODURATION(2)\n");
		// A comma in PRINT gives two spaces ("1500  1"). The position set while paused stays 200
		// through the WAIT. A stopped channel gives a duration of 0.
		assertEquals("1500  1\n200\n1\n0\n0  1500\n", Start.screen(run));
		assertEquals(2, players.size());
		// SETAUDIOVOLUME 2, 0, 1 set the left volume to 0 and the right to 1.
		assertEquals(0f, shadowOf(players.get(1)).getLeftVolume(), 0f);
		assertEquals(1f, shadowOf(players.get(1)).getRightVolume(), 0f);
	}

	@Test
	public void aVideoPlaysInTheVideoPanelAndTouchesOnItReachTheProgram() throws Exception {
		File bas = bas("10 PLAYVIDEO \"clip.mp4\"\n20 WAIT 500\n30 PRINT GETVIDEODURATION()\n"
				+ "40 PAUSEVIDEO\n50 SETVIDEOPOSITION 1200\n60 PRINT GETVIDEOPOSITION()\n70 RESUMEVIDEO\n"
				+ "80 TOUCH X, Y, 5000\n90 PRINT X, Y\n100 STOPVIDEO\n110 PRINT GETVIDEODURATION()\n"
				+ "120 PLAYVIDEO \"clip.mp4\"\n130 WAIT 5000\n140 PRINT \"end\"\n");
		Run.requestStop();
		Run run = Robolectric.buildActivity(Run.class, new Intent().putExtra(Start.FILENAME, bas.getPath())).setup().get();
		// At 300 ms the program, started at 250 ms, is in WAIT 500 with the video panel shown.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		VideoView video = run.findViewById(R.id.vvVideo);
		assertEquals(View.VISIBLE, run.findViewById(R.id.llVideo).getVisibility());
		assertEquals(new File(data, "clip.mp4").getPath(), shadowOf(video).getVideoPath());
		shadowOf(video).setDuration(3000);
		// The second idle takes the program through the pause, seek and resume to TOUCH, so the
		// last two video states are PAUSE then START.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getPrevVideoState());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		long now = SystemClock.uptimeMillis();
		// The touch at 40, 70 ends the TOUCH wait, and the program goes on to STOPVIDEO.
		video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40f, 70f, 0));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
		// The second video ends: the text screen comes back.
		video = run.findViewById(R.id.vvVideo);
		assertEquals(View.VISIBLE, run.findViewById(R.id.llVideo).getVisibility());
		// Completing the second video hides the panel. The settle below lets WAIT 5000 end so that
		// "end" prints.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals(View.GONE, run.findViewById(R.id.llVideo).getVisibility());
		Start.settle();
		// The 0 is the duration after STOPVIDEO.
		assertEquals("3000\n1200\n40  70\n0\nend\n", Start.screen(run));
	}

	@Test
	public void textToSpeechSpeaksWhenTheSettingAllowsIt() throws Exception {
		Run run = run("10 PRINT ISTTSREADY(), ISTTSSPEAKING(), TTSSETLANGUAGE(\"french\")\n20 TTSSPEAK \"Hello\"\n");
		// With the setting off, all three functions give 0, and TTSSPEAK shows a notice instead of
		// speaking.
		assertEquals("0  0  0\n", Start.screen(run));
		assertEquals("Text to speech is disabled in settings", ShadowToast.getTextOfLatestToast());

		// commit() writes at once, so the next run reads the setting on.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("texttospeech", true).commit();
		ShadowTextToSpeech.addLanguageAvailability(Locale.FRENCH);
		run = run("10 TTSSPEAK \"Hello\"\n20 PRINT TTSSETLANGUAGE(\"klingon\"), TTSSETLANGUAGE(\"french\")\n"
				+ "30 TTSSETLANGUAGE(\"german\")\n");
		// The unavailable language gives 0 and French, made available above, gives 1.
		assertEquals("0  1\n", Start.screen(run));
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertEquals("Hello", shadowOf(tts).getLastSpokenText());
		assertEquals(Locale.GERMAN, shadowOf(tts).getCurrentLanguage());
	}

	@Test
	public void vibrateReachesTheVibrator() throws Exception {
		Run run = run("10 VIBRATE 200\n");
		Vibrator vibrator = (Vibrator) run.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(200, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void playYouTubeSendsItsIntentAndGoesOnWhenYouTubeReturns() throws Exception {
		Run run = run("10 PLAYYOUTUBE \"dQw4w9WgXcQ\"\n20 PRINT \"back\"\n");
		Intent intent = shadowOf(run).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("vnd.youtube://dQw4w9WgXcQ"), intent.getData());
		shadowOf(run).receiveResult(intent, Activity.RESULT_CANCELED, null);
		Start.settle();
		assertEquals("back\n", Start.screen(run));

		// No app takes the Intent: a notice, and the program goes on.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		run = run("10 PLAYYOUTUBE \"x\"\n20 PRINT \"on\"\n");
		assertEquals("The YouTube app is not installed", ShadowToast.getTextOfLatestToast());
		assertEquals("on\n", Start.screen(run));
	}

	@Test
	public void badChannelsFilesModesVolumesAndTimesStopTheProgram() throws Exception {
		// The message names the full path in the data folder, not the name the program gave.
		assertEquals("Invalid audio file: " + new File(data, "nothere.mp3").getPath(), error("10 PLAYAUDIO 1, \"nothere.mp3\"\n"));
		assertEquals("Error opening audio file: bad header", error("10 PLAYAUDIO 1, \"broken.mp3\"\n"));
		// Channel 11 above and channel 0 below both stop the program.
		assertEquals("Invalid audio channel", error("10 PLAYAUDIO 11, \"beep.mp3\"\n"));
		assertEquals("Invalid audio channel", error("10 PRINT GETAUDIOPOSITION(0)\n"));
		assertEquals("Invalid audio mode", error("10 PLAYAUDIO 1, \"beep.mp3\", 2\n"));
		assertEquals("Invalid audio mode", error("10 PLAYVIDEO \"clip.mp4\", 2\n"));
		assertEquals("Volume must be between 0 and 1", error("10 PLAYAUDIO 1, \"beep.mp3\", 0, 1.5\n"));
		assertEquals("Volume must be between 0 and 1", error("10 SETAUDIOVOLUME 1, 0.5, -1\n"));
		// 0 lies below the range of 1 to 10000 milliseconds.
		assertEquals("Vibrate time must be 1 to 10000 milliseconds", error("10 VIBRATE 0\n"));
	}
}
