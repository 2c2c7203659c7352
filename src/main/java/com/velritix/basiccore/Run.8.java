package com.velritix.basiccore;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.view.View;
import java.util.Random;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener,
        View.OnClickListener {
	public static Random random;
	static Variable currentFrame;
	static DatabaseHelper[] channels;
	static MediaPlayer[] mediaPlayers;
	private static String pendingInput2 = null;
	private static int currentToken = 0;
	static float fontSize = 18.0F;
	static Typeface typeface = Typeface.DEFAULT;
	static int fontStyle = 3;
	static int foreColor = Run.whiteColor;
	static boolean graphicsMode = false;
	private static GraphicsView graphicsView = null;
	private static Variable barcodeModeRecord = null;
	private static Variable barcodeTypeRecord = null;
	private static boolean ftpEnabled = false;
	private static boolean echoFlag = false;
	private static String outputText3 = "";

	int bufferX;
	int bufferY;
	int bufferWidth;
	int bufferHeight;
	int bufferDepth;
	private String inputText2;
	int bufferSize2;
	Variable activeShape;
	private long counter = 1L;

private int setHsbColor()
   {
      // Returns -4 after setting an error and -2 on success or halt. The graphics mode check comes
      // before any argument is parsed.
      expect(10130);
      if(!graphicsMode)
      {
         setError(R.string.ERR_NOTINGRAPHICSMODE, null);
         return -4;
      }
      // Each component is checked right after it is parsed, so the first value out of range stops
      // parsing and the remaining arguments are never read.
      double nR = parseLogical();            // parse red Value
      if((nR<0)||(nR>100))
      {
         setError(R.string.ERR_INVALIDCOLORVALUE, null);
         return -4;
      }
      expect(',');
      double n2 = parseLogical();            // parse green Value
      if((n2<0)||(n2>100))
      {
         setError(R.string.ERR_INVALIDCOLORVALUE, null);
         return -4;
      }
      expect(',');
      double nB = parseLogical();            // parse blue Value
      if((nB<0)||(nB>100))
      {
         setError(R.string.ERR_INVALIDCOLORVALUE, null);
         return -4;
      }
      // Alpha defaults to fully opaque (100 percent). It can only be given after all three colour
      // components, and the trailing flag only after alpha.
      double n4 = 100;                       // Default alpha
      if(currentToken==',')
      {
         expect(',');
         n4 = parseLogical();                // parse alpha Value
         if((n4<0)||(n4>100))
         {
            setError(R.string.ERR_INVALIDCOLORVALUE, null);
            return -4;
         }
      }   
      boolean b = false;
      if(currentToken==',')
      {
         expect(',');
         b = parseLogical()!=0;
      }
      // The argument order here is alpha first, then the three components, unlike the order in
      // which they are parsed.
      GraphicsView.setColorPercent(n4, nR, n2, nB, b);
      return -2;
   }
private int setRgbColor()
   {
      expect(10131);
      if(!graphicsMode)
      {
         setError(R.string.ERR_NOTINGRAPHICSMODE, null);
         return -4;
      }
      double nR = parseLogical();            // parse red Value
      if((nR<0)||(nR>255))
      {
         setError(R.string.ERR_INVALIDCOLORRGBAVALUE, null);
         return -4;
      }
      expect(',');
      double n2 = parseLogical();            // parse green Value
      if((n2<0)||(n2>255))
      {
         setError(R.string.ERR_INVALIDCOLORRGBAVALUE, null);
         return -4;
      }
      expect(',');
      double nB = parseLogical();            // parse blue Value
      if((nB<0)||(nB>255))
      {
         setError(R.string.ERR_INVALIDCOLORRGBAVALUE, null);
         return -4;
      }
      // Alpha defaults to 255, fully opaque, on the same 0 to 255 scale as the components.
      double n4 = 255;                       // Default alpha
      if(currentToken==',')
      {
         expect(',');
         n4 = parseLogical();                // parse alpha Value
         if((n4<0)||(n4>255))
         {
            setError(R.string.ERR_INVALIDCOLORRGBAVALUE, null);
            return -4;
         }
      }   
      boolean b = false;
      if(currentToken==',')
      {
         expect(',');
         b = parseLogical()!=0;
      }
      // As with the percent form, alpha is passed before the components.
      GraphicsView.applyColor(n4, nR, n2, nB, b);
      return -2;
   }
private ArrayData getPixelPercent()
   {
      expect(40010);
      expect('(');
      CursorHolder cursorHolder = parseObjectOperand(2); // bitmap (object)
      expect(',');
      double n1 = parseLogical();            // coord_x
      expect(',');
      double n2 = parseLogical();            // coord_y
      expect(')');
      // A halted run returns null before any pixel is read; the caller must handle a null result.
      if(isHalted())
      {
         return null;
      }
      // A null cursor, a missing bitmap or an out-of-range coordinate all produce pixel 0, so the
      // caller receives zeros for every channel, alpha included, rather than an error.
      int nPixel = 0;
      if(cursorHolder==null)
      {
         nPixel = 0;
      }
      else if(cursorHolder.bitmap==null)
      {
         nPixel = 0;
      }
      else
      {
         try
         {
            // Coordinates are truncated by the int cast and used as raw bitmap pixels, with no
            // axis or screen mapping; 3.9 reads column 3.
            nPixel = ((Bitmap)cursorHolder.bitmap).getPixel((int)n1, (int)n2);
         }
         catch (Exception e)
         {
            nPixel = 0;
         }   
      }
      // The result is always a one-dimensional array of four values in the order red, green, blue,
      // alpha.
      int[] anDims = new int[1];
      anDims[0] = 4;
      ArrayData arrayData = new ArrayData(false, 1, anDims);      
      // Channels are reported as percentages from 0 to 100 to match the SetHsbColor ranges: a red
      // of 255 gives 255/2.55 = 100, and 128 gives about 50.2.
      arrayData.values[0] = Color.red(nPixel)/2.55;
      arrayData.values[1] = Color.green(nPixel)/2.55;
      arrayData.values[2] = Color.blue(nPixel)/2.55;
      arrayData.values[3] = Color.alpha(nPixel)/2.55; 
      return arrayData;
   }
private ArrayData getPixelRgb()
   {
      expect(40012);
      expect('(');
      CursorHolder cursorHolder = parseObjectOperand(2);
      expect(',');
      double n1 = parseLogical();            // coord_x
      expect(',');
      double n2 = parseLogical();            // coord_y
      expect(')');
      if(isHalted())
      {
         return null;
      }
      int nPixel = 0;
      if(cursorHolder==null)
      {
         nPixel = 0;
      }
      else if(cursorHolder.bitmap==null)
      {
         nPixel = 0;
      }
      else
      {
         try
         {
            nPixel = ((Bitmap)cursorHolder.bitmap).getPixel((int)n1, (int)n2);
         }
         catch (Exception e)
         {
            nPixel = 0;
         }   
      }
      int[] anDims = new int[1];
      anDims[0] = 4;
      ArrayData arrayData = new ArrayData(false, 1, anDims);
      // Channels are returned in the 0 to 255 range, the same range SetRgbColor accepts.
      arrayData.values[0] = Color.red(nPixel);
      arrayData.values[1] = Color.green(nPixel);
      arrayData.values[2] = Color.blue(nPixel);
      arrayData.values[3] = Color.alpha(nPixel); 
      return arrayData;
   }
private int plotPoint()
   {
      expect(10132);
      if(!graphicsMode)
      {
         setError(R.string.ERR_NOTINGRAPHICSMODE, null);
         return -4;
      }
      double n1 = parseLogical();            // parse x coordinate
      expect(',');                           // parse comma
      double n2 = parseLogical();            // parse y coordinate
      // A halt during argument evaluation returns normally with -2, without drawing; the halt
      // itself is signalled through isHalted.
      if(isHalted())
      {                                                                                 
         return -2;
      }                                                                                 
      GraphicsView.drawPoint((float) n1, (float) n2);
      return -2;
   }
private int drawLine()
   {
      expect(10133);
      if(!graphicsMode)
      {
         setError(R.string.ERR_NOTINGRAPHICSMODE, null);
         return -4;
      }
      double n1 = parseLogical();            // parse x1 coordinate
      expect(',');                           // parse comma
      double n2 = parseLogical();            // parse y1 coordinate
      expect(',');                           // parse comma
      double n3 = parseLogical();            // parse x2 coordinate
      expect(',');                           // parse comma
      double n4 = parseLogical();            // parse y2 coordinate
      if(isHalted())
      {
         return -2;
      }
      GraphicsView.drawLine((float) n1, (float) n2, (float) n3, (float) n4);
      return -2;
   }
private int drawCircle()
   {
      expect(10134);
      if(!graphicsMode)
      {
         setError(R.string.ERR_NOTINGRAPHICSMODE, null);
         return -4;
      }
      double n1 = parseLogical();            // parse x coordinate
      expect(',');                           // parse comma
      double n2 = parseLogical();            // parse y coordinate
      expect(',');                           // parse comma
      double n3 = parseLogical();            // parse radius
      int nFill = 0;                         // apply filled 
      if(currentToken==',')
      {
         expect(',');
         nFill = toInt(parseLogical());
         // Fill must be exactly 0 or 1 once it has been truncated by toInt; any other value is
         // rejected before anything is drawn.
         if(nFill<0||nFill>1)
         {
            setError(R.string.ERR_INVALIDFILLVALUE, null);
            return -4;
         }
      }
      if(isHalted())
      {
         return -2;
      }
      GraphicsView target = graphicsView;
      float x = (float) n1;
      float y = (float) n2;
      float radius = (float) n3;
      // Nothing is drawn until the canvas, bitmap and surface all exist. The command still returns
      // success in that case, so it is silently ignored.
      if(GraphicsView.canvas!=null && GraphicsView.bitmap!=null && GraphicsView.surface!=null)
      {
         // The fill mode is set on the shared paint before drawing, and it stays in effect for
         // later draws that do not set it again.
         target.setFill(nFill);
         // The radius goes through toScreenLength, not toScreenX, so it is scaled without being
         // offset by the axis origin.
         GraphicsView.canvas.drawCircle(GraphicsView.toScreenX(x), GraphicsView.toScreenY(y), GraphicsView.toScreenLength(radius), GraphicsView.paint);
      }
      return -2;
   }
private int drawEllipse()
   {
      expect(10135);
      if(!graphicsMode)
      {
         setError(R.string.ERR_NOTINGRAPHICSMODE, null);
         return -4;
      }
      double n1 = parseLogical();            // parse x1 coordinate
      expect(',');                           // parse comma
      double n2 = parseLogical();            // parse y1 coordinate
      expect(',');                           // parse comma
      double n3 = parseLogical();            // parse x2 coordinate
      expect(',');                           // parse comma
      double n4 = parseLogical();            // parse y2 coordinate
      int nFill = 0;                         // apply filled 
      if(currentToken==',')
      {
         expect(',');
         nFill = toInt(parseLogical());
         if(nFill<0||nFill>1)
         {
            setError(R.string.ERR_INVALIDFILLVALUE, null);
            return -4;
         }
      }
      if(isHalted())
      {
         return -2;
      }
      GraphicsView target = graphicsView;
      float x1 = (float) n1;
      float y1 = (float) n2;
      float x2 = (float) n3;
      float y2 = (float) n4;
      if(GraphicsView.canvas!=null && GraphicsView.bitmap!=null && GraphicsView.surface!=null)
      {
         target.setFill(nFill);
         // Both corners are mapped to screen space separately; because the Y axis mapping can
         // invert direction, the RectF may come out with top greater than bottom.
         RectF rect = new RectF(GraphicsView.toScreenX(x1), GraphicsView.toScreenY(y1), GraphicsView.toScreenX(x2), GraphicsView.toScreenY(y2));
         GraphicsView.canvas.drawOval(rect, GraphicsView.paint);
      }
      return -2;
   }
private int drawArcSegment()
   {
      expect(10181);                         // Draw Arc (x1, y1, x2, y2, startdegree, sweepdegree, [,useCenter, fill])
      if(!graphicsMode)
      {
         setError(R.string.ERR_NOTINGRAPHICSMODE, null);
         return -4;
      }
      double n1 = parseLogical();            // parse x1 coordinate
      expect(',');                           // parse comma
      double n2 = parseLogical();            // parse y1 coordinate
      expect(',');                           // parse comma
      double n3 = parseLogical();            // parse x2 coordinate
      expect(',');                           // parse comma
      double n4 = parseLogical();            // parse y2 coordinate
      expect(',');                           // parse comma
      double n5 = parseLogical();            // parse startAngle
      expect(',');                           // parse comma
      double n6 = parseLogical();            // parse sweepAngle
      boolean bUseCenter = false;
      int nFill = 0;                         // apply filled 
      // useCenter can be given without fill, but fill can only follow useCenter. A nonzero
      // useCenter draws a wedge closed to the center.
      if(currentToken==',')
      {
         expect(',');
         bUseCenter = parseLogical()!=0;
         if(currentToken==',')
         {
            expect(',');
            nFill = toInt(parseLogical());
            if(nFill<0||nFill>1)
            {
               setError(R.string.ERR_INVALIDFILLVALUE, null);
               return -4;
            }
         }
      }
      if(isHalted())
      {
         return -2;
      }
      GraphicsView target = graphicsView;
      float x1 = (float) n1;
      float y1 = (float) n2;
      float x2 = (float) n3;
      float y2 = (float) n4;
      float startAngle = (float) n5;
      float sweepAngle = (float) n6;
      if(GraphicsView.canvas!=null && GraphicsView.bitmap!=null && GraphicsView.surface!=null)
      {
         target.setFill(nFill);
         RectF rect = new RectF(GraphicsView.toScreenX(x1), GraphicsView.toScreenY(y1), GraphicsView.toScreenX(x2), GraphicsView.toScreenY(y2));
         // Angles are passed to Canvas.drawArc unchanged, in degrees measured clockwise from the
         // positive screen X axis.
         GraphicsView.canvas.drawArc(rect, startAngle, sweepAngle, bUseCenter, GraphicsView.paint);
      }
      return -2;
   }
private int drawArcCentered()
   {
      expect(10182);                         // Draw Arc (x, y, radius, startdegree, sweepdegree, [,useCenter, fill])
      if(!graphicsMode)
      {
         setError(R.string.ERR_NOTINGRAPHICSMODE, null);
         return -4;
      }
      double n1 = parseLogical();            // parse x coordinate
      expect(',');                           // parse comma
      double n2 = parseLogical();            // parse y coordinate
      expect(',');                           // parse comma
      double n3 = parseLogical();            // parse radius
      expect(',');                           // parse comma
      double n4 = parseLogical();            // parse startAngle
      expect(',');                           // parse comma
      double n5 = parseLogical();            // parse sweepAngle
      boolean bUseCenter = false;
      int nFill = 0;                         // apply filled 
      if(currentToken==',')
      {
         expect(',');
         bUseCenter = parseLogical()!=0;
         if(currentToken==',')
         {
            expect(',');
            nFill = toInt(parseLogical());
            if(nFill<0||nFill>1)
            {
               setError(R.string.ERR_INVALIDFILLVALUE, null);
               return -4;
            }
         }
      }
      if(isHalted())
      {
         return -2;
      }
      GraphicsView target = graphicsView;
      float x = (float) n1;
      float y = (float) n2;
      float radius = (float) n3;
      float startAngle = (float) n4;
      float sweepAngle = (float) n5;
      if(GraphicsView.canvas!=null && GraphicsView.bitmap!=null && GraphicsView.surface!=null)
      {
         target.setFill(nFill);
         // The bounding square is built in user coordinates as center plus or minus radius and
         // then mapped, so a non-uniform axis scale makes the result an elliptical arc.
         RectF rect = new RectF(GraphicsView.toScreenX(x - radius), GraphicsView.toScreenY(y - radius), GraphicsView.toScreenX(x + radius), GraphicsView.toScreenY(y + radius));
         GraphicsView.canvas.drawArc(rect, startAngle, sweepAngle, bUseCenter, GraphicsView.paint);
      }
      return -2;
   }
private int drawRectangle()
   {
      expect(10136);
      if(!graphicsMode)
      {
         setError(R.string.ERR_NOTINGRAPHICSMODE, null);
         return -4;
      }
      double n1 = parseLogical();            // parse x1 coordinate
      expect(',');                           // parse comma
      double n2 = parseLogical();            // parse y1 coordinate
      expect(',');                           // parse comma
      double n3 = parseLogical();            // parse x2 coordinate
      expect(',');                           // parse comma
      double n4 = parseLogical();            // parse y2 coordinate
      int nFill = 0;                         // apply filled 
      if(currentToken==',')
      {
         expect(',');
         nFill = toInt(parseLogical());
         if(nFill<0||nFill>1)
         {
            setError(R.string.ERR_INVALIDFILLVALUE, null);
            return -4;
         }
      }
      if(isHalted())
      {
         return -2;
      }
      GraphicsView target = graphicsView;
      float x1 = (float) n1;
      float y1 = (float) n2;
      float x2 = (float) n3;
      float y2 = (float) n4;
      if(GraphicsView.canvas!=null && GraphicsView.bitmap!=null && GraphicsView.surface!=null)
      {
         target.setFill(nFill);
         // a filled rectangle includes its far edge pixels
         RectF rect = nFill == 1 ? new RectF(GraphicsView.toScreenX(x1), GraphicsView.toScreenY(y1), GraphicsView.toScreenX(x2) + 1.0F, GraphicsView.toScreenY(y2) + 1.0F)
               : new RectF(GraphicsView.toScreenX(x1), GraphicsView.toScreenY(y1), GraphicsView.toScreenX(x2), GraphicsView.toScreenY(y2));
         GraphicsView.canvas.drawRect(rect, GraphicsView.paint);
      }
      return -2;
   }
private int drawTriangle()
   {
      expect(10137);
      if(!graphicsMode)
      {
         setError(R.string.ERR_NOTINGRAPHICSMODE, null);
         return -4;
      }
      double n1 = parseLogical();            // parse x1 coordinate
      expect(',');                           // parse comma
      double n2 = parseLogical();            // parse y1 coordinate
      expect(',');                           // parse comma
      double n3 = parseLogical();            // parse x2 coordinate
      expect(',');                           // parse comma
      double n4 = parseLogical();            // parse y2 coordinate
      expect(',');                           // parse comma
      double n5 = parseLogical();            // parse x3 coordinate
      expect(',');                           // parse comma
      double n6 = parseLogical();            // parse y3 coordinate
      int nFill = 0;                         // apply filled 
      if(currentToken==',')
      {
         expect(',');
         nFill = toInt(parseLogical());
         if(nFill<0||nFill>1)
         {
            setError(R.string.ERR_INVALIDFILLVALUE, null);
            return -4;
         }
      }
      if(isHalted())
      {
         return -2;
      }
      GraphicsView target = graphicsView;
      float x1 = (float) n1;
      float y1 = (float) n2;
      float x2 = (float) n3;
      float y2 = (float) n4;
      float x3 = (float) n5;
      float y3 = (float) n6;
      if(GraphicsView.canvas!=null && GraphicsView.bitmap!=null && GraphicsView.surface!=null)
      {
         target.setFill(nFill);
         Path path = new Path();
         path.moveTo(GraphicsView.toScreenX(x1), GraphicsView.toScreenY(y1));
         path.lineTo(GraphicsView.toScreenX(x2), GraphicsView.toScreenY(y2));
         path.lineTo(GraphicsView.toScreenX(x3), GraphicsView.toScreenY(y3));
         // Returning to the first vertex closes the outline, so a stroked triangle draws all three
         // sides.
         path.lineTo(GraphicsView.toScreenX(x1), GraphicsView.toScreenY(y1));
         GraphicsView.canvas.drawPath(path, GraphicsView.paint);
      }
      return -2;
   }
private int drawPolygon()
   {
      expect(10183);
      if(!graphicsMode)
      {
         setError(R.string.ERR_NOTINGRAPHICSMODE, null);
         return -4;
      }
      ArrayData aryX = parseArrayArg();
      if(aryX==null)
      {
         return -4;
      }
      expect(',');                           // parse comma
      ArrayData aryY = parseArrayArg();
      if(aryY==null)
      {
         return -4;
      }
      // A comma is required after the Y array, so the position arguments below are mandatory even
      // though fill, scale, rotation and center are optional.
      expect(',');
      if(aryX.dimCount!=1)
      {
         setError(R.string.ERR_INVALIDPOLYARRAY, null);
         return -4;
      }
      if(aryY.dimCount!=1)
      {
         setError(R.string.ERR_INVALIDPOLYARRAY, null);
         return -4;
      }
      if(aryX.sizes[0]!=aryY.sizes[0])
      {
         setError(R.string.ERR_POLYARRAYSDIFFSIZE, null);
         return -4;
      }
      float nX = (float)parseLogical();     // parse pos_x
      expect(',');                          // parse comma
      float nY = (float)parseLogical();     // parse pos_y
      float nScaleX = 1;                    // default scalex
      float nScaleY = 1;                    // default scaley
      float fAngle = 0;                     // default rotangle
      int nFill = 0;                        // default fill
      float nCenterX = 0;                   // default centerx
      float nCenterY = 0;                   // default centery
      // Optional arguments nest, so each one can only be supplied when all earlier ones are
      // present; for example rotation needs fill, scalex and scaley.
      if(currentToken==',')
      {
         expect(',');
         nFill = toInt(parseLogical());     // get fill
         if(nFill<0||nFill>1)
         {
            setError(R.string.ERR_INVALIDFILLVALUE, null);
            return -4;
         }
         if(currentToken==',')
         {
            expect(',');                    // get scalex
            nScaleX = (float)parseLogical();
            if(currentToken==',')
            {
               expect(',');                 // get scaley
               nScaleY = (float)parseLogical();
               if(currentToken==',')
               {
                  expect(',');              // get rotangle
                  fAngle = (float)parseLogical();
                  // The center is taken only as a pair: once a comma follows the angle, both
                  // centerx and centery must be given.
                  if(currentToken==',')
                  {
                     expect(',');           // get centerx
                     nCenterX = (float)parseLogical();
                     expect(',');           // get centery
                     nCenterY = (float)parseLogical();                        
                  }
               }
            }
         }
      }
      if(isHalted())
      {
         return -2;
      }
      GraphicsView target = graphicsView;
      double[] xValues = aryX.values;
      double[] yValues = aryY.values;
      if(GraphicsView.canvas!=null && GraphicsView.bitmap!=null && GraphicsView.surface!=null)
      {
         // Both arrays were checked to have equal first-dimension sizes, but the point count is
         // still the shorter backing array; a polygon needs at least two points, and with fewer
         // nothing is drawn and no error is raised.
         int nPoints = Math.min(xValues.length, yValues.length);
         if(nPoints>=2)
         {
            Path path = new Path();
            // Polygon vertices are added in raw array units, not through toScreenX/toScreenY; the
            // matrix below is the only mapping to screen space, so converting them here as well
            // would apply the view scale twice.
            path.moveTo((float) xValues[0], (float) yValues[0]);
            for(int i = 1; i < nPoints; i++)
            {
               path.lineTo((float) xValues[i], (float) yValues[i]);
            }
            float screenX = GraphicsView.toScreenX(nX);
            float screenY = GraphicsView.toScreenY(nY);
            // move the shape's center to the position, then scale and rotate around it
            Matrix matrix = new Matrix();
            matrix.reset();
            // Order matters: postTranslate first shifts the point (nCenterX, nCenterY) onto
            // (screenX, screenY), and the later scale and rotate pivot on that same screen point,
            // so the shape is scaled and turned about its own center. With center (10,10) and
            // position mapping to (100,50), the vertex (10,10) lands exactly on (100,50) and stays
            // there.
            matrix.postTranslate(screenX - nCenterX, screenY - nCenterY);
            // The view scale is multiplied into the user scale, so a scalex of 2 with a view scale
            // of 1.5 stretches the shape by 3 horizontally about the pivot.
            matrix.postScale(GraphicsView.scale * nScaleX, GraphicsView.scale * nScaleY, screenX, screenY);
            matrix.postRotate(fAngle, screenX, screenY);
            path.transform(matrix);
            target.setFill(nFill);
            GraphicsView.canvas.drawPath(path, GraphicsView.paint);
         }
      }
      return -2;
   }
private int drawText()
   {
      expect(10138);
      if(!graphicsMode)
      {
         setError(R.string.ERR_NOTINGRAPHICSMODE, null);
         return -4;
      }
      String strParam;
      // A token that starts a string expression is evaluated as text; anything else is evaluated
      // as a number and formatted before drawing.
      if(isStatementKeyword(currentToken))
      {
         strParam = evalString();
      }
      else
      {
         strParam = formatNumber(parseLogical());
      }
      expect(',');                           // parse comma
      double n1 = parseLogical();            // parse x coordinate
      expect(',');                           // parse comma
      double n2 = parseLogical();            // parse y coordinate
      expect(',');                           // parse comma
      double n3 = parseLogical();            // parse width
      int nFill = 0;                         // apply filled 
      if(currentToken==',')
      {
         expect(',');
         nFill = toInt(parseLogical());
         if(nFill<0||nFill>1)
         {
            setError(R.string.ERR_INVALIDFILLVALUE, null);
            return -4;
         }
      }
      if(isHalted())
      {
         return -2;
      }
      // Text uses the interpreter's current font style, size, typeface and foreground colour, not
      // the colour set by SetRgbColor or SetHsbColor.
      GraphicsView.drawText(
        strParam,                              // param to print
          (float) n1,                          // x coordinate
          (float) n2,                          // y coordinate
          (float) n3,                          // width
          fontStyle,                           // current style
          fontSize,                            // current size
          typeface,                            // current typeface
          foreColor,                           // current color
          nFill);                              // fill type
         return -2;
   }
private int setXAxis()
   {
      expect(10140);
      if(!graphicsMode)
      {
         setError(R.string.ERR_NOTINGRAPHICSMODE, null);
         return -4;
      }
      double n1 = parseLogical();            // parse min_xaxis
      expect(',');                           // parse comma
      double n2 = parseLogical();            // parse max_axis
      String strXAxis = "";                  // xaxis title            
      if(currentToken==',')
      {
         expect(',');
         strXAxis = evalString();
      }
      // The range is validated after the optional title has been parsed, so a bad range is
      // reported only once the whole statement has been consumed. Equal bounds are rejected, since
      // they would give the axis a zero span.
      if(n1>=n2)
      {
         setError(R.string.ERR_INVALIDAXISRANGE, null);
         return -4;
      }
      if(isHalted())                         // stop
      {
         return -2;
      }
      GraphicsView.setXAxis(n1, n2, strXAxis);
      return -2;
   }
private int setYAxis()
   {
      expect(10141);
      if(!graphicsMode)
      {
         setError(R.string.ERR_NOTINGRAPHICSMODE, null);
         return -4;
      }
      double n1 = parseLogical();            // parse min_yaxis
      expect(',');                           // parse comma
      double n2 = parseLogical();            // parse max_axis
      String strYAxis = "";                  // yaxis title            
      if(currentToken==',')
      {
         expect(',');
         strYAxis = evalString();
      }
      // Equal bounds are rejected for the Y axis too, since a zero span leaves nothing to divide
      // by when mapping coordinates.
      if(n1>=n2)
      {
         setError(R.string.ERR_INVALIDAXISRANGE, null);
         return -4;
      }
      if(isHalted())                         // stop
      {
         return -2;
      }
      GraphicsView.setYAxis(n1, n2, strYAxis);
      return -2;
   }
   private int drawSegment()
   {
      expect(10142);
      if(!graphicsMode)
      {
         setError(R.string.ERR_NOTINGRAPHICSMODE, null);
         return -4;
      }
      double n1 = parseLogical();            // parse x1 coordinate
      expect(',');                           // parse comma
      double n2 = parseLogical();            // parse y1 coordinate
      expect(',');                           // parse comma
      double n3 = parseLogical();            // parse x2 coordinate
      expect(',');                           // parse comma
      double n4 = parseLogical();            // parse y2 coordinate
      if(isHalted())
      {
         return -2;
      }
      GraphicsView.drawSegment((float) n1, (float) n2, (float) n3, (float) n4);
      return -2;
   }
}
