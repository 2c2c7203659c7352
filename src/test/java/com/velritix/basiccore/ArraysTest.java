package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Arrays, array expressions, matrices and linear algebra (language.md §5.5, §6.5). */
@RunWith(RobolectricTestRunner.class)
public class ArraysTest {
	/**
	 * Each test gets a fresh folder, so the program files do not clash with those of other tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// Prints a matrix row by row on one line.
	static final String SHOW = "1 SUB Show(m())\n2 d() = GETDIM(m())\n3 FOR i = 0 TO d(1)\n4 FOR j = 0 TO d(2)\n"
			+ "5 PRINT m(i, j); \" \";\n6 NEXT j\n7 NEXT i\n8 PRINT\n9 END SUB\n";

	// Runs a program as the editor starts it: the text screen, then the message of an error dialog.
	String run(String name, String program) throws Exception {
		File bas = folder.newFile(name + ".bas");
		Files.write(bas.toPath(), program.getBytes(StandardCharsets.UTF_8));
		String screen = Start.screen(Start.startRun(bas.getPath(), null));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			// Only the first line of the message is kept. It is added after the screen text, so
			// output printed before the error stays in the result.
			screen += shadowOf(dialog).getMessage().toString().split("\n")[0];
			dialog.dismiss();
		}
		// Without this, the next run would find this run's dialog as its latest one.
		ShadowDialog.reset();
		return screen;
	}

	@Test
	public void theExampleSortsSumsSlicesAndComputes() throws Exception {
		// a holds 50,40,30,20,10. Sorted, b(0)=10 and b(4)=50, and the sum is 150. GETDIM gives 1
		// dimension with upper bound 4. c(0)=50*2+1=101, and a(1:2) sums to 40+30=70. The matrix
		// has det 6 and trace 5.
		assertEquals("10 50 150\n1 4\n101 70\n6 5\nApple pear\n", run("example", "10 DIM a(4)\n20 FOR i = 0 TO 4\n"
				+ "30 a(i) = (5 - i) * 10\n40 NEXT i\n50 b() = SORT(a())\n60 PRINT b(0); \" \"; b(4); \" \"; ARRSUM(a())\n"
				+ "70 d() = GETDIM(a())\n80 PRINT d(0); \" \"; d(1)\n90 c() = a() * 2 + 1\n"
				+ "100 PRINT c(0); \" \"; ARRSUM(a(1:2))\n110 DIM m(1, 1) = [[2, 0], [0, 3]]\n"
				+ "120 PRINT MATDET(m()); \" \"; MATTRACE(m())\n130 DIM n$(2) = \"pear\", \"Apple\", \"fig\"\n"
				+ "140 s$() = SORT$(n$())\n150 PRINT s$(0); \" \"; s$(2)\n"));
	}

	@Test
	public void arrayFunctionsAndOperators() throws Exception {
		// ARRVAL reads "x" as 0. ASCII 65 and 66 plus 1 give "BC". 3/2 gives 1.5, and a(2)=4
		// formats as "4.00". The sum of m(*, 1:2) is 2+3+5+6=16. r is 16-1, 25-0, 36-1.
		assertEquals("3114\n1.5 2 0\n65 66 BC\n1.5 4.00\nABbc\n2 1 2 16\n15 25 35\n", run("functions",
				"10 DIM a(3) = 3, 1, 4, 1\n20 b() = SORT(a(), 1, 4)\n30 PRINT b(0); b(1); b(2); b(3)\n"
						+ "40 DIM s$(2) = \"1.5\", \"2\", \"x\"\n50 v() = ARRVAL(s$())\n60 PRINT v(0); \" \"; v(1); \" \"; v(2)\n"
						+ "70 c() = ARRASCII(\"AB\")\n80 PRINT c(0); \" \"; c(1); \" \"; ARRCHR$(c() + 1)\n"
						+ "90 t$() = ARRSTR$(a() / 2)\n100 f$() = ARRFORMAT$(a(), \"0.00\")\n110 PRINT t$(0); \" \"; f$(2)\n"
						+ "120 DIM n$(3) = \"b\", \"A\", \"c\", \"B\"\n130 s$() = SORT$(n$(), 1)\n"
						+ "140 PRINT s$(0); s$(1); s$(2); s$(3)\n150 DIM m(1, 2) = {{1, 2, 3}, {4, 5, 6}}\n"
						+ "160 d() = GETDIM(m())\n170 PRINT d(0); \" \"; d(1); \" \"; d(2); \" \"; ARRSUM(m(*, 1:2))\n"
						+ "180 r() = m(1, *) ^ 2 - m(0, *) MOD 2\n190 PRINT r(0); \" \"; r(1); \" \"; r(2)\n"));
	}

	@Test
	public void matrixArithmetic() throws Exception {
		// The inverse of {{1,2},{3,4}} is {{-2,1},{1.5,-0.5}}. MATSOLVE gives inverse*(5,6) =
		// (-4,4.5), and MATSOLVETRANSPOSE gives (5,6)*inverse = (-1,2). The sum check prints 1
		// only if the 12 random values total less than 12.
		assertEquals("-2 1 1.5 -0.5 \n7 10 15 22 \n2 5 5 8 \n0 -1 1 0 \n-1 -2 -3 -4 \n1 0 0 0 1 0 \n-4 4.5 \n-1 2 \n"
				+ "0.666666666667 0.166666666667 -0.5 0 0.5 -0.5 -0.333333333333 -0.333333333333 1 \n2 3 1\n",
				run("arithmetic", SHOW + "10 DIM a(1, 1) = {{1, 2}, {3, 4}}\n20 Show(MATINVERSE(a()))\n"
						+ "30 Show(MATMULT(a(), a()))\n40 t() = MATTRANSPOSE(a())\n50 Show(MATADD(a(), t()))\n"
						+ "60 Show(MATSUB(a(), t()))\n70 Show(MATUMINUS(a()))\n80 Show(MATIDENTITY(2, 3))\n"
						+ "90 DIM b(1, 0) = {{5}, {6}}\n100 Show(MATTRANSPOSE(MATSOLVE(a(), b())))\n"
						+ "110 DIM c(0, 1) = {{5, 6}}\n120 Show(MATTRANSPOSE(MATSOLVETRANSPOSE(a(), c())))\n"
						+ "130 DIM g(2, 2) = {{2, 0, 1}, {1, 3, 2}, {1, 1, 2}}\n140 Show(MATINVERSE(g()))\n"
						+ "150 r() = MATRANDOM(3, 4)\n160 d() = GETDIM(r())\n"
						+ "170 PRINT d(1); \" \"; d(2); \" \"; IIF(ARRSUM(r()) < 12 ? 1 : 0)\n"));
	}

	@Test
	public void matrixNumbers() throws Exception {
		// For a: det -2, trace 5, largest column sum 6, largest row sum 7, and sqrt(30) = 5.477.
		// The condition number is 5.465/0.366 = 14.93. g has det 2*4 - 2 = 6. s has a second row
		// that is twice the first, so its rank is 1.
		assertEquals("-2 5 6 7 5.47722557505\n5.46498570422 2 14.9330343737\n6 7 3\n1\n", run("numbers",
				"10 DIM a(1, 1) = {{1, 2}, {3, 4}}\n"
						+ "20 PRINT MATDET(a()); \" \"; MATTRACE(a()); \" \"; MATNORM1(a()); \" \"; MATNORMINF(a()); \" \"; MATNORMF(a())\n"
						+ "30 PRINT MATNORM2(a()); \" \"; MATRANK(a()); \" \"; MATCOND(a())\n"
						+ "40 DIM g(2, 2) = {{2, 0, 1}, {1, 3, 2}, {1, 1, 2}}\n50 PRINT MATDET(g()); \" \"; MATTRACE(g()); \" \"; MATRANK(g())\n"
						+ "60 DIM s(1, 1) = {{1, 2}, {2, 4}}\n70 PRINT MATRANK(s())\n"));
	}

	@Test
	public void choleskyAndEigenvalues() throws Exception {
		// {{4,2},{2,3}} factors as L = {{2,0},{1,sqrt 2}}, and its solution for (2,1) is (0.5,0).
		// {{2,1},{1,2}} has eigenvalues 1 and 3. The rotation {{0,-1},{1,0}} has eigenvalues ±i.
		assertEquals("1\n2 0 1 1.41421356237 \n0.5 0 \n1 3\n0 0\n1 0 0 3 \n"
				+ "0.707106781187 0.707106781187 -0.707106781187 0.707106781187 \n1 -1\n0 1 -1 0 \n", run("cholesky",
				SHOW + "10 DIM a(1, 1) = {{4, 2}, {2, 3}}\n20 c = MATCHOL(a())\n30 PRINT ISMATCHOLSPD(c)\n"
						+ "40 Show(MATCHOLTRIFACTOR(c))\n50 DIM b(1, 0) = {{2}, {1}}\n60 Show(MATTRANSPOSE(MATCHOLSOLVE(c, b())))\n"
						+ "70 DIM k(1, 1) = {{2, 1}, {1, 2}}\n80 g = MATEIG(k())\n90 v() = MATEIGREAL(g)\n"
						+ "100 PRINT v(0); \" \"; v(1)\n110 w() = MATEIGIMAGINARY(g)\n120 PRINT w(0); \" \"; w(1)\n"
						+ "130 Show(MATEIGBLOCKDIAGONAL(g))\n140 Show(MATEIGVECTOR(g))\n"
						+ "150 DIM r(1, 1) = {{0, -1}, {1, 0}}\n160 h = MATEIG(r())\n170 w() = MATEIGIMAGINARY(h)\n"
						+ "180 PRINT w(0); \" \"; w(1)\n190 Show(MATEIGBLOCKDIAGONAL(h))\n"));
	}

	@Test
	public void luAndQrDecompositions() throws Exception {
		// The pivot (1,0) means the rows were swapped: L = {{1,0},{1/3,1}} and U =
		// {{3,4},{0,2/3}}. Q*R gives back a, and -3.162 is -sqrt(10).
		assertEquals("-2 1 -2\n1 0\n1 0 0.333333333333 1 \n3 4 0 0.666666666667 \n-4 4.5 \n"
				+ "1\n-3.16227766017 -4.42718872424 0 0.632455532034 \n1 2 3 4 \n"
				+ "1.31622776602 0 0.948683298051 2 \n-4 4.5 \n", run("luqr",
				SHOW + "10 SUB Dec(m())\n11 RETURN MATLU(m())\n12 END SUB\n20 DIM a(1, 1) = {{1, 2}, {3, 4}}\n"
						+ "30 u = MATLU(a())\n40 PRINT MATLUDET(u); \" \"; ISMATLUNONSINGULAR(u); \" \"; MATLUDET(Dec(a()))\n"
						+ "50 p() = MATLUPIVOT(u)\n60 PRINT p(0); \" \"; p(1)\n70 Show(MATLULOWERTRIFACTOR(u))\n"
						+ "80 Show(MATLUUPPERTRIFACTOR(u))\n90 DIM b(1, 0) = {{5}, {6}}\n"
						+ "100 Show(MATTRANSPOSE(MATLUSOLVE(u, b())))\n110 q = MATQR(a())\n120 PRINT ISMATQRFULLRANK(q)\n"
						+ "130 Show(MATQRTRIFACTOR(q))\n140 Show(MATMULT(MATQRORTHOGONALFACTOR(q), MATQRTRIFACTOR(q)))\n"
						+ "150 Show(MATQRHOUSEHOLDERVECTORS(q))\n160 Show(MATTRANSPOSE(MATQRSOLVE(q, b())))\n"));
	}

	@Test
	public void singularValueDecomposition() throws Exception {
		// The singular values are 5.465 and 0.366. U*S*V' gives back a, and V'V - I + 1 is all
		// ones when V is orthogonal.
		assertEquals("14.9330343737 5.46498570422 2\n5.46498570422 0.365966190626\n5.46498570422 0 0 0.365966190626 \n"
				+ "1 2 3 4 \n1 1 1 1 \n", run("svd", SHOW + "10 DIM a(1, 1) = {{1, 2}, {3, 4}}\n20 s = MATSVD(a())\n"
				+ "30 PRINT MATSVDCOND(s); \" \"; MATSVDNORM2(s); \" \"; MATSVDRANK(s)\n40 v() = MATSVDSINGULARVALUES(s)\n"
				+ "50 PRINT v(0); \" \"; v(1)\n60 Show(MATSVDSINGULARDIAGONAL(s))\n"
				+ "70 Show(MATMULT(MATMULT(MATSVDLEFTSINGULAR(s), MATSVDSINGULARDIAGONAL(s)), MATTRANSPOSE(MATSVDRIGHTSINGULAR(s))))\n"
				+ "80 Show(MATMULT(MATTRANSPOSE(MATSVDRIGHTSINGULAR(s)), MATSVDRIGHTSINGULAR(s)) - MATIDENTITY(2, 2) + 1)\n"));
	}
	@Test
	public void arraysOfOtherShapesAreRefused() throws Exception {
		assertEquals("(Line: 30) - Array dimensions do not match", run("shapes", "10 DIM a(2)\n20 DIM b(3)\n30 c() = a() + b()\n"));
		assertEquals("(Line: 20) - Array division by zero", run("divide", "10 DIM a(1) = 1, 2\n20 c() = a() / [1, 0]\n"));
		assertEquals("(Line: 20) - Only a one-dimensional array can be sorted", run("sort", "10 DIM a(1, 1)\n20 b() = SORT(a())\n"));
		assertEquals("(Line: 10) - Too many initial values", run("inits", "10 DIM a(1) = 1, 2, 3\n"));
	}

	@Test
	public void singularAndMisfitMatricesAreReported() throws Exception {
		// The rank-1 matrix has singular values 5 and 0. Its largest column sum is 6, so 6/3 = 2,
		// and its trace is 5, so 5/5 = 1.
		assertEquals("0 0 0 1 1\n5 1 2 1\n", run("singular", "10 DIM a(1, 1) = {{1, 2}, {2, 4}}\n20 u = MATLU(a())\n"
				+ "30 q = MATQR(a())\n40 s = MATSVD(a())\n50 c = MATCHOL({{1, 2}, {2, 1}})\n"
				+ "60 PRINT ISMATLUNONSINGULAR(u); \" \"; ISMATQRFULLRANK(q); \" \"; ISMATCHOLSPD(c); \" \"; MATSVDRANK(s); \" \"; MATRANK(a())\n"
				+ "70 b() = MATSVDSINGULARVALUES(s)\n80 PRINT b(0); \" \"; b(1) + 1; \" \"; MATNORM1(a()) / 3; \" \"; MATTRACE(a()) / 5\n"));
		assertEquals("(Line: 20) - Matrix parameter error: Matrix is singular.",
				run("inverse", "10 DIM a(1, 1) = {{1, 2}, {2, 4}}\n20 i() = MATINVERSE(a())\n"));
		assertEquals("(Line: 30) - Matrix parameter error: Matrix is not symmetric positive definite.",
				run("spd", "10 DIM a(1, 1) = {{1, 2}, {2, 1}}\n20 c = MATCHOL(a())\n30 x() = MATCHOLSOLVE(c, a())\n"));
		assertEquals("(Line: 20) - Matrix parameter error: Matrix inner dimensions must agree.",
				run("inner", "10 DIM a(1, 2)\n20 p() = MATMULT(a(), a())\n"));
		// MATDET has already printed 0 and a line break when the error stops the run.
		assertEquals("0\n(Line: 20) - Matrix must be two-dimensional", run("flat", "10 DIM a(2)\n20 PRINT MATDET(a())\n"));
		assertEquals("0\n(Line: 20) - Wrong object type", run("object", "10 q = MATQR({{1, 2}, {3, 4}})\n20 PRINT MATLUDET(q)\n"));
	}
}
