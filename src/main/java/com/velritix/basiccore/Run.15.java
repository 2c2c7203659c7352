package com.velritix.basiccore;
import android.app.Activity;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.view.View;
import java.util.Random;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {
    public static Random random;
    static Context appContext;
    static DatabaseHelper[] channels;
	static MediaPlayer[] mediaPlayers;
	private static String pendingInput2 = null;
	private static VariableType returnValue = null;
    private static int currentToken = 0;
    private static int errorCode = 0;
    
    private static String outputText3 = "";
    private String currentText;

    /**
     * All the matrix functions follow one pattern. Every argument is parsed before the halt check,
     * so the token stream always moves past the closing parenthesis. Each operand must be rank 2.
     * Any exception from building or combining the matrices becomes ERR_MATRIXPARAMERROR carrying
     * the exception's message.
     */
    private ArrayData matrixAdd() {
        expect(40013);
        expect('(');
        ArrayData arrA = parseMatrixOperand();
        expect(',');
        ArrayData arrB = parseMatrixOperand();
        expect(')');
        if (isHalted()) return null;
        if(arrA.rank!=2) {
        	setError(R.string.ERR_MATRIXNOT2D, null);
        	return null;
        }
        if(arrB.rank!=2) {
        	setError(R.string.ERR_MATRIXNOT2D, null);
        	return null;
        }
        linalg.Matrix2 r;
        try {
            linalg.Matrix2 mA = new linalg.Matrix2(arrA.values, arrA.dims[0]);
            linalg.Matrix2 mB = new linalg.Matrix2(arrB.values, arrB.dims[0]);
            // The two operands must have the same shape for an element-wise sum.
            mA.checkDimensions(mB);
            r = new linalg.Matrix2(mA.rows, mA.cols);
            double[][] sum = r.data;
            for (int i = 0; i < mA.rows; i++)
                for (int j = 0; j < mA.cols; j++)
                    sum[i][j] = mA.data[i][j] + mB.data[i][j];
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage()); return null;}
        return new ArrayData(new int[]{r.rows, r.cols}, r.getPackedCopy());
    }
    private ArrayData matrixSubtract() {
        expect(40014);
        expect('(');
        ArrayData arrA = parseMatrixOperand();
        expect(',');
        ArrayData arrB = parseMatrixOperand();
        expect(')');
        if (isHalted()) return null;
        if(arrA.rank!=2) {
        	setError(R.string.ERR_MATRIXNOT2D, null);
        	return null;
        }
        if(arrB.rank!=2) {
        	setError(R.string.ERR_MATRIXNOT2D, null);
        	return null;
        }
        linalg.Matrix2 r;
        try {
        	linalg.Matrix2 mA = new linalg.Matrix2(arrA.values, arrA.dims[0]);
        	linalg.Matrix2 mB = new linalg.Matrix2(arrB.values, arrB.dims[0]);
        	mA.checkDimensions(mB);
        	r = new linalg.Matrix2(mA.rows, mA.cols);
        	double[][] difference = r.data;
        	for (int i = 0; i < mA.rows; i++)
        	    for (int j = 0; j < mA.cols; j++)
        	        difference[i][j] = mA.data[i][j] - mB.data[i][j];
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());return null;}
        return new ArrayData(new int[]{r.rows, r.cols}, r.getPackedCopy());
    }

   
    /**
     * The product of an r×n matrix and an n×c matrix is r×c. For example, 2×3 times 3×4 gives 2×4,
     * and each entry is a dot product of length 3.
     */
    private ArrayData matrixMultiply() {
        expect(40015);
        expect('(');
        ArrayData arrA = parseMatrixOperand();
        expect(',');
        ArrayData arrB = parseMatrixOperand();
        expect(')');
        if (isHalted()) return null;
        if(arrA.rank!=2) {
        	setError(R.string.ERR_MATRIXNOT2D, null);
        	return null;
        }
        if(arrB.rank!=2) {
        	setError(R.string.ERR_MATRIXNOT2D, null);
        	return null;
        }
        linalg.Matrix2 r;
        try {
        	linalg.Matrix2 mA = new linalg.Matrix2(arrA.values, arrA.dims[0]);
        	linalg.Matrix2 mB = new linalg.Matrix2(arrB.values, arrB.dims[0]);
        	// The inner dimensions must agree. Throwing here sends the failure to the catch below,
        	// so it is reported like every other matrix error.
        	if (mB.rows != mA.cols) {
        	    throw new IllegalArgumentException("Matrix inner dimensions must agree.");
        	}
        	r = new linalg.Matrix2(mA.rows, mB.cols);
        	double[][] product = r.data;
        	// copy each column of B once, then take its dot product with every row of A
        	double[] column = new double[mA.cols];
        	for (int j = 0; j < mB.cols; j++) {
        	    for (int k = 0; k < mA.cols; k++)
        	        column[k] = mB.data[k][j];
        	    for (int i = 0; i < mA.rows; i++) {
        	        double[] row = mA.data[i];
        	        double s = 0.0;
        	        for (int k = 0; k < mA.cols; k++)
        	            s += row[k] * column[k];
        	        product[i][j] = s;
        	    }
        	}
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());return null;}
        return new ArrayData(new int[]{r.rows, r.cols}, r.getPackedCopy());
    }

    private ArrayData matrixDivide() {
        expect(40016);
        expect('(');
        ArrayData arrA = parseMatrixOperand();
        expect(',');
        ArrayData arrB = parseMatrixOperand();
        expect(')');
        if (isHalted()) return null;
        if(arrA.rank!=2) {
        	setError(R.string.ERR_MATRIXNOT2D, null);
        	return null;
        }
        if(arrB.rank!=2) {
        	setError(R.string.ERR_MATRIXNOT2D, null);
        	return null;
        }
        linalg.Matrix2 mR;
        try {
            // The result is A.solve(B), where A is the first argument. Any shape or singularity
            // failure is reported through the catch.
            mR = new linalg.Matrix2(arrA.values, arrA.dims[0]).solve(new linalg.Matrix2(arrB.values, arrB.dims[0]));
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());
		return null;}
        return new ArrayData(new int[]{mR.rows, mR.cols}, mR.getPackedCopy());
    }

    private ArrayData matrixNegate() {
        expect(40017);
        expect('(');
        ArrayData argA = parseMatrixOperand();
        expect(')');
        if (isHalted()) return null;
        if(argA.rank!=2) {
        	setError(R.string.ERR_MATRIXNOT2D, null);
        	return null;
        }
        linalg.Matrix2 mR;
        try {
            linalg.Matrix2 mA = new linalg.Matrix2(argA.values, argA.dims[0]);
            mR = new linalg.Matrix2(mA.rows, mA.cols);
            double[][] r=mR.data;
            for (int i = 0; i < mA.rows; i++)
                for (int j = 0; j < mA.cols; j++)
                    r[i][j] = -mA.data[i][j];
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());
		return null;}
        return new ArrayData(new int[]{mR.rows, mR.cols}, mR.getPackedCopy());
    }
    private ArrayData matrixRandom() {
        expect(40018);
        expect('(');
        // The row and column counts are full expressions, converted with toInt. Bad sizes are
        // reported by the catch.
        int rows = toInt(parseLogical());
        expect(',');
        int cols = toInt(parseLogical());
        expect(')');
        if (isHalted()) return null;
        linalg.Matrix2 r;
        try {
        	r = linalg.Matrix2.random(rows, cols);
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());
		return null;}
        return new ArrayData(new int[]{r.rows, r.cols}, r.getPackedCopy());
    }
    private ArrayData matrixInverse() {
        expect(40019);
        expect('(');
        ArrayData argA = parseMatrixOperand();
        expect(')');
        if (isHalted()) return null;
        if(argA.rank!=2) {
        	setError(R.string.ERR_MATRIXNOT2D, null);
        	return null;
        }
        linalg.Matrix2 mC;
        try {
        	linalg.Matrix2 mA = new linalg.Matrix2(argA.values, argA.dims[0]);
        	// The inverse is found by solving against an n×n identity built from the row count of
        	// A.
        	mC=mA.solve(linalg.Matrix2.identity(mA.rows, mA.rows));
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());
		return null;}
        return new ArrayData(new int[]{mC.rows, mC.cols}, mC.getPackedCopy());
    }
    private ArrayData matrixIdentity() {
        expect(40020);
        expect('(');
        int rows = toInt(parseLogical());
        expect(',');
        int cols = toInt(parseLogical());
        expect(')');
        if (isHalted()) return null;
        linalg.Matrix2 r;
        try {
        	r = linalg.Matrix2.identity(rows, cols);
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());
		return null;}
        return new ArrayData(new int[]{r.rows, r.cols}, r.getPackedCopy());
    }

    private ArrayData matrixTranspose() {
        expect(40021);
        expect('(');
        ArrayData argA = parseMatrixOperand();
        expect(')');
        if (isHalted()) return null;
        if(argA.rank!=2) {
        	setError(R.string.ERR_MATRIXNOT2D, null);
        	return null;
        }
        linalg.Matrix2 r;
        try {
            r = new linalg.Matrix2(argA.values, argA.dims[0]).transpose();
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());
		return null;}
        return new ArrayData(new int[]{r.rows, r.cols}, r.getPackedCopy());
    }
    
    private ArrayData matrixSolveTranspose() {
        expect(40022);
        expect('(');
        ArrayData arrA = parseMatrixOperand();
        expect(',');
        ArrayData arrB = parseMatrixOperand();
        expect(')');
        if (isHalted()) return null;
        if(arrA.rank!=2) {
        	setError(R.string.ERR_MATRIXNOT2D, null);
        	return null;
        }
        if(arrB.rank!=2) {
        	setError(R.string.ERR_MATRIXNOT2D, null);
        	return null;
        }
        linalg.Matrix2 r;
        try {
            linalg.Matrix2 mA = new linalg.Matrix2(arrA.values, arrA.dims[0]);
            linalg.Matrix2 mB = new linalg.Matrix2(arrB.values, arrB.dims[0]);
            // Both operands are transposed before solving, so the system uses the transposes of
            // the two arguments.
            r=mA.transpose().solve(mB.transpose());
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());

		return null;}
        return new ArrayData(new int[]{r.rows, r.cols}, r.getPackedCopy());
    }
    
    /**
     * This wraps the decomposition in an object handle of kind 3. choleskyIsPositiveDefinite,
     * choleskyL and choleskySolve all ask for that kind.
     */
    private ObjectHandle choleskyDecompose() {
        expect(50009);
        expect('(');
        ArrayData argA = parseMatrixOperand();
        expect(')');
        if (isHalted()) return null;
        if(argA.rank!=2) {
        	setError(R.string.ERR_MATRIXNOT2D, null);
        	return null;
        }
        linalg.Matrix2 mX;
        try {
        	mX = new linalg.Matrix2(argA.values, argA.dims[0]);
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());return null;}
        // The handle is returned only when the decomposition builds; otherwise the error is set
        // and null is returned.
        ObjectHandle oh=new ObjectHandle(3);
        try {
        	oh.object=new linalg.CholeskyDecomposition(mX);
            return oh;
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());}
        return null;
    }
    
    private double choleskyIsPositiveDefinite() {
        expect(20127);
        expect('(');
        ObjectHandle oh=parseObjectOperand(3);
        expect(')');
        if (isHalted()) return 0.0;
        try {
        	linalg.CholeskyDecomposition oo=(linalg.CholeskyDecomposition)oh.object;
            return oo.positiveDefinite ? 1.0 : 0.0;
        } catch (Exception e) { setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());return 0.0;}
    }
    
    private ArrayData choleskyL() {
        expect(40023);
        expect('(');
        ObjectHandle oh=parseObjectOperand(3);
        expect(')');
        if (isHalted()) return null;
        linalg.Matrix2 mA;
        try {
        	linalg.CholeskyDecomposition oo=(linalg.CholeskyDecomposition)oh.object;
        	mA = new linalg.Matrix2(oo.lower,oo.size,oo.size);
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());return null;}
        return new ArrayData(new int[]{mA.rows, mA.cols}, mA.getPackedCopy());
    }

    private ArrayData choleskySolve() {
        expect(40024);
        expect('(');
        ObjectHandle oh=parseObjectOperand(3);
        expect(',');
        ArrayData arrA = parseMatrixOperand();
        expect(')');
        if (isHalted()) return null;
        if(arrA.rank!=2) {
        	setError(R.string.ERR_MATRIXNOT2D, null);
        	return null;
        }
        linalg.Matrix2 mR;
        try {
        	 linalg.Matrix2 mX = new linalg.Matrix2(arrA.values, arrA.dims[0]);
        	 linalg.CholeskyDecomposition oo=(linalg.CholeskyDecomposition)oh.object;
        	 // The right-hand side must have as many rows as the decomposed matrix. Any number of
        	 // columns is allowed, and each column is solved on its own.
        	 if (mX.rows != oo.size) {
         	    throw new IllegalArgumentException("Matrix row dimensions must agree.");
         	 }
         	 // Solving is refused if the decomposition did not find the matrix positive definite,
         	 // since the substitutions divide by the diagonal of L.
         	 if (!oo.positiveDefinite) {
         	    throw new RuntimeException("Matrix is not symmetric positive definite.");
         	 }
        	 double[][] r=mX.getArrayCopy();
        	 int nx = mX.cols;
         	 // forward substitution with L
         	 for (int k = 0; k < oo.size; k++) {
         	    for (int i = 0; i < nx; i++) {
         	        for (int j = 0; j < k; j++) {
         	        	r[k][i] -= r[j][i]*oo.lower[k][j];
         	        }
         	        r[k][i] /= oo.lower[k][k];
         	    }
         	 }		             
         	 // back substitution with the transpose of L
         	 for (int k = oo.size-1; k >= 0; k--) {
         	    for (int i = 0; i < nx; i++) {
         	        for (int j = k+1; j < oo.size; j++) {
         	        	r[k][i] -= r[j][i]*oo.lower[j][k];
         	        }
         	        r[k][i] /= oo.lower[k][k];
         	    }
         	 }		    	
        	 
            mR = new linalg.Matrix2(r,oo.size,nx);
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());return null;}
        return new ArrayData(new int[]{mR.rows, mR.cols}, mR.getPackedCopy());
    }
    /**
     * This wraps the tridiagonal form in an object handle of kind 4, which tridiagonalToMatrix and
     * tridiagonalDiagonal require.
     */
    private ObjectHandle tridiagonalDecompose() {
        expect(50010);
        expect('(');
        ArrayData argA = parseMatrixOperand();
        expect(')');
        if (isHalted()) return null;
        if(argA.rank!=2) {
        	setError(R.string.ERR_MATRIXNOT2D, null);
        	return null;
        }
        linalg.Matrix2 mX;
        try {
        	mX = new linalg.Matrix2(argA.values, argA.dims[0]);
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());return null;}
        ObjectHandle oh=new ObjectHandle(4);
        try {
        	oh.object=new linalg.TridiagonalMatrix(mX);
            return oh;
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());}
        return null;
    }
    private ArrayData tridiagonalToMatrix() {
        expect(40025);
        expect('(');
        ObjectHandle oh=parseObjectOperand(4);
        expect(')');
        if (isHalted()) return null;
        linalg.Matrix2 mA;
        try {
        	linalg.TridiagonalMatrix oo=(linalg.TridiagonalMatrix)oh.object;
        	mA = new linalg.Matrix2(oo.size,oo.size);
        	double[][] m=mA.data;
        	// Each row is cleared and then given its diagonal entry. A positive off-diagonal value
        	// goes just right of the diagonal, a negative one just left, and zero places nothing.
        	// An index outside the row ends in the catch.
        	for(int i=0;i<oo.size;i++) {
        		for(int j=0;j<oo.size;j++) 	m[i][j]=0.0;
        		m[i][i]=oo.diagonal[i];
        	    if (oo.offDiagonal[i]>0.0) m[i][i+1]=oo.offDiagonal[i];
        	    else if (oo.offDiagonal[i]<0.0) m[i][i-1]=oo.offDiagonal[i];
        	}
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());return null;}
        return new ArrayData(new int[]{mA.rows, mA.cols}, mA.getPackedCopy());
    }
    
    private ArrayData tridiagonalDiagonal() {
        expect(40027);
        expect('(');
        ObjectHandle oh=parseObjectOperand(4);
        expect(')');
        if (isHalted()) return null;
        double[] ha;
        try {
        	ha=((linalg.TridiagonalMatrix)oh.object).diagonal;
        
        } catch (Exception e) {setError(R.string.ERR_MATRIXPARAMERROR,e.getMessage());return null;}
        // The result is a one-dimensional array with one element per diagonal entry.
        return new ArrayData(new int[]{ha.length}, ha);
    }


    /* ═══════════════════════════════════════════════════════════
     * parseRelationalOperator()  —  recognise relational tokens
     *   returns 1 '=', 2 '<>', 3 '<', 4 '<=', 5 '>', 6 '>=',
     *   7 when no relational operator follows
     * ═══════════════════════════════════════════════════════════
     */


    /* ═══════════════════════════════════════════════════════════
     * parseAdditive()
     *   mixedExpression :
     *       multiplicative
     *       multiplicative [+|-|&|'|'|<<|>>|>>>|xor] multiplicative  …
     * ═══════════════════════════════════════════════════════════
     */


    /* ═══════════════════════════════════════════════════════════
     * parseMultiplicative()
     *   multiplicExpression :
     *       unaryExpression
     *       unaryExpression [*|/|MOD|remainder] unaryExpression …
     * ═══════════════════════════════════════════════════════════
     */


}
