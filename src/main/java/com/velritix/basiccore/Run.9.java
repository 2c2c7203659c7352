package com.velritix.basiccore;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.os.CountDownTimer;
import android.speech.tts.TextToSpeech;
import android.view.View;
import java.util.Random;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {

    public static Random random;

    static DatabaseHelper channels[];

    private static String pendingInput2 = null;

    private static int currentToken = 0;

    static CountDownTimer countdownTimer = null;
    private static Variable activeGraph = null;
    static float fontSize = 18.0F;
    static Typeface typeface = Typeface.DEFAULT;
    static int foreColor = whiteColor;
    private static int backColor = colorGray;

    static boolean graphicsMode = false;

    private static int compileState = 0;
    private static String outputText3 = "";

    private String stringValue;
    Variable currentVariable;
    int counter = 0;

    /**
     * Draw the graph grid: axes, tick values, optional helper lines and an optional title
     *
     * @return    -2 when done, -4 on error
     */
    private int drawGrid() {
        int i;

        String valueText;
        double xRange, yRange;
        int foreColorSave, backColorSave, fontSizeSave;
        Typeface fontSave;
        Paint strokePaintSave;

        expect(10143);
        if (!graphicsMode) {
            setError(R.string.ERR_NOTINGRAPHICSMODE, null);
            return -4;
        }
        i = Run.toInt(parseLogical());
        // The grid mode must be 0 to 3. Anything else is an error before any drawing happens.
        if ((i < 0) || (i > 3)) {
            setError(R.string.ERR_INVALIDGRIDMODE, null);
            return -4;
        }
        valueText = "";
        // 44 is the comma token, so an optional second argument supplies the title.
        if (currentToken == 44) {
            expect(44);
            valueText = evalString();
        }

        // When halted, the arguments are consumed but nothing is drawn.
        if (isHalted())
            return -2;

        // Save the current drawing style
        foreColorSave = foreColor;
        backColorSave = backColor;
        fontSizeSave = (int) Run.fontSize;
        fontSave = Run.typeface;
        // The ranges are taken before drawing so every tick label uses the same bounds. A zero
        // range gives equal labels at each tick.
        xRange = GraphicsView.maxX - GraphicsView.minX;
        yRange = GraphicsView.maxY - GraphicsView.minY;
        // A copy is taken because strokePaint is changed below to dim the helper lines, and it
        // must be restored afterwards.
        strokePaintSave = new Paint(GraphicsView.strokePaint);

        // The clipRect defines the size of the drawable area
        GraphicsView.clipRect.set(0, 0, (int) GraphicsView.getScaledMaxX(), (int) GraphicsView.getScaledMaxY());
        if ((GraphicsView.labelX != null) && (GraphicsView.labelX.length() > 0))
            GraphicsView.clipRect.left += fontSizeSave;
        if ((GraphicsView.labelY != null) && (GraphicsView.labelY.length() > 0))
            GraphicsView.clipRect.top += fontSizeSave;
        // Two font heights are always reserved for tick values. For example, at font size 18 with
        // both labels present, left and top each move by 18 + 36 = 54.
        GraphicsView.clipRect.top += fontSizeSave * 2;
        GraphicsView.clipRect.left += fontSizeSave * 2;
        // Horizontal axis
        GraphicsView.drawLine((int) (GraphicsView.clipRect.left - (0.5 * fontSizeSave)), GraphicsView.clipRect.top, GraphicsView.clipRect.right, GraphicsView.clipRect.top);
        // Vertical axis
        GraphicsView.drawLine(GraphicsView.clipRect.left, (int) (GraphicsView.clipRect.top - (0.5 * fontSizeSave)), GraphicsView.clipRect.left, GraphicsView.clipRect.bottom);
        // X axis min value
        GraphicsView.drawText(formatNumber(GraphicsView.minX), (int) (GraphicsView.clipRect.left - (1.5 * fontSizeSave)), GraphicsView.clipRect.top, 90.0F, 3, fontSizeSave, fontSave, backColorSave, 1);
        // X axis value at one quarter
        GraphicsView.drawLine((int) (GraphicsView.clipRect.left - (0.5 * fontSizeSave)), (int) (GraphicsView.clipRect.top + (0.25 * GraphicsView.clipRect.height())), (int) (GraphicsView.clipRect.left + (0.5 * fontSizeSave)), (int) (GraphicsView.clipRect.top + (0.25 * GraphicsView.clipRect.height())));
        GraphicsView.drawText(formatNumber(GraphicsView.minX + 0.25 * xRange), (int) (GraphicsView.clipRect.left - (1.5 * fontSizeSave)), (int) (GraphicsView.clipRect.top + (0.25 * GraphicsView.clipRect.height())), 90.0F, 1, fontSizeSave, fontSave, backColorSave, 1);
        // Middle X axis value
        GraphicsView.drawLine((int) (GraphicsView.clipRect.left - (0.5 * fontSizeSave)), (int) (GraphicsView.clipRect.top + (0.5 * GraphicsView.clipRect.height())), (int) (GraphicsView.clipRect.left + (0.5 * fontSizeSave)), (int) (GraphicsView.clipRect.top + (0.5 * GraphicsView.clipRect.height())));
        GraphicsView.drawText(formatNumber(GraphicsView.minX + 0.5 * xRange), (int) (GraphicsView.clipRect.left - (1.5 * fontSizeSave)), (int) (GraphicsView.clipRect.top + (0.5 * GraphicsView.clipRect.height())), 90.0F, 1, fontSizeSave, fontSave, backColorSave, 1);
        // X axis value at three quarters
        GraphicsView.drawLine((int) (GraphicsView.clipRect.left - (0.5 * fontSizeSave)), (int) (GraphicsView.clipRect.top + (0.75 * GraphicsView.clipRect.height())), (int) (GraphicsView.clipRect.left + (0.5 * fontSizeSave)), (int) (GraphicsView.clipRect.top + (0.75 * GraphicsView.clipRect.height())));
        GraphicsView.drawText(formatNumber(GraphicsView.minX + 0.75 * xRange), (int) (GraphicsView.clipRect.left - (1.5 * fontSizeSave)), (int) (GraphicsView.clipRect.top + (0.75 * GraphicsView.clipRect.height())), 90.0F, 1, fontSizeSave, fontSave, backColorSave, 1);

        // Tick at the bottom of the vertical axis
        GraphicsView.drawLine((int) (GraphicsView.clipRect.left - (0.5 * fontSizeSave)), GraphicsView.clipRect.bottom, (int) (GraphicsView.clipRect.left + (0.5 * fontSizeSave)), GraphicsView.clipRect.bottom);
        // Maximum X axis value
        GraphicsView.drawText(formatNumber(GraphicsView.maxX), (int) (GraphicsView.clipRect.left - (1.5 * fontSizeSave)), GraphicsView.clipRect.bottom, 90.0F, 5, fontSizeSave, fontSave, backColorSave, 1);
        if ((GraphicsView.labelX != null) && (GraphicsView.labelX.length() > 0))
            GraphicsView.drawText(GraphicsView.labelX, 0.0F, (int) (GraphicsView.clipRect.top + (0.5 * GraphicsView.clipRect.height())), 90.0F, 1, fontSizeSave, fontSave, backColorSave, 1);

        // Helper lines are drawn with a fainter color
        GraphicsView.strokePaint.setAlpha((int) (GraphicsView.strokePaint.getAlpha() * 0.5));
        // Mode 1 or 3 adds horizontal helper lines at the X quarter ticks. Mode 2 or 3 adds
        // vertical ones at the Y quarter ticks. Mode 0 draws only the closing edges.
        if ((i == 1) || (i == 3)) {
            GraphicsView.drawLine((int) (GraphicsView.clipRect.left + (0.5 * fontSizeSave)), (int) (GraphicsView.clipRect.top + (0.25 * GraphicsView.clipRect.height())), GraphicsView.clipRect.right, (int) (GraphicsView.clipRect.top + (0.25 * GraphicsView.clipRect.height())));
            GraphicsView.drawLine((int) (GraphicsView.clipRect.left + (0.5 * fontSizeSave)), (int) (GraphicsView.clipRect.top + (0.5 * GraphicsView.clipRect.height())), GraphicsView.clipRect.right, (int) (GraphicsView.clipRect.top + (0.5 * GraphicsView.clipRect.height())));
            GraphicsView.drawLine((int) (GraphicsView.clipRect.left + (0.5 * fontSizeSave)), (int) (GraphicsView.clipRect.top + (0.75 * GraphicsView.clipRect.height())), GraphicsView.clipRect.right, (int) (GraphicsView.clipRect.top + (0.75 * GraphicsView.clipRect.height())));
        }
        // The closing bottom edge is drawn in every mode, still with the dimmed paint.
        GraphicsView.drawLine((int) (GraphicsView.clipRect.left + (0.5 * fontSizeSave)), GraphicsView.clipRect.bottom, GraphicsView.clipRect.right, GraphicsView.clipRect.bottom);
        GraphicsView.strokePaint.set(strokePaintSave);

        // Y axis min value
        GraphicsView.drawText(formatNumber(GraphicsView.minY), GraphicsView.clipRect.left, GraphicsView.clipRect.top - fontSizeSave, 0.0F, 3, fontSizeSave, fontSave, backColorSave, 1);
        // Y axis value at one quarter
        GraphicsView.drawLine((int) (GraphicsView.clipRect.left + (0.25 * GraphicsView.clipRect.width())), (int) (GraphicsView.clipRect.top - (0.5 * fontSizeSave)), (int) (GraphicsView.clipRect.left + (0.25 * GraphicsView.clipRect.width())), (int) (GraphicsView.clipRect.top + (0.5 * fontSizeSave)));
        GraphicsView.drawText(formatNumber(GraphicsView.minY + 0.25 * yRange), (int) (GraphicsView.clipRect.left + (0.25 * GraphicsView.clipRect.width())), GraphicsView.clipRect.top - fontSizeSave, 0.0F, 1, fontSizeSave, fontSave, backColorSave, 1);
        // Middle Y axis value
        GraphicsView.drawLine((int) (GraphicsView.clipRect.left + (0.5 * GraphicsView.clipRect.width())), (int) (GraphicsView.clipRect.top - (0.5 * fontSizeSave)), (int) (GraphicsView.clipRect.left + (0.5 * GraphicsView.clipRect.width())), (int) (GraphicsView.clipRect.top + (0.5 * fontSizeSave)));
        GraphicsView.drawText(formatNumber(GraphicsView.minY + 0.5 * yRange), (int) (GraphicsView.clipRect.left + (0.5 * GraphicsView.clipRect.width())), GraphicsView.clipRect.top - fontSizeSave, 0.0F, 1, fontSizeSave, fontSave, backColorSave, 1);
        // Y axis value at three quarters
        GraphicsView.drawLine((int) (GraphicsView.clipRect.left + (0.75 * GraphicsView.clipRect.width())), (int) (GraphicsView.clipRect.top - (0.5 * fontSizeSave)), (int) (GraphicsView.clipRect.left + (0.75 * GraphicsView.clipRect.width())), (int) (GraphicsView.clipRect.top + (0.5 * fontSizeSave)));
        GraphicsView.drawText(formatNumber(GraphicsView.minY + 0.75 * yRange), (int) (GraphicsView.clipRect.left + (0.75 * GraphicsView.clipRect.width())), GraphicsView.clipRect.top - fontSizeSave, 0.0F, 1, fontSizeSave, fontSave, backColorSave, 1);

        // Tick at the right end of the horizontal axis
        GraphicsView.drawLine(GraphicsView.clipRect.right, (int) (GraphicsView.clipRect.top - (0.5 * fontSizeSave)), GraphicsView.clipRect.right, (int) (GraphicsView.clipRect.top + (0.5 * fontSizeSave)));
        // Maximum Y axis value
        GraphicsView.drawText(formatNumber(GraphicsView.maxY), GraphicsView.clipRect.right, GraphicsView.clipRect.top - fontSizeSave, 0.0F, 5, fontSizeSave, fontSave, backColorSave, 1);
        if ((GraphicsView.labelY != null) && (GraphicsView.labelY.length() > 0))
            GraphicsView.drawText(GraphicsView.labelY, (int) (GraphicsView.clipRect.left + (0.5 * GraphicsView.clipRect.width())), fontSizeSave, 0.0F, 1, fontSizeSave, fontSave, backColorSave, 1);

        // Helper lines are drawn with a fainter color
        GraphicsView.strokePaint.setAlpha((int) (GraphicsView.strokePaint.getAlpha() * 0.5));
        if ((i == 2) || (i == 3)) {
            GraphicsView.drawLine((int) (GraphicsView.clipRect.left + 0.25 * GraphicsView.clipRect.width()), (int) (GraphicsView.clipRect.top + 0.5 * fontSizeSave), (int) (GraphicsView.clipRect.left + 0.25 * GraphicsView.clipRect.width()), GraphicsView.clipRect.bottom);
            GraphicsView.drawLine((int) (GraphicsView.clipRect.left + 0.5 * GraphicsView.clipRect.width()), (int) (GraphicsView.clipRect.top + 0.5 * fontSizeSave), (int) (GraphicsView.clipRect.left + 0.5 * GraphicsView.clipRect.width()), GraphicsView.clipRect.bottom);
            GraphicsView.drawLine((int) (GraphicsView.clipRect.left + 0.75 * GraphicsView.clipRect.width()), (int) (GraphicsView.clipRect.top + 0.5 * fontSizeSave), (int) (GraphicsView.clipRect.left + 0.75 * GraphicsView.clipRect.width()), GraphicsView.clipRect.bottom);
        }
        GraphicsView.drawLine(GraphicsView.clipRect.right, (int) (GraphicsView.clipRect.top + 0.5 * fontSizeSave), GraphicsView.clipRect.right, GraphicsView.clipRect.bottom);

        GraphicsView.strokePaint.set(strokePaintSave);

        // Draw the title
        if ((valueText != null) && (valueText.length() > 0))
            GraphicsView.drawText(valueText, (int) (GraphicsView.clipRect.left + (0.8 * GraphicsView.clipRect.width())), (int) (GraphicsView.clipRect.top + (0.5 * GraphicsView.clipRect.height())), 90.0F, 1, fontSizeSave * 2, fontSave, foreColorSave, 1);

        return -2;
    }   // drawGrid()

    /**
     * Plot a graph from one two-dimensional array or from two one-dimensional arrays
     *
     * @return    -2 when done, -4 on error
     */
    private int plotGraph() {
        NumericArray argument1, argument2;
        double[] array1, array2;
        double value1x, value1y, value2x, value2y, deltaX, deltaY, scaleX, scaleY;
        int i, arraySize;

        expect(10144);
        if (!graphicsMode) {
            setError(R.string.ERR_NOTINGRAPHICSMODE, null);
            return -4;
        }

        argument1 = parseNumericArray();
        if (argument1 == null)
            return -4;
        // A one-dimensional first array must be followed by a second array of the same length
        // holding the Y values. Otherwise the first array must be an n x 2 array.
        if (argument1.dimensionCount == 1) {
            expect(44);
            argument2 = parseNumericArray();
            if (argument2 == null)
                return -4;
            if (argument2.dimensionCount != 1) {
                setError(R.string.ERR_INVALIDGRAPHVAR, null);
                return -4;
            }
            if (argument1.dimensions[0] != argument2.dimensions[0]) {
                // The X and Y arrays must have the same size
                setError(R.string.ERR_GRAPHARRAYSDIFFSIZE, null);
                return -4;
            }

            // When halted, parsing has finished but nothing is drawn, and the call still reports
            // success.
            if (isHalted())
                return -2;

            // Draw lines through the points in the graph arrays
            array1 = argument1.values;
            array2 = argument2.values;
            arraySize = argument1.dimensions[0];
            deltaX = GraphicsView.maxX - GraphicsView.minX;
            deltaY = GraphicsView.maxY - GraphicsView.minY;
            // X values run down the vertical extent of the plot and Y values across it, matching
            // the grid drawn by drawGrid, so the height is divided by the X range and the width by
            // the Y range. For example, a clip height of 400 with minX 0 and maxX 8 gives 50
            // pixels per X unit.
            scaleY = GraphicsView.clipRect.height() / deltaX;
            scaleX = GraphicsView.clipRect.width() / deltaY;
            // The 0.5 offset rounds to the nearest pixel when the later int cast truncates.
            // value1x is a vertical offset from clipRect.top and value1y a horizontal offset from
            // clipRect.left.
            value1x = 0.5 + (array1[0] - GraphicsView.minX) * scaleY;
            value1y = (array2[0] - GraphicsView.minY) * scaleX + 0.5;
            // Each segment joins the previous point to the current one, so an array of one element
            // draws nothing. An empty array still reads element 0 above.
            for (i=1; i<arraySize; i++) {
                value2x = 0.5 + (array1[i] - GraphicsView.minX) * scaleY;
                value2y = (array2[i] - GraphicsView.minY) * scaleX + 0.5;
                // The x pixel comes from the Y data and the y pixel from the X data, as set up by
                // the scale factors above.
                GraphicsView.drawLine((int) (value1y + GraphicsView.clipRect.left), (int) (value1x + GraphicsView.clipRect.top), (int) (GraphicsView.clipRect.left + value2y), (int) (GraphicsView.clipRect.top + value2x));
                value1x = value2x;
                value1y = value2y;
            }
        } else {
            if (argument1.dimensionCount != 2) {
                setError(R.string.ERR_INVALIDGRAPHVAR, null);
                return -4;
            }
            // Only arrays with exactly two columns (X and Y) are accepted.
            if (argument1.dimensions[1] != 2) {
                setError(R.string.ERR_INVALIDGRAPHARRAY, null);
                return -4;
            }

            if (isHalted())
                return -2;

            // Draw lines through the points in the graph array
            array1 = argument1.values;
            // The values are laid out column after column. The first arraySize entries are X
            // values and the next arraySize entries are Y values. For a 5x2 array, point 2 is
            // values[2] and values[7].
            arraySize = argument1.dimensions[0];
            deltaX = GraphicsView.maxX - GraphicsView.minX;
            deltaY = GraphicsView.maxY - GraphicsView.minY;
            scaleY = GraphicsView.clipRect.height() / deltaX;
            scaleX = GraphicsView.clipRect.width() / deltaY;
            value1x = 0.5 + (array1[0] - GraphicsView.minX) * scaleY;
            // The Y value of the first point is the first entry of the second column.
            value1y = (array1[arraySize] - GraphicsView.minY) * scaleX + 0.5;
            for (i=1; i<arraySize; i++) {
                value2x = 0.5 + (array1[i] - GraphicsView.minX) * scaleY;
                value2y = (array1[i + arraySize] - GraphicsView.minY) * scaleX + 0.5;
                GraphicsView.drawLine((int) (value1y + GraphicsView.clipRect.left), (int) (value1x + GraphicsView.clipRect.top), (int) (GraphicsView.clipRect.left + value2y), (int) (GraphicsView.clipRect.top + value2x));
                value1x = value2x;
                value1y = value2y;
            }
        }

        return -2;
    }   // plotGraph()

    /**
     * Search the following Case statements for one matching the given value
     *
     * @return    -2 when a matching Case is found, -4 on error or when halted
     */
    private int selectCase(double value) {
        double testValue;

        // This scans forward line by line until it reaches a Case whose value matches. A Case that
        // does not match keeps the loop going to the next Case.
        for(;;) {
            if (isHalted())
                return -4;
            // 10019 is the Case token
            while (currentToken != 10019) {
                // Running out of lines before any Case or the end of the Select is reported as a
                // missing Case.
                if (!advanceLine()) {
                    setError(R.string.ERR_MISSINGCASE, null);
                    return -4;
                }
                currentToken = nextChar();
                // Select token 10018 at the start of a line opens a nested block. It is skipped so
                // that its Case lines are not matched against this value.
                if (currentToken == 10018) {
                    // A nested Select is skipped as a whole
                    skipToEndSelect();
                    continue;
                }
                // Token 10002 followed by 10018 closes this Select. Reaching it without a match
                // exits successfully, and token 10001 marks that the statement is finished.
                if (currentToken == 10002) {
                    expect(10002);
                    if (currentToken == 10018) {
                        currentToken = 10001;
                        return -2;
                    }
                }
            }
            expect(10019);
            // Token 10015 after Case matches any value, so no test value is parsed.
            if (currentToken == 10015) {
                expect(10015);
                return -2;
            }
            testValue = parseLogical();
            // The comparison uses exact double equality, so computed values such as 0.1+0.2 may
            // not match a literal.
            if (value == testValue) {
                currentToken = 10001;
                return -2;
            }
            // A Case may list several values separated by commas. The first one that matches wins.
            while (currentToken == 44) {
                expect(44);
                testValue = parseLogical();
                if (value == testValue) {
                    currentToken = 10001;
                    return -2;
                }
            }
        }
    }   // selectCase()



    /**
     * Execute SQL
     *
     * @return    -2 when done, -4 on error
     */
    private int executeSql() {
        int channel;
        int result;
        String sql;
        String sqlParams;

        expect(10063);
        // BASIC channel numbers 1 to 10 map to array indexes 0 to 9.
        channel = Run.toInt(parseLogical()) - 1;

        if ((channel<0) || (channel>=10)) {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return -4;
        }
        expect(44);
        sql = evalString();
        expect(44);
        sqlParams = evalString();

        // When halted, the statement is parsed but nothing is executed on the database.
        if (isHalted())
            return -2;

        // A zero result means success. Any other value is passed on as the error code together
        // with the helper's last error text.
        result = channels[channel].execute(sql, sqlParams);
        if (result == 0)
            return -2;
        setError(result, channels[channel].getLastError());
        return -4;
    }   // executeSql()

    /**
     * The handle type 1 matches the one used for query cursors, but no cursor is attached. The
     * token sequence is the function name followed by empty parentheses.
     */
    private static ObjectHandle createEmptyCursor() {
        expect(50006);
        expect(40);
        expect(41);
        return new ObjectHandle(1);
    }   // createEmptyCursor()

    /**
     * Perform a SQL query, and retrieve a cursor with the results
     *
     * @return object handle containing the cursor, or NULL if an error occurs
     */
    private ObjectHandle sqlQuery() {
        int channel;
        Cursor c;
        String table, selection, orderBy;
        StringArray sqlArrayParams;

        expect(50007);
        expect(40);
        channel = Run.toInt(parseLogical()) - 1;
        if ((channel < 0) || (channel >= 10)) {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return null;
        }
        expect(44);
        table = evalString();
        expect(44);
        selection = evalString();
        expect(44);
        orderBy = evalString();
        expect(44);
        // The array supplies the column names to select. A missing array or one with more than one
        // dimension is rejected.
        sqlArrayParams = parseArrayValue();
        if (sqlArrayParams == null) {
            setError(R.string.ERR_SQLNULLCOLUMN, null);
            return null;
        }
        if (sqlArrayParams.dimensionCount != 1) {
            setError(R.string.ERR_SQLINVALIDCOLUMNARRAY, null);
            return null;
        }
        expect(41);

        // When halted, a handle with a null cursor is still returned so that the expression can
        // complete.
        c = null;
        if (!isHalted()) {
            c = channels[channel].query(table, selection, orderBy, sqlArrayParams.strings);
            if (c == null) {
                setError(R.string.ERR_SQLQUERY, channels[channel].getLastError());
                return null;
            }
        }

        return new ObjectHandle(1, c);
    }   // sqlQuery()

    private ObjectHandle sqlQueryColumns() {
        int channel, i, columnCount;
        Cursor c;
        String table, selection, orderBy, sqlParams[], tmpColumn, columnList;
        // The default separator is a comma. An optional fifth argument replaces it with its first
        // character, and an empty fifth argument leaves the comma in place.
        char separator = ',';

        expect(50008);
        expect(40);
        channel = Run.toInt(parseLogical()) - 1;
        if ((channel < 0) || (channel >= 10)) {
            setError(R.string.ERR_INVALIDFILENUMBER, null);
            return null;
        }
        expect(44);
        table = evalString();
        expect(44);
        selection = evalString();
        expect(44);
        orderBy = evalString();
        expect(44);
        columnList = evalString();
        if (currentToken == 44) {
            expect(44);
            tmpColumn = evalString();
            if (tmpColumn.length() > 0)
                separator = tmpColumn.charAt(0);
        }
        expect(41);

        // Every field must be non-empty. An empty list, or an empty field such as in "a,,b", is
        // rejected before querying.
        columnCount = StringUtils.countFields(columnList, separator);
        if (columnCount > 0) {
            sqlParams = new String[columnCount];
            for (i=0; i<columnCount; i++) {
                tmpColumn = StringUtils.getField(columnList, i, separator);
                if (tmpColumn.length() > 0)
                    sqlParams[i] = tmpColumn;
                else {
                    setError(R.string.ERR_SQLNULLCOLUMN, null);
                    return null;
                }
            }
        } else {
            setError(R.string.ERR_SQLNULLCOLUMN, null);
            return null;
        }

        c = null;
        if (!isHalted()) {
            c = channels[channel].query(table, selection, orderBy, sqlParams);
            if (c == null) {
                setError(R.string.ERR_SQLQUERY, channels[channel].getLastError());
                return null;
            }
        }

        return new ObjectHandle(1, c);
    }   // sqlQueryColumns()

    /**
     * Close cursor
     */
    private int closeCursor() {

        expect(10064);

        ObjectHandle cursor = parseObjectOperand(1);
        if ((cursor==null) ||
            isHalted())
            return -4;

        // Closing a cursor that is already closed or absent is not an error.
        if (!DatabaseHelper.isCursorOpen((Cursor)(cursor.object)))
            return -2;

        try {
            ((Cursor)(cursor.object)).close();
        } catch (Exception e) {
        }
        // The handle drops its cursor, so later cursor functions see it as not open.
        cursor.object = null;
        return -2;
    }   // closeCursor()

    /**
     * Returns 1 or 0. A missing handle or a halted program gives 0.
     */
    private double isCursorOpen() {
        double tmpValue;

        expect(20050);
        expect(40);
        ObjectHandle cursor = parseObjectOperand(1);
        expect(41);
        if ((cursor==null) ||
            isHalted())
            return 0;

        if (DatabaseHelper.isCursorOpen((Cursor)(cursor.object)))
            tmpValue = 1;
        else
            tmpValue = 0;

        return tmpValue;
    }   // isCursorOpen()

    private double cursorBeforeFirst() {
        double tmpValue = 0;

        expect(20051);
        expect(40);
        ObjectHandle cursor = parseObjectOperand(1);
        expect(41);
        if ((cursor==null) ||
            isHalted())
            return 0;

        // For these cursor tests, a cursor that is not open sets an error and yields 0. Exceptions
        // from the cursor also yield 0, but without an error.
        if (!DatabaseHelper.isCursorOpen((Cursor)(cursor.object)))
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        else
            try {
                if (((Cursor)(cursor.object)).isBeforeFirst())
                    tmpValue = 1;
            } catch (Exception e) {
            }

        return tmpValue;
    }   // cursorBeforeFirst()

    private double cursorAfterLast() {
        double tmpValue = 0;

        expect(20052);
        expect(40);
        ObjectHandle cursor = parseObjectOperand(1);
        expect(41);
        if ((cursor==null) ||
            isHalted())
            return 0;

        if (!DatabaseHelper.isCursorOpen((Cursor)(cursor.object)))
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        else
            try {
                if (((Cursor)(cursor.object)).isAfterLast())
                    tmpValue = 1;
            } catch (Exception e) {
            }

        return tmpValue;
    }   // cursorAfterLast()

    private double cursorColumnIsNull() {
        double colIdx;
        double tmpValue = 0;

        expect(20053);
        expect(40);
        ObjectHandle cursor = parseObjectOperand(1);
        expect(44);
        // The column index is truncated to an integer. An index outside the row raises an
        // exception, which yields 0.
        colIdx = Run.toInt(parseLogical());
        expect(41);
        if ((cursor==null) ||
            isHalted())
            return 0;

        if (!DatabaseHelper.isCursorOpen((Cursor)(cursor.object)))
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        else
            try {
                if (((Cursor)(cursor.object)).isNull((int)colIdx))
                    tmpValue = 1;
            } catch (Exception e) {
            }

        return tmpValue;
    }   // cursorColumnIsNull()

    private double cursorAtFirst() {
        double tmpValue = 0;

        expect(20054);
        expect(40);
        ObjectHandle cursor = parseObjectOperand(1);
        expect(41);
        if ((cursor==null) ||
            isHalted())
            return 0;

        if (!DatabaseHelper.isCursorOpen((Cursor)(cursor.object)))
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        else
            try {
                if (((Cursor)(cursor.object)).isFirst())
                    tmpValue = 1;
            } catch (Exception e) {
            }

        return tmpValue;
    }   // cursorAtFirst()

    private double cursorAtLast() {
        double tmpValue = 0;

        expect(20055);
        expect(40);
        ObjectHandle cursor = parseObjectOperand(1);
        expect(41);
        if ((cursor==null) ||
            isHalted())
            return 0;

        if (!DatabaseHelper.isCursorOpen((Cursor)(cursor.object)))
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        else
            try {
                if (((Cursor)(cursor.object)).isLast())
                    tmpValue = 1;
            } catch (Exception e) {
            }

        return tmpValue;
    }   // cursorAtLast()

    private double cursorColumnCount() {
        double tmpValue = 0;

        expect(20056);
        expect(40);
        ObjectHandle cursor = parseObjectOperand(1);
        expect(41);
        if ((cursor==null) ||
            isHalted())
            return 0;

        if (!DatabaseHelper.isCursorOpen((Cursor)(cursor.object)))
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        else
            try {
                tmpValue = ((Cursor)(cursor.object)).getColumnCount();
            } catch (Exception e) {
            }

        return tmpValue;
    }   // cursorColumnCount()

    private double cursorColumnIndex() {
        String columnName;
        // -1 is the result for a missing cursor, a halt, or an unknown column name. Only an
        // unknown name sets an error with the cursor's message.
        double tmpValue = -1;

        expect(20057);
        expect(40);
        ObjectHandle cursor = parseObjectOperand(1);
        expect(44);
        columnName = evalString();
        expect(41);
        if ((cursor==null) ||
            isHalted())
            return -1;

        if (!DatabaseHelper.isCursorOpen((Cursor)(cursor.object)))
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        else
            try {
                tmpValue = ((Cursor)(cursor.object)).getColumnIndexOrThrow(columnName);
            } catch (IllegalArgumentException e) {
                setError(R.string.ERR_SQLGETDATA, e.getMessage());
                tmpValue = -1;
            }

        return tmpValue;
    }   // cursorColumnIndex()

    private double cursorRowCount() {
        double tmpValue = 0;

        expect(20058);
        expect(40);
        ObjectHandle cursor = parseObjectOperand(1);
        expect(41);
        if ((cursor==null) ||
            isHalted())
            return 0;

        if (!DatabaseHelper.isCursorOpen((Cursor)(cursor.object)))
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        else
            try {
                tmpValue = ((Cursor)(cursor.object)).getCount();
            } catch (Exception e) {
            }

        return tmpValue;
    }   // cursorRowCount()

    private double cursorGetDouble() {
        double colIdx;
        double tmpValue = 0;

        expect(20059);
        expect(40);
        ObjectHandle cursor = parseObjectOperand(1);
        expect(44);
        colIdx = Run.toInt(parseLogical());
        expect(41);
        if ((cursor==null) ||
            isHalted())
            return 0;

        if (!DatabaseHelper.isCursorOpen((Cursor)(cursor.object)))
            setError(R.string.ERR_SQLCURSORNOTOPEN, null);
        else {
            try {
                // A fresh cursor sits before its first row. It is moved to the first row so that a
                // value can be read without a separate move.
                if (((Cursor)(cursor.object)).isBeforeFirst())
                    ((Cursor)(cursor.object)).moveToFirst();
            } catch (Exception e) {
            }
            try {
                // A failed read sets an error with the exception message and returns 0.
                tmpValue = ((Cursor)(cursor.object)).getDouble((int)colIdx);
            } catch (Exception e) {
                setError(R.string.ERR_SQLGETDATA, e.getMessage());
                tmpValue = 0;
            }
        }

        return tmpValue;
    }   // cursorGetDouble()

}
