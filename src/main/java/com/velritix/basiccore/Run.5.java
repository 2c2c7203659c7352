package com.velritix.basiccore;
import android.app.Activity;
import android.content.res.Resources;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.VideoView;
import java.io.IOException;
import java.util.Random;

public class Run extends Activity implements SensorEventListener , LocationListener , TextToSpeech.OnInitListener , View.OnClickListener
{
    public static Random   random;
    static FileManager     [] files;
    static Item            [] items;
    static MediaPlayer    [] mediaPlayers;
    static Record          [] records;


    private static String  storedText      = null;
    static Variable        arrayVar2         = null;
    static String          basePath        = "";
    static String          currentDir       = "";                                  //    current program directory
    private static String  programPath     = null;                                //    program path
    private static int     lineCount       = 0;
    private static int     currentToken    = 0;                                   //    current token
    private static int     errorCode       = 0;                                   //    current error code
    private static int     screenMode      = 0;
    static Resources       resources       = null;
    static int             batteryLevel    = 0;
    static int             batteryPlugged  = 0;
    static int             batteryScale    = 100;
    static int             batteryTemp     = 0;
    static int             batteryVoltage  = 0;
    private static String  dialogTitle     = null;
    static String          dialogMessage   = null;
    static boolean         inputPending    = false;
    static String          currentSpeech   = null;
    private static Variable choiceList      = null;
    private static Variable choiceResult    = null;
    private static Variable outArrayThree   = null;

    Variable   stateVariable;
    int        stateInt;
    String     stateString;
    int        stateCount;
    char       stateChar;
    int        stateStart;
    int        stateEnd;
    String     stateName;
    int        stateIndex;
    Variable   stateArray;
    int        stateSize;
    String     stateLabel;
    int        stateLine;
    String     stateKey;
    String     stateValue;
    int        statePosition;
    String     stateText;
    String     stateWord;
    String     stateEntry;
    Variable   stateTarget;
    String     stateInput;
    String     stateOutput;
    boolean    stateFlag;
    String     stateFirst;
    String     stateSecond;
    Variable   stateSource;
    Variable   stateResult;
    int        stateMode = 0;

    //------------------------------------------------------------------------------
    // USEFUL FUNCTIONS
    //------------------------------------------------------------------------------








    /**
     * Parses the call form "keyword(str, str[, digits])". Digit counts default to
     * BigNumber.defaultDigits() when omitted. The bigFormat* methods below share this pattern: on
     * any error they return "" with the error set.
     */
    private String bigFormatRadix()
    {
            String a,b,c = "";
            int digits;
            this.expect( 30046 );
            this.expect( 40 );
            a = this.evalString();
            this.expect( 44 );
            b = this.evalString();
            digits = BigNumber.defaultDigits();
            if (currentToken == 44) {
                this.expect( 44 );
                // An explicit digit count of 0 passes the check below, and only negative counts
                // are rejected.
                digits = toInt( parseLogical() );
            }
            this.expect( 41 );
            // The halt check comes after the closing ')', so a parse error is not reported a
            // second time as a numeric-format error.
            if ( isHalted() ) {
                return c;
            }
            if (digits < 0)
            {
                this.setError( R.string.ERR_ILLEGALBIGMAXDIGITS , null );
                return c;
            }
            try
            {
                c = BigNumber.formatRadix(a,b,digits);
            } catch( NumberFormatException e )
            {
                this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
            }
            return c;
    }

    private String bigFormatDigits()
    {
        String a,c = "";
        int digits;
        this.expect( 30047 );
        this.expect( 40 );
        a = this.evalString();
        digits = BigNumber.defaultDigits();
        if (currentToken == 44) {
            this.expect( 44 );
            digits = toInt( parseLogical() );
        }
        this.expect( 41 );
        if ( isHalted() ) {
            return c;
        }
        if (digits < 0)
        {
            this.setError( R.string.ERR_ILLEGALBIGMAXDIGITS , null );
            return c;
        }
        try
        {
            c = BigNumber.formatDigits(a,digits);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return c;
    }


    private String bigFormatTwo()
    {
        String a,c = "";
        int digits;
        this.expect( 30048 );
        this.expect( 40 );
        a = this.evalString();
        digits = BigNumber.defaultDigits();
        if (currentToken == 44) {
            this.expect( 44 );
            digits = toInt( parseLogical() );
        }
        this.expect( 41 );
        if ( isHalted() ) {
            return c;
        }
        if (digits < 0)
        {
            this.setError( R.string.ERR_ILLEGALBIGMAXDIGITS , null );
            return c;
        }
        try
        {
            c = BigNumber.formatTwo(a,digits);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return c;
    }

    private String bigFormatThree()
    {
        String a,c = "";
        int digits;
        this.expect( 30049 );
        this.expect( 40 );
        a = this.evalString();
        digits = BigNumber.defaultDigits();
        if (currentToken == 44) {
            this.expect( 44 );
            digits = toInt( parseLogical() );
        }
        this.expect( 41 );
        if ( isHalted() ) {
            return c;
        }
        if (digits < 0)
        {
            this.setError( R.string.ERR_ILLEGALBIGMAXDIGITS , null );
            return c;
        }
        try
        {
            c = BigNumber.formatThree(a,digits);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return c;
    }

    private String bigFormatFour()
    {
        String a,c = "";
        int digits;
        this.expect( 30050 );
        this.expect( 40 );
        a = this.evalString();
        digits = BigNumber.defaultDigits();
        if (currentToken == 44) {
            this.expect( 44 );
            digits = toInt( parseLogical() );
        }
        this.expect( 41 );
        if ( isHalted() ) {
            return c;
        }
        if (digits < 0)
        {
            this.setError( R.string.ERR_ILLEGALBIGMAXDIGITS , null );
            return c;
        }
        try
        {
            c = BigNumber.formatFour(a,digits);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return c;
    }

    private String bigFormatInt()
    {
        String c = "";
        int a;
        this.expect( 30051 );
        this.expect( 40 );
        // The argument here is numeric, not a string, so a bad expression is caught by the parser
        // before BigNumber is called.
        a = toInt( parseLogical() );
        this.expect( 41 );
        if ( isHalted() ) {
            return c;
        }
        try
        {
            c = BigNumber.formatInt(a);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return c;
    }

    private String bigFormatSimple()
    {
        String a,c = "";
        this.expect( 30052 );
        this.expect( 40 );
        a = this.evalString();
        this.expect( 41 );
        if ( isHalted() ) {
            return c;
        }
        try
        {
            c = BigNumber.formatSimple(a);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return c;
    }

    private String bigFormatSimpleTwo()
    {
        String a,c = "";
        this.expect( 30053 );
        this.expect( 40 );
        a = this.evalString();
        this.expect( 41 );
        if ( isHalted() ) {
            return c;
        }
        try
        {
            c = BigNumber.formatSimpleTwo(a);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return c;
    }

    private String bigFormatSimpleThree()
    {
        String a,c = "";
        this.expect( 30054 );
        this.expect( 40 );
        a = this.evalString();
        this.expect( 41 );
        if ( isHalted() ) {
            return c;
        }
        try
        {
            c = BigNumber.formatSimpleThree(a);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return c;
    }

    private String bigFormatPair()
    {
        String a,b,c = "";
        this.expect( 30055 );
        this.expect( 40 );
        a = this.evalString();
        this.expect( 44 );
        b = this.evalString();
        this.expect( 41 );
        if ( isHalted() ) {
            return c;
        }
        try
        {
            c = BigNumber.formatPair(a,b);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return c;
    }

    private String bigFormatPairTwo()
    {
        String a,b,c = "";
        this.expect( 30056 );
        this.expect( 40 );
        a = this.evalString();
        this.expect( 44 );
        b = this.evalString();
        this.expect( 41 );
        if ( isHalted() ) {
            return c;
        }
        try
        {
            c = BigNumber.formatPairTwo(a,b);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return c;
    }

    /**
     * Syntax is "channel, file[, mode[, left[, right]]]". Channels run from 1 to 10 in the program
     * and from 0 to 9 internally. Returns -4 on error and -2 otherwise. In mode 0 the audio starts
     * at once; in mode 1 it is only prepared.
     */
    private int playAudio()
    {
        this.expect( 10117 );

        // Worked example: channel 1 maps to slot 0, and channel 10 maps to slot 9.
        int channel = toInt( this.parseLogical() ) - 1;

        if((channel < 0) || (channel >= 10) )
        {
            this.setError( R.string.ERR_INVALIDAUDIOCHANNEL , null );
            return( -4 );
        }

        this.expect( 44 );

        String fileName = this.evalString();
        boolean loop = true;
        // Both volumes default to full (1.0). A right value is only read after a left value has
        // been given, so an explicit left with no right leaves right at 1.
        float left = 1;
        float right = 1;

        if( this.currentToken == 44 )
        {
            this.expect( 44 );

            int audioMode = toInt( this.parseLogical() );

            if( audioMode == 0 )
                loop = true;
            else
                if( audioMode == 1 )
                    loop = false;
                else
                {
                    this.setError(R.string.ERR_INVALIDAUDIOMODE , null );
                    return( -4 );
                }

            if( this.currentToken == 44 )
            {
                this.expect( 44 );

                // Volumes are validated on the linear 0..1 scale first and converted only
                // afterwards.
                left = (float) this.parseLogical();

                if((left < 0.0) || (left > 1.0))
                {
                    this.setError( R.string.ERR_INVALIDVOLUME , null );
                    return( -4 );
                }

                if( this.currentToken == 44 )
                {
                    this.expect( 44 );

                    right = (float) this.parseLogical();

                    if((right < 0.0) || (right > 1.0))
                    {
                        this.setError( R.string.ERR_INVALIDVOLUME , null );
                        return( -4 );
                    }
                }
            }
        }

        left = toSoundPressure( left );
        right = toSoundPressure( right );

        // This check catches parse errors from any of the optional arguments before the file
        // system is touched.
        if( this.isHalted() == true )
            return( -4 );

        // The file is resolved against basePath plus the current program directory. Absolute names
        // are not treated differently.
        String url = FileManager.normalizePath( basePath + "/" + this.currentDir + "/" + fileName );

        if( FileManager.isFile2( url ) == false )
        {
            this.setError( R.string.ERR_INVALIDAUDIOFILE , url );
            return( -4 );
        }

        // The player is created before the old channel is freed. If setDataSource fails after that
        // point, the channel is left empty.
        MediaPlayer player = new MediaPlayer();

        // The existing player on this channel is stopped and released first, so each slot holds at
        // most one live MediaPlayer. Failures during teardown are ignored.
        if( Run.mediaPlayers[channel] != null )
        {
            try
            {
                Run.mediaPlayers[channel].stop();
            } catch( Exception e ) {}

            try
            {
                Run.mediaPlayers[channel].release();
            } catch( Exception e ) {}

            Run.mediaPlayers[channel] = null;
        }

        try
        {
            player.setDataSource( url );
        } catch( IllegalArgumentException e )
        {
            this.setError(R.string.ERR_OPENINGAUDIOFILE , e.getMessage() );
            return( -4 );
        } catch( IllegalStateException e )
        {
            // An IllegalStateException returns -2 without setting an error, so the statement
            // quietly does nothing.
            return( -2 );
        } catch( IOException e )
        {
            this.setError(R.string.ERR_OPENINGAUDIOFILE , e.getMessage() );
            return( -4 );
        }

        player.setVolume( left , right );

        try
        {
            // prepare() is synchronous, so the duration and position are available as soon as this
            // returns.
            player.prepare();
        } catch( IllegalStateException e )
        {
            return( -2 );
        } catch( IOException e )
        {
            this.setError(R.string.ERR_OPENINGAUDIOFILE , e.getMessage() );
            return( -4 );
        }

        player.setOnCompletionListener( new AudioCompletionListener( this ) );

        if( loop == true )
        {
            try
            {
                player.start();
            } catch( Exception e ) {}
        }

        // The slot is assigned only after a successful prepare(), so other channel functions never
        // see a half-initialised player.
        Run.mediaPlayers[channel] = player;

        return( -2 );
    }

    /**
     * Returns the length reported by MediaPlayer in milliseconds. It returns 0 for an empty
     * channel or when the player throws.
     */
    private double audioDuration()
    {
        this.expect( 20042 );
        this.expect( 40 );

        int channel = toInt( this.parseLogical() ) - 1;

        if((channel < 0) || (channel >= 10))
        {
            this.setError( R.string.ERR_INVALIDAUDIOCHANNEL , null );
            return( -4 );
        }

        this.expect( 41 );

        if((this.isHalted() == false) && (Run.mediaPlayers[channel] != null))
        {
            try
            {
                    return( Run.mediaPlayers[channel].getDuration() );
            } catch( Exception e ) {}
        }

        return( 0 );
    }

    private double audioPosition()
    {
        this.expect( 20043 );
        this.expect( 40 );

        int channel = toInt( this.parseLogical() ) - 1;

        if((channel < 0) || (channel >= 10))
        {
            this.setError( R.string.ERR_INVALIDAUDIOCHANNEL , null );
            return( -4 );
        }

        this.expect( 41 );

        if((this.isHalted() == false) && (Run.mediaPlayers[channel] != null))
        {
            try
            {
                    return( Run.mediaPlayers[channel].getCurrentPosition() );
            } catch( Exception e ) {}
        }

        return( 0 );
    }

    private int audioSeek()
    {
        this.expect( 10118 );

        int channel = toInt( this.parseLogical() ) - 1;

        if((channel < 0) || (channel >= 10))
        {
            this.setError( R.string.ERR_INVALIDAUDIOCHANNEL , null );
            return( -4 );
        }

        this.expect( 44 );

        // The position is cast directly from the double without toInt. MediaPlayer positions are
        // in milliseconds.
        int position = (int) this.parseLogical();

        if((this.isHalted() == false) && (Run.mediaPlayers[channel] != null))
        {
            try
            {
                    Run.mediaPlayers[channel].seekTo( position );
            } catch( Exception e ) {}
        }

        return( -2 );
    }

    /**
     * Both a left and a right volume are mandatory here, unlike in the play command. Each must be
     * between 0 and 1 before conversion.
     */
    private int audioSetVolume()
    {
        this.expect( 10184 );

        int channel = toInt( this.parseLogical() ) - 1;

        if((channel < 0) || (channel >= 10))
        {
            this.setError( R.string.ERR_INVALIDAUDIOCHANNEL , null );
            return( -4 );
        }

        this.expect( 44 );

        float volume = (float) this.parseLogical();

        if((volume < 0.0) || (volume > 1.0))
        {
            this.setError( R.string.ERR_INVALIDVOLUME , null );
            return( -4 );
        }

        volume = toSoundPressure( volume );

        this.expect( 44 );

        float right = (float) this.parseLogical();

        if((right < 0.0) || (right > 1.0))
        {
            this.setError( R.string.ERR_INVALIDVOLUME , null );
            return( -4 );
        }

        right = toSoundPressure( right );

        // Setting a volume on an empty channel is silently ignored.
        if((this.isHalted() == false) && (Run.mediaPlayers[channel] != null))
        {
            try
            {
                Run.mediaPlayers[channel].setVolume( volume , right );
            } catch( Exception e ) {}
        }

        return( -2 );
    }

    private int audioPause()
    {
        this.expect( 10119 );

        int channel = toInt( this.parseLogical() ) - 1;

        if((channel < 0) || (channel >= 10))
        {
            this.setError( R.string.ERR_INVALIDAUDIOCHANNEL , null );
            return( -4 );
        }

        // Pause, start and stop on an empty channel do nothing and report no error.
        if((this.isHalted() == false) && (Run.mediaPlayers[channel] != null))
        {
            try
            {
                Run.mediaPlayers[channel].pause();
            } catch( Exception e ) {}
        }

        return( -2 );
    }

    private int audioStart()
    {
        this.expect( 10120 );

        int channel = toInt( this.parseLogical() ) - 1;

        if((channel < 0) || (channel >= 10))
        {
            this.setError( R.string.ERR_INVALIDAUDIOCHANNEL , null );
            return( -4 );
        }

        if((this.isHalted() == false) && (Run.mediaPlayers[channel] != null))
        {
            try
            {
                Run.mediaPlayers[channel].start();
            } catch( Exception e ) {}
        }

        return( -2 );
    }

    private int audioStop()
    {
        this.expect( 10121 );

        int channel = toInt( this.parseLogical() ) - 1;

        if((channel < 0) || (channel >= 10))
        {
            this.setError( R.string.ERR_INVALIDAUDIOCHANNEL , null );
            return( -4 );
        }

        if((this.isHalted() == false) && (Run.mediaPlayers[channel] != null))
        {
            try
            {
                Run.mediaPlayers[channel].stop();
            } catch( Exception e ) {}

            try
            {
                Run.mediaPlayers[channel].release();
            } catch( Exception e ) {}

            // The slot is cleared so that a later play does not try to stop an already released
            // player.
            Run.mediaPlayers[channel] = null;
        }

        return( -2 );
    }

    /**
     * Syntax is "file[, mode]". Mode 0 plays immediately, mode 1 only loads the file. The error
     * for a bad mode reuses the audio mode error.
     */
    private int videoPlay()
    {
        this.expect( 10122 );

        String fileName = this.evalString();
        boolean loop = true;

        if( this.currentToken == 44 )
        {
            this.expect( 44 );

            int audioMode = toInt( this.parseLogical() );

            if( audioMode == 0 )
                loop = true;
            else
                if( audioMode == 1 )
                    loop = false;
                else
                {
                    this.setError(R.string.ERR_INVALIDAUDIOMODE , null );
                    return( -4 );
                }
        }

        if( this.isHalted() == true )
            return( -4 );

        // The screen is switched to text mode and the video screen before the VideoView is looked
        // up, because the view is only used while screenMode is 5.
        this.enterTextMode();
        this.showVideoScreen();

        VideoView video = (VideoView) this.findViewById( R.id.vvVideo );

        video.setVideoPath( FileManager.normalizePath( basePath + "/" + this.currentDir + "/" + fileName ) );

        video.setOnCompletionListener( new VideoCompletionListener( this ) );
        video.setOnTouchListener( new VideoTouchListener( this ) );

        if( loop == true )
            video.start();

        return( -2 );
    }

    private double videoDuration()
    {
        this.expect( 20044 );
        this.expect( 40 );
        this.expect( 41 );

        // Video queries only act while screenMode is 5. In any other mode they return 0 or do
        // nothing.
        if((this.isHalted() == false) && (Run.screenMode == 5))
        {
                VideoView video = (VideoView) this.findViewById( R.id.vvVideo );

            try
            {
                    return( video.getDuration() );
            } catch( Exception e ) {}
        }

        return( 0 );
    }

    private double videoPosition()
    {
        this.expect( 20045 );
        this.expect( 40 );
        this.expect( 41 );

        if((this.isHalted() == false) && (Run.screenMode == 5))
        {
                VideoView video = (VideoView) this.findViewById( R.id.vvVideo );

            try
            {
                    return( video.getCurrentPosition() );
            } catch( Exception e ) {}
        }

        return( 0 );
    }

    private int videoSeek()
    {
        this.expect( 10123 );

        int position = (int) this.parseLogical();

        if((this.isHalted() == false) && (Run.screenMode == 5))
        {
                VideoView video = (VideoView) this.findViewById( R.id.vvVideo );

            try
            {
                    video.seekTo( position );
            } catch( Exception e ) {}
        }

        return( -2 );
    }

    private int videoPause()
    {
        this.expect( 10124 );

        if((this.isHalted() == false) && (Run.screenMode == 5))
        {
                VideoView video = (VideoView) this.findViewById( R.id.vvVideo );

            try
            {
                    video.pause();
            } catch( Exception e ) {}
        }

        return( -2 );
    }

    private int videoStart()
    {
        this.expect( 10125 );

        if((this.isHalted() == false) && (Run.screenMode == 5))
        {
                VideoView video = (VideoView) this.findViewById( R.id.vvVideo );

            try
            {
                    video.start();
            } catch( Exception e ) {}
        }

        return( -2 );
    }

    private int videoStop()
    {
        this.expect( 10126 );

        if( this.isHalted() == false )
            this.stopVideo();

        return( -2 );
    }

    /**
     * Returns a two-element string array built from BigNumber.divide. On any error it returns
     * null, and callers must handle that.
     */
    private StringArray bigDivide2()
    {
        String a,b;
        StringArray c = null;
        int d,digits;
        this.expect( 45007 );
        this.expect( 40 );
        a = this.evalString();
        this.expect( 44 );
        b = this.evalString();
        digits = BigNumber.defaultDigits();
        if (currentToken == 44) {
            this.expect( 44 );
            digits = toInt( parseLogical() );
        }
        this.expect( 41 );
        if ( isHalted() ) {
            return c;
        }
        if (digits < 0)
        {
            this.setError( R.string.ERR_ILLEGALBIGMAXDIGITS , null );
            return c;
        }
        d = 2;
        c = new StringArray( false, 1 , new int[]{d} );
        try
        {
            // A zero divisor is checked before dividing, so it is reported as divide-by-zero
            // rather than as a format error.
            if( BigNumber.isZero(b) == true )
            {
                this.setError( R.string.ERR_DIVIDEBYZERO , null );
                return null;
            }

            // The array allocated above is replaced by the one divide returns. This assumes that
            // array matches the declared size of 2.
            c.strings = BigNumber.divide(a,b,digits);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
            return null;
        }
        return c;
    }

    private double bigOpToDouble()
    {
        String a,b;
        double r = 0;
        this.expect( 20092 );
        this.expect( 40 );
        a = this.evalString();
        this.expect( 44 );
        b = this.evalString();
        this.expect( 41 );
        if ( isHalted() ) {
            return r;
        }
        try
        {
            r = BigNumber.opToDouble(a,b);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return r;
    }


    private String bigOpString()
    {
        String a,b,c = "";
        this.expect( 30023 );
        this.expect( 40 );
        a = this.evalString();
        this.expect( 44 );
        b = this.evalString();
        this.expect( 41 );
        if ( isHalted() ) {
            return c;
        }
        try
        {
            c = BigNumber.opString(a,b);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return c;
    }

    private String bigOpStringTwo()
    {
        String a,b,c = "";
        this.expect( 30024 );
        this.expect( 40 );
        a = this.evalString();
        this.expect( 44 );
        b = this.evalString();
        this.expect( 41 );
        if ( isHalted() ) {
            return c;
        }
        try
        {
            c = BigNumber.opStringTwo(a,b);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return c;
    }


    private double bigToDouble()
    {
        String a;
        double r = 0;
        this.expect( 20093 );
        this.expect( 40 );
        a = this.evalString();
        this.expect( 41 );
        if ( isHalted() ) {
            return r;
        }
        try
        {
            r = BigNumber.toDouble(a);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return r;
    }


    private String bigFormatBase()
    {
        String a,c = "";
        this.expect( 30025 );
        this.expect( 40 );
        a = this.evalString();
        this.expect( 44 );
        // The numeric argument is passed through to BigNumber unchecked. Any range it does not
        // accept surfaces only as a NumberFormatException.
        int b = toInt( parseLogical() );
        this.expect( 41 );
        if ( isHalted() ) {
        return c;
        }
        try
        {
            c = BigNumber.formatBase(a,b);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return c;
    }


    private String bigFormatBaseTwo()
    {
        String a,c = "";
        this.expect( 30026 );
        this.expect( 40 );
        a = this.evalString();
        this.expect( 44 );
        int b = toInt( parseLogical() );
        this.expect( 41 );
        if ( isHalted() ) {
        return c;
        }
        try
        {
            c = BigNumber.formatBaseTwo(a,b);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return c;
    }

    private String bigFormatPlain()
    {
        String a,c = "";
        this.expect( 30027 );
        this.expect( 40 );
        a = this.evalString();
        this.expect( 41 );
        if ( isHalted() ) {
            return c;
        }
        try
        {
            c = BigNumber.formatPlain(a);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return c;
    }

    private String bigFormatScaled()
    {
        String a,c = "";
        this.expect( 30028 );
        this.expect( 40 );
        a = this.evalString();
        this.expect( 44 );
        int b = toInt( parseLogical() );
        this.expect( 41 );
        if ( isHalted() ) {
        return c;
        }
        try
        {
            c = BigNumber.formatScaled(a,b);
        } catch( NumberFormatException e )
        {
            this.setError( R.string.ERR_INVALIDNUMERICFORMAT , null );
        }
        return c;
    }

}
