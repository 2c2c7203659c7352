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
  private static String storageRoot = "/mnt/sdcard";
  private static String baseDir = Run.storageRoot + "/Velritix.Basic";
  private static String iCodeDir = Run.baseDir + "/iCode";
  private static String dataDir = Run.baseDir + "/Data";
  private static String versionName = null;

  // Compilador
  private static ConstantPool constantPool = null;
  static Variable keyVariable = null;
  private static String programFile = null;
  private static String compiledFile = null;
  static Bundle executableBundle = null;
  private static SourceLine[] sourceLines = null;
  private static int currentLine = 0;
  private static int linePos = 0;
  private static int errorNumber = 0;
  private static int errorLine = -1;
  private static String errorDetail = null;
  private static String screenText = null;
  private static int screenMode = 0;
  static Variable dialogVariable = null;
  static Variable waitVariable = null;
  static boolean running = false;
  private static boolean restartPending = false;
  private static int eventState = 0;
  static boolean waitingKey = false;
  private static long startTime = 0L;
  static long timerDelay = 0L;
  static CountDownTimer countDownTimer = null;
  static boolean pauseRequested = false;
  static boolean breakRequested = false;
  private static Variable resultVariable = null;
  static int displayMode = 3;
  static boolean graphicsMode = false;
  static boolean browserMode = false;

  // Browser
  private static BrowserView browserView = null;
  static boolean keepAwake = false;
  private static boolean strictMode = true;
  private static boolean runInBackground = false;
  static Vibrator vibrator = null;
  private static boolean sensorsActive = false;
  private static float[] accel = new float[3];
  private static float[] gyro = new float[3];
  private static float light = 0.0F;
  private static float[] magnetic = new float[3];
  private static float[] orientation = new float[3];
  private static float pressure = 0.0F;
  private static float proximity = 0.0F;
  private static float temperature = 0.0F;
  private static LocationManager locationManager = null;
  private static boolean gpsActive = false;
  private static Location lastLocation = null;
  private static int gpsStatus = 0;

  // Voz
  private static TextToSpeech tts = null;

  // Resources
  static Resources resources = null;

  // Bateria
  static int batteryLevel = 0;
  static int batteryPlugged = 0;
  static int batteryScale = 100;
  static int batteryTemperature = 0;
  static int batteryVoltage = 0;

  // Alerts
  private static String dialogTitle = null;
  static String dialogMessage = null;
  static boolean numericInput = false;
  static String inputDefault = null;
  static EditText inputEdit = null;
  private static String[] menuItems = {"Edit", "Restart", "Exit"};
  private static Variable listResult = null;
  private static final float LOG_SCALE = (float) Math.log10(4444.4443359375);
  private static Variable callbackVariable = null;
  private static Variable returnVariable = null;
  private static boolean waitingActivity = false;
  private static int errorMessageId = Strings.runtime_error;

  com.a.a.a.a.h analyticsTracker;
  String pendingText;
  Variable sourceVariable;
  Variable targetVariable;
  int requestCode;
  PendingIntent usbPermissionIntent;
  Variable selectionVariable;
  private boolean hasBluetooth = false;
  private BroadcastReceiver batteryReceiver = null;
  int ttsStatus = 0;
  Runnable refreshRunnable = new RefreshRunnable(this);
  private BroadcastReceiver usbReceiver = null;
  private long tickCount = 1L;

  // Tokeniza la linea indicada; cadenas y numeros pasan a la tabla de constantes
  private static boolean tokenizeLine(int lineIndex) {
    boolean result = false;
    StringBuilder builder = new StringBuilder();
    selectLine(lineIndex);
    int keepNumbersAsText = 0;
    int lastToken = 0;
    while (true) {
      int token = nextToken();
      // Token 10001 marks the end of the line, which is the only normal exit from the loop.
      if (token == 10001) {
        // Fin de linea
        Run.sourceLines[Run.currentLine].text = builder.toString();
        result = true;
        return result;
      }
      switch (token) {
        case 34: {
          // While a program is running, string literals are copied verbatim, quotes included.
          // Otherwise each literal is replaced by a marker plus a constant pool index.
          if (Run.running) {
            // Copiar la cadena tal cual, respetando los escapes
            builder.append('"');
            int length = Run.sourceLines[Run.currentLine].text.length();
            while (Run.linePos < length) {
              char ch = peekChar(Run.linePos);
              if (ch == '"') {
                break;
              }
              builder.append(ch);
              Run.linePos++;
              // A backslash always copies the following char too, so an escaped quote does not end
              // the literal. For example, a\"b stays one string.
              if (ch == '\\') {
                builder.append(peekChar(Run.linePos));
                Run.linePos++;
              }
            }
            // An unterminated string is reported but tokenizing goes on. The line is still stored
            // and the method can still return true.
            if (peekChar(Run.linePos) == '"') {
              builder.append('"');
              Run.linePos++;
              continue;
            }
            reportError(Strings.ERR_MISSINGQUOTE, null);
            continue;
          }
          // Referencia a una cadena constante
          builder.append('\u03ea');
          String literal = readStringLiteral();
          checkString(literal);
          // The pool index is stored as a single char, so it must fit in 16 bits. The reader has
          // to expect exactly one char after the 0x03EA marker.
          builder.append((char) Run.constantPool.addString(literal));
          continue;
        }
        case 999: {
          String word = readWord();
          if (word == null) {
            break;
          }
          builder.append(word);
          continue;
        }
        case 1001: {
          // Numbers go to the pool only when the program is not running, neither token 10010 nor
          // 10011 appeared earlier on the line, and the previous plain token was not 1025. In
          // every other case the digits are kept as text.
          if (!Run.running && keepNumbersAsText == 0 && lastToken != 1025) {
            // Referencia a un numero constante
            builder.append('\u03eb');
            // Numbers use the 0x03EB marker followed by one char holding the pool index, so the
            // same 16-bit limit applies.
            builder.append((char) Run.constantPool.addNumber(readNumber()));
            continue;
          }
          // Copiar el numero tal cual, incluido el exponente
          char ch = peekChar(Run.linePos);
          int afterExponent = 0;
          // A sign is accepted only right after e or E. So 1.5e-3 is copied whole, while in 3-2
          // the copy stops at the minus.
          for (; isDigitChar(ch) || ch == 'e' || ch == 'E'
              || afterExponent != 0 && (ch == '+' || ch == '-'); ch = peekChar(++Run.linePos)) {
            afterExponent = ch != 'e' && ch != 'E' ? 0 : 1;
            builder.append(ch);
          }
          continue;
        }
        default: {
          builder.append((char) token);
          if (token == 10010 || token == 10011) {
            // Once set, this flag stays on for the rest of the line, so every later number is kept
            // as text.
            keepNumbersAsText = 1;
          }
          // Only tokens from this branch update lastToken. Strings, words and numbers in between
          // do not reset it.
          lastToken = token;
          continue;
        }
      }
      return result;
    }
  }

  private void showResourceMessage(int id) {
    this.showMessage(new String(Run.resources.getString(id)));
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 42420002:
        // Lectura de codigos de barra
        if (resultCode == RESULT_OK) {
          if (this.assignTwoStrings(
              data.getStringExtra("SCAN_RESULT_FORMAT"),
              data.getStringExtra("SCAN_RESULT"))) {
            this.scheduleRun();
          }
          break;
        }
        if (resultCode == RESULT_CANCELED) {
          if (this.assignTwoStrings("CANCELED", "")) {
            this.scheduleRun();
          }
          break;
        }
        // Any result code other than OK or CANCELED is reported to the program as TOKEN_NOT_FOUND.
        if (this.assignTwoStrings("TOKEN_NOT_FOUND", "")) {
          this.scheduleRun();
        }
        break;
      case 42420003:
      case 42420004:
        // The flag is cleared before resuming, so a second result for the same request does not
        // resume the program twice.
        if (Run.waitingActivity) {
          Run.waitingActivity = false;
          this.scheduleRun();
        }
        break;
      case 42420005:
      case 42420006:
        this.scheduleRun();
        break;
      case 42420007:
        // Reconocimiento de voz
        if ((resultCode == RESULT_OK) && (data != null)) {
          ArrayList<String> matches = data
              .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
          // The first match is the one passed to the program. A cancelled or empty result feeds an
          // empty string, so the waiting input always completes.
          Run.feedInput(matches.get(0));
        } else {
          Run.feedInput("");
        }
        this.scheduleRun();
        break;
      default:
        break;
    }
  }

  @Override
  public void onClick(View v) {
    if (v != null) {
      if (v.getId() == Ids.pbWait0) {
        // The wait buttons map to values 0 through 9, passed as doubles together with the button
        // caption.
        this.onWaitButton(0.0, ((Button) v).getText().toString());
      } else if (v.getId() == Ids.pbWait1) {
        this.onWaitButton(1.0, ((Button) v).getText().toString());
      } else if (v.getId() == Ids.pbWait2) {
        this.onWaitButton(2.0, ((Button) v).getText().toString());
      } else if (v.getId() == Ids.pbWait3) {
        this.onWaitButton(3.0, ((Button) v).getText().toString());
      } else if (v.getId() == Ids.pbWait4) {
        this.onWaitButton(4.0, ((Button) v).getText().toString());
      } else if (v.getId() == Ids.pbWait5) {
        this.onWaitButton(5.0, ((Button) v).getText().toString());
      } else if (v.getId() == Ids.pbWait6) {
        this.onWaitButton(6.0, ((Button) v).getText().toString());
      } else if (v.getId() == Ids.pbWait7) {
        this.onWaitButton(7.0, ((Button) v).getText().toString());
      } else if (v.getId() == Ids.pbWait8) {
        this.onWaitButton(8.0, ((Button) v).getText().toString());
      } else if (v.getId() == Ids.pbWait9) {
        this.onWaitButton(9.0, ((Button) v).getText().toString());
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // Guardar la instancia de la ventana
    Run.appContext = this;
    Run.resources = getResources();
    Run.keepAwake = Settings.isKeepAwake(Run.appContext);
    Run.strictMode = Settings.isStrictMode(Run.appContext);

    // Both wake locks are only created here and are not acquired. They are released in onDestroy.
    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    Run.screenWakeLock = pm.newWakeLock(
        PowerManager.ON_AFTER_RELEASE | PowerManager.FULL_WAKE_LOCK,
        "DoNotDimScreen");
    Run.cpuWakeLock = pm.newWakeLock(
        PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK,
        "DoNotDimScreen");

    Run.runInBackground = false;
    Run.batteryLevel = 0;
    Run.batteryPlugged = 0;
    Run.batteryScale = 100;
    Run.batteryTemperature = 0;
    Run.batteryVoltage = 0;
    this.batteryReceiver = new BatteryReceiver(this);
    this.registerReceiver(this.batteryReceiver, new IntentFilter(
        Intent.ACTION_BATTERY_CHANGED));

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
      this.usbReceiver = new UsbPermissionReceiver(this);
      this.usbPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(
              "com.velritix.basiccore.USB_SERIAL_PERMISSION"), 0);
      this.registerReceiver(this.usbReceiver, new IntentFilter(
              "com.velritix.basiccore.USB_SERIAL_PERMISSION"));
    }
    PackageManager manager = this.getPackageManager();
    try {
      Run.versionName = manager.getPackageInfo(
          this.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      Run.versionName = "?";
    }

    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

    Intent intent = this.getIntent();

    // The storage root is read from settings again on every create, before an executable bundle
    // may override it. The derived directories are then rebuilt from it.
    Run.storageRoot = Settings.getStorageRoot(Run.appContext);
    Run.baseDir = Run.storageRoot + "/Velritix.Basic";
    Run.dataDir = Run.baseDir + "/Data";

    this.analyticsTracker = null;

    if ((Run.executableBundle = intent.getBundleExtra("com.velritix.basic.EXECUTABLE")) != null) {
      // Lanza ejecutable
      boolean datosInternos = Run.executableBundle.getBoolean("use_internal_storage");
      if (datosInternos) {
        // Internal storage replaces the root before the base directory is built, so baseDir and
        // dataDir both end up under the app's files directory.
        Run.storageRoot = this.getFilesDir().getAbsolutePath();
      }
      String baseDirName = Run.executableBundle.getString("base_dir_name");
      if (baseDirName != null) {
        Run.baseDir = Run.storageRoot + "/" + baseDirName;
      }
      String dataDirName = Run.executableBundle.getString("data_dir_name");
      if (dataDirName != null) {
        Run.dataDir = Run.baseDir + "/" + dataDirName;
      } else {
        // Without a data directory name, data files live directly in the base directory.
        Run.dataDir = Run.baseDir;
      }
      String DataZipName = Run.executableBundle.getString("data_zip_name");
      if (DataZipName != null) {
        String zipPath = Run.dataDir + "/" + DataZipName;
        if (FileManager.isFile2(zipPath)) {

          // Descomprimir los datos sobre el directorio de datos
          try {
            // The archive is deleted only after a successful unzip, so it is not extracted again
            // on the next start. If unzip throws, the delete is skipped, the zip stays in place
            // and the error is ignored.
            ZipLister.unzip(zipPath, Run.dataDir);
            FileManager.deleteFile(zipPath);
          } catch (Exception e) {
          }

        }
      }

    } else {
      // Lanza Velritix.Basic
      this.analyticsTracker = com.a.a.a.a.h.a();

      // Configurar el tracker de estadisticas
      com.a.a.a.a.h tracker = this.analyticsTracker;
      com.a.a.a.a.g dispatcher = tracker.g == null ? new com.a.a.a.a.q(new com.a.a.a.a.r(
        this)) : tracker.g;
      com.a.a.a.a.d_2 store = tracker.h == null ? new com.a.a.a.a.l(
        tracker.d, tracker.e) : tracker.h;
      com.a.a.a.a.j listener = new com.a.a.a.a.j(tracker);
      tracker.a = "UA-00000000-0";
      tracker.b = this;
      tracker.g = dispatcher;
      tracker.g.e();
      tracker.h = store;
      tracker.h.a(listener, tracker.g.d());
      tracker.j = false;
      if (tracker.c == null) {
        tracker.c = (ConnectivityManager) tracker.b
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      }
      if (tracker.l == null) {
        tracker.l = new Handler(this.getMainLooper());
      } else {
        tracker.c();
      }
      int state = tracker.f;
      tracker.f = -1;
      if (state <= 0) {
        tracker.b();
      } else if (state > 0) {
        tracker.c();
        tracker.b();
      }

    }
    // iCodeDir is recomputed here because baseDir may have changed above.
    Run.iCodeDir = Run.baseDir + "/iCode";
    String nombrePrg = intent
        .getStringExtra("com.velritix.basic.FILENAME.dot657jkrf3ukjfu9643fgji974jlk9tfge5yjri6");
    // Comprobar si existe el nombre de programa por path
    if (nombrePrg != null && !FileManager.isFile2(nombrePrg)) {
      // Verificar si el programa contiene mas de 1 slash
      if (CsvParser.countChar(nombrePrg, '/') > 1) {
        this.resetProgram();
        this.finish();
        return;
      }
      // probar otro path
      nombrePrg = Run.baseDir + "/" + nombrePrg;
      if (!FileManager.isFile2(nombrePrg)) {
        this.resetProgram();
        this.finish();
        return;
      }
    }
    // With neither a program name nor an executable bundle there is nothing to run, so the
    // activity closes.
    if (nombrePrg == null && Run.executableBundle == null) {
      this.resetProgram();
      this.finish();
    } else if ((Run.compiledFile = intent
        .getStringExtra("com.velritix.basic.COMPILE.mgfki23tdvj65443hsdazxc35769vjlpoutewqszfhj")) != null) {
      // Compilar el programa
      Run.screenText = "";
      this.enterTextMode();
      this.showTextScreen();
      Run.programFile = nombrePrg;
      // Compiled output always goes to iCodeDir. Only the file name from the extra is kept.
      Run.compiledFile = Run.iCodeDir + "/"
          + FileManager.getFileName(Run.compiledFile);
      Run.constantPool = new ConstantPool();
      // Error state is cleared before loading so a previous failure is not reported for this
      // compile.
      Run.errorNumber = 0;
      Run.errorLine = -1;
      Run.errorDetail = null;

      if (this.loadProgram()) {
        if (Run.saveProgram()) {
          String hexFileName = Run.compiledFile;

          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setCancelable(false);
          builder.setTitle(Run.resources.getString(Strings.compile_success));
          String message = Run.resources.getString(Strings.compile_success_msg)
              + System.getProperty("line.separator");
          message += System.getProperty("line.separator") + hexFileName;
          builder.setMessage(message);
          String ok = Run.resources.getString(Strings.ok);
          builder.setPositiveButton(ok, new CompileSuccessListener(this));
          AlertDialog alrt = builder.create();
          if (alrt != null) {
            alrt.show();
          }
        } else {
          Run.errorMessageId = Strings.compile_error;
          this.showResourceMessage(Strings.error_writing_program);
        }
      }
    } else {
      // Abrir el programa especificado y ejecutar
      if (Run.restartPending) {
        this.resetProgram();
      } else if (Run.programFile != null
          && !FileManager.getBaseName(Run.programFile)
              .equalsIgnoreCase(FileManager.getBaseName(nombrePrg))) {
        // Hay otro programa en memoria
        this.resetProgram();
      }

      Run.programFile = nombrePrg;
      Run.setLoadedProgram(nombrePrg);

      // Actualizar pantalla
      if (Run.graphicsMode) {
        this.enterGraphicsMode();
      } else if (Run.browserMode) {
        this.initBrowser();
      } else {
        this.enterTextMode();
      }

      if (Run.dialogVariable == null) {
        Run.dialogVariable = new Variable();
      }

      Run.random = new Random(System.currentTimeMillis());

      Run.vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);

      Run.sensorManager = null;
      Run.sensorList = null;
      // On the emulator sensors are skipped, so sensorManager and sensorList stay null.
      boolean simulador = "sdk".equals(Build.MODEL);
      simulador |= "sdk".equals(Build.PRODUCT);
      if (!simulador) {
        // Obtener manejador de Sensores
        Run.sensorManager = (SensorManager) this
            .getSystemService(SENSOR_SERVICE);
        Run.sensorList = Run.sensorManager
            .getSensorList(Sensor.TYPE_ALL);
      }

      // GPS
      Run.locationManager = (LocationManager) this
          .getSystemService(Context.LOCATION_SERVICE);

      // Bluetooth
      if (Build.VERSION.SDK_INT >= 7) {
        this.hasBluetooth = BluetoothAdapter.getDefaultAdapter() != null;
      } else {
        this.hasBluetooth = false;
      }

      // Desactivar keep-alive de HTTP antes de Froyo
      if (Build.VERSION.SDK_INT < 8) {
        System.setProperty("http.keepAlive", "false");
      }

      if (Run.tts == null
          && Settings.isSpeechEnabled(this.getBaseContext())) {
        // Inicializar speak
        try {
          Run.tts = new TextToSpeech(this, this);
        } catch (Exception e) {
          Run.tts = null;
        }
      }

      if (Run.screenMode == 5) {
        this.showTextScreen();
      }
      if (Run.running) {
        if (Run.countDownTimer != null) {
          // Cancelar el temporizador pendiente
          Run.countDownTimer.cancel();
          Run.countDownTimer = null;
          // Any remaining timer delay is clamped to at least 1 before resuming, so the resumed
          // wait is never zero.
          if (Run.timerDelay < 1L) {
            Run.timerDelay = 1L;
          }
        }
        // Continuar programa
        this.resumeProgram();
      } else if (Run.restartPending) {
        this.startProgram();
      }
    }
  }

  /*
   * Alert Dialog Avisos usados por el programa
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    AlertDialog dialog = null;
    switch (id) {
      // Entrada de datos de usuario
      case 1: {
        AlertDialog.Builder input = new AlertDialog.Builder(Run.appContext);
        input.setIcon(Drawables.icon);
        input.setMessage(Run.dialogMessage);

        Run.inputEdit = new EditText(Run.appContext);

        LinearLayout.LayoutParams params;
        if (Build.VERSION.SDK_INT < 8) {
          params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
          params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        }

        Run.inputEdit.setLayoutParams(params);
        if (Run.numericInput) {
          Run.inputEdit
              .setInputType(InputType.TYPE_CLASS_NUMBER
                  | InputType.TYPE_NUMBER_FLAG_SIGNED
                  | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
          Run.inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // inputDefault must be non-null before this dialog is built.
        if (Run.inputDefault.length() > 0) {
          Run.inputEdit.setText(Run.inputDefault);
          Run.inputEdit.setSelection(Run.inputDefault.length());
        }

        // Ajustar espacio en pantalla
        Run.inputEdit.setWidth(this.getWindowManager().getDefaultDisplay().getWidth() * 3 / 4);

        input.setView(Run.inputEdit);

        input.setPositiveButton("OK", new DialogPositiveListener(this));
        input.setCancelable(false);
        input.setOnKeyListener(new BackKeyListener(this));
        dialog = input.create();
        break;
      }
      // Mostrar mensaje
      case 2: {
        AlertDialog.Builder msgInfo = new AlertDialog.Builder(Run.appContext);
        msgInfo.setCancelable(false);
        msgInfo.setTitle(Run.dialogTitle);
        msgInfo.setMessage(Run.dialogMessage);
        // dialogVariable supplies the button captions. One to three entries give positive, then
        // negative, then neutral buttons.
        msgInfo.setPositiveButton(Run.dialogVariable.getStringAt(0), new DialogDismissListener(this));
        if (Run.dialogVariable.getDimSize(0) > 1) {
          msgInfo.setNegativeButton(Run.dialogVariable.getStringAt(1), new DialogNegativeListener(this));
        }
        if (Run.dialogVariable.getDimSize(0) > 2) {
          msgInfo.setNeutralButton(Run.dialogVariable.getStringAt(2), new DialogNeutralListener(this));
        }
        msgInfo.setOnKeyListener(new DialogKeyListener(this));
        dialog = msgInfo.create();
        break;
      }
      // Lista de seleccion
      case 3: {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        ListView listView = new ListView(this.getApplicationContext());

        // For the choice list, dialogVariable must hold a StringList.
        ChoiceAdapter adapter = new ChoiceAdapter(this, this, Layouts.listrow,
            Ids.tvListText,
            ((StringList) Run.dialogVariable.value).items);

        listView.setFastScrollEnabled(true);
        listView.setAdapter(adapter);
        alertDialog.setView(listView);
        listView.setOnItemClickListener(new ChoiceItemClickListener(this));
        listView.setOnKeyListener(new ChoiceKeyListener(this));
        dialog = alertDialog.create();
        break;
      }
      // Menu Principal
      case 4: {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ListView lv = new ListView(this.getApplicationContext());
        lv.setAdapter(new FileListAdapter(this, this,
            Layouts.listrow, Ids.tvListText, Run.menuItems));
        ab.setView(lv);
        lv.setOnItemClickListener(new MenuItemClickListener(this));
        dialog = ab.create();
        break;
      }
      default:
        break;
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return false;
  }

  @Override
  protected void onDestroy() {
    if (Run.inputEdit != null) {
      // Text typed into the input box is kept in inputDefault, so a recreated dialog shows it
      // again.
      Run.inputDefault = Run.inputEdit.getText()
          .toString();
    }
    // Wake locks are released before anything else is torn down.
    Run.releaseAllWakeLocks();
    super.onDestroy();
    if (this.batteryReceiver != null) {
      this.unregisterReceiver(this.batteryReceiver);
      this.batteryReceiver = null;
    }
    if (this.usbReceiver != null) {
      this.unregisterReceiver(this.usbReceiver);
      this.usbReceiver = null;
    }
    if (Run.tts != null) {
      Run.tts.stop();
      Run.tts.shutdown();
      Run.tts = null;
    }
    if (this.analyticsTracker != null) {
      try {
        this.analyticsTracker.d();
        com.a.a.a.a.h tracker = this.analyticsTracker;
        tracker.h.a();
        tracker.c();
      } catch (Exception e) {
      }
    }
  }

  @Override
  public void onInit(int status) {
    this.ttsStatus = status;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent ev) {
    boolean handled = true;

    // Controlar el evento del boton atras
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (Run.browserMode && Run.running) {
        // In browser mode, Back is first offered to the running program. Only if the program does
        // not take it does the browser go back in its history.
        if (this.takeThreeStrings("BACK", "", "")) {
          if (Run.running) {
            this.scheduleRun();
          }
          return handled;
        }
        if (Run.browserView != null) {
          Run.browserView.goBack();
          return handled;
        }
      }
      // For a packaged executable, Back asks before exiting a running program. When nothing is
      // running it resets and closes at once.
      if (Run.executableBundle != null) {
        if (Run.running) {
          this.showExitDialog();
        } else {
          this.resetProgram();
          this.finish();
        }
      } else {
        this.showDialog(4);
      }
    } else {
      if (keyCode == KeyEvent.KEYCODE_MENU) {
        if (Run.executableBundle == null) {
          this.showDialog(4);
          return handled;
        }
      } else {
        if (Run.screenMode == 3 && Run.waitVariable == null) {
          this.showTextScreen();
          if (Run.running) {
            this.scheduleRun();
            return handled;
          }
        }

        if (Run.waitingKey) {
          // Filtrar
          char caracter;
          switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
              // D-pad keys have no character, so their raw key code is passed as the char instead.
              caracter = (char) keyCode;
              break;
            default:
              caracter = (char) KeyCharacterMap.load(ev.getDeviceId()).get(keyCode,
                  ev.getMetaState());
              break;
          }
          // Keys that map to no character are ignored, and the program keeps waiting.
          if (caracter != '\0') {
            Run.waitingKey = false;
            if (Run.keyVariable != null) {
              // The timer is cancelled before the key is stored, so a timeout cannot overwrite it.
              Run.cancelTimer();
              Run.keyVariable.setString(String.valueOf(caracter));
              Run.keyVariable = null;
            }
            if (Run.running) {
              this.scheduleRun();
              return handled;
            }
          }
        }
      }
      handled = super.onKeyDown(keyCode, ev);
    }
    return handled;
  }

  @Override
  public void onLocationChanged(Location loc) {
    Run.lastLocation = loc;
    // A new fix sets the same status value as the AVAILABLE provider state.
    Run.gpsStatus = 4;
  }

  @Override
  public void onPause() {
    super.onPause();
    // When background running is enabled, sensors and GPS keep their listeners while paused.
    if (!Run.runInBackground) {
      if (Run.sensorsActive) {
        this.unregisterSensors();
      }
      if (Run.gpsActive) {
        this.stopGps();
      }
    }
  }

  @Override
  public void onProviderDisabled(String provider) {
  }

  @Override
  public void onProviderEnabled(String provider) {
  }

  @Override
  public void onResume() {
    super.onResume();
    if (!Run.runInBackground) {
      if (Run.sensorsActive) {
        this.registerSensors();
      }
      if (Run.gpsActive) {
        this.startGps();
      }
    }
    // Orientation is reapplied on every resume.
    this.applyOrientation();
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    // Updates are synchronized on the activity so each sensor's three components are written
    // together.
    synchronized (this) {
      switch (event.sensor.getType()) {
      case Sensor.TYPE_ACCELEROMETER:
        Run.accel[0] = event.values[0];
        Run.accel[1] = event.values[1];
        Run.accel[2] = event.values[2];
        break;
      case Sensor.TYPE_MAGNETIC_FIELD:
        Run.magnetic[0] = event.values[0];
        Run.magnetic[1] = event.values[1];
        Run.magnetic[2] = event.values[2];
        break;
      case Sensor.TYPE_ORIENTATION: // Deprecado
        Run.orientation[0] = event.values[0];
        Run.orientation[1] = event.values[1];
        Run.orientation[2] = event.values[2];
        break;
      case Sensor.TYPE_GYROSCOPE:
        Run.gyro[0] = event.values[0];
        Run.gyro[1] = event.values[1];
        Run.gyro[2] = event.values[2];
        break;
      case Sensor.TYPE_LIGHT:
        Run.light = event.values[0];
        break;
      case Sensor.TYPE_PRESSURE:
        Run.pressure = event.values[0];
        break;
      case Sensor.TYPE_TEMPERATURE:
      case Sensor.TYPE_AMBIENT_TEMPERATURE:
        Run.temperature = event.values[0];
        break;
      case Sensor.TYPE_PROXIMITY:
        Run.proximity = event.values[0];
        break;
      default:
        break;
      }
    }
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
    switch (status) {
    case LocationProvider.OUT_OF_SERVICE:
      Run.gpsStatus = 2;
      break;
    case LocationProvider.TEMPORARILY_UNAVAILABLE:
      Run.gpsStatus = 3;
      break;
    case LocationProvider.AVAILABLE:
      Run.gpsStatus = 4;
      break;
    default:
      break;
    }
  }
}
