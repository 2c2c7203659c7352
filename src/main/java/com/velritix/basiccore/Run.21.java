package com.velritix.basiccore;
import android.app.Activity;
import android.content.res.Resources;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Random;

public class Run extends Activity implements SensorEventListener,
		LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {

	public static Random random;
	static Layer activeLayer;
	static FileManager[] fileManagers;
	static Channel[] channels;
	static Ticker[] tickers;
	private static String versionName = null;
	private static SymbolTable compiler = null;
	private static String programPath = null;
	private static String compiledPath = null;
	static Bundle savedState = null;
	private static CodeLine[] lines = null;
	private static int lineCount = 0;
	private static int lineIndex = 0;
	private static int charPos = 0;
	private static int currentToken = 0;
	private static int errorCode = 0;
	private static int errorColumn = -1;
	private static String errorDetail = null;
	private static Layer baseLayer = null;
	static Resources resources = null;
	private static Layer primaryLayer = null;
	private static Layer secondaryLayer = null;
	private static Layer overlayLayer = null;
	private static String pendingInput = "";
	static String outputText = "";
	private static int errorKind = R.string.runtime_error;
	private String statusText;
	Layer currentLayer;









}
