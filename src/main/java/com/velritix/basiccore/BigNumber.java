package com.velritix.basiccore;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.regex.Pattern;

/**
 * Arbitrary precision arithmetic on numbers held as strings of decimal digits: the BIG… functions.
 *
 * <p>Input: an optional sign, digits with an optional decimal point, and an optional exponent
 * ("-123.456", ".5", "1.5E+20", "2e-3"); surrounding blanks are ignored. Anything else throws
 * NumberFormatException, and so does every arithmetic failure (division by zero, a value outside
 * a function's domain, an overflowing exponent); callers report ERR_INVALIDNUMERICFORMAT.
 *
 * <p>Precision: the "digits" of a function (its optional argument, BIGMAXDIGITS otherwise) is the
 * number of significant digits of an inexact result (BIGDIV$, roots, exp/ln, trigonometry, the
 * constants), rounded half up; the work is done with guard digits. 0 means no limit: the result
 * must then be exact (a terminating quotient, a perfect root), otherwise it fails. Addition,
 * subtraction, multiplication, BIGFACT$, BIGINT$/FLOOR$/CEIL$, BIGREM$/MOD$, BIGDIVREM$, BIGABS$,
 * BIGROUND$, the point shifts and (up to MAX_PLAIN digits) BIGPOW$ are exact.
 *
 * <p>Output: plain digits ("-1234.5", never an exponent) with trailing fraction zeros removed;
 * BIGFIXDECIMAL n gives exactly n decimals instead (rounded half up), its force flag gives
 * engineering notation (mantissa 1 to 999, exponent a multiple of 3: "12.5E+3"), and BIGPADDIGITS n
 * pads the integer part with leading zeros to n digits. A result whose plain form would be longer
 * than MAX_PLAIN characters is written in scientific notation ("1.5E+200000"). BIGSCINOT$ always
 * writes scientific notation. Every result is a valid input again.
 *
 * <p>Angles of BIGSIN$ … BIGATAN$ are radians or degrees after RADIAN/DEGREE
 * (useRadians/useDegrees); BIGDEG$, BIGRAD$, BIGMODPI$ and BIGMOD2PI$ are always
 * plain numbers (radians).
 */
final class BigNumber {

	static final int DEFAULT_MAX_DIGITS = 50;
	/** Longest result written without an exponent. */
	static final int MAX_PLAIN = 100000;
	/** Largest accepted digit count (precision) of a function. */
	static final int MAX_DIGITS = 100000;
	/** Largest argument of BIGFACT$. */
	static final int MAX_FACTORIAL = 100000;
	/**
	 * These digits are added to the working precision by ctx, and fin rounds them off again.
	 */
	private static final int GUARD = 10;
	private static final RoundingMode HALF_UP = RoundingMode.HALF_UP;
	/**
	 * MAX_EXPONENT is also the largest n that BigDecimal.pow(int) accepts.
	 */
	private static final BigDecimal ONE = BigDecimal.ONE, TWO = BigDecimal.valueOf(2),
			TENTH = new BigDecimal("0.1"), HALF = new BigDecimal("0.5"), HUNDREDTH = new BigDecimal("0.01"),
			C90 = BigDecimal.valueOf(90), C180 = BigDecimal.valueOf(180),
			MAX_EXPONENT = BigDecimal.valueOf(999999999);
	/**
	 * Digits are required on at least one side of the point. The exponent is at most 9 digits,
	 * which keeps it within int range.
	 */
	private static final Pattern NUMBER =
			Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d{1,9})?");

	/**
	 * These settings are static and shared by every program, which is why reset runs at each
	 * program start.
	 */
	private static int maxDigits = DEFAULT_MAX_DIGITS;
	private static int padDigits = -1;
	private static int fixDecimals = -1;
	private static boolean forceEn;
	private static boolean radians = true;

	/**
	 * The cached values and the precision each was computed for. They are read and written only
	 * inside synchronized methods; precision 0 forces the first computation.
	 */
	private static BigDecimal piCache, ln10Cache;
	private static int piPrecision, ln10Precision;

	private BigNumber() {
	}

	// ---------------------------------------------------------------- settings

	/** Run start: 50 digits, no padding, no fixed decimals, no engineering notation, radians. */
	static void reset() {
		maxDigits = DEFAULT_MAX_DIGITS;
		padDigits = -1;
		fixDecimals = -1;
		forceEn = false;
		radians = true;
	}

	/** The BIGMAXDIGITS setting: digits used when a BIG function's digit argument is omitted. */
	static int defaultDigits() {
		return maxDigits;
	}

	/** BIGMAXDIGITS [n]: n >= 0 (0 = exact results only); anything else restores 50. */
	static void setMaxDigits(int digits) {
		maxDigits = digits >= 0 ? digits : DEFAULT_MAX_DIGITS;
	}

	/** BIGPADDIGITS [n]: integer part padded with zeros to n digits; -1 (or 0) = off. */
	static void setPadDigits(int digits) {
		// Both -1 and 0 turn padding off, because pad returns at once when padDigits <= the
		// integer length, which is always at least 1.
		padDigits = digits >= -1 ? digits : -1;
	}

	/** BIGFIXDECIMAL [n [, flag]]: exactly n decimals; -1 = off (trailing zeros removed). */
	static void setFixDecimals(int decimals) {
		fixDecimals = decimals >= -1 ? decimals : -1;
	}

	/** BIGFIXDECIMAL n, 1: engineering notation for every result (except 0). */
	static void setForceEn(boolean force) {
		forceEn = force;
	}

	/** RADIAN: BIG trigonometric functions take and give radians (the default). */
	static void useRadians() {
		radians = true;
	}

	/** DEGREE: BIG trigonometric functions take and give degrees. */
	static void useDegrees() {
		radians = false;
	}

	// ---------------------------------------------------------------- tests and comparisons

	/** ISBIGNUMBER(s$): whether s is a valid big number. */
	static boolean isNumeric(String s) {
		try {
			parse(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** Divide-by-zero check of BIGDIV$ and BIGDIVREM$; throws on a malformed number. */
	static boolean isZero(String s) {
		return parse(s).signum() == 0;
	}

	/** BIGCOMPARE(a$, b$): -1, 0 or 1. */
	static double compare(String a, String b) {
		return parse(a).compareTo(parse(b));
	}

	/** BIGSIGN(a$): -1, 0 or 1. */
	static double sign(String a) {
		return parse(a).signum();
	}

	/** BIGMAX$(a$, b$). */
	static String max(String a, String b) {
		return run(() -> {
			BigDecimal x = parse(a), y = parse(b);
			return x.compareTo(y) >= 0 ? x : y;
		});
	}

	/** BIGMIN$(a$, b$). */
	static String min(String a, String b) {
		return run(() -> {
			BigDecimal x = parse(a), y = parse(b);
			return x.compareTo(y) <= 0 ? x : y;
		});
	}

	// ---------------------------------------------------------------- exact arithmetic

	/** BIGADD$(a$, b$): a + b. */
	static String add(String a, String b) {
		return run(() -> sum(parse(a), parse(b)));
	}

	/** BIGSUB$(a$, b$): a - b. */
	static String subtract(String a, String b) {
		return run(() -> sum(parse(a), parse(b).negate()));
	}

	/** BIGMULT$(a$, b$): a * b. */
	static String multiply(String a, String b) {
		return run(() -> parse(a).multiply(parse(b)));
	}

	/** BIGREM$(a$, b$): a - b * INT(a / b), sign of a. */
	static String rem(String a, String b) {
		return run(() -> remainder(parse(a), parse(b)));
	}

	/** BIGMOD$(a$, b$): a - b * FLOOR(a / b), sign of b (-7 MOD 3 = 2). */
	static String mod(String a, String b) {
		return run(() -> {
			BigDecimal y = parse(b), r = remainder(parse(a), y);
			// The remainder takes the sign of a. When that differs from b's sign, adding b moves
			// it to b's side: -7 rem 3 = -1, and -1 + 3 = 2.
			return r.signum() != 0 && r.signum() != y.signum() ? r.add(y) : r;
		});
	}

	/** BIGINT$(a$): integer part (toward zero). */
	static String intPart(String a) {
		return run(() -> toInteger(parse(a), RoundingMode.DOWN));
	}

	/** BIGFLOOR$(a$). */
	static String floor(String a) {
		return run(() -> toInteger(parse(a), RoundingMode.FLOOR));
	}

	/** BIGCEIL$(a$). */
	static String ceil(String a) {
		return run(() -> toInteger(parse(a), RoundingMode.CEILING));
	}

	/** BIGABS$(a$). */
	static String abs(String a) {
		return run(() -> parse(a).abs());
	}

	/** BIGROUND$(a$, n): rounded half up to n decimals (n < 0 rounds to tens, hundreds, …). */
	static String round(String a, int decimals) {
		return run(() -> {
			BigDecimal x = parse(a);
			// Only more decimals are rounded away; a larger scale would only append zeros.
			return x.scale() > decimals ? x.setScale(decimals, HALF_UP) : x;
		});
	}

	/** BIGPOINTLEFT$(a$, n): a / 10^n (decimal point moved n places left). */
	static String pointLeft(String a, int places) {
		return run(() -> {
			// Negating Integer.MIN_VALUE overflows back to itself.
			if (places == Integer.MIN_VALUE) throw new ArithmeticException("shift too large");
			return parse(a).scaleByPowerOfTen(-places);
		});
	}

	/** BIGPOINTRIGHT$(a$, n): a * 10^n (decimal point moved n places right). */
	static String pointRight(String a, int places) {
		return run(() -> parse(a).scaleByPowerOfTen(places));
	}

	/** BIGFACT$(n): n!, exact, 0 <= n <= MAX_FACTORIAL. */
	static String factorial(int n) {
		return run(() -> {
			if (n < 0 || n > MAX_FACTORIAL) throw new ArithmeticException("factorial out of range");
			// n! = 10^z × (product with the factors 5 taken out) / 2^z, z = number of factors 5
			long z = 0;
			for (long f = 5; f <= n; f *= 5) z += n / f;
			// n! has more factors 2 than 5, so the shift by z is exact, and scale -z multiplies by
			// 10^z.
			return new BigDecimal(product(1, n).shiftRight((int) z), (int) -z);
		});
	}

	/**
	 * BIGPOW$(a$, n): a^n for an integer n (Run allows 0 to 999999999). Exact while the exact
	 * result has at most MAX_PLAIN digits, else rounded to BIGMAXDIGITS digits.
	 */
	static String pow(String a, int n) {
		return run(() -> {
			BigDecimal x = strip(parse(a));
			// The exact power has at most precision × n digits: 12.5 (3 digits) to the 4th has at
			// most 12 digits. Zero stays exact for every n >= 0.
			if (n >= 0 && (x.signum() == 0 || (long) x.precision() * n <= MAX_PLAIN)) return x.pow(n);
			if (maxDigits == 0) {
				// divide without a context throws unless the quotient terminates: 1/8 works, 1/3
				// fails, and 1/0 fails.
				if (n < 0 && (long) x.precision() * -(long) n <= MAX_PLAIN) return ONE.divide(x.pow(-n));
				throw new ArithmeticException("exact power too long");
			}
			return fin(x.pow(n, ctx(maxDigits)), maxDigits);
		});
	}

	// ---------------------------------------------------------------- division

	/** BIGDIV$(a$, b$ [, n]): a / b to n significant digits (0 = exact, fails if not terminating). */
	static String divide(String a, String b, int digits) {
		return run(() -> {
			BigDecimal x = parse(a), y = parse(b);
			checkDigits(digits);
			// A non-terminating exact quotient throws here, and run turns that into
			// NumberFormatException.
			return digits == 0 ? x.divide(y) : x.divide(y, new MathContext(digits, HALF_UP));
		});
	}

	/**
	 * BIGDIVREM$(a$, b$ [, n]): {quotient, remainder}; the quotient is the integer part of a / b
	 * (toward zero), the remainder a - quotient * b (sign of a). n is the most digits the quotient
	 * may have (it fails beyond that); 0 = no limit.
	 */
	static String[] divideRemainder(String a, String b, int digits) {
		try {
			BigDecimal x = parse(a), y = parse(b);
			checkDigits(digits);
			// An unlimited context would compute any quotient in full, so its length is capped
			// first. A zero divisor is left to divideAndRemainder to throw.
			if (y.signum() != 0 && digits == 0) checkSpan(x, y);
			// With a limited context, divideAndRemainder throws when the integer quotient needs
			// more than digits digits.
			BigDecimal[] qr = x.divideAndRemainder(y, new MathContext(digits, HALF_UP));
			return new String[] { out(qr[0]), out(qr[1]) };
		} catch (ArithmeticException e) {
			throw failure(e);
		}
	}

	// ---------------------------------------------------------------- roots and powers

	/** BIGSQRT$(a$ [, n]). */
	static String sqrt(String a, int digits) {
		return run(() -> rootOf(parse(a), 2, digits));
	}

	/** BIGHYPOT$(a$, b$ [, n]): sqrt(a² + b²). */
	static String hypot(String a, String b, int digits) {
		return run(() -> {
			BigDecimal x = parse(a), y = parse(b);
			return rootOf(sum(x.multiply(x), y.multiply(y)), 2, digits);
		});
	}

	/** BIGROOT$(a$, b$ [, n]): the b-th root of a (b may be negative or fractional). */
	static String nthRoot(String a, String b, int digits) {
		return run(() -> {
			BigDecimal x = parse(a), k = parse(b);
			if (k.signum() == 0) throw new ArithmeticException("zeroth root");
			if (isInteger(k) && k.abs().compareTo(MAX_EXPONENT) <= 0) {
				int n = k.abs().intValue();
				if (digits == 0) {
					BigDecimal r = exactRoot(x, n);
					// For example, 16 with index -2 gives 0.25, while 27 with index -3 fails,
					// since 1/3 does not terminate.
					return k.signum() > 0 ? r : ONE.divide(r);
				}
				MathContext w = ctx(digits);
				BigDecimal r = root(x, n, w);
				return fin(k.signum() > 0 ? r : ONE.divide(r, w), digits);
			}
			MathContext w = ctx(digits);
			// a negative x only when 1/b is an integer (odd or even): x^(1/b)
			if (x.signum() < 0) return fin(power(x, ONE.divide(k), w), digits);
			if (x.signum() == 0) {
				if (k.signum() < 0) throw new ArithmeticException("division by zero");
				return BigDecimal.ZERO;
			}
			return fin(exp(ln(x, more(w, 2)).divide(k, more(w, 2)), w), digits);
		});
	}

	/** BIGPOWXY$(a$, b$ [, n]): a^b for any real b (a < 0 only with an integer b). */
	static String powXY(String a, String b, int digits) {
		return run(() -> {
			BigDecimal x = parse(a), y = parse(b);
			if (isInteger(y) && y.abs().compareTo(MAX_EXPONENT) <= 0) {
				// y is an integer of at most 999999999 here, so intValue is exact.
				int n = y.intValue();
				if (digits > 0) return fin(x.pow(n, ctx(digits)), digits);
				x = strip(x);
				// The long product cannot overflow for any int n. A zero x with negative n still
				// throws in divide.
				if ((long) x.precision() * Math.abs((long) n) > MAX_PLAIN) {
					throw new ArithmeticException("exact power too long");
				}
				return n >= 0 ? x.pow(n) : ONE.divide(x.pow(-n));
			}
			return fin(power(x, y, ctx(digits)), digits);
		});
	}

	// ---------------------------------------------------------------- exp and logarithms

	/** BIGEXP$(a$ [, n]): e^a. */
	static String exponential(String a, int digits) {
		return unary(a, digits, BigNumber::exp);
	}

	/** BIGLN$ / BIGLOG$(a$ [, n]): natural logarithm. */
	static String naturalLog(String a, int digits) {
		return unary(a, digits, BigNumber::ln);
	}

	/** BIGLOGB$(a$, b$ [, n]): logarithm of a to the base b. */
	static String logBase(String a, String b, int digits) {
		return run(() -> {
			BigDecimal x = parse(a), base = parse(b);
			MathContext w = ctx(digits);
			BigDecimal lb = ln(base, w);
			// ln(1) comes out exactly zero because lnCore returns ZERO when m - 1 is 0, so base 1
			// is refused here instead of dividing by zero.
			if (lb.signum() == 0) throw new ArithmeticException("logarithm to the base 1");
			return fin(ln(x, w).divide(lb, w), digits);
		});
	}

	// ---------------------------------------------------------------- constants and angles

	/** BIGPI$([n]): pi to n significant digits. */
	static String piConstant(int digits) {
		return run(() -> fin(pi(ctx(digits)), digits));
	}

	/** BIGE$([n]): e to n significant digits. */
	static String eConstant(int digits) {
		return run(() -> fin(exp(ONE, ctx(digits)), digits));
	}

	/** BIGMODPI$(a$ [, n]): a modulo pi, in [0, pi). */
	static String modPi(String a, int digits) {
		// FLOOR makes n = floor(a / pi), so the remainder lies in [0, pi).
		return unary(a, digits, (x, w) -> reduce(x, ONE, RoundingMode.FLOOR, w)[1]);
	}

	/** BIGMOD2PI$(a$ [, n]): a modulo 2 pi, in [0, 2 pi). */
	static String mod2Pi(String a, int digits) {
		return unary(a, digits, (x, w) -> reduce(x, TWO, RoundingMode.FLOOR, w)[1]);
	}

	/** BIGDEG$(a$ [, n]): radians to degrees. */
	static String toDegrees(String a, int digits) {
		return unary(a, digits, (x, w) -> x.multiply(C180).divide(pi(w), w));
	}

	/** BIGRAD$(a$ [, n]): degrees to radians. */
	static String toRadians(String a, int digits) {
		return unary(a, digits, (x, w) -> x.multiply(pi(w)).divide(C180, w));
	}

	// ---------------------------------------------------------------- trigonometry

	/** BIGSIN$(a$ [, n]). */
	static String sine(String a, int digits) {
		return unary(a, digits, (x, w) -> sinCos(x, w)[0]);
	}

	/** BIGCOS$(a$ [, n]). */
	static String cosine(String a, int digits) {
		return unary(a, digits, (x, w) -> sinCos(x, w)[1]);
	}

	/** BIGTAN$(a$ [, n]): fails where the cosine is exactly 0 (90° in DEGREE mode). */
	static String tangent(String a, int digits) {
		return unary(a, digits, (x, w) -> {
			BigDecimal[] sc = sinCos(x, w);
			return sc[0].divide(sc[1], w);
		});
	}

	/** BIGCOT$(a$ [, n]): fails where the sine is exactly 0. */
	static String cotangent(String a, int digits) {
		return unary(a, digits, (x, w) -> {
			BigDecimal[] sc = sinCos(x, w);
			return sc[1].divide(sc[0], w);
		});
	}

	/** BIGASIN$(a$ [, n]): -1 <= a <= 1. */
	static String arcSine(String a, int digits) {
		return unary(a, digits, (x, w) -> angleOut(asin(x, w), w));
	}

	/** BIGACOS$(a$ [, n]): -1 <= a <= 1. */
	static String arcCosine(String a, int digits) {
		return unary(a, digits, (x, w) -> angleOut(acos(x, w), w));
	}

	/** BIGATAN$(a$ [, n]). */
	static String arcTangent(String a, int digits) {
		return unary(a, digits, (x, w) -> angleOut(atan(x, w), w));
	}

	// ---------------------------------------------------------------- scientific notation

	/** BIGSCINOT$(a$): scientific notation d.ddd…E±n (BIGFIXDECIMAL decimals in the mantissa). */
	static String toScientific(String a) {
		try {
			checkOutputSettings();
			return expForm(strip(parse(a)), 1, false);
		} catch (ArithmeticException e) {
			throw failure(e);
		}
	}

	// ================================================================ input and output

	/** Parses a big number; NumberFormatException unless it is sign, digits, point, exponent. */
	static BigDecimal parse(String s) {
		if (s == null) throw new NumberFormatException("null");
		String t = s.trim();
		if (!NUMBER.matcher(t).matches()) throw new NumberFormatException("not a number: " + s);
		return new BigDecimal(t);
	}

	/** Writes a result according to BIGFIXDECIMAL, its force flag and BIGPADDIGITS. */
	static String out(BigDecimal v) {
		checkOutputSettings();
		v = strip(v);
		if (forceEn && v.signum() != 0) return expForm(v, 3, true);
		// At least one integer digit is counted because 0.05 (exponent -2) still prints "0.05".
		long intDigits = Math.max(1, exponent(v) + 1);
		long decimals = fixDecimals >= 0 ? fixDecimals : Math.max(0, v.scale());
		// This is tested before setScale and toPlainString, so a huge result is never built in
		// plain form: 1E+200000 has 200001 integer digits and goes to expForm.
		if (intDigits + decimals > MAX_PLAIN) return expForm(v, 1, false);
		if (fixDecimals >= 0) v = v.setScale(fixDecimals, HALF_UP);
		return pad(v.toPlainString());
	}

	private interface Calc {
		BigDecimal get();
	}

	private interface Unary {
		BigDecimal apply(BigDecimal x, MathContext work);
	}

	/** Runs a calculation and writes its result; arithmetic failures become NumberFormatException. */
	private static String run(Calc calc) {
		try {
			return out(calc.get());
		} catch (ArithmeticException e) {
			throw failure(e);
		}
	}

	/** A function of one number computed with guard digits and rounded to digits. */
	private static String unary(String a, int digits, Unary f) {
		return run(() -> {
			BigDecimal x = parse(a);
			return fin(f.apply(x, ctx(digits)), digits);
		});
	}

	private static NumberFormatException failure(ArithmeticException e) {
		NumberFormatException n = new NumberFormatException(e.getMessage());
		n.initCause(e);
		return n;
	}

	private static void checkOutputSettings() {
		// The setters accept any size, and either value above MAX_PLAIN would make every plain
		// result too long.
		if (fixDecimals > MAX_PLAIN || padDigits > MAX_PLAIN) throw new ArithmeticException("result too long");
	}

	/** Mantissa and exponent; the exponent is a multiple of step (1 scientific, 3 engineering). */
	private static String expForm(BigDecimal v, int step, boolean withPad) {
		BigDecimal m = BigDecimal.ZERO;
		long e = 0;
		if (v.signum() != 0) {
			// floorDiv keeps negative exponents stepping down: 0.00012 has exponent -4,
			// engineering gives e = -6 and mantissa 120.
			e = floorDiv(exponent(v), step) * step;
			m = mantissa(v, e);
		}
		if (fixDecimals >= 0) {
			BigDecimal r = m.setScale(fixDecimals, HALF_UP);
			// Rounding can carry the mantissa to the next power: 9.996 with 2 decimals becomes
			// 10.00, so it is redone with e = 1 as 1.00E+1.
			if (r.abs().compareTo(BigDecimal.TEN.pow(step)) >= 0) {
				e += step;
				r = mantissa(v, e).setScale(fixDecimals, HALF_UP);
			}
			m = r;
		}
		String s = m.toPlainString();
		return (withPad ? pad(s) : s) + (e < 0 ? "E-" : "E+") + Math.abs(e);
	}

	/** v / 10^e, built without an intermediate scale overflow. */
	private static BigDecimal mantissa(BigDecimal v, long e) {
		// Only the scale is set, with no division. For 12345 (exponent 4) with e = 3, the scale is
		// 5 - 1 - 1 = 3, giving 12.345.
		return new BigDecimal(v.unscaledValue(), (int) (v.precision() - 1 - (exponent(v) - e)));
	}

	private static String pad(String s) {
		int start = s.startsWith("-") ? 1 : 0, dot = s.indexOf('.');
		int intLength = (dot < 0 ? s.length() : dot) - start;
		// The sign stays in front of the zeros: padDigits 5 turns "-12.5" into "-00012.5".
		if (padDigits <= intLength) return s;
		StringBuilder b = new StringBuilder(s.length() + padDigits).append(s, 0, start);
		for (int i = intLength; i < padDigits; i++) b.append('0');
		return b.append(s, start, s.length()).toString();
	}

	// ================================================================ helpers

	/** v without trailing zeros (0 as plain 0); long runs of zeros are divided out in chunks. */
	private static BigDecimal strip(BigDecimal v) {
		if (v.signum() == 0) return BigDecimal.ZERO;
		BigInteger u = v.unscaledValue();
		// A last digit other than 0 means there are no trailing zeros.
		if (u.mod(BigInteger.TEN).signum() != 0) return v;
		int k = u.getLowestSetBit(); // 10^z divides u only if 2^z does
		// Beyond this, k starts at an upper bound of the zero count; each miss halves it and each
		// hit removes k zeros at once.
		if (k < 64) return v.stripTrailingZeros();
		long scale = v.scale();
		while (k > 0) {
			BigInteger[] qr = u.divideAndRemainder(BigInteger.TEN.pow(k));
			if (qr[1].signum() == 0) {
				u = qr[0];
				scale -= k;
				k = Math.min(k, u.getLowestSetBit());
			} else {
				k /= 2;
			}
		}
		// The scale only falls in the loop, so only the low int limit can be passed.
		if (scale < Integer.MIN_VALUE) throw new ArithmeticException("exponent overflow");
		return new BigDecimal(u, (int) scale);
	}

	/** Decimal exponent of the leading digit (v = d.ddd × 10^exponent). */
	private static long exponent(BigDecimal v) {
		return (long) v.precision() - v.scale() - 1;
	}

	private static long floorDiv(long a, long b) {
		long q = a / b;
		// Java division truncates toward zero; this rounds down instead: floorDiv(-4, 3) = -2, not
		// -1.
		return (a % b != 0 && a < 0) ? q - 1 : q;
	}

	private static boolean isInteger(BigDecimal v) {
		return v.signum() == 0 || strip(v).scale() <= 0;
	}

	private static void checkDigits(int digits) {
		if (digits < 0 || digits > MAX_DIGITS) throw new ArithmeticException("illegal digit count");
	}

	/** Refuses an exact quotient of more than MAX_PLAIN integer digits. */
	private static void checkSpan(BigDecimal x, BigDecimal y) {
		// This compares leading-digit exponents: 1E+200001 / 1 would have more than MAX_PLAIN
		// integer digits.
		if (x.signum() != 0 && exponent(x) - exponent(y) > MAX_PLAIN) {
			throw new ArithmeticException("quotient too long");
		}
	}

	/** Working precision for a result of digits significant digits (0 = unlimited: refused). */
	private static MathContext ctx(int digits) {
		if (digits == 0) throw new ArithmeticException("no exact result with unlimited digits");
		checkDigits(digits);
		return new MathContext(digits + GUARD, HALF_UP);
	}

	private static MathContext more(MathContext mc, long extra) {
		long p = mc.getPrecision() + Math.max(0, extra);
		// The cap of 3 × MAX_DIGITS also bounds precisions derived from data, such as exponent(t)
		// in power.
		if (p > 3L * MAX_DIGITS) throw new ArithmeticException("too many digits");
		return new MathContext((int) p, HALF_UP);
	}

	private static BigDecimal fin(BigDecimal v, int digits) {
		return v.round(new MathContext(digits, HALF_UP));
	}

	/** Exact a + b, or a + b rounded to BIGMAXDIGITS when the exact sum would be enormous. */
	private static BigDecimal sum(BigDecimal x, BigDecimal y) {
		// This roughly counts the digits of the exact sum from the highest leading digit to the
		// lowest decimal. 1E+300000 + 1E-5 spans 300007 digits, so it is rounded instead.
		long span = Math.max(exponent(x), exponent(y)) + Math.max(x.scale(), y.scale()) + 2;
		if (span <= 2L * MAX_PLAIN) return x.add(y);
		return fin(x.add(y, ctx(maxDigits)), maxDigits);
	}

	private static BigDecimal remainder(BigDecimal x, BigDecimal y) {
		// A zero divisor is left to BigDecimal.remainder to throw.
		if (y.signum() != 0) checkSpan(x, y);
		return x.remainder(y);
	}

	private static BigDecimal toInteger(BigDecimal x, RoundingMode mode) {
		return x.scale() > 0 ? x.setScale(0, mode) : x;
	}

	/** from × … × to, each factor with its factors 5 removed. */
	private static BigInteger product(long from, long to) {
		// Short ranges are multiplied directly; longer ones are split in half so that large
		// multiplications join numbers of similar size.
		if (to - from < 16) {
			BigInteger r = BigInteger.ONE;
			for (long i = from; i <= to; i++) {
				long f = i;
				while (f % 5 == 0) f /= 5;
				r = r.multiply(BigInteger.valueOf(f));
			}
			return r;
		}
		long mid = (from + to) >>> 1;
		return product(from, mid).multiply(product(mid + 1, to));
	}

	// ---------------------------------------------------------------- binary fixed point (series)

	/** Fraction bits for mc's precision relative to |x| (x up to about 10). */
	private static int bits(MathContext mc, BigDecimal x) {
		long extra = x.signum() == 0 ? 0 : Math.max(0, -exponent(x));
		// 3.3219… is log2(10), the bits per decimal digit. A small |x| adds digits to keep its
		// relative precision, and 64 bits absorb the truncations. Precision 20 with x = 1 gives 66
		// + 64 = 130 bits.
		return (int) ((mc.getPrecision() + extra) * 3.3219280948873626) + 64;
	}

	/** x × 2^bits, rounded to an integer. */
	private static BigInteger fixed(BigDecimal x, int bits) {
		return new BigDecimal(x.unscaledValue().shiftLeft(bits), x.scale())
				.setScale(0, RoundingMode.HALF_EVEN).unscaledValue();
	}

	private static BigDecimal unfixed(BigInteger u, int bits, MathContext mc) {
		return new BigDecimal(u).divide(new BigDecimal(BigInteger.ONE.shiftLeft(bits)), mc);
	}

	/** a × b / 2^bits, truncated toward zero. */
	private static BigInteger mul(BigInteger a, BigInteger b, int bits) {
		BigInteger p = a.multiply(b);
		// shiftRight rounds negative numbers down, so the magnitude is shifted to truncate toward
		// zero.
		return p.signum() < 0 ? p.negate().shiftRight(bits).negate() : p.shiftRight(bits);
	}

	/** x + x^3/3 + x^5/5 + … (sign -1: atan, +1: atanh) for small |x|. */
	private static BigDecimal oddSeries(BigDecimal v, int sign, MathContext mc) {
		int bits = bits(mc, v);
		BigInteger x = fixed(v, bits), x2 = mul(x, x, bits), power = x, sum = x;
		// Negating x² makes the terms alternate for atan. The loop ends when a term truncates to
		// 0, so |x| must be well below 1.
		if (sign < 0) x2 = x2.negate();
		for (long k = 3; power.signum() != 0; k += 2) {
			power = mul(power, x2, bits);
			sum = sum.add(power.divide(BigInteger.valueOf(k)));
		}
		return unfixed(sum, bits, mc);
	}

	// ---------------------------------------------------------------- roots

	/** n-th root rounded to digits, or (digits 0) the exact root. */
	private static BigDecimal rootOf(BigDecimal x, int n, int digits) {
		return digits == 0 ? exactRoot(x, n) : fin(root(x, n, ctx(digits)), digits);
	}

	private static BigDecimal exactRoot(BigDecimal x, int n) {
		if (x.signum() == 0) return BigDecimal.ZERO;
		// An exact root has no more digits than x, so 2 extra digits suffice; the pow check below
		// decides.
		BigDecimal r = strip(root(x, n, more(new MathContext(strip(x).precision()), 2)));
		// Bounding precision × n keeps r.pow(n) from growing beyond twice MAX_PLAIN digits.
		if ((long) r.precision() * n > 2L * MAX_PLAIN || r.pow(n).compareTo(x) != 0) {
			throw new ArithmeticException("root is not exact");
		}
		return r;
	}

	/** n-th root (n >= 1) by Newton's iteration; odd roots of negative numbers are negative. */
	private static BigDecimal root(BigDecimal x, int n, MathContext mc) {
		if (x.signum() < 0) {
			if ((n & 1) == 0) throw new ArithmeticException("even root of a negative number");
			return root(x.negate(), n, mc).negate();
		}
		if (x.signum() == 0 || n == 1) return x.round(mc);
		MathContext w = more(mc, 3);
		if (n > 64) return exp(ln(x, w).divide(BigDecimal.valueOf(n), w), mc);
		// This splits x = m × 10^(q n) so the double m stays in range for any x. For the square
		// root of 12345, q = 2, m = 1.2345 and the start is 111.1….
		long q = floorDiv(exponent(x), n);
		double m = x.scaleByPowerOfTen((int) (-q * n)).doubleValue(); // 1 <= m < 10^n
		BigDecimal y = new BigDecimal(Math.pow(m, 1.0 / n)).scaleByPowerOfTen((int) q);
		BigDecimal bn = BigDecimal.valueOf(n), bn1 = BigDecimal.valueOf(n - 1);
		// The iteration is capped at 100 steps; the stop test below normally ends it first.
		for (int i = 0; i < 100; i++) {
			BigDecimal next = y.multiply(bn1).add(x.divide(y.pow(n - 1, w), w)).divide(bn, w);
			// It stops when the step is within the last 3 working digits relative to the new
			// value.
			boolean done = next.subtract(y).abs().compareTo(
					next.scaleByPowerOfTen(3 - w.getPrecision())) <= 0;
			y = next;
			if (done) break;
		}
		return y.round(mc);
	}

	/** x^y for a real y through exp(y ln x). */
	private static BigDecimal power(BigDecimal x, BigDecimal y, MathContext w) {
		boolean negate = false;
		if (x.signum() <= 0) {
			if (x.signum() == 0) {
				if (y.signum() > 0) return BigDecimal.ZERO;
				if (y.signum() == 0) return ONE;
				throw new ArithmeticException("division by zero");
			}
			if (!isInteger(y)) throw new ArithmeticException("negative base with a fractional exponent");
			// An odd exponent gives a negative result: (-2)^3 = -8.
			negate = y.toBigInteger().testBit(0);
			x = x.negate();
		}
		BigDecimal t = y.multiply(ln(x, more(w, 2)));
		// Once |t| >= 10, its integer digits use up working precision that e^t needs in the
		// fraction, so ln is redone with exponent(t) + 3 more digits. For t ≈ 2300 that is 6 more.
		if (exponent(t) > 0) t = y.multiply(ln(x, more(w, exponent(t) + 3)));
		BigDecimal r = exp(t, w);
		return negate ? r.negate() : r;
	}

	// ---------------------------------------------------------------- exp and ln

	static BigDecimal exp(BigDecimal x, MathContext mc) {
		if (x.abs().compareTo(BigDecimal.TEN) <= 0) return expSmall(x, mc).round(mc);
		// x = k ln 10 + r with |r| < 1.2: e^x = e^r × 10^k
		if (exponent(x) > 9) throw new ArithmeticException("exponent overflow");
		// A k that is slightly off only makes |r| a little larger, because r is computed from k
		// itself.
		long k = Math.round(x.doubleValue() / Math.log(10));
		if (Math.abs(k) > 999999999L) throw new ArithmeticException("exponent overflow");
		// ln10 × k loses about as many digits as k has, so they are added back: k = 1000 gives 6
		// more.
		MathContext w = more(mc, Long.toString(Math.abs(k)).length() + 2);
		BigDecimal r = x.subtract(ln10(w).multiply(BigDecimal.valueOf(k)), w);
		return expSmall(r, more(mc, 2)).scaleByPowerOfTen((int) k).round(mc);
	}

	/** e^x for |x| <= 10: Taylor series of x / 2^s, then squared s times. */
	private static BigDecimal expSmall(BigDecimal x, MathContext mc) {
		if (x.signum() == 0) return ONE;
		int s = 0;
		// s halvings bring |x| / 2^s to at most 0.01: x = 10 takes s = 10, giving 10 / 1024 ≈
		// 0.0098.
		for (double d = Math.abs(x.doubleValue()); d > 0.01; d /= 2) s++;
		// Each squaring doubles the relative error, so s extra bits cover the s squarings.
		int bits = bits(mc, ONE) + s;
		BigInteger y = fixed(x, bits).shiftRight(s), sum = BigInteger.ONE.shiftLeft(bits), term = sum;
		for (int k = 1; term.signum() != 0; k++) {
			term = mul(term, y, bits).divide(BigInteger.valueOf(k));
			sum = sum.add(term);
		}
		// Squaring s times raises e^(x / 2^s) to the 2^s-th power, which is e^x.
		for (int i = 0; i < s; i++) sum = mul(sum, sum, bits);
		return unfixed(sum, bits, mc);
	}

	static BigDecimal ln(BigDecimal x, MathContext mc) {
		if (x.signum() <= 0) throw new ArithmeticException("logarithm of a number <= 0");
		long e = exponent(x); // x = m × 10^e, 1 <= m < 10
		if (e == -1 && x.compareTo(HALF) >= 0) e = 0; // keep 0.5 <= x < 1 whole (no cancellation)
		if (e == 0) return lnCore(x, mc);
		// Multiplying ln10 by e costs digits equal to e's length, so they are added.
		MathContext w = more(mc, Long.toString(Math.abs(e)).length() + 2);
		BigDecimal m = x.scaleByPowerOfTen((int) -e);
		return lnCore(m, w).add(ln10(w).multiply(BigDecimal.valueOf(e)), mc);
	}

	/** ln m for 0.5 <= m <= 10. */
	private static BigDecimal lnCore(BigDecimal m, MathContext mc) {
		MathContext w = more(mc, 3);
		BigDecimal d = m.subtract(ONE);
		if (d.signum() == 0) return BigDecimal.ZERO;
		// Here |t| < 0.005, so each atanh term gains more than 4 digits.
		if (d.abs().compareTo(HUNDREDTH) < 0) {
			// ln m = 2 atanh t, t = (m - 1) / (m + 1)
			return oddSeries(d.divide(m.add(ONE), w), 1, w).multiply(TWO).round(mc);
		}
		// Halley's iteration on e^y = m, y += 2 (m - e^y) / (m + e^y): it triples the correct
		// digits, so each step works with 3 times the digits of the one before
		BigDecimal y = new BigDecimal(Math.log(m.doubleValue()));
		// p counts correct digits: about 14 from the double start, then tripled each step. For 100
		// working digits this runs 14, 42, 100.
		for (int p = 14; p < w.getPrecision();) {
			p = Math.min(3 * p, w.getPrecision());
			MathContext wp = new MathContext(p + 5, HALF_UP);
			BigDecimal ey = expSmall(y, wp);
			y = y.add(TWO.multiply(m.subtract(ey, wp)).divide(m.add(ey, wp), wp), wp);
		}
		return y.round(mc);
	}

	private static synchronized BigDecimal ln10(MathContext mc) {
		// The value is recomputed only for a higher precision; lower requests round the cached
		// value, which holds 5 spare digits.
		if (ln10Precision < mc.getPrecision()) {
			ln10Cache = lnCore(BigDecimal.TEN, more(mc, 5));
			ln10Precision = mc.getPrecision();
		}
		return ln10Cache.round(mc);
	}

	// ---------------------------------------------------------------- pi and trigonometry

	/** pi = 16 atan(1/5) - 4 atan(1/239) (Machin), cached at the highest precision asked. */
	static synchronized BigDecimal pi(MathContext mc) {
		if (piPrecision < mc.getPrecision()) {
			int bits = bits(more(mc, 5), ONE);
			// shiftLeft 4 and 2 multiply by 16 and 4 in fixed point.
			BigInteger pi = atanInverse(5, bits).shiftLeft(4).subtract(atanInverse(239, bits).shiftLeft(2));
			piCache = unfixed(pi, bits, more(mc, 5));
			piPrecision = mc.getPrecision();
		}
		return piCache.round(mc);
	}

	/** atan(1/n) × 2^bits by its Taylor series. */
	private static BigInteger atanInverse(int n, int bits) {
		// This starts at 1/n in fixed point; each term divides by n² more, with integer
		// truncation.
		BigInteger n2 = BigInteger.valueOf((long) n * n), term = BigInteger.ONE.shiftLeft(bits).divide(BigInteger.valueOf(n));
		BigInteger sum = term;
		for (long k = 3; term.signum() != 0; k += 2) {
			term = term.divide(n2);
			BigInteger t = term.divide(BigInteger.valueOf(k));
			// k = 3, 7, 11… have bit 1 set and subtract; k = 5, 9… add.
			sum = (k & 2) != 0 ? sum.subtract(t) : sum.add(t);
		}
		return sum;
	}

	/**
	 * {n, r} with x = n × period + r, period = factor × pi, n rounded by mode. Retried with more
	 * digits when r comes out tiny, so r keeps its relative precision.
	 */
	private static BigDecimal[] reduce(BigDecimal x, BigDecimal factor, RoundingMode mode, MathContext mc) {
		// The working digits grow with x's integer digits, because subtracting n periods cancels
		// them.
		MathContext base = more(mc, Math.max(0, exponent(x) + 2)), w = base;
		for (int i = 0;; i++) {
			BigDecimal p = pi(w).multiply(factor), n = x.divide(p, 0, mode);
			BigDecimal r = x.subtract(p.multiply(n), w);
			// A remainder below 1 loses leading digits to cancellation, and -exponent(r) - 1 more
			// restores them: r ≈ 0.0003 (exponent -4) asks for 3 more.
			MathContext need = r.signum() == 0 ? base : more(base, -exponent(r) - 1);
			// It stops after 8 retries, when n = 0 (nothing was subtracted), or once the precision
			// suffices.
			if (i == 8 || n.signum() == 0 || need.getPrecision() <= w.getPrecision()) {
				return new BigDecimal[] { n, r };
			}
			w = need;
		}
	}

	/** {sin x, cos x}; x in radians or degrees according to the angle mode. */
	private static BigDecimal[] sinCos(BigDecimal x, MathContext mc) {
		MathContext w = more(mc, 2);
		BigDecimal n, r;
		if (radians) {
			// With period pi/2 and n rounded to nearest, r lies within [-pi/4, pi/4], where the
			// series is used.
			BigDecimal[] nr = reduce(x, HALF, RoundingMode.HALF_EVEN, w);
			n = nr[0];
			r = nr[1];
		} else {
			// exact reduction in degrees, so multiples of 90° give exact 0 and ±1
			if (exponent(x) > MAX_DIGITS) throw new ArithmeticException("angle too large");
			n = x.divide(C90, 0, RoundingMode.HALF_EVEN);
			r = x.subtract(C90.multiply(n));
			r = r.signum() == 0 ? BigDecimal.ZERO : r.multiply(pi(w)).divide(C180, w);
		}
		BigDecimal s = sinCosSeries(r, 1, w), c = sinCosSeries(r, 0, w);
		// BigInteger.mod is never negative, so negative n also maps to a quadrant 0 to 3. Case 1
		// uses sin(r + pi/2) = cos r and cos(r + pi/2) = -sin r.
		switch (n.toBigInteger().mod(BigInteger.valueOf(4)).intValue()) {
		case 1:
			return new BigDecimal[] { c, s.negate() };
		case 2:
			return new BigDecimal[] { s.negate(), c.negate() };
		case 3:
			return new BigDecimal[] { c.negate(), s };
		default:
			return new BigDecimal[] { s, c };
		}
	}

	/** sin r (first = 1, start at r) or cos r (first = 0, start at 1) for |r| <= pi/4. */
	private static BigDecimal sinCosSeries(BigDecimal r, int first, MathContext mc) {
		if (r.signum() == 0) return first == 1 ? BigDecimal.ZERO : ONE;
		// Sine bits scale with r to keep a small sine's relative precision, while cosine is near
		// 1.
		int bits = bits(mc, first == 1 ? r : ONE);
		BigInteger x = fixed(r, bits), x2 = mul(x, x, bits).negate();
		BigInteger term = first == 1 ? x : BigInteger.ONE.shiftLeft(bits), sum = term;
		for (long k = 1 + first; term.signum() != 0; k += 2) {
			// Each term is the previous one times -r² / (k (k + 1)): for sine, r × -r² / (2 × 3).
			term = mul(term, x2, bits).divide(BigInteger.valueOf(k * (k + 1)));
			sum = sum.add(term);
		}
		return unfixed(sum, bits, mc);
	}

	/** atan x in radians: atan x = pi/2 - atan(1/x) above 1, then halved angles, then Taylor. */
	private static BigDecimal atan(BigDecimal x, MathContext mc) {
		if (x.signum() == 0) return BigDecimal.ZERO;
		if (x.signum() < 0) return atan(x.negate(), mc).negate();
		MathContext w = more(mc, 5);
		if (x.compareTo(ONE) > 0) return pi(w).divide(TWO).subtract(atan(ONE.divide(x, w), w), mc);
		int halvings = 0;
		for (; x.compareTo(TENTH) > 0; halvings++) {
			// atan x = 2 atan(x / (1 + sqrt(1 + x²)))
			x = x.divide(ONE.add(root(ONE.add(x.multiply(x, w)), 2, w)), w);
		}
		// Each halving halves the angle, so the sum is multiplied back by 2^halvings. For x = 1
		// there are 3 halvings (0.414, 0.199, 0.0985) and a factor of 8.
		return oddSeries(x, -1, w).multiply(BigDecimal.valueOf(1L << halvings)).round(mc);
	}

	private static BigDecimal asin(BigDecimal x, MathContext mc) {
		int c = x.abs().compareTo(ONE);
		if (c > 0) throw new ArithmeticException("arcsine outside -1..1");
		// This is handled first because sqrt(1 - x²) below would be 0.
		if (c == 0) return pi(mc).divide(TWO).multiply(BigDecimal.valueOf(x.signum()));
		MathContext w = more(mc, 3);
		return atan(x.divide(root(ONE.subtract(x.multiply(x)), 2, w), w), mc);
	}

	private static BigDecimal acos(BigDecimal x, MathContext mc) {
		if (x.abs().compareTo(ONE) > 0) throw new ArithmeticException("arccosine outside -1..1");
		// This is handled first because 1 + x below would be 0.
		if (x.compareTo(ONE.negate()) == 0) return pi(mc);
		// acos x = 2 atan(sqrt((1 - x) / (1 + x))): no cancellation near x = 1
		MathContext w = more(mc, 3);
		return TWO.multiply(atan(root(ONE.subtract(x).divide(ONE.add(x), w), 2, w), mc));
	}

	/** A result angle in radians, converted to degrees in DEGREE mode. */
	private static BigDecimal angleOut(BigDecimal v, MathContext w) {
		return radians ? v : v.multiply(C180).divide(pi(w), w);
	}
}
