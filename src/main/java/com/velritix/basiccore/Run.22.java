package com.velritix.basiccore;
import android.app.Activity;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.View;
import java.util.Random;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener,
        View.OnClickListener {

    public static Random random;

    static ArrayCell[] arrayCells;

    private static CodeLine[] lines= null;
    private static int lineIndex= 0;
    private static int charPos= 0;

    // Reads the next token of the current line: 10001 ends the line, 1001 starts a number, 999 is unknown.
    private static int nextToken() {
        // Leading blanks are skipped first, so the end-of-line test and the first-character
        // dispatch both see the first non-blank character.
        skipSpaces();
        int tok;
        // Running out of characters gives the same 10001 code as a comment, so callers treat a
        // trailing comment and a real line end alike.
        if (charPos >= lines[lineIndex].text.length()) {
            tok = 10001;
        } else if (!isDigit(programCharAt(charPos)) && programCharAt(charPos) != '.') {
            // Upper-casing here lets one case label such as 'A' cover both "abs" and "ABS".
            char p0 = Character.toUpperCase(programCharAt(charPos));
            // Kept as a local only to shorten the many regionMatches calls that follow.
            String s = lines[lineIndex].text;
            switch (p0) {
                case '!':
                    charPos++;
                    return 33;
                // Only the opening quote is consumed; the caller reads the string body starting at
                // charPos.
                case '"':
                    charPos++;
                    return 34;
                case '%':
                    charPos++;
                    return 1018;
                case '&':
                    charPos++;
                    return 38;
                // An apostrophe starts a comment: it returns the end-of-line code, so nothing
                // after it on the line is tokenized.
                case '\'':
                    charPos++;
                    return 10001;
                case '(':
                    charPos++;
                    return 40;
                case ')':
                    charPos++;
                    return 41;
                case '*':
                    charPos++;
                    return 42;
                case '+':
                    charPos++;
                    return 43;
                case ',':
                    charPos++;
                    return 44;
                case '-':
                    charPos++;
                    return 45;
                case '/':
                    charPos++;
                    return 47;
                case ':':
                    charPos++;
                    return 58;
                case ';':
                    charPos++;
                    return 59;
                // charPos is advanced before the second character is peeked, so a lone '<' has
                // already been consumed when 60 is returned.
                case '<':
                    // "<<" becomes 1011. No other two-character form starting with '<' is
                    // recognised here; any following character is left for the next call.
                    if (programCharAt(++charPos) == '<') {
                        charPos++;
                        return 1011;
                    }
                    return 60;
                case '=':
                    charPos++;
                    return 61;
                // '>' can be extended twice: ">" gives 62, ">>" gives 1012 and ">>>" gives 1013.
                // Each peek comes after the increment, so exactly the matched characters are
                // consumed.
                case '>':
                    if (programCharAt(++charPos) == '>') {
                        if (programCharAt(++charPos) == '>') {
                            charPos++;
                            return 1013;
                        }
                        return 1012;
                    }
                    return 62;
                case '?':
                    charPos++;
                    return 63;
                // Keywords with no '$' need the next character to fail isIdentChar. That rejects
                // longer identifiers that only begin with a keyword, so "ABSX" is not taken as
                // ABS. It also makes the order of checks with a shared prefix unimportant: ATAN
                // cannot match "ATAN2" because the '2' after it fails the boundary test.
                case 'A':
                    if (s.regionMatches(true, charPos, "AND", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 1015;
                    }
                    if (s.regionMatches(true, charPos, "ABS", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 20021;
                    }
                    if (s.regionMatches(true, charPos, "ASIN", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 20007;
                    }
                    if (s.regionMatches(true, charPos, "ACOS", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 20008;
                    }
                    if (s.regionMatches(true, charPos, "ATAN", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 20009;
                    }
                    if (s.regionMatches(true, charPos, "ATAN2", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 20010;
                    }
                    if (s.regionMatches(true, charPos, "ASCII", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 20086;
                    }
                    // Checking the shared "ARR" prefix once lets input that does not begin with it
                    // skip the whole nested group.
                    if (s.regionMatches(true, charPos, "ARR", 0, 3)) {
                        // Names ending in '$' are matched without a boundary check, because the
                        // '$' already closes the name. As a result, any characters after the '$'
                        // are left for the next call.
                        if (s.regionMatches(true, charPos, "ARRFORMAT$", 0, 10)) {
                            charPos += 10;
                            return 45009;
                        }
                        if (s.regionMatches(true, charPos, "ARRSTR$", 0, 7)) {
                            charPos += 7;
                            return 45008;
                        }
                        if (s.regionMatches(true, charPos, "ARRVAL", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                            charPos += 6;
                            return 40002;
                        }
                        if (s.regionMatches(true, charPos, "ARRSUM", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                            charPos += 6;
                            return 20094;
                        }
                        if (s.regionMatches(true, charPos, "ARRASCII", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 40003;
                        }
                        if (s.regionMatches(true, charPos, "ARRCHR$", 0, 7)) {
                            charPos += 7;
                            return 30014;
                        }
                    }
                    if (s.regionMatches(true, charPos, "ARCRADIUS", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                        charPos += 9;
                        return 10182;
                    }
                    if (s.regionMatches(true, charPos, "ARCBOUNDED", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                        charPos += 10;
                        return 10181;
                    }
                    if (s.regionMatches(true, charPos, "AXISX", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10140;
                    }
                    if (s.regionMatches(true, charPos, "AXISY", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10141;
                    }
                    // The '$' form is matched by prefix alone, like the other '$' names.
                    if (s.regionMatches(true, charPos, "ANDROIDVERSION$", 0, 15)) {
                        charPos += 15;
                        return 30089;
                    }
                    break;
                case 'B':
                    // The BIG group is tested only after the "BIG" prefix matches. Names that
                    // start with "BI" but not "BIG", such as BINDEC and BIN$, are handled after
                    // the group.
                    if (s.regionMatches(true, charPos, "BIG", 0, 3)) {
                        if (s.regionMatches(true, charPos, "BIGADD$", 0, 7)) {
                            charPos += 7;
                            return 30019;
                        }
                        if (s.regionMatches(true, charPos, "BIGSUB$", 0, 7)) {
                            charPos += 7;
                            return 30020;
                        }
                        if (s.regionMatches(true, charPos, "BIGMULT$", 0, 8)) {
                            charPos += 8;
                            return 30021;
                        }
                        if (s.regionMatches(true, charPos, "BIGDIV$", 0, 7)) {
                            charPos += 7;
                            return 30022;
                        }
                        if (s.regionMatches(true, charPos, "BIGDIVREM$", 0, 10)) {
                            charPos += 10;
                            return 45007;
                        }
                        if (s.regionMatches(true, charPos, "BIGCOMPARE", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 20092;
                        }
                        if (s.regionMatches(true, charPos, "BIGMIN$", 0, 7)) {
                            charPos += 7;
                            return 30024;
                        }
                        if (s.regionMatches(true, charPos, "BIGMAX$", 0, 7)) {
                            charPos += 7;
                            return 30023;
                        }
                        if (s.regionMatches(true, charPos, "BIGSIGN", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 20093;
                        }
                        if (s.regionMatches(true, charPos, "BIGPOINTLEFT$", 0, 13)) {
                            charPos += 13;
                            return 30025;
                        }
                        if (s.regionMatches(true, charPos, "BIGPOINTRIGHT$", 0, 14)) {
                            charPos += 14;
                            return 30026;
                        }
                        if (s.regionMatches(true, charPos, "BIGABS$", 0, 7)) {
                            charPos += 7;
                            return 30027;
                        }
                        if (s.regionMatches(true, charPos, "BIGROUND$", 0, 9)) {
                            charPos += 9;
                            return 30028;
                        }
                        if (s.regionMatches(true, charPos, "BIGPOW$", 0, 7)) {
                            charPos += 7;
                            return 30029;
                        }
                        if (s.regionMatches(true, charPos, "BIGSQRT$", 0, 8)) {
                            charPos += 8;
                            return 30030;
                        }
                        if (s.regionMatches(true, charPos, "BIGSCINOT$", 0, 10)) {
                            charPos += 10;
                            return 30031;
                        }
                        if (s.regionMatches(true, charPos, "BIGFIXDECIMAL", 0, 13) && !isIdentChar(programCharAt(charPos + 13))) {
                            charPos += 13;
                            return 10006;
                        }
                        if (s.regionMatches(true, charPos, "BIGPADDIGITS", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 10007;
                        }
                        if (s.regionMatches(true, charPos, "BIGMAXDIGITS", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 10008;
                        }
                        if (s.regionMatches(true, charPos, "BIGPI$", 0, 6)) {
                            charPos += 6;
                            return 30032;
                        }
                        if (s.regionMatches(true, charPos, "BIGE$", 0, 5)) {
                            charPos += 5;
                            return 30033;
                        }
                        if (s.regionMatches(true, charPos, "BIGEXP$", 0, 7)) {
                            charPos += 7;
                            return 30034;
                        }
                        // BIGLN$ and BIGLOG$ return the same code, 30035, so the two spellings are
                        // interchangeable in the program text.
                        if (s.regionMatches(true, charPos, "BIGLN$", 0, 6)) {
                            charPos += 6;
                            return 30035;
                        }
                        if (s.regionMatches(true, charPos, "BIGLOG$", 0, 7)) {
                            charPos += 7;
                            return 30035;
                        }
                        // BIGLOGB$ is checked after BIGLOG$. That cannot capture it, because the
                        // "BIGLOG$" pattern needs '$' where BIGLOGB$ has 'B'.
                        if (s.regionMatches(true, charPos, "BIGLOGB$", 0, 8)) {
                            charPos += 8;
                            return 30036;
                        }
                        if (s.regionMatches(true, charPos, "BIGPOWXY$", 0, 9)) {
                            charPos += 9;
                            return 30037;
                        }
                        if (s.regionMatches(true, charPos, "BIGROOT$", 0, 8)) {
                            charPos += 8;
                            return 30038;
                        }
                        if (s.regionMatches(true, charPos, "BIGSIN$", 0, 7)) {
                            charPos += 7;
                            return 30039;
                        }
                        if (s.regionMatches(true, charPos, "BIGCOS$", 0, 7)) {
                            charPos += 7;
                            return 30040;
                        }
                        if (s.regionMatches(true, charPos, "BIGTAN$", 0, 7)) {
                            charPos += 7;
                            return 30041;
                        }
                        if (s.regionMatches(true, charPos, "BIGCOT$", 0, 7)) {
                            charPos += 7;
                            return 30042;
                        }
                        if (s.regionMatches(true, charPos, "BIGASIN$", 0, 8)) {
                            charPos += 8;
                            return 30043;
                        }
                        if (s.regionMatches(true, charPos, "BIGACOS$", 0, 8)) {
                            charPos += 8;
                            return 30044;
                        }
                        if (s.regionMatches(true, charPos, "BIGATAN$", 0, 8)) {
                            charPos += 8;
                            return 30045;
                        }
                        if (s.regionMatches(true, charPos, "BIGHYPOT$", 0, 9)) {
                            charPos += 9;
                            return 30046;
                        }
                        if (s.regionMatches(true, charPos, "BIGMODPI$", 0, 9)) {
                            charPos += 9;
                            return 30047;
                        }
                        if (s.regionMatches(true, charPos, "BIGMOD2PI$", 0, 10)) {
                            charPos += 10;
                            return 30048;
                        }
                        if (s.regionMatches(true, charPos, "BIGDEG$", 0, 7)) {
                            charPos += 7;
                            return 30049;
                        }
                        if (s.regionMatches(true, charPos, "BIGRAD$", 0, 7)) {
                            charPos += 7;
                            return 30050;
                        }
                        if (s.regionMatches(true, charPos, "BIGFACT$", 0, 8)) {
                            charPos += 8;
                            return 30051;
                        }
                        if (s.regionMatches(true, charPos, "BIGINT$", 0, 7)) {
                            charPos += 7;
                            return 30052;
                        }
                        if (s.regionMatches(true, charPos, "BIGFLOOR$", 0, 9)) {
                            charPos += 9;
                            return 30053;
                        }
                        if (s.regionMatches(true, charPos, "BIGCEIL$", 0, 8)) {
                            charPos += 8;
                            return 30054;
                        }
                        if (s.regionMatches(true, charPos, "BIGREM$", 0, 7)) {
                            charPos += 7;
                            return 30055;
                        }
                        if (s.regionMatches(true, charPos, "BIGMOD$", 0, 7)) {
                            charPos += 7;
                            return 30056;
                        }
                    }
                    if (s.regionMatches(true, charPos, "BINDEC", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 20083;
                    }
                    // BIN$ is matched as a plain prefix, so it has to be written with its '$' to
                    // reach 30013. Plain "BIN" falls through to 999.
                    if (s.regionMatches(true, charPos, "BIN$", 0, 4)) {
                        charPos += 4;
                        return 30013;
                    }
                    if (s.regionMatches(true, charPos, "BASICVERSION$", 0, 13)) {
                        charPos += 13;
                        return 30090;
                    }
                    if (s.regionMatches(true, charPos, "BLUETOOTH", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                        charPos += 9;
                        return 10065;
                    }
                    // Commands starting with "BT" are grouped behind one prefix test, as with the
                    // other device families.
                    if (s.regionMatches(true, charPos, "BT", 0, 2)) {
                        // BTREAD$ is tested before BTREAD. The bare form would not match "BTREAD$"
                        // anyway, because it needs a non-identifier character after the name,
                        // unless isIdentChar accepts '$'.
                        if (s.regionMatches(true, charPos, "BTREAD$", 0, 7)) {
                            charPos += 7;
                            return 30072;
                        }
                        if (s.regionMatches(true, charPos, "BTGETSIZE", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 20072;
                        }
                        if (s.regionMatches(true, charPos, "BTGETSTATE", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 20071;
                        }
                        if (s.regionMatches(true, charPos, "BTCONNECT", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 10067;
                        }
                        if (s.regionMatches(true, charPos, "BTLISTEN", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 10068;
                        }
                        if (s.regionMatches(true, charPos, "BTCLOSE", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 10069;
                        }
                        if (s.regionMatches(true, charPos, "BTGETPAIRED$", 0, 12)) {
                            charPos += 12;
                            return 45010;
                        }
                        if (s.regionMatches(true, charPos, "BTGETERROR$", 0, 11)) {
                            charPos += 11;
                            return 30069;
                        }
                        if (s.regionMatches(true, charPos, "BTGETNAME$", 0, 10)) {
                            charPos += 10;
                            return 30070;
                        }
                        if (s.regionMatches(true, charPos, "BTGETADDRESS$", 0, 13)) {
                            charPos += 13;
                            return 30071;
                        }
                        if (s.regionMatches(true, charPos, "BTDISCOVERABLE", 0, 14)) {
                            charPos += 14;
                            return 10066;
                        }
                        // BTREAD, BTREADLN and BTREADUTF can sit in any order, because each one's
                        // boundary test rejects the longer names.
                        if (s.regionMatches(true, charPos, "BTREAD", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                            charPos += 6;
                            return 10167;
                        }
                        if (s.regionMatches(true, charPos, "BTREADLN", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 10168;
                        }
                        if (s.regionMatches(true, charPos, "BTREADUTF", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 10169;
                        }
                        if (s.regionMatches(true, charPos, "BTWRITE", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 10070;
                        }
                        if (s.regionMatches(true, charPos, "BTWRITELN", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 10170;
                        }
                        if (s.regionMatches(true, charPos, "BTWRITEUTF", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 10171;
                        }
                    }
                    break;
                case 'C':
                    // Under 'C', the word-boundary test is what keeps pairs apart: COS versus
                    // COSH, COLOR versus COLORRGBA, and COPY versus COPYBITMAP and COPYSURFACE.
                    if (s.regionMatches(true, charPos, "CASE", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 10019;
                    }
                    if (s.regionMatches(true, charPos, "CEIL", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 20024;
                    }
                    if (s.regionMatches(true, charPos, "CHDIR", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10046;
                    }
                    // CHR$ is matched by prefix alone, so a following identifier character does
                    // not stop the match.
                    if (s.regionMatches(true, charPos, "CHR$", 0, 4)) {
                        charPos += 4;
                        return 30000;
                    }
                    if (s.regionMatches(true, charPos, "CIRCLE", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 10134;
                    }
                    if (s.regionMatches(true, charPos, "CLOSE", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10032;
                    }
                    if (s.regionMatches(true, charPos, "CLS", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 10098;
                    }
                    if (s.regionMatches(true, charPos, "COLOR", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10130;
                    }
                    if (s.regionMatches(true, charPos, "COLORRGBA", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                        charPos += 9;
                        return 10131;
                    }
                    if (s.regionMatches(true, charPos, "COPY", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 10043;
                    }
                    if (s.regionMatches(true, charPos, "COPYBITMAP", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                        charPos += 10;
                        return 50003;
                    }
                    if (s.regionMatches(true, charPos, "COPYSURFACE", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                        charPos += 11;
                        return 50002;
                    }
                    if (s.regionMatches(true, charPos, "COS", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 20004;
                    }
                    if (s.regionMatches(true, charPos, "COSH", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 20005;
                    }
                    if (s.regionMatches(true, charPos, "CREATEARRAYLIST", 0, 15) && !isIdentChar(programCharAt(charPos + 15))) {
                        charPos += 15;
                        return 50016;
                    }
                    if (s.regionMatches(true, charPos, "CREATEBITMAP", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                        charPos += 12;
                        return 50001;
                    }
                    if (s.regionMatches(true, charPos, "CREATEHASHTABLE", 0, 15) && !isIdentChar(programCharAt(charPos + 15))) {
                        charPos += 15;
                        return 50018;
                    }
                    if (s.regionMatches(true, charPos, "CREATEQUEUE", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                        charPos += 11;
                        return 50015;
                    }
                    if (s.regionMatches(true, charPos, "CREATESPARSEARRAY", 0, 17) && !isIdentChar(programCharAt(charPos + 17))) {
                        charPos += 17;
                        return 50017;
                    }
                    if (s.regionMatches(true, charPos, "CREATESTACK", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                        charPos += 11;
                        return 50014;
                    }
                    if (s.regionMatches(true, charPos, "CUBERT", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 20020;
                    }
                    break;
                case 'D':
                    // DO needs a boundary as well. Without it, every word starting with "DO" would
                    // be read as the loop keyword.
                    if (s.regionMatches(true, charPos, "DO", 0, 2) && !isIdentChar(programCharAt(charPos + 2))) {
                        charPos += 2;
                        return 10022;
                    }
                    if (s.regionMatches(true, charPos, "DRAWTEXT", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                        charPos += 8;
                        return 10138;
                    }
                    if (s.regionMatches(true, charPos, "DRAWBITMAP", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                        charPos += 10;
                        return 10139;
                    }
                    if (s.regionMatches(true, charPos, "DELETE", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 10042;
                    }
                    if (s.regionMatches(true, charPos, "DIALOG", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 10103;
                    }
                    // DIR$ and DIR both return 45003, so the '$' is optional for this name. The
                    // '$' form is tested first because the bare form would reject "DIR$" only if
                    // isIdentChar treats '$' as a non-identifier character.
                    if (s.regionMatches(true, charPos, "DIR$", 0, 4)) {
                        charPos += 4;
                        return 45003;
                    }
                    if (s.regionMatches(true, charPos, "DIR", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 45003;
                    }
                    if (s.regionMatches(true, charPos, "DIM", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 10009;
                    }
                    // DIST3D is listed before DIST. The order does not matter for correctness,
                    // because the boundary test on DIST rejects the '3' that follows.
                    if (s.regionMatches(true, charPos, "DIST3D", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 20030;
                    }
                    if (s.regionMatches(true, charPos, "DIST", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 20029;
                    }
                    // DEGREE returns 10005 and DEG returns 20011; they are separate tokens, not
                    // spellings of one.
                    if (s.regionMatches(true, charPos, "DEGREE", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 10005;
                    }
                    if (s.regionMatches(true, charPos, "DEG", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 20011;
                    }
                    if (s.regionMatches(true, charPos, "DEVICEID$", 0, 9)) {
                        charPos += 9;
                        return 30058;
                    }
                    break;
                case 'E':
                    // ELSE and ELSEIF are told apart by the boundary check, so ELSE cannot swallow
                    // the first four letters of ELSEIF.
                    if (s.regionMatches(true, charPos, "ELSE", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 10015;
                    }
                    if (s.regionMatches(true, charPos, "ELSEIF", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 10016;
                    }
                    if (s.regionMatches(true, charPos, "ENDIF", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10017;
                    }
                    if (s.regionMatches(true, charPos, "EXIT", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 10024;
                    }
                    if (s.regionMatches(true, charPos, "EOF", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 20034;
                    }
                    if (s.regionMatches(true, charPos, "EDIT", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 10027;
                    }
                    if (s.regionMatches(true, charPos, "EXP", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 20016;
                    }
                    // This single-letter match ignores case, so both "e" and "E" become 20000 when
                    // followed by a non-identifier character. A one-letter variable named E
                    // therefore never reaches the identifier path.
                    if (s.regionMatches(true, charPos, "e", 0, 1) && !isIdentChar(programCharAt(charPos + 1))) {
                        charPos++;
                        return 20000;
                    }
                    // END is tested after the one-letter "e". They cannot clash, because the 'N'
                    // following 'E' fails that boundary test.
                    if (s.regionMatches(true, charPos, "END", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 10002;
                    }
                    break;
                case 'F':
                    if (s.regionMatches(true, charPos, "FOR", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 10020;
                    }
                    if (s.regionMatches(true, charPos, "FIXDECIMAL", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                        charPos += 10;
                        return 10106;
                    }
                    // FORMAT$ and FORMATTIME$ cannot clash: "FORMAT$" needs '$' at the seventh
                    // position, where FORMATTIME$ has 'T'.
                    if (s.regionMatches(true, charPos, "FORMAT$", 0, 7)) {
                        charPos += 7;
                        return 30018;
                    }
                    if (s.regionMatches(true, charPos, "FORMATTIME$", 0, 11)) {
                        charPos += 11;
                        return 30017;
                    }
                    if (s.regionMatches(true, charPos, "FLOOR", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 20023;
                    }
                    // The FTP commands are grouped behind a single "FTP" prefix test.
                    if (s.regionMatches(true, charPos, "FTP", 0, 3)) {
                        if (s.regionMatches(true, charPos, "FTPOPEN", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 10076;
                        }
                        if (s.regionMatches(true, charPos, "FTPCLOSE", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 10077;
                        }
                        if (s.regionMatches(true, charPos, "FTPGETSTATE", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 20076;
                        }
                        if (s.regionMatches(true, charPos, "FTPGETERROR$", 0, 12)) {
                            charPos += 12;
                            return 30078;
                        }
                        if (s.regionMatches(true, charPos, "FTPGETREPLY$", 0, 12)) {
                            charPos += 12;
                            return 30079;
                        }
                        if (s.regionMatches(true, charPos, "FTPCHDIR", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 10078;
                        }
                        if (s.regionMatches(true, charPos, "FTPGETDIR$", 0, 10)) {
                            charPos += 10;
                            return 30080;
                        }
                        // FTPDIR$ and FTPDIRFULL$ differ at the seventh character, '$' versus 'F',
                        // so either order works.
                        if (s.regionMatches(true, charPos, "FTPDIR$", 0, 7)) {
                            charPos += 7;
                            return 45004;
                        }
                        if (s.regionMatches(true, charPos, "FTPDIRFULL$", 0, 11)) {
                            charPos += 11;
                            return 45005;
                        }
                        if (s.regionMatches(true, charPos, "FTPMKDIR", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 10083;
                        }
                        if (s.regionMatches(true, charPos, "FTPRMDIR", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 10084;
                        }
                        if (s.regionMatches(true, charPos, "FTPGET", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                            charPos += 6;
                            return 10079;
                        }
                        if (s.regionMatches(true, charPos, "FTPPUT", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                            charPos += 6;
                            return 10080;
                        }
                        if (s.regionMatches(true, charPos, "FTPRENAME", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 10081;
                        }
                        if (s.regionMatches(true, charPos, "FTPDELETE", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 10082;
                        }
                        // FTPCMD$ still returns its token after showError is called, so tokenizing
                        // goes on past the obsolete name. The bare FTPCMD below is the current
                        // form, with a different code.
                        if (s.regionMatches(true, charPos, "FTPCMD$", 0, 7)) {
                            charPos += 7;
                            showError(Errors.ERR_OBSOLETE_FUNCTION);
                            return 45006;
                        }
                        if (s.regionMatches(true, charPos, "FTPCMD", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                            charPos += 6;
                            return 10156;
                        }
                    }
                    break;
                case 'G':
                    // GOTO and GOSUB are the flow-control keywords under 'G'; both need the
                    // boundary check.
                    if (s.regionMatches(true, charPos, "GOTO", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 10010;
                    }
                    if (s.regionMatches(true, charPos, "GOSUB", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10011;
                    }
                    if (s.regionMatches(true, charPos, "GRAPHICS", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                        charPos += 8;
                        return 10127;
                    }
                    if (s.regionMatches(true, charPos, "GRAPHAREA", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                        charPos += 9;
                        return 10142;
                    }
                    // GETGRAPHAREA sits outside the "GET" group but still matches. The group only
                    // returns on a match, so a failed "GET" group falls through to the later
                    // checks.
                    if (s.regionMatches(true, charPos, "GETGRAPHAREA", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                        charPos += 12;
                        return 40008;
                    }
                    if (s.regionMatches(true, charPos, "GRID", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 10143;
                    }
                    if (s.regionMatches(true, charPos, "GRAPHXY", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                        charPos += 7;
                        return 10144;
                    }
                    if (s.regionMatches(true, charPos, "GPS", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 10148;
                    }
                    if (s.regionMatches(true, charPos, "GLOBAL", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 10151;
                    }
                    // Inside the "GET" group, the bare GET (10174) is tested first. Its boundary
                    // test stops it from swallowing GETPIXEL and the other longer names.
                    if (s.regionMatches(true, charPos, "GET", 0, 3)) {
                        if (s.regionMatches(true, charPos, "GET", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                            charPos += 3;
                            return 10174;
                        }
                        // GETPIXEL and GETPIXELRGBA are told apart by the boundary check, as are
                        // GETBITMAPPIXEL and GETBITMAPPIXELRGBA.
                        if (s.regionMatches(true, charPos, "GETPIXEL", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 40009;
                        }
                        if (s.regionMatches(true, charPos, "GETBITMAPPIXEL", 0, 14) && !isIdentChar(programCharAt(charPos + 14))) {
                            charPos += 14;
                            return 40010;
                        }
                        if (s.regionMatches(true, charPos, "GETPIXELRGBA", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 40011;
                        }
                        if (s.regionMatches(true, charPos, "GETBITMAPPIXELRGBA", 0, 18) && !isIdentChar(programCharAt(charPos + 18))) {
                            charPos += 18;
                            return 40012;
                        }
                        if (s.regionMatches(true, charPos, "GETDIM", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                            charPos += 6;
                            return 40000;
                        }
                        if (s.regionMatches(true, charPos, "GETFREEMEM", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 20033;
                        }
                        if (s.regionMatches(true, charPos, "GETSENSORS", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 45002;
                        }
                        if (s.regionMatches(true, charPos, "GETACCELEROMETER", 0, 16) && !isIdentChar(programCharAt(charPos + 16))) {
                            charPos += 16;
                            return 40004;
                        }
                        if (s.regionMatches(true, charPos, "GETGYROSCOPE", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 40005;
                        }
                        if (s.regionMatches(true, charPos, "GETLIGHT", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 20095;
                        }
                        if (s.regionMatches(true, charPos, "GETMAGNETICFIELD", 0, 16) && !isIdentChar(programCharAt(charPos + 16))) {
                            charPos += 16;
                            return 40006;
                        }
                        if (s.regionMatches(true, charPos, "GETORIENTATION", 0, 14) && !isIdentChar(programCharAt(charPos + 14))) {
                            charPos += 14;
                            return 40007;
                        }
                        if (s.regionMatches(true, charPos, "GETPRESSURE", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 20096;
                        }
                        if (s.regionMatches(true, charPos, "GETPROXIMITY", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 20097;
                        }
                        if (s.regionMatches(true, charPos, "GETTEMPERATURE", 0, 14) && !isIdentChar(programCharAt(charPos + 14))) {
                            charPos += 14;
                            return 20098;
                        }
                        // GETGPSPROVIDER$ is a '$' name and needs no boundary test, unlike its
                        // GETGPS neighbours.
                        if (s.regionMatches(true, charPos, "GETGPSPROVIDER$", 0, 15)) {
                            charPos += 15;
                            return 30059;
                        }
                        if (s.regionMatches(true, charPos, "GETGPSACCURACY", 0, 14) && !isIdentChar(programCharAt(charPos + 14))) {
                            charPos += 14;
                            return 20099;
                        }
                        if (s.regionMatches(true, charPos, "GETGPSSTATUS", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 20100;
                        }
                        if (s.regionMatches(true, charPos, "GETGPSTIME", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 20101;
                        }
                        if (s.regionMatches(true, charPos, "GETALTITUDE", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 20102;
                        }
                        if (s.regionMatches(true, charPos, "GETBEARING", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 20103;
                        }
                        if (s.regionMatches(true, charPos, "GETLATITUDE", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 20104;
                        }
                        if (s.regionMatches(true, charPos, "GETLONGITUDE", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 20105;
                        }
                        if (s.regionMatches(true, charPos, "GETSPEED", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 20106;
                        }
                        if (s.regionMatches(true, charPos, "GETAUDIODURATION", 0, 16) && !isIdentChar(programCharAt(charPos + 16))) {
                            charPos += 16;
                            return 20042;
                        }
                        if (s.regionMatches(true, charPos, "GETAUDIOPOSITION", 0, 16) && !isIdentChar(programCharAt(charPos + 16))) {
                            charPos += 16;
                            return 20043;
                        }
                        if (s.regionMatches(true, charPos, "GETVIDEODURATION", 0, 16) && !isIdentChar(programCharAt(charPos + 16))) {
                            charPos += 16;
                            return 20044;
                        }
                        if (s.regionMatches(true, charPos, "GETVIDEOPOSITION", 0, 16) && !isIdentChar(programCharAt(charPos + 16))) {
                            charPos += 16;
                            return 20045;
                        }
                        if (s.regionMatches(true, charPos, "GETBITMAPWIDTH", 0, 14) && !isIdentChar(programCharAt(charPos + 14))) {
                            charPos += 14;
                            return 20046;
                        }
                        if (s.regionMatches(true, charPos, "GETBITMAPHEIGHT", 0, 15) && !isIdentChar(programCharAt(charPos + 15))) {
                            charPos += 15;
                            return 20047;
                        }
                        if (s.regionMatches(true, charPos, "GETTEXTWIDTH", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 20048;
                        }
                        if (s.regionMatches(true, charPos, "GETTEXTHEIGHT", 0, 13) && !isIdentChar(programCharAt(charPos + 13))) {
                            charPos += 13;
                            return 20049;
                        }
                        if (s.regionMatches(true, charPos, "GETCLIPBOARD$", 0, 13)) {
                            charPos += 13;
                            return 30060;
                        }
                        if (s.regionMatches(true, charPos, "GETBATTERYSTATUS", 0, 16) && !isIdentChar(programCharAt(charPos + 16))) {
                            charPos += 16;
                            return 20107;
                        }
                        if (s.regionMatches(true, charPos, "GETBATTERYLEVEL", 0, 15) && !isIdentChar(programCharAt(charPos + 15))) {
                            charPos += 15;
                            return 20108;
                        }
                        if (s.regionMatches(true, charPos, "GETBATTERYSCALE", 0, 15) && !isIdentChar(programCharAt(charPos + 15))) {
                            charPos += 15;
                            return 20109;
                        }
                        if (s.regionMatches(true, charPos, "GETBATTERYTEMP", 0, 14) && !isIdentChar(programCharAt(charPos + 14))) {
                            charPos += 14;
                            return 20110;
                        }
                        if (s.regionMatches(true, charPos, "GETBATTERYVOLTS", 0, 15) && !isIdentChar(programCharAt(charPos + 15))) {
                            charPos += 15;
                            return 20111;
                        }
                        if (s.regionMatches(true, charPos, "GETFILETIME", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 20113;
                        }
                        if (s.regionMatches(true, charPos, "GETFILESIZE", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 20112;
                        }
                        if (s.regionMatches(true, charPos, "GETSIZE", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 20134;
                        }
                        if (s.regionMatches(true, charPos, "GETTYPE", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 20135;
                        }
                        if (s.regionMatches(true, charPos, "GETOBJTYPE", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 20136;
                        }
                    }
                    break;
                case 'H':
                    if (s.regionMatches(true, charPos, "HYPOT", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 20013;
                    }
                    // HEX$ and HEXDEC differ at the fourth character, so their order has no
                    // effect.
                    if (s.regionMatches(true, charPos, "HEX$", 0, 4)) {
                        charPos += 4;
                        return 30016;
                    }
                    if (s.regionMatches(true, charPos, "HEXDEC", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 20085;
                    }
                    if (s.regionMatches(true, charPos, "HIDESKB", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                        charPos += 7;
                        return 10030;
                    }
                    // The HTTP group sits in front of the HTML group. Input such as "HTML..."
                    // fails the "HTTP" prefix and drops through to the next test.
                    if (s.regionMatches(true, charPos, "HTTP", 0, 4)) {
                        if (s.regionMatches(true, charPos, "HTTPGETCOOKIE$", 0, 14)) {
                            charPos += 14;
                            return 30081;
                        }
                        if (s.regionMatches(true, charPos, "HTTPSETCOOKIE", 0, 13) && !isIdentChar(programCharAt(charPos + 13))) {
                            charPos += 13;
                            return 10085;
                        }
                        if (s.regionMatches(true, charPos, "HTTPDOWNLOAD", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 20077;
                        }
                        // HTTPGET$ and HTTPPOST$ report the obsolete-function error but still
                        // return their own tokens. The bare HTTPGET and HTTPPOST forms below are
                        // separate tokens.
                        if (s.regionMatches(true, charPos, "HTTPGET$", 0, 8)) {
                            charPos += 8;
                            showError(Errors.ERR_OBSOLETE_FUNCTION);
                            return 30082;
                        }
                        if (s.regionMatches(true, charPos, "HTTPPOST$", 0, 9)) {
                            charPos += 9;
                            showError(Errors.ERR_OBSOLETE_FUNCTION);
                            return 30083;
                        }
                        if (s.regionMatches(true, charPos, "HTTPGET", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 10157;
                        }
                        if (s.regionMatches(true, charPos, "HTTPPOST", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 10158;
                        }
                        // HTTPGETERROR$ cannot be captured by HTTPGET: the boundary test fails on
                        // the 'E' that follows it.
                        if (s.regionMatches(true, charPos, "HTTPGETERROR$", 0, 13)) {
                            charPos += 13;
                            return 30084;
                        }
                    }
                    if (s.regionMatches(true, charPos, "HTML", 0, 4)) {
                        if (s.regionMatches(true, charPos, "HTMLBROWSER", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 10086;
                        }
                        if (s.regionMatches(true, charPos, "HTMLLOADDATA", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 10087;
                        }
                        if (s.regionMatches(true, charPos, "HTMLLOADFILE", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 10088;
                        }
                        if (s.regionMatches(true, charPos, "HTMLLOADURL", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 10089;
                        }
                        if (s.regionMatches(true, charPos, "HTMLINPUT", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 10090;
                        }
                        if (s.regionMatches(true, charPos, "HTMLESCAPE$", 0, 11)) {
                            charPos += 11;
                            return 30085;
                        }
                        if (s.regionMatches(true, charPos, "HTMLUNESCAPE$", 0, 13)) {
                            charPos += 13;
                            return 30086;
                        }
                    }
                    break;
                case 'I':
                    if (s.regionMatches(true, charPos, "IF", 0, 2) && !isIdentChar(programCharAt(charPos + 2))) {
                        charPos += 2;
                        return 10014;
                    }
                    // IIF$ returns 30001 and bare IIF returns 20078. The suffix chooses between
                    // two functions, not two spellings of one.
                    if (s.regionMatches(true, charPos, "IIF$", 0, 4)) {
                        charPos += 4;
                        return 30001;
                    }
                    if (s.regionMatches(true, charPos, "IIF", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 20078;
                    }
                    // Everything starting with "IS" goes into this group, and the "ISSQL" names
                    // are nested one level deeper.
                    if (s.regionMatches(true, charPos, "IS", 0, 2)) {
                        if (s.regionMatches(true, charPos, "ISBIGNUMBER", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 20035;
                        }
                        if (s.regionMatches(true, charPos, "ISNUMBER", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 20036;
                        }
                        if (s.regionMatches(true, charPos, "ISFILE", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                            charPos += 6;
                            return 20037;
                        }
                        if (s.regionMatches(true, charPos, "ISDIR", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                            charPos += 5;
                            return 20038;
                        }
                        if (s.regionMatches(true, charPos, "ISSQL", 0, 5)) {
                            if (s.regionMatches(true, charPos, "ISSQLBEFOREFIRST", 0, 16) && !isIdentChar(programCharAt(charPos + 16))) {
                                charPos += 16;
                                return 20051;
                            }
                            if (s.regionMatches(true, charPos, "ISSQLCURSOROPEN", 0, 15) && !isIdentChar(programCharAt(charPos + 15))) {
                                charPos += 15;
                                return 20050;
                            }
                            if (s.regionMatches(true, charPos, "ISSQLAFTERLAST", 0, 14) && !isIdentChar(programCharAt(charPos + 14))) {
                                charPos += 14;
                                return 20052;
                            }
                            if (s.regionMatches(true, charPos, "ISSQLCOLNULL", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                                charPos += 12;
                                return 20053;
                            }
                            if (s.regionMatches(true, charPos, "ISSQLFIRST", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                                charPos += 10;
                                return 20054;
                            }
                            if (s.regionMatches(true, charPos, "ISSQLLAST", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                                charPos += 9;
                                return 20055;
                            }
                        }
                        if (s.regionMatches(true, charPos, "ISTTSREADY", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 20039;
                        }
                        if (s.regionMatches(true, charPos, "ISTTSSPEAKING", 0, 13) && !isIdentChar(programCharAt(charPos + 13))) {
                            charPos += 13;
                            return 20040;
                        }
                        if (s.regionMatches(true, charPos, "ISMATCHOLSPD", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 20127;
                        }
                        if (s.regionMatches(true, charPos, "ISMATLUNONSINGULAR", 0, 18) && !isIdentChar(programCharAt(charPos + 18))) {
                            charPos += 18;
                            return 20129;
                        }
                        if (s.regionMatches(true, charPos, "ISMATQRFULLRANK", 0, 15) && !isIdentChar(programCharAt(charPos + 15))) {
                            charPos += 15;
                            return 20130;
                        }
                    }
                    // The ITEM names are grouped behind one prefix test.
                    if (s.regionMatches(true, charPos, "ITEM", 0, 4)) {
                        if (s.regionMatches(true, charPos, "ITEMCOUNT", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 20079;
                        }
                        if (s.regionMatches(true, charPos, "ITEMLOCATE", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 20080;
                        }
                        if (s.regionMatches(true, charPos, "ITEMADD$", 0, 8)) {
                            charPos += 8;
                            return 30088;
                        }
                        if (s.regionMatches(true, charPos, "ITEMINSERT$", 0, 11)) {
                            charPos += 11;
                            return 30061;
                        }
                        if (s.regionMatches(true, charPos, "ITEMEXTRACT$", 0, 12)) {
                            charPos += 12;
                            return 30062;
                        }
                        if (s.regionMatches(true, charPos, "ITEMREMOVE$", 0, 11)) {
                            charPos += 11;
                            return 30063;
                        }
                        if (s.regionMatches(true, charPos, "ITEMREPLACE$", 0, 12)) {
                            charPos += 12;
                            return 30064;
                        }
                        if (s.regionMatches(true, charPos, "ITEMJOIN$", 0, 9)) {
                            charPos += 9;
                            return 30065;
                        }
                        // ITEMSPLIT$ and ITEMSPLIT both return 45001, so the '$' is optional, as
                        // with DIR.
                        if (s.regionMatches(true, charPos, "ITEMSPLIT$", 0, 10)) {
                            charPos += 10;
                            return 45001;
                        }
                        if (s.regionMatches(true, charPos, "ITEMSPLIT", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 45001;
                        }
                    }
                    // INT, INSTR, INPUT and INPUTKEY share leading letters; each is kept apart
                    // only by its boundary check.
                    if (s.regionMatches(true, charPos, "INT", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 20022;
                    }
                    if (s.regionMatches(true, charPos, "INSTR", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 20091;
                    }
                    if (s.regionMatches(true, charPos, "INPUT", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10026;
                    }
                    if (s.regionMatches(true, charPos, "INPUTKEY", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                        charPos += 8;
                        return 10028;
                    }
                    break;
                case 'L':
                    if (s.regionMatches(true, charPos, "LOOP", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 10023;
                    }
                    if (s.regionMatches(true, charPos, "LINE", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 10133;
                    }
                    if (s.regionMatches(true, charPos, "LEN", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 20087;
                    }
                    if (s.regionMatches(true, charPos, "LEFT$", 0, 5)) {
                        charPos += 5;
                        return 30003;
                    }
                    if (s.regionMatches(true, charPos, "LOWER$", 0, 6)) {
                        charPos += 6;
                        return 30010;
                    }
                    // LN returns 20014 and LOG returns 20015; they are separate codes. LOG10 gets
                    // its own code, 20017, and the boundary test on LOG rejects the '1' that
                    // follows.
                    if (s.regionMatches(true, charPos, "LN", 0, 2) && !isIdentChar(programCharAt(charPos + 2))) {
                        charPos += 2;
                        return 20014;
                    }
                    if (s.regionMatches(true, charPos, "LOG", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 20015;
                    }
                    if (s.regionMatches(true, charPos, "LOG10", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 20017;
                    }
                    if (s.regionMatches(true, charPos, "LIST", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 10105;
                    }
                    // LET is recognised as 10000, the lowest statement code in this table.
                    if (s.regionMatches(true, charPos, "LET", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 10000;
                    }
                    if (s.regionMatches(true, charPos, "LOADBITMAP", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                        charPos += 10;
                        return 50000;
                    }
                    break;
                case 'M':
                    // MID$ is matched by prefix alone. It comes before MOD, MAX and MIN, which all
                    // need a boundary.
                    if (s.regionMatches(true, charPos, "MID$", 0, 4)) {
                        charPos += 4;
                        return 30005;
                    }
                    // MOD returns an operator code, 1017, in the same range as AND (1015) and OR
                    // (1016), not a function code.
                    if (s.regionMatches(true, charPos, "MOD", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 1017;
                    }
                    if (s.regionMatches(true, charPos, "MAX", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 20026;
                    }
                    if (s.regionMatches(true, charPos, "MIN", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 20027;
                    }
                    if (s.regionMatches(true, charPos, "MKDIR", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10044;
                    }
                    // The matrix names are grouped behind "MAT". Names that share a stem, such as
                    // MATLU, MATLUDET and MATLUSOLVE, are kept apart only by the boundary test
                    // after each candidate.
                    if (s.regionMatches(true, charPos, "MAT", 0, 3)) {
                        if (s.regionMatches(true, charPos, "MATDET", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                            charPos += 6;
                            return 20119;
                        }
                        if (s.regionMatches(true, charPos, "MATCOND", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 20120;
                        }
                        if (s.regionMatches(true, charPos, "MATRANK", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 20121;
                        }
                        if (s.regionMatches(true, charPos, "MATNORM1", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 20122;
                        }
                        if (s.regionMatches(true, charPos, "MATNORM2", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 20123;
                        }
                        if (s.regionMatches(true, charPos, "MATNORMF", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 20124;
                        }
                        if (s.regionMatches(true, charPos, "MATTRACE", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 20126;
                        }
                        if (s.regionMatches(true, charPos, "MATNORMINF", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 20125;
                        }
                        if (s.regionMatches(true, charPos, "MATADD", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                            charPos += 6;
                            return 40013;
                        }
                        if (s.regionMatches(true, charPos, "MATSUB", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                            charPos += 6;
                            return 40014;
                        }
                        if (s.regionMatches(true, charPos, "MATMULT", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 40015;
                        }
                        if (s.regionMatches(true, charPos, "MATSOLVE", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 40016;
                        }
                        if (s.regionMatches(true, charPos, "MATUMINUS", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 40017;
                        }
                        if (s.regionMatches(true, charPos, "MATRANDOM", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 40018;
                        }
                        if (s.regionMatches(true, charPos, "MATINVERSE", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 40019;
                        }
                        if (s.regionMatches(true, charPos, "MATIDENTITY", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 40020;
                        }
                        if (s.regionMatches(true, charPos, "MATTRANSPOSE", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 40021;
                        }
                        if (s.regionMatches(true, charPos, "MATSOLVETRANSPOSE", 0, 17) && !isIdentChar(programCharAt(charPos + 17))) {
                            charPos += 17;
                            return 40022;
                        }
                        // MATCHOL comes before MATCHOLSOLVE and MATCHOLTRIFACTOR. It cannot take
                        // them, because its boundary test fails on the 'S' or 'T' that follows.
                        if (s.regionMatches(true, charPos, "MATCHOL", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 50009;
                        }
                        if (s.regionMatches(true, charPos, "MATCHOLSOLVE", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 40024;
                        }
                        if (s.regionMatches(true, charPos, "MATCHOLTRIFACTOR", 0, 16) && !isIdentChar(programCharAt(charPos + 16))) {
                            charPos += 16;
                            return 40023;
                        }
                        if (s.regionMatches(true, charPos, "MATEIG", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                            charPos += 6;
                            return 50010;
                        }
                        if (s.regionMatches(true, charPos, "MATEIGREAL", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 40027;
                        }
                        if (s.regionMatches(true, charPos, "MATEIGVECTOR", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 40028;
                        }
                        if (s.regionMatches(true, charPos, "MATEIGIMAGINARY", 0, 15) && !isIdentChar(programCharAt(charPos + 15))) {
                            charPos += 15;
                            return 40026;
                        }
                        if (s.regionMatches(true, charPos, "MATEIGBLOCKDIAGONAL", 0, 19) && !isIdentChar(programCharAt(charPos + 19))) {
                            charPos += 19;
                            return 40025;
                        }
                        if (s.regionMatches(true, charPos, "MATLU", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                            charPos += 5;
                            return 50011;
                        }
                        if (s.regionMatches(true, charPos, "MATLUDET", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 20128;
                        }
                        if (s.regionMatches(true, charPos, "MATLUPIVOT", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 40029;
                        }
                        if (s.regionMatches(true, charPos, "MATLULOWERTRIFACTOR", 0, 19) && !isIdentChar(programCharAt(charPos + 19))) {
                            charPos += 19;
                            return 40030;
                        }
                        if (s.regionMatches(true, charPos, "MATLUUPPERTRIFACTOR", 0, 19) && !isIdentChar(programCharAt(charPos + 19))) {
                            charPos += 19;
                            return 40031;
                        }
                        if (s.regionMatches(true, charPos, "MATLUSOLVE", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 40032;
                        }
                        if (s.regionMatches(true, charPos, "MATQR", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                            charPos += 5;
                            return 50012;
                        }
                        if (s.regionMatches(true, charPos, "MATQRHOUSEHOLDERVECTORS", 0, 23) && !isIdentChar(programCharAt(charPos + 23))) {
                            charPos += 23;
                            return 40033;
                        }
                        if (s.regionMatches(true, charPos, "MATQRORTHOGONALFACTOR", 0, 21) && !isIdentChar(programCharAt(charPos + 21))) {
                            charPos += 21;
                            return 40034;
                        }
                        if (s.regionMatches(true, charPos, "MATQRTRIFACTOR", 0, 14) && !isIdentChar(programCharAt(charPos + 14))) {
                            charPos += 14;
                            return 40035;
                        }
                        if (s.regionMatches(true, charPos, "MATQRSOLVE", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 40036;
                        }
                        if (s.regionMatches(true, charPos, "MATSVD", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                            charPos += 6;
                            return 50013;
                        }
                        if (s.regionMatches(true, charPos, "MATSVDCOND", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 20131;
                        }
                        if (s.regionMatches(true, charPos, "MATSVDRANK", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 20133;
                        }
                        if (s.regionMatches(true, charPos, "MATSVDNORM2", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 20132;
                        }
                        if (s.regionMatches(true, charPos, "MATSVDLEFTSINGULAR", 0, 18) && !isIdentChar(programCharAt(charPos + 18))) {
                            charPos += 18;
                            return 40039;
                        }
                        if (s.regionMatches(true, charPos, "MATSVDRIGHTSINGULAR", 0, 19) && !isIdentChar(programCharAt(charPos + 19))) {
                            charPos += 19;
                            return 40040;
                        }
                        if (s.regionMatches(true, charPos, "MATSVDSINGULARVALUES", 0, 20) && !isIdentChar(programCharAt(charPos + 20))) {
                            charPos += 20;
                            return 40038;
                        }
                        if (s.regionMatches(true, charPos, "MATSVDSINGULARDIAGONAL", 0, 22) && !isIdentChar(programCharAt(charPos + 22))) {
                            charPos += 22;
                            return 40037;
                        }
                    }
                    break;
                case 'N':
                    // NOT gives 1014, next to AND and OR in the operator range, so an expression
                    // parser can tell it apart from statements.
                    if (s.regionMatches(true, charPos, "NOT", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 1014;
                    }
                    if (s.regionMatches(true, charPos, "NEXT", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 10021;
                    }
                    if (s.regionMatches(true, charPos, "NET", 0, 3)) {
                        if (s.regionMatches(true, charPos, "NETGETIP$", 0, 9)) {
                            charPos += 9;
                            return 30087;
                        }
                        if (s.regionMatches(true, charPos, "NETPING", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 20073;
                        }
                    }
                    break;
                case 'O':
                    if (s.regionMatches(true, charPos, "OVAL", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 10135;
                    }
                    // OR is tested after OVAL, and ORIENTATION comes later still. The boundary
                    // test keeps OR from taking the first two letters of ORIENTATION.
                    if (s.regionMatches(true, charPos, "OR", 0, 2) && !isIdentChar(programCharAt(charPos + 2))) {
                        charPos += 2;
                        return 1016;
                    }
                    if (s.regionMatches(true, charPos, "ON", 0, 2) && !isIdentChar(programCharAt(charPos + 2))) {
                        charPos += 2;
                        return 10012;
                    }
                    // OFF returns 1022. That is a modifier-range code, not a statement code.
                    if (s.regionMatches(true, charPos, "OFF", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 1022;
                    }
                    if (s.regionMatches(true, charPos, "OPEN", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 10031;
                    }
                    if (s.regionMatches(true, charPos, "OCT$", 0, 4)) {
                        charPos += 4;
                        return 30015;
                    }
                    if (s.regionMatches(true, charPos, "OCTDEC", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 20084;
                    }
                    if (s.regionMatches(true, charPos, "ORIENTATION", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                        charPos += 11;
                        return 10116;
                    }
                    break;
                case 'P':
                    if (s.regionMatches(true, charPos, "PARTIAL", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                        charPos += 7;
                        return 10177;
                    }
                    if (s.regionMatches(true, charPos, "PADDIGITS", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                        charPos += 9;
                        return 10107;
                    }
                    if (s.regionMatches(true, charPos, "PARSE$", 0, 6)) {
                        charPos += 6;
                        return 30057;
                    }
                    if (s.regionMatches(true, charPos, "PARSETIME", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                        charPos += 9;
                        return 20032;
                    }
                    // PI needs a boundary test; otherwise any identifier starting with "PI" would
                    // be read as the constant.
                    if (s.regionMatches(true, charPos, "PI", 0, 2) && !isIdentChar(programCharAt(charPos + 2))) {
                        charPos += 2;
                        return 20001;
                    }
                    if (s.regionMatches(true, charPos, "POINT", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10132;
                    }
                    if (s.regionMatches(true, charPos, "POLY", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 10183;
                    }
                    if (s.regionMatches(true, charPos, "POPUP", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10104;
                    }
                    if (s.regionMatches(true, charPos, "POW", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 20018;
                    }
                    if (s.regionMatches(true, charPos, "PRINT", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10025;
                    }
                    if (s.regionMatches(true, charPos, "PROGRESS", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                        charPos += 8;
                        return 10102;
                    }
                    if (s.regionMatches(true, charPos, "PUT", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 10175;
                    }
                    if (s.regionMatches(true, charPos, "PLAYAUDIO", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                        charPos += 9;
                        return 10117;
                    }
                    if (s.regionMatches(true, charPos, "PAUSEAUDIO", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                        charPos += 10;
                        return 10119;
                    }
                    if (s.regionMatches(true, charPos, "PLAYVIDEO", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                        charPos += 9;
                        return 10122;
                    }
                    if (s.regionMatches(true, charPos, "PAUSEVIDEO", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                        charPos += 10;
                        return 10124;
                    }
                    if (s.regionMatches(true, charPos, "PLAYYOUTUBE", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                        charPos += 11;
                        return 10097;
                    }
                    break;
                case 'R':
                    // RAD (20012) and RADIAN (10004) are distinct tokens, told apart by the
                    // boundary test.
                    if (s.regionMatches(true, charPos, "RAD", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 20012;
                    }
                    if (s.regionMatches(true, charPos, "RADIAN", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 10004;
                    }
                    if (s.regionMatches(true, charPos, "READ", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 10033;
                    }
                    // READFILEA and READFILEI cannot clash with READ, because READ's boundary test
                    // fails on the 'F'.
                    if (s.regionMatches(true, charPos, "READFILEA", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                        charPos += 9;
                        return 10036;
                    }
                    if (s.regionMatches(true, charPos, "READFILEI", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                        charPos += 9;
                        return 10035;
                    }
                    if (s.regionMatches(true, charPos, "READLN", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 10034;
                    }
                    if (s.regionMatches(true, charPos, "RECT", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 10136;
                    }
                    if (s.regionMatches(true, charPos, "REDIM", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10173;
                    }
                    if (s.regionMatches(true, charPos, "REGEXREPLACE$", 0, 13)) {
                        charPos += 13;
                        return 30007;
                    }
                    if (s.regionMatches(true, charPos, "REMOVE", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 10176;
                    }
                    // REM is matched through isRemAt instead of regionMatches. Like the
                    // apostrophe, it returns the end-of-line code, so the rest of the line is
                    // ignored. This test comes after REMOVE, so REMOVE has already matched before
                    // the "REM" prefix is checked.
                    if (isRemAt(s, charPos)) {
                        charPos += 3;  // skip "REM"
                        return 10001;
                    }
                    if (s.regionMatches(true, charPos, "RENAME", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 10041;
                    }
                    if (s.regionMatches(true, charPos, "REPLACE$", 0, 8)) {
                        charPos += 8;
                        return 30006;
                    }
                    if (s.regionMatches(true, charPos, "RESUMEAUDIO", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                        charPos += 11;
                        return 10120;
                    }
                    if (s.regionMatches(true, charPos, "RESUMEVIDEO", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                        charPos += 11;
                        return 10125;
                    }
                    // RETURN is tested after the REM check, which must not accept it as a comment.
                    if (s.regionMatches(true, charPos, "RETURN", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 10013;
                    }
                    if (s.regionMatches(true, charPos, "RIGHT$", 0, 6)) {
                        charPos += 6;
                        return 30004;
                    }
                    if (s.regionMatches(true, charPos, "RMDIR", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10045;
                    }
                    if (s.regionMatches(true, charPos, "RND", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 20081;
                    }
                    if (s.regionMatches(true, charPos, "ROOTDIR", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                        charPos += 7;
                        return 10047;
                    }
                    if (s.regionMatches(true, charPos, "ROUND", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 20025;
                    }
                    // ROUND and ROUNDING differ only in the trailing "ING", so the boundary test
                    // is the only thing that separates them.
                    if (s.regionMatches(true, charPos, "ROUNDING", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                        charPos += 8;
                        return 10003;
                    }
                    if (s.regionMatches(true, charPos, "RUN", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 10172;
                    }
                    break;
                case 'S':
                    if (s.regionMatches(true, charPos, "SHELL", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10155;
                    }
                    // STEP returns 1021, next to TO (1020), for use inside a FOR statement.
                    if (s.regionMatches(true, charPos, "STEP", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 1021;
                    }
                    if (s.regionMatches(true, charPos, "SELECT", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 10018;
                    }
                    // STR$ and STRING$ do not clash: "STR$" needs '$' as its fourth character,
                    // where STRING$ has 'I'.
                    if (s.regionMatches(true, charPos, "STR$", 0, 4)) {
                        charPos += 4;
                        return 30002;
                    }
                    if (s.regionMatches(true, charPos, "STRING$", 0, 7)) {
                        charPos += 7;
                        return 30008;
                    }
                    if (s.regionMatches(true, charPos, "SCINOT$", 0, 7)) {
                        charPos += 7;
                        return 30012;
                    }
                    if (s.regionMatches(true, charPos, "SCREENX", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                        charPos += 7;
                        return 20089;
                    }
                    if (s.regionMatches(true, charPos, "SCREENY", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                        charPos += 7;
                        return 20090;
                    }
                    if (s.regionMatches(true, charPos, "SQRT", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 20019;
                    }
                    if (s.regionMatches(true, charPos, "SIGN", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 20028;
                    }
                    // SIN and SINH, like COS and COSH, are kept apart by the boundary test.
                    if (s.regionMatches(true, charPos, "SIN", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 20002;
                    }
                    if (s.regionMatches(true, charPos, "SINH", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 20003;
                    }
                    if (s.regionMatches(true, charPos, "SENSORS", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                        charPos += 7;
                        return 10147;
                    }
                    if (s.regionMatches(true, charPos, "SUB", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 10150;
                    }
                    if (s.regionMatches(true, charPos, "STOPAUDIO", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                        charPos += 9;
                        return 10121;
                    }
                    if (s.regionMatches(true, charPos, "STOPVIDEO", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                        charPos += 9;
                        return 10126;
                    }
                    if (s.regionMatches(true, charPos, "SAVEBITMAP", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                        charPos += 10;
                        return 10145;
                    }
                    if (s.regionMatches(true, charPos, "SCANBARCODE", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                        charPos += 11;
                        return 10092;
                    }
                    // SENDEMAILAUTO is tested before SENDEMAIL. Either order works, because
                    // SENDEMAIL's boundary test fails on the 'A' that follows it.
                    if (s.regionMatches(true, charPos, "SENDEMAILAUTO", 0, 13) && !isIdentChar(programCharAt(charPos + 13))) {
                        charPos += 13;
                        return 10096;
                    }
                    if (s.regionMatches(true, charPos, "SENDEMAIL", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                        charPos += 9;
                        return 10095;
                    }
                    if (s.regionMatches(true, charPos, "STTINPUT", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                        charPos += 8;
                        return 10185;
                    }
                    if (s.regionMatches(true, charPos, "STROKEWIDTH", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                        charPos += 11;
                        return 10180;
                    }
                    // The SET group is tested before the SQL and SORT checks. Words that fail it
                    // drop through to those checks.
                    if (s.regionMatches(true, charPos, "SET", 0, 3)) {
                        if (s.regionMatches(true, charPos, "SETAUDIOPOSITION", 0, 16) && !isIdentChar(programCharAt(charPos + 16))) {
                            charPos += 16;
                            return 10118;
                        }
                        if (s.regionMatches(true, charPos, "SETAUDIOVOLUME", 0, 14) && !isIdentChar(programCharAt(charPos + 14))) {
                            charPos += 14;
                            return 10184;
                        }
                        if (s.regionMatches(true, charPos, "SETVIDEOPOSITION", 0, 16) && !isIdentChar(programCharAt(charPos + 16))) {
                            charPos += 16;
                            return 10123;
                        }
                        if (s.regionMatches(true, charPos, "SETCLIPBOARD", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 10149;
                        }
                        if (s.regionMatches(true, charPos, "SETSCALE", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 10128;
                        }
                        if (s.regionMatches(true, charPos, "SETDRAWINGSURFACE", 0, 17) && !isIdentChar(programCharAt(charPos + 17))) {
                            charPos += 17;
                            return 10129;
                        }
                        if (s.regionMatches(true, charPos, "SETFILETIME", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 20114;
                        }
                    }
                    // The SQL names sit behind the "SQL" prefix, and the getters are nested one
                    // level deeper under "SQLGET".
                    if (s.regionMatches(true, charPos, "SQL", 0, 3)) {
                        if (s.regionMatches(true, charPos, "SQLGET", 0, 6)) {
                            if (s.regionMatches(true, charPos, "SQLGETPOS", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                                charPos += 9;
                                return 20064;
                            }
                            if (s.regionMatches(true, charPos, "SQLGETINT", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                                charPos += 9;
                                return 20061;
                            }
                            if (s.regionMatches(true, charPos, "SQLGETLONG", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                                charPos += 10;
                                return 20062;
                            }
                            if (s.regionMatches(true, charPos, "SQLGETFLOAT", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                                charPos += 11;
                                return 20060;
                            }
                            if (s.regionMatches(true, charPos, "SQLGETSHORT", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                                charPos += 11;
                                return 20063;
                            }
                            if (s.regionMatches(true, charPos, "SQLGETDOUBLE", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                                charPos += 12;
                                return 20059;
                            }
                            if (s.regionMatches(true, charPos, "SQLGETSTRING$", 0, 13)) {
                                charPos += 13;
                                return 30067;
                            }
                            if (s.regionMatches(true, charPos, "SQLGETI$", 0, 8)) {
                                charPos += 8;
                                return 30068;
                            }
                            if (s.regionMatches(true, charPos, "SQLGETA$", 0, 8)) {
                                charPos += 8;
                                return 45013;
                            }
                            if (s.regionMatches(true, charPos, "SQLGETALL$", 0, 10)) {
                                charPos += 10;
                                return 45014;
                            }
                            if (s.regionMatches(true, charPos, "SQLGETCOLINDEX", 0, 14) && !isIdentChar(programCharAt(charPos + 14))) {
                                charPos += 14;
                                return 20057;
                            }
                            if (s.regionMatches(true, charPos, "SQLGETCOLCOUNT", 0, 14) && !isIdentChar(programCharAt(charPos + 14))) {
                                charPos += 14;
                                return 20056;
                            }
                            if (s.regionMatches(true, charPos, "SQLGETRECCOUNT", 0, 14) && !isIdentChar(programCharAt(charPos + 14))) {
                                charPos += 14;
                                return 20058;
                            }
                            if (s.regionMatches(true, charPos, "SQLGETCOLNAME$", 0, 14)) {
                                charPos += 14;
                                return 30066;
                            }
                            if (s.regionMatches(true, charPos, "SQLGETCOLNAMES$", 0, 15)) {
                                charPos += 15;
                                return 45011;
                            }
                            if (s.regionMatches(true, charPos, "SQLGETTABLENAMES$", 0, 17)) {
                                charPos += 17;
                                return 45012;
                            }
                        }
                        if (s.regionMatches(true, charPos, "SQLPOS", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                            charPos += 6;
                            return 20070;
                        }
                        if (s.regionMatches(true, charPos, "SQLLAST", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 20067;
                        }
                        if (s.regionMatches(true, charPos, "SQLNEXT", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 20068;
                        }
                        if (s.regionMatches(true, charPos, "SQLPREV", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 20069;
                        }
                        if (s.regionMatches(true, charPos, "SQLMOVE", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 20065;
                        }
                        if (s.regionMatches(true, charPos, "SQLFIRST", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 20066;
                        }
                        if (s.regionMatches(true, charPos, "SQLQUERYRAW", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 50004;
                        }
                        if (s.regionMatches(true, charPos, "SQLQUERYA", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 50007;
                        }
                        if (s.regionMatches(true, charPos, "SQLQUERYI", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 50008;
                        }
                        if (s.regionMatches(true, charPos, "SQLQUERY", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 50005;
                        }
                        if (s.regionMatches(true, charPos, "SQLEXEC", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 10052;
                        }
                        if (s.regionMatches(true, charPos, "SQLINSERTA", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 10058;
                        }
                        if (s.regionMatches(true, charPos, "SQLINSERTI", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 10059;
                        }
                        if (s.regionMatches(true, charPos, "SQLINSERT", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 10057;
                        }
                        if (s.regionMatches(true, charPos, "SQLUPDATEA", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 10061;
                        }
                        if (s.regionMatches(true, charPos, "SQLUPDATEI", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 10062;
                        }
                        if (s.regionMatches(true, charPos, "SQLUPDATE", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 10060;
                        }
                        if (s.regionMatches(true, charPos, "SQLDELETE", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 10063;
                        }
                        if (s.regionMatches(true, charPos, "SQLADDTABLEA", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 10054;
                        }
                        if (s.regionMatches(true, charPos, "SQLADDTABLEI", 0, 12) && !isIdentChar(programCharAt(charPos + 12))) {
                            charPos += 12;
                            return 10055;
                        }
                        if (s.regionMatches(true, charPos, "SQLADDTABLE", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 10053;
                        }
                        if (s.regionMatches(true, charPos, "SQLDELTABLE", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 10056;
                        }
                        if (s.regionMatches(true, charPos, "SQLOPEN", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 10050;
                        }
                        if (s.regionMatches(true, charPos, "SQLCLOSE", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 10051;
                        }
                        // SQLCURSOR cannot take SQLCLOSECURSOR, because they differ at the fifth
                        // character.
                        if (s.regionMatches(true, charPos, "SQLCURSOR", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 50006;
                        }
                        if (s.regionMatches(true, charPos, "SQLCLOSECURSOR", 0, 14) && !isIdentChar(programCharAt(charPos + 14))) {
                            charPos += 14;
                            return 10064;
                        }
                    }
                    // SORT$ returns 45000 and bare SORT returns 40001: two separate functions, not
                    // spellings of one.
                    if (s.regionMatches(true, charPos, "SORT$", 0, 5)) {
                        charPos += 5;
                        return 45000;
                    }
                    if (s.regionMatches(true, charPos, "SORT", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 40001;
                    }
                    break;
                case 'T':
                    // THEN (1025) and TO (1020) are connective keywords in the operator range, and
                    // both need boundary tests.
                    if (s.regionMatches(true, charPos, "THEN", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 1025;
                    }
                    if (s.regionMatches(true, charPos, "TO", 0, 2) && !isIdentChar(programCharAt(charPos + 2))) {
                        charPos += 2;
                        return 1020;
                    }
                    if (s.regionMatches(true, charPos, "TRIANGLE", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                        charPos += 8;
                        return 10137;
                    }
                    // TRIM$ does not clash with TRIMLEFT$ or TRIMRIGHT$, because the '$' must
                    // directly follow "TRIM".
                    if (s.regionMatches(true, charPos, "TRIM$", 0, 5)) {
                        charPos += 5;
                        return 30011;
                    }
                    if (s.regionMatches(true, charPos, "TRIMLEFT$", 0, 9)) {
                        charPos += 9;
                        return 30094;
                    }
                    if (s.regionMatches(true, charPos, "TRIMRIGHT$", 0, 10)) {
                        charPos += 10;
                        return 30095;
                    }
                    if (s.regionMatches(true, charPos, "TAN", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 20006;
                    }
                    if (s.regionMatches(true, charPos, "TIME", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 20031;
                    }
                    // TOUCHEVENT is tested before TOUCH. The boundary test on TOUCH would reject
                    // it in either order.
                    if (s.regionMatches(true, charPos, "TOUCHEVENT", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                        charPos += 10;
                        return 10101;
                    }
                    if (s.regionMatches(true, charPos, "TOUCH", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10100;
                    }
                    if (s.regionMatches(true, charPos, "TAKEPHOTO", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                        charPos += 9;
                        return 10093;
                    }
                    if (s.regionMatches(true, charPos, "TAKEPHOTOAUTO", 0, 13) && !isIdentChar(programCharAt(charPos + 13))) {
                        charPos += 13;
                        return 10094;
                    }
                    // The TEXTCOLOR variants are told apart only by the boundary test on each
                    // name.
                    if (s.regionMatches(true, charPos, "TEXT", 0, 4)) {
                        if (s.regionMatches(true, charPos, "TEXTALIGN", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 10111;
                        }
                        if (s.regionMatches(true, charPos, "TEXTCOLORARGBA", 0, 14) && !isIdentChar(programCharAt(charPos + 14))) {
                            charPos += 14;
                            return 10115;
                        }
                        if (s.regionMatches(true, charPos, "TEXTCOLORRGBA", 0, 13) && !isIdentChar(programCharAt(charPos + 13))) {
                            charPos += 13;
                            return 10114;
                        }
                        if (s.regionMatches(true, charPos, "TEXTCOLORA", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 10113;
                        }
                        if (s.regionMatches(true, charPos, "TEXTCOLOR", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 10112;
                        }
                        if (s.regionMatches(true, charPos, "TEXTSIZE", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 10108;
                        }
                        if (s.regionMatches(true, charPos, "TEXTMONO", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 10109;
                        }
                        if (s.regionMatches(true, charPos, "TEXTWRAP", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 10110;
                        }
                    }
                    if (s.regionMatches(true, charPos, "TCP", 0, 3)) {
                        if (s.regionMatches(true, charPos, "TCPOPEN", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 10071;
                        }
                        if (s.regionMatches(true, charPos, "TCPCLOSE", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 10072;
                        }
                        // The three '$' TCPREAD forms raise the obsolete-function error but still
                        // return their tokens. They are tested before the bare forms, which have
                        // their own codes.
                        if (s.regionMatches(true, charPos, "TCPREAD$", 0, 8)) {
                            charPos += 8;
                            showError(Errors.ERR_OBSOLETE_FUNCTION);
                            return 30075;
                        }
                        if (s.regionMatches(true, charPos, "TCPREADLN$", 0, 10)) {
                            charPos += 10;
                            showError(Errors.ERR_OBSOLETE_FUNCTION);
                            return 30076;
                        }
                        if (s.regionMatches(true, charPos, "TCPREADUTF$", 0, 11)) {
                            charPos += 11;
                            showError(Errors.ERR_OBSOLETE_FUNCTION);
                            return 30077;
                        }
                        if (s.regionMatches(true, charPos, "TCPREAD", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 10152;
                        }
                        if (s.regionMatches(true, charPos, "TCPREADLN", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 10153;
                        }
                        if (s.regionMatches(true, charPos, "TCPREADUTF", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 10154;
                        }
                        if (s.regionMatches(true, charPos, "TCPWRITE", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 10073;
                        }
                        if (s.regionMatches(true, charPos, "TCPWRITELN", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 10074;
                        }
                        if (s.regionMatches(true, charPos, "TCPWRITEUTF", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 10075;
                        }
                        if (s.regionMatches(true, charPos, "TCPGETSTATE", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 20074;
                        }
                        if (s.regionMatches(true, charPos, "TCPGETERROR$", 0, 12)) {
                            charPos += 12;
                            return 30073;
                        }
                        if (s.regionMatches(true, charPos, "TCPGETADDR$", 0, 11)) {
                            charPos += 11;
                            return 30074;
                        }
                        if (s.regionMatches(true, charPos, "TCPGETSIZE", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 20075;
                        }
                    }
                    if (s.regionMatches(true, charPos, "TTS", 0, 3)) {
                        if (s.regionMatches(true, charPos, "TTSSPEAK", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 10091;
                        }
                        if (s.regionMatches(true, charPos, "TTSSETLANGUAGE", 0, 14) && !isIdentChar(programCharAt(charPos + 14))) {
                            charPos += 14;
                            return 20041;
                        }
                    }
                    break;
                case 'U':
                    // UNTIL is matched by prefix alone, with no boundary test, unlike WHILE.
                    if (s.regionMatches(true, charPos, "UNTIL", 0, 5)) {
                        charPos += 5;
                        return 1024;
                    }
                    if (s.regionMatches(true, charPos, "UPPER$", 0, 6)) {
                        charPos += 6;
                        return 30009;
                    }
                    if (s.regionMatches(true, charPos, "UNZIP", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10049;
                    }
                    // The USB commands are grouped behind a single "USB" prefix test.
                    if (s.regionMatches(true, charPos, "USB", 0, 3)) {
                        // USBGETDEVICES$ is a '$' name, so it returns as soon as the characters
                        // match.
                        if (s.regionMatches(true, charPos, "USBGETDEVICES$", 0, 14)) {
                            charPos += 14;
                            return 45016;
                        }
                        if (s.regionMatches(true, charPos, "USBGETFIRSTDEVICE$", 0, 18)) {
                            charPos += 18;
                            return 30091;
                        }
                        if (s.regionMatches(true, charPos, "USBGETDRIVERNAME$", 0, 17)) {
                            charPos += 17;
                            return 30092;
                        }
                        if (s.regionMatches(true, charPos, "USBGETVENDORID", 0, 14) && !isIdentChar(programCharAt(charPos + 14))) {
                            charPos += 14;
                            return 20115;
                        }
                        if (s.regionMatches(true, charPos, "USBGETPRODUCTID", 0, 15) && !isIdentChar(programCharAt(charPos + 15))) {
                            charPos += 15;
                            return 20116;
                        }
                        if (s.regionMatches(true, charPos, "USBOPEN", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 10159;
                        }
                        if (s.regionMatches(true, charPos, "USBCLOSE", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 10160;
                        }
                        if (s.regionMatches(true, charPos, "USBGETSTATE", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 20117;
                        }
                        if (s.regionMatches(true, charPos, "USBGETSIZE", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 20118;
                        }
                        if (s.regionMatches(true, charPos, "USBGETERROR$", 0, 12)) {
                            charPos += 12;
                            return 30093;
                        }
                        if (s.regionMatches(true, charPos, "USBREAD", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                            charPos += 7;
                            return 10161;
                        }
                        if (s.regionMatches(true, charPos, "USBREADLN", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 10162;
                        }
                        if (s.regionMatches(true, charPos, "USBREADUTF", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 10163;
                        }
                        if (s.regionMatches(true, charPos, "USBWRITE", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 10164;
                        }
                        if (s.regionMatches(true, charPos, "USBWRITELN", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                            charPos += 10;
                            return 10165;
                        }
                        if (s.regionMatches(true, charPos, "USBWRITEUTF", 0, 11) && !isIdentChar(programCharAt(charPos + 11))) {
                            charPos += 11;
                            return 10166;
                        }
                        if (s.regionMatches(true, charPos, "USBGETCD", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 20137;
                        }
                        if (s.regionMatches(true, charPos, "USBGETCTS", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 20138;
                        }
                        if (s.regionMatches(true, charPos, "USBGETDSR", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 20139;
                        }
                        if (s.regionMatches(true, charPos, "USBGETDTR", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 20140;
                        }
                        if (s.regionMatches(true, charPos, "USBGETRI", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                            charPos += 8;
                            return 20141;
                        }
                        if (s.regionMatches(true, charPos, "USBGETRTS", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 20142;
                        }
                        if (s.regionMatches(true, charPos, "USBSETDTR", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 10178;
                        }
                        if (s.regionMatches(true, charPos, "USBSETRTS", 0, 9) && !isIdentChar(programCharAt(charPos + 9))) {
                            charPos += 9;
                            return 10179;
                        }
                    }
                    break;
                case 'V':
                    // VAL and VALLEN are separated by the boundary test after VAL.
                    if (s.regionMatches(true, charPos, "VAL", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 20082;
                    }
                    if (s.regionMatches(true, charPos, "VALLEN", 0, 6) && !isIdentChar(programCharAt(charPos + 6))) {
                        charPos += 6;
                        return 20088;
                    }
                    if (s.regionMatches(true, charPos, "VIBRATE", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                        charPos += 7;
                        return 10146;
                    }
                    break;
                case 'W':
                    // WHILE returns 1023, next to UNTIL's 1024, in the operator range and not
                    // among the statement codes.
                    if (s.regionMatches(true, charPos, "WHILE", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 1023;
                    }
                    if (s.regionMatches(true, charPos, "WRITE", 0, 5) && !isIdentChar(programCharAt(charPos + 5))) {
                        charPos += 5;
                        return 10037;
                    }
                    // WRITE, WRITELN, WRITEFILEI and WRITEFILEA are all kept apart by their
                    // boundary tests.
                    if (s.regionMatches(true, charPos, "WRITELN", 0, 7) && !isIdentChar(programCharAt(charPos + 7))) {
                        charPos += 7;
                        return 10038;
                    }
                    if (s.regionMatches(true, charPos, "WRITEFILEI", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                        charPos += 10;
                        return 10039;
                    }
                    if (s.regionMatches(true, charPos, "WRITEFILEA", 0, 10) && !isIdentChar(programCharAt(charPos + 10))) {
                        charPos += 10;
                        return 10040;
                    }
                    if (s.regionMatches(true, charPos, "WAIT", 0, 4) && !isIdentChar(programCharAt(charPos + 4))) {
                        charPos += 4;
                        return 10099;
                    }
                    if (s.regionMatches(true, charPos, "WAKELOCK", 0, 8) && !isIdentChar(programCharAt(charPos + 8))) {
                        charPos += 8;
                        return 10029;
                    }
                    break;
                case 'Z':
                    // ZIPDIR$ does not clash with ZIP: ZIP's boundary test fails on the 'D' that
                    // follows it.
                    if (s.regionMatches(true, charPos, "ZIPDIR$", 0, 7)) {
                        charPos += 7;
                        return 45015;
                    }
                    if (s.regionMatches(true, charPos, "ZIP", 0, 3) && !isIdentChar(programCharAt(charPos + 3))) {
                        charPos += 3;
                        return 10048;
                    }
                    break;
                case '[':
                    charPos++;
                    return 91;
                case '\\':
                    charPos++;
                    return 92;
                case ']':
                    charPos++;
                    return 93;
                case '^':
                    charPos++;
                    return 94;
                case '{':
                    charPos++;
                    return 123;
                // A single '|' gives 124, its character code, and "||" gives 1019. As with '<',
                // the first character is consumed before the peek.
                case '|':
                    if (programCharAt(++charPos) == '|') {
                        charPos++;
                        return 1019;
                    }
                    return 124;
                case '}':
                    charPos++;
                    return 125;
                case '~':
                    charPos++;
                    return 126;
                // Any character not listed, including letters with no matching keyword, breaks out
                // to the 999 result below.
                default:
                    break;
            }
            // 999 leaves charPos on the unread character. The caller can then read it as an
            // identifier, and since nothing was consumed, a caller that retries without advancing
            // gets the same result again.
            tok = 999;
        } else {
            // The number itself is not read here; the caller reads it from the unchanged charPos.
            tok = 1001;
        }
        return tok;
    }

}
