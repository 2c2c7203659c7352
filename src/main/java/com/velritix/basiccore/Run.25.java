package com.velritix.basiccore;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Run extends Activity implements SensorEventListener,
    LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {

  // Wakelock
  private static PowerManager.WakeLock screenWakeLock;
  private static PowerManager.WakeLock cpuWakeLock;

  // Sensores
  private static SensorManager sensorManager;
  private static List sensorList;
  public static Random random;
  static Context appContext;
  static MediaPlayer[] mediaPlayers;
  static HandleSlot[] handleSlots;
  static StreamSlot[] streamSlots;
  static LinkSlot[] linkSlots;

  // Directorios

  // Compilador
  private static ConstantPool constantPool = null;
  private static String programFile = null;
  private static String compiledFile = null;
  static Bundle executableBundle = null;
  private static SourceLine[] sourceLines = null;
  private static int currentLine = 0;
  private static int linePos = 0;
  private static int errorNumber = 0;
  private static int errorLine = -1;
  private static String errorDetail = null;
  static Variable dialogVariable = null;
  static Variable waitVariable = null;
  static boolean running = false;
  private static int eventState = 0;
  static boolean waitingKey = false;
  private static long startTime = 0L;
  static CountDownTimer countDownTimer = null;
  static boolean pauseRequested = false;
  static boolean breakRequested = false;
  private static Variable resultVariable = null;
  static int displayMode = 3;
  static boolean graphicsMode = false;
  static boolean browserMode = false;

  // Browser
  private static boolean strictMode = true;
  static Vibrator vibrator = null;
  private static float[] orientation = new float[3];
  private static LocationManager locationManager = null;
  private static boolean gpsActive = false;
  private static int gpsStatus = 0;

  // Voz
  private static TextToSpeech tts = null;

  // Resources
  static Resources resources = null;

  // Bateria

  // Alerts
  private static String dialogTitle = null;
  static String dialogMessage = null;
  private static Variable listResult = null;
  private static final float LOG_SCALE = (float) Math.log10(4444.4443359375);
  private static Variable callbackVariable = null;
  private static Variable returnVariable = null;
  private static int errorMessageId = R.string.runtime_error;

  com.a.a.a.a.h analyticsTracker;
  String pendingText;
  Variable sourceVariable;
  Variable targetVariable;
  int requestCode;
  Variable selectionVariable;
  Runnable refreshRunnable = new RefreshRunnable(this);
  private long tickCount = 1L;


















}
