/*
 * Keeps one shared off-screen bitmap and canvas in static fields that the program draws on through
 * static methods; onDraw copies that bitmap onto the view. Drawing calls take user coordinates,
 * which toPixelX and toPixelY turn into pixels through the ratios set by setScale. Text sizes,
 * image scaling and stroke width use the diagonal ratio scale. strokePaint carries the current
 * colour, XOR mode, fill style and width to every shape call. setDrawingCanvas can send drawing to
 * another bitmap, which getPixelColor and captureRegion then read. The constructor must run before
 * drawing; until then the guarded calls return without effect.
 */
package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

@SuppressLint("ViewConstructor")
public final class GraphicsView extends View {
	static Bitmap bitmap = null;
	static Canvas canvas = null;
	private static Bitmap currentBitmap = null;
	static final Paint viewPaint = new Paint();
	static Paint strokePaint;
	/**
	 * Pixels per user unit horizontally; relScaleY is the vertical counterpart.
	 */
	private static float relScaleX = 1f;
	private static float relScaleY = 1f;
	/**
	 * Ratio of the canvas diagonal to the user-space diagonal.
	 */
	static float scale = 1f;
	private static int alpha = 255;
	private static int red = 255;
	private static int green = 255;
	private static int blue = 255;
	static double minX = 0.0D;
	static double maxX = 100.0D;
	static String labelX = null;
	static double minY = 0.0D;
	static double maxY = 100.0D;
	static String labelY = null;
	public static Rect clipRect = null;

	private static boolean xorMode = false;
	private static float strokeWidth = 0f;

	public GraphicsView(Context context, int width, int height) {
		super(context);

		// Width and XOR mode start fresh with each view, while the colour fields are static and
		// keep their values until reset.
		GraphicsView.strokeWidth = 0f;
		GraphicsView.xorMode = false;

		try {
			GraphicsView.strokePaint = new Paint();

			if (GraphicsView.bitmap == null)
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			else if (GraphicsView.bitmap.getWidth() != width || GraphicsView.bitmap.getHeight() != height) {
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				System.gc();
			}

			currentBitmap = bitmap;
			canvas = new Canvas(bitmap);
			// The fresh paint takes the stored colour once there is a canvas.
			applyColor(alpha, red, green, blue, false);

			// clipRect lives until reset, so a later view of another size keeps the old rectangle.
			if (clipRect == null) {
				clipRect = new Rect(0, 0, canvas.getWidth() - 1, canvas.getHeight() - 1);
			}

			setHorizontalFadingEdgeEnabled(false);
			setVerticalFadingEdgeEnabled(false);
		} catch (Exception exception) {
			Log.e("GraphicsView", "GraphicsView() - " + exception.toString());
			Toast.makeText(context, getResources().getString(R.string.ERR_OUTOFMEMORY), Toast.LENGTH_LONG)
					.show();
			GraphicsView.bitmap = null;
			GraphicsView.canvas = null;
			GraphicsView.currentBitmap = null;
		} catch (Error error) {
			Log.e("GraphicsView", "GraphicsView() - " + error.toString());
			Toast.makeText(context, getResources().getString(R.string.ERR_OUTOFMEMORY), Toast.LENGTH_LONG)
					.show();
			GraphicsView.bitmap = null;
			GraphicsView.canvas = null;
			GraphicsView.currentBitmap = null;
		}
	}

	/**
	 * Measures at the scaled text size, then divides by relScaleX to get user units. For example,
	 * with scale 2 and relScaleX 2, size 10 becomes a 20-pixel font, and a width of 100 pixels is
	 * reported as 50.
	 */
	public static double measureTextWidth(String text, float textSize, Typeface typeface) {
		Paint textPaint = createPaint(textSize, typeface, Color.WHITE, 1);
		return (int) ((textPaint.measureText(text) / relScaleX) + 0.5D);
	}

	/**
	 * Rounds to a whole pixel: relScaleX 2.5 and value 3 give 7.5 + 0.5 = 8. Negative results are
	 * cut toward zero, so -1.2 + 0.5 gives 0.
	 */
	static float toPixelX(float value) {
		return (int) ((GraphicsView.relScaleX * value) + 0.5F);
	}
	
	public static int getPixelColor(float x, float y)
	{
		int result = 0;
		if(GraphicsView.currentBitmap != null)
			try {
				result = GraphicsView.currentBitmap.getPixel((int)toPixelX(x), (int)toPixelY(y));
			} catch (Exception e) {
				// Coordinates outside the bitmap read as 0
			}
		return result;
		
	}

	/**
	 * Style 1 fills; 0 and any other value stroke.
	 */
	private static Paint createPaint(float textSize, Typeface typeface, int color, int style) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTypeface(typeface);
		paint.setTextSize(toScaledPixel(textSize));
		paint.setColor(color);
		switch (style) {
		case 0:
			paint.setStyle(Paint.Style.STROKE);
			break;
		case 1:
			paint.setStyle(Paint.Style.FILL);
			break;
		default:
			paint.setStyle(Paint.Style.STROKE);
		}

		return paint;
	}

	/**
	 * Dropping the bitmap makes the next constructor allocate a fresh one. strokePaint, xorMode
	 * and strokeWidth are left as they are.
	 */
	public static void reset() {
		GraphicsView.bitmap = null;
		GraphicsView.currentBitmap = null;
		GraphicsView.canvas = null;
		GraphicsView.relScaleX = 1f;
		GraphicsView.relScaleY = 1f;
		GraphicsView.scale = 1f;
		GraphicsView.alpha = 255;
		GraphicsView.red = 255;
		GraphicsView.green = 255;
		GraphicsView.blue = 255;
		GraphicsView.minX = 0.0D;
		GraphicsView.maxX = 100.0D;
		GraphicsView.labelX = null;
		GraphicsView.minY = 0.0D;
		GraphicsView.maxY = 100.0D;
		GraphicsView.labelY = null;
		GraphicsView.clipRect = null;
	}

	/**
	 * Needs a canvas, since it reads its size. For example, an 800x600 canvas with setScale(100,
	 * 75) gives relScaleX 8 and relScaleY 8, and scale 1000 / 125 = 8.
	 */
	public static void setScale(double scaleX, double scaleY) {
		GraphicsView.relScaleX = (float) canvas.getWidth() / (float) scaleX;
		GraphicsView.relScaleY = (float) canvas.getHeight() / (float) scaleY;
		GraphicsView.scale = (float) (distance(canvas.getWidth(), canvas.getHeight()) / distance(scaleX, scaleY));
	}

	public static void setColorPercent(double alphaValue, double redValue, double greenValue, double blueValue,
			boolean xorMode) {
		// Percentages of 0 to 100 map to 0 to 255 with rounding, so 50 gives 127.5 + 0.5 = 128.
		applyColor((int) ((alphaValue * 2.55D) + 0.5D), (int) ((redValue * 2.55D) + 0.5D),
				(int) ((greenValue * 2.55D) + 0.5D), (int) ((blueValue * 2.55D) + 0.5D), xorMode);
	}

	public static void setRangeX(double minVal, double maxVal, String label) {
		GraphicsView.minX = minVal;
		GraphicsView.maxX = maxVal;
		GraphicsView.labelX = label;
	}

	public static void drawLine(float x1, float y1, float x2, float y2) {
		if ((GraphicsView.canvas == null) || (GraphicsView.bitmap == null) || (viewPaint == null)) {
			return;
		}
		GraphicsView.canvas.drawLine(toPixelX(x1), toPixelY(y1), toPixelX(x2), toPixelY(y2),
				GraphicsView.strokePaint);
	}

	public static void drawImage(Bitmap picture, float centerX, float centerY, float rotation, float scaleX,
			float scaleY) {
		if ((canvas == null) || (GraphicsView.bitmap == null) || (viewPaint == null)) {
			return;
		}
			// The picture is first moved so that its centre sits on the target point, then scaled
			// by scale times the given factors around that point, then rotated by the given
			// degrees around it. It is drawn with strokePaint, so the current alpha and XOR mode
			// also apply.
			float cX = toPixelX(centerX);
			float cY = toPixelY(centerY);
			
			Matrix geomatrix = new Matrix();
			geomatrix.reset();
			geomatrix.postTranslate(cX - picture.getWidth() / 2.0F,
					cY - picture.getHeight() / 2.0F);
			
			geomatrix.postScale(GraphicsView.scale * scaleX, GraphicsView.scale * scaleY, cX, cY);
			geomatrix.postRotate(rotation, cX, cY);

			canvas.drawBitmap(picture, geomatrix, strokePaint);
	}

	/**
	 * The text colour and fill style come from the arguments, not from the current colour.
	 * Alignment 1 centres the text on a 5000-pixel path through the point, 3 starts it at the
	 * point, and 5 ends it there. Any other value draws nothing. The long path keeps long strings
	 * from being cut off.
	 */
	public static void drawText(String text, float centerX, float centerY, float rotation, int alignmentStyle,float textSize, Typeface typeface, int color, int fillStyle) {
		if ((canvas == null) || (GraphicsView.bitmap == null) || (viewPaint == null)) {
			return;
		}
		float x = toPixelX(centerX);
		float y = toPixelY(centerY);
		double angle = Math.toRadians(rotation);
		Paint textPaint = createPaint(textSize, typeface, color, fillStyle);
		Path textPath = new Path();

		switch (alignmentStyle) {
		case 1:
			textPath.moveTo((float) ((Math.cos(angle - Math.PI) * 2500.0D) + x),
					(float) ((Math.sin(angle - Math.PI) * 2500.0D) + y));
			textPath.lineTo((float) ((Math.cos(angle) * 2500.0D) + x), (float) ((Math.sin(angle) * 2500.0D) + y));
			textPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawTextOnPath(text, textPath, 0f, 0f, textPaint);
			break;
		case 3:
			textPath.moveTo(x, y);
			textPath.lineTo((float) ((Math.cos(angle) * 5000.0D) + x), (float) ((Math.sin(angle) * 5000.0D) + y));
			textPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawTextOnPath(text, textPath, 0f, 0f, textPaint);
			break;
		case 5:
			textPath.moveTo((float) ((Math.cos(angle - Math.PI) * 5000.0D) + x),
					(float) ((Math.sin(angle - Math.PI) * 5000.0D) + y));
			textPath.lineTo(x, y);
			textPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawTextOnPath(text, textPath, 0f, 0f, textPaint);
			break;
		}
	}

	/**
	 * Length of the vector (a, b) from the origin.
	 */
	public static double distance(double a, double b) {
		return Math.sqrt((0.0D - a) * (0.0D - a) + (0.0D - b) * (0.0D - b));
	}

	public static double measureTextHeight(String text, float size, Typeface typeface) {
		Paint paint = createPaint(size, typeface, Color.WHITE, 1);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		// Uses the height of the actual glyph bounds, not the font line height, converted back to
		// user units through relScaleY.
		return (int) (((double) Math.abs(bounds.height()) / GraphicsView.relScaleY) + 0.5D);
	}

	static float toPixelY(float value) {
		return (int) ((GraphicsView.relScaleY * value) + 0.5F);
	}

	public static Bitmap captureRegion(float x1, float y1, float x2, float y2) {
		Bitmap result = null;
		if (GraphicsView.currentBitmap != null) {
			// Both corners are inclusive, hence the +1: (0,0) to (9,9) at ratio 1 gives a 10x10
			// bitmap. An empty or reversed rectangle, or a failed allocation, gives null.
			Rect srcRect = new Rect((int) toPixelX(x1), (int) toPixelY(y1), (int) toPixelX(x2) + 1,
					(int) toPixelY(y2) + 1);
			if (srcRect.width() > 0 && srcRect.height() > 0) {
				Bitmap destinationBitmap;
				try {
					destinationBitmap = Bitmap.createBitmap(srcRect.width(), srcRect.height(),
							GraphicsView.currentBitmap.getConfig());
					if (destinationBitmap == null) {
						return result;
					}
				} catch (Exception ex) {
					return result;
				}
				Canvas destinationCanvas = new Canvas(destinationBitmap);
				Rect destinationRect = new Rect(0, 0, srcRect.width(), srcRect.height());
				destinationCanvas.drawBitmap(GraphicsView.currentBitmap, srcRect, destinationRect, strokePaint);
				result = destinationBitmap;
			}
		}
		return result;
	}

	public static void fillCanvas() {
		if ((GraphicsView.canvas == null) || (GraphicsView.bitmap == null) || (GraphicsView.viewPaint == null))
			return;
		// drawPaint covers the whole canvas with the current colour and XOR mode, not only a
		// rectangle.
		GraphicsView.canvas.drawPaint(GraphicsView.strokePaint);
	}

	public static void applyColor(double alphaValue, double redValue, double greenValue, double blueValue, boolean xorMode) {
		// Before a canvas exists nothing is stored, so colours set then are lost.
		if ((GraphicsView.canvas == null) || (GraphicsView.bitmap == null) || (GraphicsView.viewPaint == null)) {
			return;
		}
		GraphicsView.alpha = (int) alphaValue;
		GraphicsView.red = (int) redValue;
		GraphicsView.green = (int) greenValue;
		GraphicsView.blue = (int) blueValue;
		// The paint is rebuilt only when the XOR setting changes. The new paint starts with
		// default settings, so a style set earlier by setFill is not carried over, while the
		// stored width is applied again below.
		if ((GraphicsView.strokePaint == null) || (xorMode != GraphicsView.xorMode)) {
			GraphicsView.strokePaint = new Paint();
			if (xorMode)
				GraphicsView.strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
			GraphicsView.xorMode = xorMode;
		}
		GraphicsView.strokePaint.setARGB(GraphicsView.alpha, GraphicsView.red, GraphicsView.green, GraphicsView.blue);
		GraphicsView.strokePaint.setStrokeWidth(GraphicsView.strokeWidth);
	}

	public static void setRangeY(double minVal, double maxVal, String label) {
		GraphicsView.minY = minVal;
		GraphicsView.maxY = maxVal;
		GraphicsView.labelY = label;
	}

	public static void drawPoint(float x, float y) {
		if ((GraphicsView.canvas == null) || (GraphicsView.bitmap == null) || (viewPaint == null)) {
			return;
		}
		GraphicsView.canvas.drawPoint(toPixelX(x), toPixelY(y), GraphicsView.strokePaint);
	}

	static float toScaledPixel(float value) {
		return (int) ((GraphicsView.scale * value) + 0.5F);
	}

	public static void setClipRect(float x1, float y1, float x2, float y2) {
		// Converts to pixels without the +1 used by captureRegion, and changes the shared
		// rectangle in place, so it needs one to exist.
		GraphicsView.clipRect.set((int) toPixelX(x1), (int) toPixelY(y1), (int) toPixelX(x2), (int) toPixelY(y2));
	}

	public static double getRelScaleX() {
		return relScaleX;
	}

	public static double getRelScaleY() {
		return relScaleY;
	}

	public static double getScaledHeight() {
		return canvas == null ? 0.0D : (int) ((canvas.getHeight() / relScaleY) + 0.5D);
	}

	public static double getScaledMaxX() {
		// Position of the last pixel column in user units: a width of 800 with relScaleX 8 gives
		// 799 / 8 + 0.5, which becomes 100.
		return canvas == null ? 0.0D : (int) (((canvas.getWidth() - 1) / relScaleX) + 0.5D);
	}

	public static double getScaledMaxY() {
		return canvas == null ? 0.0D : (int) (((canvas.getHeight() - 1) / relScaleY) + 0.5D);
	}

	public static double getScaledWidth() {
		return canvas == null ? 0.0D : (int) ((canvas.getWidth() / relScaleX) + 0.5D);
	}

	public static double getUnscaledHeight() {
		return canvas == null ? 0.0D : canvas.getHeight();
	}

	public static double getUnscaledWidth() {
		return canvas == null ? 0.0D : canvas.getWidth();
	}

	/**
	 * Every ratio goes back to 1, so user coordinates become raw pixels of the target until
	 * setScale is called again. null sends drawing back to the shared bitmap; onDraw always shows
	 * the shared bitmap.
	 */
	public static void setDrawingCanvas(Bitmap bitmapToDrawTo) {
		GraphicsView.relScaleX = 1f;
		GraphicsView.relScaleY = 1f;
		GraphicsView.scale = 1f;
		if (bitmapToDrawTo == null) {
			canvas = new Canvas(bitmap);
			currentBitmap = bitmap;
		} else {
			currentBitmap = bitmapToDrawTo;
			canvas = new Canvas(bitmapToDrawTo);
		}
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		// Here canvas is the parameter given by the view system, not the static drawing canvas.
		if ((canvas == null) || (GraphicsView.bitmap == null) || (viewPaint == null)) {
			return;
		}
		canvas.drawBitmap(GraphicsView.bitmap, 0f, 0f, viewPaint);
	}

	@Override
	public final boolean performClick() {
		return super.performClick();
	}

	final void setFill(int fillStyle) {
		if ((canvas == null) || (GraphicsView.bitmap == null) || (viewPaint == null)) {
			return;
		}
		switch (fillStyle) {
		case 0:
			GraphicsView.strokePaint.setStyle(Paint.Style.STROKE);
			break;
		case 1:
			GraphicsView.strokePaint.setStyle(Paint.Style.FILL);
			break;
		default:
			GraphicsView.strokePaint.setStyle(Paint.Style.STROKE);
		}
	}

	/**
	 * The width is multiplied by scale and rounded, and anything up to 1 pixel becomes 0, which
	 * Android draws as a hairline. With scale 8, 0.1 gives 1 and so 0, while 0.5 gives 4.
	 */
	public final void setStrokeWidth(float value) {
		if ((canvas == null) || (GraphicsView.bitmap == null) || (viewPaint == null)) {
			return;
		}
		GraphicsView.strokeWidth = toScaledPixel(value);
		if (GraphicsView.strokeWidth > 1f)
			;
		else
			GraphicsView.strokeWidth = 0f;
		GraphicsView.strokePaint.setStrokeWidth(GraphicsView.strokeWidth);
	}
}
