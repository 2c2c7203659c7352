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
        	setError(ErrorCode.ERR_MATRIXNOT2D, null);
        	return null;
        }
        if(arrB.rank!=2) {
        	setError(ErrorCode.ERR_MATRIXNOT2D, null);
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
        } catch (Exception e) {setError(ErrorCode.ERR_MATRIXPARAMERROR,e.getMessage()); return null;}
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
        	setError(ErrorCode.ERR_MATRIXNOT2D, null);
        	return null;
        }
        if(arrB.rank!=2) {
        	setError(ErrorCode.ERR_MATRIXNOT2D, null);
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
        } catch (Exception e) {setError(ErrorCode.ERR_MATRIXPARAMERROR,e.getMessage());return null;}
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
        	setError(ErrorCode.ERR_MATRIXNOT2D, null);
        	return null;
        }
        if(arrB.rank!=2) {
        	setError(ErrorCode.ERR_MATRIXNOT2D, null);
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
        } catch (Exception e) {setError(ErrorCode.ERR_MATRIXPARAMERROR,e.getMessage());return null;}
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
        	setError(ErrorCode.ERR_MATRIXNOT2D, null);
        	return null;
        }
        if(arrB.rank!=2) {
        	setError(ErrorCode.ERR_MATRIXNOT2D, null);
        	return null;
        }
        linalg.Matrix2 mR;
        try {
            // The result is A.solve(B), where A is the first argument. Any shape or singularity
            // failure is reported through the catch.
            mR = new linalg.Matrix2(arrA.values, arrA.dims[0]).solve(new linalg.Matrix2(arrB.values, arrB.dims[0]));
        } catch (Exception e) {setError(ErrorCode.ERR_MATRIXPARAMERROR,e.getMessage());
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
        	setError(ErrorCode.ERR_MATRIXNOT2D, null);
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
        } catch (Exception e) {setError(ErrorCode.ERR_MATRIXPARAMERROR,e.getMessage());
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
        } catch (Exception e) {setError(ErrorCode.ERR_MATRIXPARAMERROR,e.getMessage());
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
        	setError(ErrorCode.ERR_MATRIXNOT2D, null);
        	return null;
        }
        linalg.Matrix2 mC;
        try {
        	linalg.Matrix2 mA = new linalg.Matrix2(argA.values, argA.dims[0]);
        	// The inverse is found by solving against an n×n identity built from the row count of
        	// A.
        	mC=mA.solve(linalg.Matrix2.identity(mA.rows, mA.rows));
        } catch (Exception e) {setError(ErrorCode.ERR_MATRIXPARAMERROR,e.getMessage());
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
        } catch (Exception e) {setError(ErrorCode.ERR_MATRIXPARAMERROR,e.getMessage());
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
        	setError(ErrorCode.ERR_MATRIXNOT2D, null);
        	return null;
        }
        linalg.Matrix2 r;
        try {
            r = new linalg.Matrix2(argA.values, argA.dims[0]).transpose();
        } catch (Exception e) {setError(ErrorCode.ERR_MATRIXPARAMERROR,e.getMessage());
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
        	setError(ErrorCode.ERR_MATRIXNOT2D, null);
        	return null;
        }
        if(arrB.rank!=2) {
        	setError(ErrorCode.ERR_MATRIXNOT2D, null);
        	return null;
        }
        linalg.Matrix2 r;
        try {
            linalg.Matrix2 mA = new linalg.Matrix2(arrA.values, arrA.dims[0]);
            linalg.Matrix2 mB = new linalg.Matrix2(arrB.values, arrB.dims[0]);
            // Both operands are transposed before solving, so the system uses the transposes of
            // the two arguments.
            r=mA.transpose().solve(mB.transpose());
        } catch (Exception e) {setError(ErrorCode.ERR_MATRIXPARAMERROR,e.getMessage());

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
        	setError(ErrorCode.ERR_MATRIXNOT2D, null);
        	return null;
        }
        linalg.Matrix2 mX;
        try {
        	mX = new linalg.Matrix2(argA.values, argA.dims[0]);
        } catch (Exception e) {setError(ErrorCode.ERR_MATRIXPARAMERROR,e.getMessage());return null;}
        // The handle is returned only when the decomposition builds; otherwise the error is set
        // and null is returned.
        ObjectHandle oh=new ObjectHandle(3);
        try {
        	oh.object=new linalg.CholeskyDecomposition(mX);
            return oh;
        } catch (Exception e) {setError(ErrorCode.ERR_MATRIXPARAMERROR,e.getMessage());}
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
        } catch (Exception e) { setError(ErrorCode.ERR_MATRIXPARAMERROR,e.getMessage());return 0.0;}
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
        } catch (Exception e) {setError(ErrorCode.ERR_MATRIXPARAMERROR,e.getMessage());return null;}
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
        	setError(ErrorCode.ERR_MATRIXNOT2D, null);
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
        } catch (Exception e) {setError(ErrorCode.ERR_MATRIXPARAMERROR,e.getMessage());return null;}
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
        	setError(ErrorCode.ERR_MATRIXNOT2D, null);
        	return null;
        }
        linalg.Matrix2 mX;
        try {
        	mX = new linalg.Matrix2(argA.values, argA.dims[0]);
        } catch (Exception e) {setError(ErrorCode.ERR_MATRIXPARAMERROR,e.getMessage());return null;}
        ObjectHandle oh=new ObjectHandle(4);
        try {
        	oh.object=new linalg.TridiagonalMatrix(mX);
            return oh;
        } catch (Exception e) {setError(ErrorCode.ERR_MATRIXPARAMERROR,e.getMessage());}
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
        } catch (Exception e) {setError(ErrorCode.ERR_MATRIXPARAMERROR,e.getMessage());return null;}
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
        
        } catch (Exception e) {setError(ErrorCode.ERR_MATRIXPARAMERROR,e.getMessage());return null;}
        // The result is a one-dimensional array with one element per diagonal entry.
        return new ArrayData(new int[]{ha.length}, ha);
    }

    /**
     * Parses one comparison and then any AND/OR chain, returning 1.0 for true and 0.0 for false.
     * With no relational operator, the plain numeric value passes through, so any nonzero value
     * counts as true. Once execution has halted, it always yields 0.0.
     */
    private double parseLogical() {
        if (isHalted())
            return 0.0;

        double result;

        // A string on the left needs a relational operator. A lone string has no truth value, so
        // relOp 7 is an error here, while the numeric branch accepts it.
        if (isStatementKeyword(currentToken)) {
            /* ── String comparison ── */
            String leftStr = evalString();
            if (isHalted()) {
                result = 0.0;
            } else {
                int relOp = parseRelationalOperator();
                if (isHalted()) {
                    result = 0.0;
                } else if (relOp == 7) {
                    setError(ErrorCode.ERR_EXPECTINGSTRINGCOMPARISON, null);
                    result = 0.0;
                } else {
                    String rightStr = evalString();
                    // A null operand from evalString makes the comparison false without raising an
                    // error.
                    if (isHalted() || leftStr == null || rightStr == null) {
                        result = 0.0;
                    } else {
                        boolean cmp;
		            	// compareTo orders strings by UTF-16 code units and is case-sensitive, so
		            	// "B" < "a" is true because 66 < 97.
		            	int c = leftStr.compareTo(rightStr);
		                switch (relOp) {
		                    case 1: cmp = c == 0; break;
		                    case 2: cmp = c != 0; break;
		                    case 3: cmp = c <  0; break;
		                    case 4: cmp = c <= 0; break;
		                    case 5: cmp = c >  0; break;
		                    case 6: cmp = c >= 0; break;
		                    default:
		                        setError(ErrorCode.ERR_SYNTAXIFROP, null);
		                        cmp = false;
		                }
                        result = cmp ? 1.0 : 0.0;
                    }
                }
            }
        } else {
            /* ── Numeric comparison; without an operator the value itself is the result ── */
            result = parseAdditive();
            if (isHalted()) {
                result = 0.0;
            } else {
                int relOp = parseRelationalOperator();
                if (isHalted()) {
                    result = 0.0;
                } else if (relOp != 7) {
                    double rightNum = parseAdditive();
                    if (isHalted()) {
                        result = 0.0;
                    } else {
                        boolean cmp;
		                switch (relOp) {
		                    case 1: cmp = result == rightNum; break;
		                    case 2: cmp = result != rightNum; break;
		                    case 3: cmp = result <  rightNum; break;
		                    case 4: cmp = result <= rightNum; break;
		                    case 5: cmp = result >  rightNum; break;
		                    case 6: cmp = result >= rightNum; break;
		                    default:
		                        setError(ErrorCode.ERR_SYNTAXIFROP, null);
		                        cmp = false;
		                }
                        result = cmp ? 1.0 : 0.0;
                    }
                }
            }
        }
        if (isHalted())
            return 0.0;
        /* ── Logical operators AND / OR, right operand parsed recursively ── */
        switch (currentToken) {
        case 1015: {
            expect(1015);
            double r = parseLogical();
            return (result != 0.0 && r != 0.0) ? 1.0 : 0.0;
        }
        case 1016: {
            expect(1016);
            double r = parseLogical();
            return (result != 0.0 || r != 0.0) ? 1.0 : 0.0;
        }
        default:
            return result;
        }

    }

    /* ═══════════════════════════════════════════════════════════
     * parseRelationalOperator()  —  recognise relational tokens
     *   returns 1 '=', 2 '<>', 3 '<', 4 '<=', 5 '>', 6 '>=',
     *   7 when no relational operator follows
     * ═══════════════════════════════════════════════════════════
     */

    private static int parseRelationalOperator() {
        // After '<' the next token is checked, so "<=" and "<>" are consumed as one operator. Only
        // when neither follows does it return plain '<'.
        switch (currentToken) {
        case '<':   /* may be <=  <>  or just < */
            expect('<');
            if (currentToken == '=')
            { expect('='); return 4; }
            if (currentToken == '>')
            { expect('>'); return 2; }
            return 3;

        case '=':
            expect('=');
            return 1;

        case '>':    /* may be >  or >= */
            expect('>');
            if (currentToken == '=')
            { expect('='); return 6; }
            return 5;

        default:
            return 7;
        }
    }

    /* ═══════════════════════════════════════════════════════════
     * parseAdditive()
     *   mixedExpression :
     *       multiplicative
     *       multiplicative [+|-|&|'|'|<<|>>|>>>|xor] multiplicative  …
     * ═══════════════════════════════════════════════════════════
     */

    private double parseAdditive() {
        // Every operator in this loop has the same precedence and binds left to right, so 1 + 2 &
        // 3 is (1 + 2) & 3 = 3.
        double result = parseMultiplicative();
        if (isHalted())
            return 0.0;

        for (;;) {
            switch (currentToken) {
            case '&':
                expect('&');
                // The bitwise and shift operators cast both operands to int, which truncates
                // toward zero: 5.9 & 3 is 5 & 3 = 1. Values outside the int range saturate when
                // cast.
                result = (int) result & (int) parseMultiplicative();
                break;

            case '+':
                expect('+');
                result = roundTo12(result + parseMultiplicative());
                break;

            case '-':
                expect('-');
                result = roundTo12(result - parseMultiplicative());
                break;

            case '|':
                expect('|');
                result = (int) result | (int) parseMultiplicative();
                break;
                
            case 1011: // <<
                expect(1011);
                // Java uses only the low five bits of an int shift count, so a count of 33 shifts
                // by 1.
                result = (int) result << (int) parseMultiplicative();
                break;

            case 1012: // >>
                expect(1012);
                result = (int) result >> (int) parseMultiplicative();
                break;

            case 1013: // >>>
                // ">>>" fills with zeros, so -1 >>> 28 gives 15, whereas -1 >> 28 stays -1.
                expect(1013);
                result = (int) result >>> (int) parseMultiplicative();
                break;

            case 1019: // exclusive or
                expect(1019);
                result = (int) result ^ (int) parseMultiplicative();
                break;
                
            default:
                // On leaving the expression, an object type mismatch is rewritten as the more
                // specific in-expression error. The old code is reset to 0 first, and the pending
                // returnValue is dropped.
                if(errorCode==ErrorCode.ERR_TYPEMISMATCHOBJECT) {
                	setError(0, null);
                	setError(ErrorCode.ERR_TYPEMISMATCHOBJECTINEXPRESSION,null); returnValue=null;
                }
                return result;
            }
        }
    }

    /* ═══════════════════════════════════════════════════════════
     * parseMultiplicative()
     *   multiplicExpression :
     *       unaryExpression
     *       unaryExpression [*|/|MOD|remainder] unaryExpression …
     * ═══════════════════════════════════════════════════════════
     */

    private double parseMultiplicative() {
        // The loop groups * / MOD and remainder left to right, so 8 / 2 * 4 is 16.
        double result = parseUnary();
        if (isHalted())
            return 0.0;

        for (;;) {
            switch (currentToken) {
            case '*':
                expect('*');
                result = roundTo12(result * parseUnary());
                break;

            // When dividing by zero, the error is set and result keeps its left-hand value. The
            // loop still continues over any following operators.
            case '/': {
                expect('/');
                double d = parseUnary();
                if (d != 0.0)
                    result = roundTo12(result / d);
                else
                    setError(ErrorCode.ERR_DIVIDEBYZERO, null);
                break;
            }
            case 1017: // MOD
                expect(1017);
                result = modulo(result, parseUnary());
                break;

            case 1018: // remainder
                expect(1018);
                // Java's % keeps the sign of the dividend: -7 remainder 3 gives -1. Non-integer
                // operands are also accepted, for example 5.5 remainder 2 gives 1.5.
                result = result % parseUnary();
                break;

            default:
                if(errorCode==ErrorCode.ERR_TYPEMISMATCHOBJECT) {
                	setError(0, null);
                	setError(ErrorCode.ERR_TYPEMISMATCHOBJECTINEXPRESSION,null); returnValue=null;
                }
                return result;
            }
        }

    }

}
