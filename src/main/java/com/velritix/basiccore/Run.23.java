package com.velritix.basiccore;
import android.app.Activity;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Random;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener,
        View.OnClickListener {
    public static Random random;
    static Block[] blocks;
    private static String pendingString = null;
    private static int currentToken = 0;
    private static String screenText = null;
    private static int screenMode = 0;
    private static boolean wordWrap = true;
    static ScrollView screenScroll = null;
    private static TextView screenView = null;
    static ButtonSet waitButtons = null;
    private static boolean progressVisible = false;
    private static int progressValue = 0;
    static float textSize = 18.0F;
    static Typeface typeface = Typeface.DEFAULT;
    static int gravity = 3;
    static int textColor = Run.defaultTextColor;
    static boolean screenHidden = false;
    static boolean screenLocked = false;
    private static String textBuffer = "";
    private String statusText;

    private void useWrappedScreen() {
        // The wrapped views become the active pair and the unwrapped scroller is hidden; the text
        // is carried over so switching modes keeps what is on screen.
        screenScroll = (ScrollView) findViewById(ViewIds.svScreenWrap);
        (screenView = (TextView) findViewById(ViewIds.tvScreenWrap)).setText(screenText);
        ((ScrollView) findViewById(ViewIds.svScreenNoWrap)).setVisibility(8);
        wordWrap = true;
        refreshScreen();
    }

    private void useUnwrappedScreen() {
        // This mirrors useWrappedScreen with the roles of the two views swapped.
        screenScroll = (ScrollView) findViewById(ViewIds.svScreenNoWrap);
        (screenView = (TextView) findViewById(ViewIds.tvScreenNoWrap)).setText(screenText);
        ((ScrollView) findViewById(ViewIds.svScreenWrap)).setVisibility(8);
        wordWrap = false;
        refreshScreen();
    }

    private void refreshScreen() {
        // The layout is updated before the mode screen is drawn, so the screen is drawn against
        // the current layout.
        updateLayout();
        // A hidden or locked screen is left as it is; the mode stays unchanged so the next refresh
        // can redraw it.
        if (!screenHidden && !screenLocked) {
            switch (screenMode) {
                case 0:
                    showTextScreen();
                    break;
                case 3:
                    showWaitScreen();
                    break;
                case 5:
                    showVideoScreen();
                    break;
                default:
                    showTextScreen();
                    break;
            }
        }
    }

    final void showTextScreen() {
        // Each show method returns early while screenScroll is null, that is before one of the
        // wrap modes has picked the active views.
        if (!screenHidden && !screenLocked && screenScroll != null) {
            findViewById(ViewIds.llVideo).setVisibility(8);
            if (progressVisible) {
                findViewById(ViewIds.llProgress).setVisibility(0);
                ((ProgressBar) findViewById(ViewIds.pbProgress)).setProgress(progressValue);
            } else {
                findViewById(ViewIds.llProgress).setVisibility(8);
            }
            findViewById(ViewIds.llWait).setVisibility(8);
            screenScroll.setVisibility(0);
            screenScroll.setVerticalScrollBarEnabled(false);
            screenView.setTextSize(textSize);
            screenView.setTypeface(typeface);
            screenView.setGravity(gravity);
            screenView.setTextColor(textColor);
            // screenMode is set only when the screen really changes, so a hidden or locked screen
            // keeps its earlier mode.
            screenMode = 0;
        }
    }

    private void showWaitScreen() {
        if (!screenHidden && !screenLocked && screenScroll != null) {
            findViewById(ViewIds.llVideo).setVisibility(8);
            if (progressVisible) {
                findViewById(ViewIds.llProgress).setVisibility(0);
                ((ProgressBar) findViewById(ViewIds.pbProgress)).setProgress(progressValue);
            } else {
                findViewById(ViewIds.llProgress).setVisibility(8);
            }
            findViewById(ViewIds.llWait).setVisibility(0);
            screenScroll.setVisibility(0);
            screenScroll.setVerticalScrollBarEnabled(false);
            screenView.setTextSize(textSize);
            screenView.setTypeface(typeface);
            screenView.setGravity(gravity);
            screenView.setTextColor(textColor);
            ((Button) findViewById(ViewIds.pbWait0)).setVisibility(8);
            ((Button) findViewById(ViewIds.pbWait1)).setVisibility(8);
            ((Button) findViewById(ViewIds.pbWait2)).setVisibility(8);
            ((Button) findViewById(ViewIds.pbWait3)).setVisibility(8);
            ((Button) findViewById(ViewIds.pbWait4)).setVisibility(8);
            ((Button) findViewById(ViewIds.pbWait5)).setVisibility(8);
            ((Button) findViewById(ViewIds.pbWait6)).setVisibility(8);
            ((Button) findViewById(ViewIds.pbWait7)).setVisibility(8);
            ((Button) findViewById(ViewIds.pbWait8)).setVisibility(8);
            ((Button) findViewById(ViewIds.pbWait9)).setVisibility(8);
            // Cases fall through so that every button below the count is shown as well.
            switch (waitButtons.count(0)) {
                // Only counts 1 to 10 show buttons; any other count leaves all ten hidden, because
                // the default case does nothing and every button was hidden just above.
                case 10:
                    ((Button) findViewById(ViewIds.pbWait9)).setVisibility(0);
                    ((Button) findViewById(ViewIds.pbWait9)).setText(waitButtons.label(9));
                case 9:
                    ((Button) findViewById(ViewIds.pbWait8)).setVisibility(0);
                    ((Button) findViewById(ViewIds.pbWait8)).setText(waitButtons.label(8));
                case 8:
                    ((Button) findViewById(ViewIds.pbWait7)).setVisibility(0);
                    ((Button) findViewById(ViewIds.pbWait7)).setText(waitButtons.label(7));
                case 7:
                    ((Button) findViewById(ViewIds.pbWait6)).setVisibility(0);
                    ((Button) findViewById(ViewIds.pbWait6)).setText(waitButtons.label(6));
                case 6:
                    ((Button) findViewById(ViewIds.pbWait5)).setVisibility(0);
                    ((Button) findViewById(ViewIds.pbWait5)).setText(waitButtons.label(5));
                case 5:
                    ((Button) findViewById(ViewIds.pbWait4)).setVisibility(0);
                    ((Button) findViewById(ViewIds.pbWait4)).setText(waitButtons.label(4));
                case 4:
                    ((Button) findViewById(ViewIds.pbWait3)).setVisibility(0);
                    ((Button) findViewById(ViewIds.pbWait3)).setText(waitButtons.label(3));
                case 3:
                    ((Button) findViewById(ViewIds.pbWait2)).setVisibility(0);
                    ((Button) findViewById(ViewIds.pbWait2)).setText(waitButtons.label(2));
                case 2:
                    ((Button) findViewById(ViewIds.pbWait1)).setVisibility(0);
                    ((Button) findViewById(ViewIds.pbWait1)).setText(waitButtons.label(1));
                case 1:
                    ((Button) findViewById(ViewIds.pbWait0)).setVisibility(0);
                    ((Button) findViewById(ViewIds.pbWait0)).setText(waitButtons.label(0));
                    break;
                default:
                    break;
            }
            // Focus goes to the first button even when the count is zero and it is hidden, so the
            // wait screen never keeps focus on a button from an earlier wait.
            findViewById(ViewIds.pbWait0).requestFocus();
            screenMode = 3;
        }
    }

    private void showVideoScreen() {
        if (!screenHidden && !screenLocked && screenScroll != null) {
            findViewById(ViewIds.llProgress).setVisibility(8);
            findViewById(ViewIds.llWait).setVisibility(8);
            // The video screen hides the text scroller and the progress and wait panels and shows
            // only the video panel.
            screenScroll.setVisibility(8);
            findViewById(ViewIds.llVideo).setVisibility(0);
            screenMode = 5;
        }
    }

    private NumArray eigenRealValues() {
        expectToken(40026);
        expectToken(40);
        ObjectValue source = parseObject(4);
        expectToken(41);
        NumArray result;
        // Errors from parsing are checked only after the closing parenthesis has been consumed, so
        // the token stream ends in the same place whether or not parsing failed.
        if (hasError()) {
            result = null;
        } else {
            double[] values;
            try {
                // A wrong object type shows up as a ClassCastException and a missing value as an
                // exception too; both are reported as a matrix parameter error and null is
                // returned.
                values = ((MatrixMath.EigenSolver) source.value).realEigenvalues;
            } catch (Exception e) {
                setError(ErrorCodes.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {values.length};
            result = new NumArray(dims, values);
        }
        return result;
    }

    private NumArray eigenVectors() {
        expectToken(40028);
        expectToken(40);
        ObjectValue source = parseObject(4);
        expectToken(41);
        NumArray result;
        if (hasError()) {
            result = null;
        } else {
            MatrixMath.DenseMatrix matrix;
            try {
                MatrixMath.EigenSolver solver = (MatrixMath.EigenSolver) source.value;
                // The eigenvector table is read as a square of size by size.
                matrix = new MatrixMath.DenseMatrix(solver.vectors, solver.size, solver.size);
            } catch (Exception e) {
                setError(ErrorCodes.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.rows, matrix.columns};
            result = new NumArray(dims, matrix.packedCopy());
        }
        return result;
    }

    private ObjectValue createLu() {
        ObjectValue result = null;
        expectToken(50011);
        expectToken(40);
        NumArray input = parseNumArray();
        expectToken(41);
        if (!hasError()) {
            // Decompositions take only two-dimensional arrays, and the row count from the first
            // dimension tells the constructor how to split the flat values.
            if (input.dimensionCount != 2) {
                setError(ErrorCodes.ERR_MATRIXNOT2D, null);
            } else {
                MatrixMath.DenseMatrix matrix;
                // Building the matrix sits in its own try so that a bad shape stops before an
                // ObjectValue is made.
                try {
                    matrix = new MatrixMath.DenseMatrix(input.values, input.dimensions[0]);
                } catch (Exception e) {
                    setError(ErrorCodes.ERR_MATRIXPARAMERROR, e.getMessage());
                    return result;
                }
                ObjectValue created = new ObjectValue(5);
                // The result is set only after the solver is built, so a failed decomposition
                // returns null instead of an object with no value.
                try {
                    created.value = new MatrixMath.LuSolver(matrix);
                    result = created;
                } catch (Exception e) {
                    setError(ErrorCodes.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }
        return result;
    }

    private double luDeterminant() {
        expectToken(20128);
        expectToken(40);
        ObjectValue source = parseObject(5);
        expectToken(41);
        double result;
        if (hasError()) {
            result = 0.0;
        } else {
            try {
                result = ((MatrixMath.LuSolver) source.value).determinant();
            } catch (Exception e) {
                setError(ErrorCodes.ERR_MATRIXPARAMERROR, e.getMessage());
                // On failure a numeric function returns 0.0 with the error set, so the caller must
                // check the error state and not the value.
                result = 0.0;
            }
        }
        return result;
    }

    private double luIsNonsingular() {
        expectToken(20129);
        expectToken(40);
        ObjectValue source = parseObject(5);
        expectToken(41);
        double result;
        if (hasError()) {
            result = 0.0;
        } else {
            try {
                // Truth is returned as 1.0 and falsehood as 0.0, which is also the value returned
                // on an error.
                if (((MatrixMath.LuSolver) source.value).isNonsingular()) {
                    return 1.0;
                }
            } catch (Exception e) {
                setError(ErrorCodes.ERR_MATRIXPARAMERROR, e.getMessage());
            }
            result = 0.0;
        }
        return result;
    }

    private NumArray luPivot() {
        expectToken(40029);
        expectToken(40);
        ObjectValue source = parseObject(5);
        expectToken(41);
        NumArray result;
        if (hasError()) {
            result = null;
        } else {
            double[] values;
            try {
                MatrixMath.LuSolver solver = (MatrixMath.LuSolver) source.value;
                values = new double[solver.rows];
                // Pivot indexes are copied one by one into doubles because NumArray holds only
                // double values.
                for (int row = 0; row < solver.rows; row++) {
                    values[row] = solver.pivot[row];
                }
            } catch (Exception e) {
                setError(ErrorCodes.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {values.length};
            result = new NumArray(dims, values);
        }
        return result;
    }

    private NumArray luLower() {
        expectToken(40030);
        expectToken(40);
        ObjectValue source = parseObject(5);
        expectToken(41);
        NumArray result;
        if (hasError()) {
            result = null;
        } else {
            MatrixMath.DenseMatrix matrix;
            try {
                MatrixMath.LuSolver solver = (MatrixMath.LuSolver) source.value;
                matrix = new MatrixMath.DenseMatrix(solver.rows, solver.columns);
                double[][] cells = matrix.values;
                for (int row = 0; row < solver.rows; row++) {
                    for (int col = 0; col < solver.columns; col++) {
                        // L is unit lower triangular: below the diagonal it comes from the
                        // combined lu table, the diagonal is always 1.0 and the part above it is
                        // zero.
                        if (row > col) {
                            cells[row][col] = solver.lu[row][col];
                        } else if (row == col) {
                            cells[row][col] = 1.0;
                        } else {
                            cells[row][col] = 0.0;
                        }
                    }
                }
            } catch (Exception e) {
                setError(ErrorCodes.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.rows, matrix.columns};
            result = new NumArray(dims, matrix.packedCopy());
        }
        return result;
    }

    private NumArray luUpper() {
        expectToken(40031);
        expectToken(40);
        ObjectValue source = parseObject(5);
        expectToken(41);
        NumArray result;
        if (hasError()) {
            result = null;
        } else {
            MatrixMath.DenseMatrix matrix;
            try {
                MatrixMath.LuSolver solver = (MatrixMath.LuSolver) source.value;
                // U is square in the column count and takes the upper part of lu including its
                // diagonal; it reads lu rows up to the column count, so it relies on lu having at
                // least that many rows.
                matrix = new MatrixMath.DenseMatrix(solver.columns, solver.columns);
                double[][] cells = matrix.values;
                for (int row = 0; row < solver.columns; row++) {
                    for (int col = 0; col < solver.columns; col++) {
                        if (row <= col) {
                            cells[row][col] = solver.lu[row][col];
                        } else {
                            cells[row][col] = 0.0;
                        }
                    }
                }
            } catch (Exception e) {
                setError(ErrorCodes.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.rows, matrix.columns};
            result = new NumArray(dims, matrix.packedCopy());
        }
        return result;
    }

    private NumArray luSolve() {
        expectToken(40032);
        expectToken(40);
        ObjectValue source = parseObject(5);
        expectToken(44);
        NumArray input = parseNumArray();
        expectToken(41);
        NumArray result;
        if (hasError()) {
            result = null;
        } else if (input.dimensionCount != 2) {
            setError(ErrorCodes.ERR_MATRIXNOT2D, null);
            result = null;
        } else {
            MatrixMath.DenseMatrix matrix;
            try {
                MatrixMath.DenseMatrix rightSide = new MatrixMath.DenseMatrix(input.values, input.dimensions[0]);
                // Shape mismatches between the right side and the decomposition are detected by
                // the solver and turn into a matrix parameter error.
                matrix = ((MatrixMath.LuSolver) source.value).solve(rightSide);
            } catch (Exception e) {
                setError(ErrorCodes.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.rows, matrix.columns};
            result = new NumArray(dims, matrix.packedCopy());
        }
        return result;
    }

    private ObjectValue createQr() {
        ObjectValue result = null;
        expectToken(50012);
        expectToken(40);
        NumArray input = parseNumArray();
        expectToken(41);
        if (!hasError()) {
            if (input.dimensionCount != 2) {
                setError(ErrorCodes.ERR_MATRIXNOT2D, null);
            } else {
                MatrixMath.DenseMatrix matrix;
                try {
                    matrix = new MatrixMath.DenseMatrix(input.values, input.dimensions[0]);
                } catch (Exception e) {
                    setError(ErrorCodes.ERR_MATRIXPARAMERROR, e.getMessage());
                    return result;
                }
                ObjectValue created = new ObjectValue(6);
                try {
                    created.value = new MatrixMath.QrSolver(matrix);
                    result = created;
                } catch (Exception e) {
                    setError(ErrorCodes.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }
        return result;
    }

    private double qrIsFullRank() {
        expectToken(20130);
        expectToken(40);
        ObjectValue source = parseObject(6);
        expectToken(41);
        double result;
        if (hasError()) {
            result = 0.0;
        } else {
            try {
                if (((MatrixMath.QrSolver) source.value).isFullRank()) {
                    return 1.0;
                }
            } catch (Exception e) {
                setError(ErrorCodes.ERR_MATRIXPARAMERROR, e.getMessage());
            }
            result = 0.0;
        }
        return result;
    }

    private NumArray qrHouseholder() {
        expectToken(40033);
        expectToken(40);
        ObjectValue source = parseObject(6);
        expectToken(41);
        NumArray result;
        if (hasError()) {
            result = null;
        } else {
            MatrixMath.DenseMatrix matrix;
            try {
                MatrixMath.QrSolver solver = (MatrixMath.QrSolver) source.value;
                matrix = new MatrixMath.DenseMatrix(solver.rows, solver.columns);
                double[][] cells = matrix.values;
                for (int row = 0; row < solver.rows; row++) {
                    for (int col = 0; col < solver.columns; col++) {
                        // The Householder part keeps qr on and below the diagonal and zeroes the
                        // rest; the diagonal stays in because it belongs to the stored vectors.
                        if (row >= col) {
                            cells[row][col] = solver.qr[row][col];
                        } else {
                            cells[row][col] = 0.0;
                        }
                    }
                }
            } catch (Exception e) {
                setError(ErrorCodes.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.rows, matrix.columns};
            result = new NumArray(dims, matrix.packedCopy());
        }
        return result;
    }

    private NumArray qrOrthogonal() {
        expectToken(40034);
        expectToken(40);
        ObjectValue source = parseObject(6);
        expectToken(41);
        NumArray result;
        if (hasError()) {
            result = null;
        } else {
            MatrixMath.DenseMatrix matrix;
            try {
                MatrixMath.QrSolver solver = (MatrixMath.QrSolver) source.value;
                matrix = new MatrixMath.DenseMatrix(solver.rows, solver.columns);
                double[][] cells = matrix.values;
                // Builds Q by applying the stored Householder vectors in reverse order.
                for (int k = solver.columns - 1; k >= 0; k--) {
                    for (int row = 0; row < solver.rows; row++) {
                        cells[row][k] = 0.0;
                    }
                    cells[k][k] = 1.0;
                    for (int col = k; col < solver.columns; col++) {
                        // A zero in qr[k][k] marks a column with no reflection, so the column is
                        // left as the unit vector; this also avoids dividing by zero in the factor
                        // below.
                        if (solver.qr[k][k] != 0.0) {
                            double sum = 0.0;
                            for (int row = k; row < solver.rows; row++) {
                                sum += solver.qr[row][k] * cells[row][col];
                            }
                            // The reflection applied is I - v v^T / v_k, with v being column k of
                            // qr from row k down; for example sum 2.0 and qr[k][k] 4.0 give a
                            // factor of -0.5.
                            double factor = -sum / solver.qr[k][k];
                            for (int row = k; row < solver.rows; row++) {
                                cells[row][col] += solver.qr[row][k] * factor;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                setError(ErrorCodes.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.rows, matrix.columns};
            result = new NumArray(dims, matrix.packedCopy());
        }
        return result;
    }

    private NumArray qrUpper() {
        expectToken(40035);
        expectToken(40);
        ObjectValue source = parseObject(6);
        expectToken(41);
        NumArray result;
        if (hasError()) {
            result = null;
        } else {
            MatrixMath.DenseMatrix matrix;
            try {
                MatrixMath.QrSolver solver = (MatrixMath.QrSolver) source.value;
                matrix = new MatrixMath.DenseMatrix(solver.columns, solver.columns);
                double[][] cells = matrix.values;
                for (int row = 0; row < solver.columns; row++) {
                    for (int col = 0; col < solver.columns; col++) {
                        // R above the diagonal comes from qr, but its diagonal comes from the
                        // separate diagonal array, since the diagonal of qr holds the Householder
                        // vectors.
                        if (row < col) {
                            cells[row][col] = solver.qr[row][col];
                        } else if (row == col) {
                            cells[row][col] = solver.diagonal[row];
                        } else {
                            cells[row][col] = 0.0;
                        }
                    }
                }
            } catch (Exception e) {
                setError(ErrorCodes.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.rows, matrix.columns};
            result = new NumArray(dims, matrix.packedCopy());
        }
        return result;
    }

    private NumArray qrSolve() {
        expectToken(40036);
        expectToken(40);
        ObjectValue source = parseObject(6);
        expectToken(44);
        NumArray input = parseNumArray();
        expectToken(41);
        NumArray result;
        if (hasError()) {
            result = null;
        } else if (input.dimensionCount != 2) {
            setError(ErrorCodes.ERR_MATRIXNOT2D, null);
            result = null;
        } else {
            MatrixMath.DenseMatrix matrix;
            try {
                MatrixMath.DenseMatrix rightSide = new MatrixMath.DenseMatrix(input.values, input.dimensions[0]);
                matrix = ((MatrixMath.QrSolver) source.value).solve(rightSide);
            } catch (Exception e) {
                setError(ErrorCodes.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.rows, matrix.columns};
            result = new NumArray(dims, matrix.packedCopy());
        }
        return result;
    }

    private ObjectValue createSvd() {
        ObjectValue result = null;
        expectToken(50013);
        expectToken(40);
        NumArray input = parseNumArray();
        expectToken(41);
        if (!hasError()) {
            if (input.dimensionCount != 2) {
                setError(ErrorCodes.ERR_MATRIXNOT2D, null);
            } else {
                MatrixMath.DenseMatrix matrix;
                try {
                    matrix = new MatrixMath.DenseMatrix(input.values, input.dimensions[0]);
                } catch (Exception e) {
                    setError(ErrorCodes.ERR_MATRIXPARAMERROR, e.getMessage());
                    return result;
                }
                ObjectValue created = new ObjectValue(7);
                try {
                    created.value = new MatrixMath.SvdSolver(matrix);
                    result = created;
                } catch (Exception e) {
                    setError(ErrorCodes.ERR_MATRIXPARAMERROR, e.getMessage());
                }
            }
        }
        return result;
    }

    private double svdCondition() {
        expectToken(20131);
        expectToken(40);
        ObjectValue source = parseObject(7);
        expectToken(41);
        double result;
        if (hasError()) {
            result = 0.0;
        } else {
            try {
                result = ((MatrixMath.SvdSolver) source.value).conditionNumber();
            } catch (Exception e) {
                setError(ErrorCodes.ERR_MATRIXPARAMERROR, e.getMessage());
                result = 0.0;
            }
        }
        return result;
    }

    private double svdNorm() {
        expectToken(20132);
        expectToken(40);
        ObjectValue source = parseObject(7);
        expectToken(41);
        double result;
        if (hasError()) {
            result = 0.0;
        } else {
            try {
                // The norm is taken as the first singular value, so it assumes the solver keeps
                // them in descending order; an empty array raises an exception here, which is
                // reported as a matrix error.
                result = ((MatrixMath.SvdSolver) source.value).singularValues[0];
            } catch (Exception e) {
                setError(ErrorCodes.ERR_MATRIXPARAMERROR, e.getMessage());
                result = 0.0;
            }
        }
        return result;
    }

    private double svdRank() {
        expectToken(20133);
        expectToken(40);
        ObjectValue source = parseObject(7);
        expectToken(41);
        double result;
        if (hasError()) {
            result = 0.0;
        } else {
            try {
                result = ((MatrixMath.SvdSolver) source.value).rank();
            } catch (Exception e) {
                setError(ErrorCodes.ERR_MATRIXPARAMERROR, e.getMessage());
                result = 0.0;
            }
        }
        return result;
    }

    private NumArray svdDiagonal() {
        expectToken(40037);
        expectToken(40);
        ObjectValue source = parseObject(7);
        expectToken(41);
        NumArray result;
        if (hasError()) {
            result = null;
        } else {
            MatrixMath.DenseMatrix matrix;
            try {
                MatrixMath.SvdSolver solver = (MatrixMath.SvdSolver) source.value;
                matrix = new MatrixMath.DenseMatrix(solver.columns, solver.columns);
                double[][] cells = matrix.values;
                for (int row = 0; row < solver.columns; row++) {
                    for (int col = 0; col < solver.columns; col++) {
                        cells[row][col] = 0.0;
                    }
                    // Every row is zeroed before its diagonal is set, so no cell is left unset if
                    // a DenseMatrix ever starts out nonzero; the diagonal comes from the singular
                    // values in order.
                    cells[row][row] = solver.singularValues[row];
                }
            } catch (Exception e) {
                setError(ErrorCodes.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.rows, matrix.columns};
            result = new NumArray(dims, matrix.packedCopy());
        }
        return result;
    }

    private NumArray svdLeft() {
        expectToken(40039);
        expectToken(40);
        ObjectValue source = parseObject(7);
        expectToken(41);
        NumArray result;
        if (hasError()) {
            result = null;
        } else {
            MatrixMath.DenseMatrix matrix;
            try {
                MatrixMath.SvdSolver solver = (MatrixMath.SvdSolver) source.value;
                // The left factor is given at most one column more than there are rows, capped by
                // the column count; for example 3 rows and 5 columns give a 3 by 4 result.
                matrix = new MatrixMath.DenseMatrix(solver.left, solver.rows, Math.min(solver.rows + 1, solver.columns));
            } catch (Exception e) {
                setError(ErrorCodes.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.rows, matrix.columns};
            result = new NumArray(dims, matrix.packedCopy());
        }
        return result;
    }

    private NumArray svdRight() {
        expectToken(40040);
        expectToken(40);
        ObjectValue source = parseObject(7);
        expectToken(41);
        NumArray result;
        if (hasError()) {
            result = null;
        } else {
            MatrixMath.DenseMatrix matrix;
            try {
                MatrixMath.SvdSolver solver = (MatrixMath.SvdSolver) source.value;
                matrix = new MatrixMath.DenseMatrix(solver.right, solver.columns, solver.columns);
            } catch (Exception e) {
                setError(ErrorCodes.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {matrix.rows, matrix.columns};
            result = new NumArray(dims, matrix.packedCopy());
        }
        return result;
    }

    private NumArray svdSingularValues() {
        expectToken(40038);
        expectToken(40);
        ObjectValue source = parseObject(7);
        expectToken(41);
        NumArray result;
        if (hasError()) {
            result = null;
        } else {
            double[] values;
            try {
                // The singular values array is passed straight to NumArray without a copy here, as
                // the eigenvalues are above.
                values = ((MatrixMath.SvdSolver) source.value).singularValues;
            } catch (Exception e) {
                setError(ErrorCodes.ERR_MATRIXPARAMERROR, e.getMessage());
                return null;
            }
            int[] dims = {values.length};
            result = new NumArray(dims, values);
        }
        return result;
    }

    private ObjectValue createArrayList() {
        ObjectValue result = null;
        expectToken(50016);
        expectToken(40);
        ObjectValue source;
        // An empty argument list creates a new, empty list.
        if (currentToken != 41) {
            source = parseObject(8);
        } else {
            source = null;
        }
        expectToken(41);
        if (!hasError()) {
            ObjectValue created = new ObjectValue(8);
            try {
                if (source == null) {
                    created.value = new ArrayList<>();
                } else {
                    // The new list takes the value of the copied object, not the source's value,
                    // so the two lists do not share one instance.
                    created.value = ((ObjectValue) source.copy()).value;
                }
            } catch (Exception e) {
                setError(ErrorCodes.ERR_ERRORCREATINGARRAYLIST, e.getMessage());
                return result;
            }
            // A copy whose value is null counts as a failure, so the caller never gets a list
            // object with no list inside.
            if (created.value == null) {
                setError(ErrorCodes.ERR_ERRORCREATINGARRAYLIST, null);
            } else {
                result = created;
            }
        }
        return result;
    }
}
