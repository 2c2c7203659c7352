package com.velritix.basiccore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import java.io.File;
import java.util.Locale;
import java.util.Random;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.internet.MimeBodyPart;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {
	public static Random random;
	static EmailMessage emailMessage;
	static Variable currentFrame;
	static Context appContext;
	static Connection[] connections;

	// For the FTP
	static FtpClient[] ftpSessions;

	// USB serial connections
	static UsbSerialPort[] usbConnections;

	private static String pendingText = null;
	private static int savedIndex = 0;
	private static ProgramState programState = null;
	static String basePath = "";
	static String currentDir = "";
	private static ProgramLine[] lines = null;
	private static int lineIndex = 0;
	private static int charPos = 0;
	private static int currentToken = 0;
	private static TextToSpeech tts = null;
	static Resources resources = null;
	static boolean inputActive = false;
	static String inputText = null;
	static EditText inputField = null;

	// For menu
	private static String menuItems[] = { "Edit", "Restart", "Exit" };

	// For zxing_scan
	private static Variable barcodeModeRecord = null;
	private static Variable barcodeTypeRecord = null;

	private static boolean ftpEnabled = false;
	private static boolean stateFlag = false;
	int bufferX;
	private String inputText2;
	int bufferSize2;
	Variable activeShape;
	int stateCode = 0;

	// usbConnect
	private int usbConnect() {
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR1) {
			setError(R.string.ERR_REQUIRES_API12,null);
			return -4;
		}

		// The other USB statements repeat this sequence: check the API level, read the connection
		// number, then expect a comma.
		expect(10161);
		// BASIC connection numbers run 1 to 10 and are stored zero-based, so the valid range of
		// bufferX is 0..9. For example, a program value of 1 selects usbConnections[0].
		bufferX = toInt(parseLogical()) - 1;
		if (bufferX<0 || bufferX>=10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER,null);
			return -4;
		}
		expect(44);

		// Output record
		if (activeShape==null) activeShape = new Variable();
		activeShape.reset();
		// The output record is bound here before the connect task starts. The task reads it
		// through activeShape and bufferSize2 on this instance, so these fields must be set before
		// the thread runs.
		if (!assignVariableChecked(activeShape,true)) return -4;
		if (!activeShape.isString()) {
			setError(R.string.ERR_TYPEMISMATCH,null);
			return -4;
		}
		if (activeShape.isReadOnly()) {
			setError(R.string.ERR_CONSTANTVARIABLE,null);
			return -4;
		}
		if (activeShape.constant) {
			setError(R.string.ERR_ARRAYNOTALLOWED,null);
			return -4;
		}

		// Buffer size
		bufferSize2 = 1024;
		if (currentToken==44) {
			expect(44);
			bufferSize2 = toInt(parseLogical());
		}

		// An earlier parse error halts the program, so no thread is started for a statement that
		// failed to parse.
		if (isHalted()) return -4;
		Thread thread = new Thread(new UsbConnectTask(this));
		thread.start();
		// -3 means the statement completes asynchronously, when the background task finishes. The
		// other statements here return -2 for done and -4 for an error.
		return -3;
	}

	// usbReadBytes
	private int usbReadBytes() {
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR1) {
			setError(R.string.ERR_REQUIRES_API12,null);
			return -4;
		}

		expect(10162);
		bufferX = toInt(parseLogical()) - 1;
		if (bufferX<0 || bufferX>=10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER,null);
			return -4;
		}
		expect(44);

		// Output record
		if (activeShape==null) activeShape = new Variable();
		activeShape.reset();
		if (!assignVariableChecked(activeShape,true)) return -4;
		if (!activeShape.isString()) {
			setError(R.string.ERR_TYPEMISMATCH,null);
			return -4;
		}
		if (activeShape.isReadOnly()) {
			setError(R.string.ERR_CONSTANTVARIABLE,null);
			return -4;
		}
		if (activeShape.constant) {
			setError(R.string.ERR_ARRAYNOTALLOWED,null);
			return -4;
		}

		// The read task fills activeShape from connection bufferX, so both fields must be set
		// before start().
		if (isHalted()) return -4;
		Thread thread = new Thread(new UsbReadBytesTask(this));
		thread.start();
		return -3;
	}

	// usbWriteBytes
	private int usbWriteBytes() {
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR1) {
			setError(R.string.ERR_REQUIRES_API12,null);
			return -4;
		}

		expect(10163);
		bufferX = toInt(parseLogical()) - 1;
		if (bufferX<0 || bufferX>=10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER,null);
			return -4;
		}
		expect(44);

		// Output record
		if (activeShape==null) activeShape = new Variable();
		activeShape.reset();
		if (!assignVariableChecked(activeShape,true)) return -4;
		if (!activeShape.isString()) {
			setError(R.string.ERR_TYPEMISMATCH,null);
			return -4;
		}
		if (activeShape.isReadOnly()) {
			setError(R.string.ERR_CONSTANTVARIABLE,null);
			return -4;
		}
		if (activeShape.constant) {
			setError(R.string.ERR_ARRAYNOTALLOWED,null);
			return -4;
		}

		// The write task reads its data from activeShape, which was validated above as a writable,
		// non-array string.
		if (isHalted()) return -4;
		Thread thread = new Thread(new UsbWriteBytesTask(this));
		thread.start();
		return -3;
	}

	// usbSendString
	private int usbSendString() {
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR1) {
			setError(R.string.ERR_REQUIRES_API12,null);
			return -4;
		}

		expect(10164);
		bufferX = toInt(parseLogical()) - 1;
		if (bufferX<0 || bufferX>=10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER,null);
			return -4;
		}
		expect(44);

		// The argument is always evaluated, even when halted, so the parse position stays
		// consistent.
		inputText2 = evalString();	// to send

		// Send the string
		if (!isHalted()) usbConnections[bufferX].writeRaw(inputText2);

		return -2;
	}

	// usbSendLine
	private int usbSendLine() {
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR1) {
			setError(R.string.ERR_REQUIRES_API12,null);
			return -4;
		}

		expect(10165);
		bufferX = toInt(parseLogical()) - 1;
		if (bufferX<0 || bufferX>=10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER,null);
			return -4;
		}
		expect(44);

		inputText2 = evalString();	// to send

		// Send the line
		if (!isHalted()) usbConnections[bufferX].writeLine(inputText2);

		return -2;
	}

	// usbSendBytes
	private int usbSendBytes() {
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR1) {
			setError(R.string.ERR_REQUIRES_API12,null);
			return -4;
		}

		expect(10166);
		bufferX = toInt(parseLogical()) - 1;
		if (bufferX<0 || bufferX>=10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER,null);
			return -4;
		}
		expect(44);

		inputText2 = evalString();	// to send

		// Send the line
		if (!isHalted()) usbConnections[bufferX].writeUtf8Line(inputText2);

		return -2;
	}

	// usbIsConnected
	private double usbIsConnected() {
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR1) {
			setError(R.string.ERR_REQUIRES_API12,null);
			return 0.0;
		}

		expect(20137);
		expect(40);
		int port = toInt(parseLogical())-1;
		if (port<0 || port>=10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER,null);
			return 0.0;
		}
		expect(41);
		// This maps the CTS modem line to the BASIC true value 1.0 or false value 0.0.
		boolean ok = usbConnections[port].getCts();
		if (ok) return 1.0;
		else return 0.0;
	}

	// usbHasData
	private double usbHasData() {
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR1) {
			setError(R.string.ERR_REQUIRES_API12,null);
			return 0.0;
		}

		expect(20138);
		expect(40);
		int port = toInt(parseLogical())-1;
		if (port<0 || port>=10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER,null);
			return 0.0;
		}
		expect(41);
		// This reads the DSR modem line.
		boolean ok = usbConnections[port].getDsr();
		if (ok) return 1.0;
		else return 0.0;
	}

	// usbIsReady
	private double usbIsReady() {
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR1) {
			setError(R.string.ERR_REQUIRES_API12,null);
			return 0.0;
		}

		expect(20139);
		expect(40);
		int port = toInt(parseLogical())-1;
		if (port<0 || port>=10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER,null);
			return 0.0;
		}
		expect(41);
		// This reads the DCD line.
		boolean ok = usbConnections[port].getDcd();
		if (ok) return 1.0;
		else return 0.0;
	}

	// usbIsBusy
	private double usbIsBusy() {
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR1) {
			setError(R.string.ERR_REQUIRES_API12,null);
			return 0.0;
		}

		expect(20140);
		expect(40);
		int port = toInt(parseLogical())-1;
		if (port<0 || port>=10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER,null);
			return 0.0;
		}
		expect(41);
		// This reads the ring-indicator line.
		boolean ok = usbConnections[port].getRi();
		if (ok) return 1.0;
		else return 0.0;
	}

	// usbIsOpen
	private double usbIsOpen() {
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR1) {
			setError(R.string.ERR_REQUIRES_API12,null);
			return 0.0;
		}

		expect(20141);
		expect(40);
		int port = toInt(parseLogical())-1;
		if (port<0 || port>=10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER,null);
			return 0.0;
		}
		expect(41);
		boolean ok = usbConnections[port].getCd();
		if (ok) return 1.0;
		else return 0.0;
	}

	// usbIsClosed
	private double usbIsClosed() {
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR1) {
			setError(R.string.ERR_REQUIRES_API12,null);
			return 0.0;
		}

		expect(20142);
		expect(40);
		int port = toInt(parseLogical())-1;
		if (port<0 || port>=10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER,null);
			return 0.0;
		}
		expect(41);
		boolean ok = usbConnections[port].getCd();
		if (ok) return 1.0;
		else return 0.0;
	}

	// usbSetDtr
	private int usbSetDtr() {
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR1) {
			setError(R.string.ERR_REQUIRES_API12,null);
			return -4;
		}

		expect(10178);
		bufferX = toInt(parseLogical()) - 1;
		if (bufferX<0 || bufferX>=10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER,null);
			return -4;
		}
		expect(44);

		double n = parseLogical();
		if (!isHalted()) {
			// Any nonzero value asserts the line, and exactly 0 clears it.
			if (n==0.0) usbConnections[bufferX].setDtr(false);
			else usbConnections[bufferX].setDtr(true);
		}

		return -2;
	}

	// usbSetRts
	private int usbSetRts() {
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR1) {
			setError(R.string.ERR_REQUIRES_API12,null);
			return -4;
		}

		expect(10179);
		bufferX = toInt(parseLogical()) - 1;
		if (bufferX<0 || bufferX>=10) {
			setError(R.string.ERR_USBINVALIDCONNECTIONNUMBER,null);
			return -4;
		}
		expect(44);

		double n = parseLogical();
		if (!isHalted()) {
			if (n==0.0) usbConnections[bufferX].setRts(false);
			else usbConnections[bufferX].setRts(true);
		}

		return -2;
	}

	// scan_barcode
	private int scanBarcode() {
		expect(10092);
		String mode = evalString().toUpperCase(Locale.US);
		expect(44);

		// Make sure we have a valid input mode
		if (!mode.equals("PRODUCT_MODE") && !mode.equals("ONE_D_MODE") && !mode.equals("QR_CODE_MODE") && !mode.equals("DATA_MATRIX_MODE")) {
			setError(R.string.ERR_INVALIDBARCODESCANMODE,null);
			return -4;
		}

		// Output variable
		Variable v = new Variable();
		if (!assignVariableChecked(v,true)) return -4;
		if (v.isReadOnly()) {
			setError(R.string.ERR_CONSTANTVARIABLE,null);
			return -4;
		}
		if (v.constant) {
			setError(R.string.ERR_ARRAYNOTALLOWED,null);
			return -4;
		}
		// The record is cleared before the type check, so a rejected variable never stays bound
		// for the scan result.
		barcodeModeRecord = null;

		if (!v.isString()) {
			setError(R.string.ERR_TYPEMISMATCH,null);
			return -4;
		}
		// The scan result handler fills this variable with the decoded text.
		barcodeModeRecord = v;
		expect(44);

		// Output variable
		Variable v2 = new Variable();
		if (!assignVariableChecked(v2,true)) return -4;
		if (v2.isReadOnly()) {
			setError(R.string.ERR_CONSTANTVARIABLE,null);
			return -4;
		}
		if (v2.constant) {
			setError(R.string.ERR_ARRAYNOTALLOWED,null);
			return -4;
		}
		barcodeTypeRecord = null;

		if (!v2.isString()) {
			setError(R.string.ERR_TYPEMISMATCH,null);
			return -4;
		}
		// This variable receives the barcode format.
		barcodeTypeRecord = v2;

		// Launch the intent
		try {
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			intent.putExtra("SCAN_MODE", mode);
			// The request code 42420002 routes the result back to the barcode handler. Each
			// launcher in this class uses its own code.
			startActivityForResult(intent,42420002);
			return -3;
		} catch (Exception e) {
			// ZXing barcode scanner is not installed on this device.
			Toast.makeText(Run.this, resources.getString(R.string.zxing_barcode_scanner_not_installed), Toast.LENGTH_LONG).show();

			// Return defaults
			assignTwoStrings("TOKEN_NOT_FOUND",e.getMessage());
			return -2;
		}
	}

	// File takePhoto(Filename$)
	private int takePhoto() {
		// Get the filename
		expect(10093);
		String name = evalString();

		// Make sure the filename is valid
		if (isValidFilename(name)==false) {
			setError(R.string.ERR_INVALIDFILENAME,null);
			// This returns 0 rather than -4, unlike the other error paths in this class.
			return 0;
		}

		// The name resolves against the base and current directories. normalizePath collapses the
		// doubled slashes that appear when currentDir is empty.
		String fullname = FileManager.normalizePath(basePath + "/" + currentDir + "/" + name);

		// Launch the system camera
		try {
			Uri uri = Uri.fromFile(new File(fullname));
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
			startActivityForResult(intent,42420003);
			// This flag is set only after a successful launch.
			ftpEnabled = true;
			return -3;
		} catch (Exception e) {
			// Problem launching the camera
			Toast.makeText(this,resources.getString(R.string.could_not_launch_camera),Toast.LENGTH_LONG).show();
			return -2;
		}
	}

	// takeAutoPhoto
	private int takeAutoPhoto() {
		// Get the filename
		expect(10094);
		String name = evalString();

		// Make sure the filename is valid
		if (isValidFilename(name)==false) {
			setError(R.string.ERR_INVALIDFILENAME,null);
			return 0;
		}
		// The optional arguments are positional. Each one is read only when a comma follows the
		// previous argument, so flash mode must be given before quality can be.
		String flashMode = "AUTO";
		int i=0;

		// Optional flash mode
		if (currentToken==44) {
			expect(44);
			i = toInt(parseLogical());
			switch (i) {
				case 0: flashMode = "AUTO"; break;
				case 1: flashMode = "ON"; break;
				case 2: flashMode = "OFF"; break;
				default: {
					setError(R.string.ERR_INVALIDFLASHMODE,null);
					return -4;
				}
			}
		}

		// Optional photo quality
		String photoQuality = "100";
		if (currentToken==44) {
			expect(44);
			i = toInt(parseLogical());
			// Quality must lie in 1..100 inclusive.
			if (i<=0 || i>100) {
				setError(R.string.ERR_INVALIDPHOTOQUALITY,null);
				return -4;
			}
			photoQuality = Integer.toString(i);
		}

		// Optional photo delay
		String photoDelay = "2000";
		if (currentToken==44) {
			expect(44);
			i = toInt(parseLogical());
			// The delay is in the same units as the default of 2000, and values under 25 are
			// rejected.
			if (i<25) {
				setError(R.string.ERR_INVALIDPHOTODELAY,null);
				return -4;
			}
			photoDelay = Integer.toString(i);
		}

		// Create the filename
		String fullname = FileManager.normalizePath(basePath + "/" + currentDir + "/" + name);

		// Launch the camera
		try {
			Intent intent = new Intent(this,AutomaticCamera.class);
			intent.putExtra("com.velritix.basic.AutoCamera.Filename",fullname);
			intent.putExtra("com.velritix.basic.AutoCamera.FlashMode",flashMode);
			intent.putExtra("com.velritix.basic.AutoCamera.Quality",photoQuality);
			intent.putExtra("com.velritix.basic.AutoCamera.PhotoDelay",photoDelay);
			startActivityForResult(intent,42420004);
			ftpEnabled = true;
			return -3;
		} catch (Exception e) {
			// Problem launching the camera
			Toast.makeText(this,resources.getString(R.string.could_not_launch_camera),Toast.LENGTH_LONG).show();
			return -2;
		}
	}

	// ttsIsAvailable()
	private static double ttsIsAvailable() {
		double ok = 0.0;
		expect(20039);
		expect(40);
		expect(41);
		if (tts!=null) {
			// Re-setting the current language is a probe. Its return code shows whether voice data
			// for that language is present.
			int retcode = tts.setLanguage(tts.getLanguage());
			if (retcode!=TextToSpeech.LANG_MISSING_DATA && retcode!=TextToSpeech.LANG_NOT_SUPPORTED) ok = 1.0;
		}
		return ok;
	}

	// ttsIsSpeaking()
	private static double ttsIsSpeaking() {
		expect(20040);
		expect(40);
		expect(41);
		// This returns 0.0 when the engine has not been created.
		return (tts != null && tts.isSpeaking()) ? 1.0 : 0.0;
	}

	// ttsSpeak
	private int ttsSpeak() {
		expect(10091);
		String s = evalString();
		// When no engine exists, the text is shown as a toast, or a notice appears if speech is
		// turned off in the settings.
		if (tts==null) {
			// Without speech, show the text instead
			if (!Settings.isTtsEnabled(getBaseContext())) Toast.makeText(Run.this,resources.getString(R.string.text_to_speech_disabled_in_settings), Toast.LENGTH_LONG).show();
			else Toast.makeText(Run.this,s, Toast.LENGTH_LONG).show();
		} else tts.speak(s, TextToSpeech.QUEUE_FLUSH, null);
		return -2;
	}

	// ttsSetLanguage
	private double ttsSetLanguage() {
		double ok = 0.0;
		int retcode;
		expect(20041);
		expect(40);
		String language = evalString();
		expect(41);
		if (tts!=null) {
			if (language.equalsIgnoreCase("english")) retcode = tts.setLanguage(Locale.ENGLISH);
			else if (language.equalsIgnoreCase("french")) retcode = tts.setLanguage(Locale.FRENCH);
			else if (language.equalsIgnoreCase("german")) retcode = tts.setLanguage(Locale.GERMAN);
			else if (language.equalsIgnoreCase("italian")) retcode = tts.setLanguage(Locale.ITALIAN);
			else if (language.equalsIgnoreCase("spanish")) retcode = tts.setLanguage(new Locale("es"));
			else retcode = tts.setLanguage(new Locale(language));
			if (retcode!=TextToSpeech.LANG_MISSING_DATA && retcode!=TextToSpeech.LANG_NOT_SUPPORTED) ok = 1.0;
		}
		return ok;
	}

	// sendEmail
	private int sendEmail() {
		expect(10095);
		String a_email_to = evalString();
		expect(44);
		String a_cc = evalString();
		expect(44);
		String a_bcc = evalString();
		expect(44);
		String a_subject = evalString();
		expect(44);
		String a_body = evalString();
		expect(44);
		String a_attachments = evalString();

		// Make sure there is an email address
		if (a_email_to.length()<=0 && a_cc.length()<=0 && a_bcc.length()<=0) {
			setError(R.string.ERR_NOEMAILADDRESS,null);
			return -4;
		}
		if (isHalted()) return -2;

		// Launch the email app
		try {
			Intent i;
			int howmany;
			// A single attachment goes as EXTRA_STREAM with ACTION_SEND. Two or more need
			// ACTION_SEND_MULTIPLE with a list of URIs.
			howmany = StringUtils.countFields(a_attachments,',');
			if (howmany>1) i = new Intent(Intent.ACTION_SEND_MULTIPLE);
			else i = new Intent(Intent.ACTION_SEND);
			if (a_email_to.length()>0) i.putExtra(Intent.EXTRA_EMAIL, Run.splitArgs(a_email_to));
			if (a_cc.length()>0) i.putExtra(Intent.EXTRA_CC, Run.splitArgs(a_cc));
			if (a_bcc.length()>0) i.putExtra(Intent.EXTRA_BCC, Run.splitArgs(a_bcc));
			if (a_subject.length()>0) i.putExtra(Intent.EXTRA_SUBJECT, a_subject);
			if (a_body.length()>0) i.putExtra(Intent.EXTRA_TEXT, a_body);
			if (howmany == 1) i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + FileManager.normalizePath(basePath + "/" + currentDir + "/" + a_attachments)));
			else if (howmany>1) i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, parseFileUris(a_attachments));
			i.setType("plain/text");
			startActivityForResult(i, 42420005);
			return -3;
		} catch (Exception e) {
			Toast.makeText(appContext,resources.getString(R.string.email_app_not_installed), Toast.LENGTH_LONG).show();
		}

		// This is also reached after a failed launch, so the program continues without an error.
		return -2;
	}

	// sendEmailWithAttachments
	private int sendEmailWithAttachments() {
		String a_username, a_password, a_from, a_email_to, a_subject, a_body, a_attachments;
		expect(10096);
		a_username = evalString();
		expect(44);
		a_password = evalString();
		expect(44);
		a_from = evalString();
		expect(44);
		a_email_to = evalString();
		expect(44);
		a_subject = evalString();
		expect(44);
		a_body = evalString();
		expect(44);
		a_attachments = evalString();
		expect(44);

		// Result variable
		currentFrame = new Variable();
		if (!assignVariableChecked(currentFrame,true)) return -4;
		if (currentFrame.isReadOnly()) {
			setError(R.string.ERR_CONSTANTVARIABLE,null);
			return -4;
		}
		// The result must be of type code 1003. It is preset to 0 before sending.
		if (currentFrame.type.typeCode!=1003) {
			setError(R.string.ERR_INCORRECTEMAILRESULT,null);
			return -4;
		}
		currentFrame.setNumber(0.0);

		// Make sure the username, password, sender and recipient are given
		if (a_username.length() <= 0) {
			setError(R.string.ERR_NOEMAILUSERNAME, null);
			return -4;
		} else if (a_password.length() <= 0) {
			setError(R.string.ERR_NOEMAILPASSWORD, null);
			return -4;
		} else if (a_from.length() <= 0) {
			setError(R.string.ERR_NOEMAILFROM, null);
			return -4;
		} else if (a_email_to.length() <= 0) {
			setError(R.string.ERR_NOEMAILADDRESS, null);
			return -4;
		} else if (isHalted()) return -4;

		try {
			// Initialize the email message
			emailMessage = new EmailMessage(a_username, a_password);
			emailMessage.recipients = Run.splitArgs(a_email_to);
			emailMessage.sender = a_from;
			if (a_subject.length() > 0)
				emailMessage.subject = a_subject;
			if (a_body.length() > 0)
				emailMessage.body = a_body;

			// Add all attachments
			if (a_attachments.length() > 0) {
				int howmany = StringUtils.countFields(a_attachments, ',');
				int i;
				for (i = 0; i < howmany; i++) {
					// Each comma-separated attachment path is resolved relative to the current
					// directory.
					String path = FileManager.normalizePath(basePath + "/" + currentDir + "/" + StringUtils.getField(a_attachments, i, ','));
					BodyPart part = new MimeBodyPart();
					FileDataSource source = new FileDataSource(path);
					part.setDataHandler(new DataHandler(source));
					part.setFileName(path);
					emailMessage.multipart.addBodyPart(part);
				}
			}
		} catch (Exception e) {
			// Any failure while building the message, such as a missing attachment file, shows a
			// toast and continues without setting an error.
			Toast.makeText(appContext,resources.getString(R.string.email_could_not_be_sent),Toast.LENGTH_LONG).show();
			return -2;
		}

		// Send the email
		Thread thread = new Thread(new SendEmailTask(this));
		thread.start();
		return -3;
	}

	// openYoutube
	private int openYoutube() {
		expect(10097);
		String url = evalString();

		// Launch the app
		if (isHalted()) return -2;
		try {
			// The argument is appended to the vnd.youtube scheme as given.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + url));
			startActivityForResult(i, 42420006);
			return -3;
		} catch (Exception e) {
			Toast.makeText(appContext,resources.getString(R.string.youtube_app_not_installed), Toast.LENGTH_LONG).show();
		}
		return -2;
	}


	// ftpListFiles
	private StringArray ftpListFiles() {
		// Returns a string array containing the name of all files in a FTP file server
		expect(45004);
		expect(40);
		int session = toInt(parseLogical())-1;
		if (session<0 || session>=10) {
			setError(R.string.ERR_FTPINVALIDSESSIONNUMBER,null);
			return null;
		}
		expect(41);

		// Get the list of files
		if (isHalted()) return null;
		String list[] = ftpSessions[session].listNames();
		if (list==null) {
			// An empty or null listing gives a one-element array rather than a zero-length one.
			return new StringArray(false, 1, new int[]{1});
		}
		if (list.length<=0) {
			return new StringArray(false, 1, new int[]{1});
		}
		StringArray sa = new StringArray(false, 1, new int[]{list.length});
		// The listing array itself is installed as the array's storage.
		sa.strings = list;
		return sa;
	}
}
