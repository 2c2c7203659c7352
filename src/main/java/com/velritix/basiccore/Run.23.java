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
    static float textSize = 18.0F;
    static Typeface typeface = Typeface.DEFAULT;
    static int gravity = 3;
    static int textColor = Run.defaultTextColor;
    private static String textBuffer = "";
    private String statusText;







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
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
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
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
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
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {
                MatrixMath.DenseMatrix matrix;
                // Building the matrix sits in its own try so that a bad shape stops before an
                // ObjectValue is made.
                try {
                    matrix = new MatrixMath.DenseMatrix(input.values, input.dimensions[0]);
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                    return result;
                }
                ObjectValue created = new ObjectValue(5);
                // The result is set only after the solver is built, so a failed decomposition
                // returns null instead of an object with no value.
                try {
                    created.value = new MatrixMath.LuSolver(matrix);
                    result = created;
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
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
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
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
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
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
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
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
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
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
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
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
            setError(R.string.ERR_MATRIXNOT2D, null);
            result = null;
        } else {
            MatrixMath.DenseMatrix matrix;
            try {
                MatrixMath.DenseMatrix rightSide = new MatrixMath.DenseMatrix(input.values, input.dimensions[0]);
                // Shape mismatches between the right side and the decomposition are detected by
                // the solver and turn into a matrix parameter error.
                matrix = ((MatrixMath.LuSolver) source.value).solve(rightSide);
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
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
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {
                MatrixMath.DenseMatrix matrix;
                try {
                    matrix = new MatrixMath.DenseMatrix(input.values, input.dimensions[0]);
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                    return result;
                }
                ObjectValue created = new ObjectValue(6);
                try {
                    created.value = new MatrixMath.QrSolver(matrix);
                    result = created;
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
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
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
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
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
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
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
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
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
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
            setError(R.string.ERR_MATRIXNOT2D, null);
            result = null;
        } else {
            MatrixMath.DenseMatrix matrix;
            try {
                MatrixMath.DenseMatrix rightSide = new MatrixMath.DenseMatrix(input.values, input.dimensions[0]);
                matrix = ((MatrixMath.QrSolver) source.value).solve(rightSide);
            } catch (Exception e) {
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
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
                setError(R.string.ERR_MATRIXNOT2D, null);
            } else {
                MatrixMath.DenseMatrix matrix;
                try {
                    matrix = new MatrixMath.DenseMatrix(input.values, input.dimensions[0]);
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
                    return result;
                }
                ObjectValue created = new ObjectValue(7);
                try {
                    created.value = new MatrixMath.SvdSolver(matrix);
                    result = created;
                } catch (Exception e) {
                    setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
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
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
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
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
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
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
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
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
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
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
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
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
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
                setError(R.string.ERR_MATRIXPARAMERROR, e.getMessage());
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
                setError(R.string.ERR_ERRORCREATINGARRAYLIST, e.getMessage());
                return result;
            }
            // A copy whose value is null counts as a failure, so the caller never gets a list
            // object with no list inside.
            if (created.value == null) {
                setError(R.string.ERR_ERRORCREATINGARRAYLIST, null);
            } else {
                result = created;
            }
        }
        return result;
    }
}
