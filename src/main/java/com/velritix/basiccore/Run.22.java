package com.velritix.basiccore;
import android.app.Activity;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.View;
import java.util.Random;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener,
        View.OnClickListener {

    public static Random random;

    static ArrayCell[] arrayCells;

    private static CodeLine[] lines= null;
    private static int lineIndex= 0;
    private static int charPos= 0;


}
