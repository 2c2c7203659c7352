package com.velritix.basiccore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Stack;

/**
 * Symbol table of one program: identifier ids, the constant pool, SUB and GLOBAL declarations and
 * line labels (filled while compiling or loading .iCode), plus the run-time scopes and the
 * GOSUB/SUB/FOR/DO control stacks.
 *
 * Every symbol has one id, written into the token text as one char after its type char. Ids start
 * at 0x1000, so they are never whitespace, digits, '.', '\\', CR/LF or U+0384, and skip U+2711
 * (end of line) and the surrogates. Names and constants share the id space: the id of a constant
 * looks up to its read-only StringValue or DoubleValue.
 *
 * Lookup order at run time: constants, SUBs and labels first, then the variables of the running
 * scope (main program or the innermost SUB call), then GLOBAL variables. A SUB call starts an
 * empty scope holding only its arguments; GLOBAL variables are shared by every scope.
 */
public final class Program {

	static final int	FIRST_ID		= 0x1000;
	static final int	MAX_ID			= 0xFFFF;
	// DO loops open at once in one scope; more gives ERR_TOOMANYDOS.
	static final int	MAX_DO_DEPTH	= 256;
	// SUB calls open at once; more stops the program with ERR_OUTOFMEMORY.
	static final int	MAX_CALL_DEPTH	= 10000;

	// Number of symbol ids in use (written to the .iCode header).
	int					count;
	// Header field 5 of a loaded .iCode.
	int					version;

	// --- compile side ---
	private HashMap<String, Integer>		nameIds			= new HashMap<String, Integer>();
	private HashMap<Integer, String>		symbolNames		= new HashMap<Integer, String>();
	private HashMap<String, Integer>		stringPool		= new HashMap<String, Integer>();
	private HashMap<Long, Integer>			numberPool		= new HashMap<Long, Integer>();
	private HashMap<Integer, VariableType>	constants		= new HashMap<Integer, VariableType>();
	// Declared GLOBAL type (1002, 1003, 1006, 1007) by id, for write().
	private HashMap<Integer, Integer>		globalTypes		= new HashMap<Integer, Integer>();
	private BitSet							used			= new BitSet();
	private int								nextId			= FIRST_ID;

	// --- symbol values ---
	// GLOBAL variables.
	HashMap<Integer, VariableType>			variables		= new HashMap<Integer, VariableType>();
	// SUB declarations (type 1008).
	HashMap<Integer, SubDefinition>			subs			= new HashMap<Integer, SubDefinition>();
	// Line labels: read-only numbers holding the line index.
	HashMap<Integer, DoubleValue>			labels			= new HashMap<Integer, DoubleValue>();

	// --- run-time state ---
	// Variables of the running scope.
	HashMap<Integer, VariableType>			current;
	// Active SUB calls.
	int										depth;
	// ProgramState of the running scope (FOR and GOSUB stacks, SUB arguments).
	ProgramState							frame;
	// ProgramStates of the callers of the active SUB calls.
	Stack<ProgramState>						frames;
	// CallFrame per active SUB call.
	Stack<CallFrame>						subCalls;
	// DO loops of the running scope.
	DoStack									loopLimits;

	Program() {
		count	= 0;
		version	= 0;
		reset();
	}

	/**
	 * Open DO loops of one scope: pairs of DO line and matching LOOP line.
	 */
	static final class DoStack {
		private final Stack<int[]> entries = new Stack<int[]>();

		/**
		 * Opens a DO loop from doLine to loopLine. An entry already open for doLine, and every
		 * loop opened after it, was left by a jump and is dropped first. Returns false when
		 * MAX_DO_DEPTH loops are open.
		 */
		public final boolean push(int doLine, int loopLine) {
			for (int i = entries.size() - 1; i >= 0; i--) {
				if (entries.get(i)[0] == doLine) {
					entries.setSize(i);
					break;
				}
			}
			if (entries.size() >= MAX_DO_DEPTH) {
				return false;
			}
			entries.push(new int[] { doLine, loopLine });
			return true;
		}

		public final boolean isEmpty() {
			return entries.empty();
		}

		public final int doLine() {
			return entries.empty() ? -1 : entries.peek()[0];
		}

		public final int loopLine() {
			return entries.empty() ? -1 : entries.peek()[1];
		}

		public final void pop() {
			if (!entries.empty()) {
				entries.pop();
			}
		}
	}

	// ===================================================================== ids and constants

	static boolean isValidId(int id) {
		return id >= FIRST_ID && id <= MAX_ID && id != 0x2711 && (id < 0xD800 || id > 0xDFFF);
	}

	private int allocateId() {
		while (nextId <= MAX_ID && !isValidId(nextId)) {
			nextId++;
		}
		if (nextId > MAX_ID) {
			// Out of one-char ids; the program is too large to compile.
			Run.showError(R.string.ERR_OUTOFMEMORY);
			return MAX_ID;
		}
		int id = nextId++;
		markUsed(id);
		return id;
	}

	private void markUsed(int id) {
		if (!used.get(id)) {
			used.set(id);
			count++;
		}
		if (id >= nextId) {
			nextId = id + 1;
		}
	}

	/**
	 * Id of an identifier; the name keeps its suffix ("a", "a$", "a(", "a$("). A new name gets a
	 * new id.
	 */
	public final int getId(String name) {
		Integer id = nameIds.get(name);
		if (id == null) {
			id = Integer.valueOf(allocateId());
			nameIds.put(name, id);
			symbolNames.put(id, name);
		}
		return id.intValue();
	}

	/** Id of a read-only string constant; an equal constant is re-used. */
	public final int addString(String text) {
		Integer id = stringPool.get(text);
		if (id == null) {
			id = Integer.valueOf(allocateId());
			stringPool.put(text, id);
			constants.put(id, new StringValue(true, text));
		}
		return id.intValue();
	}

	/** Id of a read-only number constant; a constant with the same bits is re-used. */
	public final int addNumber(double number) {
		Long key = Long.valueOf(Double.doubleToLongBits(number));
		Integer id = numberPool.get(key);
		if (id == null) {
			id = Integer.valueOf(allocateId());
			numberPool.put(key, id);
			constants.put(id, new DoubleValue(true, number));
		}
		return id.intValue();
	}

	// ===================================================================== declarations

	public final void defineString(int id, StringValue value) {
		defineGlobal(id, 1002, value);
	}

	public final void defineNumber(int id, DoubleValue value) {
		defineGlobal(id, 1003, value);
	}

	public final void defineArray(int id, ArrayData value) {
		defineGlobal(id, 1006, value);
	}

	public final void defineStringArray(int id, StringArray value) {
		defineGlobal(id, 1007, value);
	}

	private void defineGlobal(int id, int declaredType, VariableType value) {
		markUsed(id);
		globalTypes.put(Integer.valueOf(id), Integer.valueOf(declaredType));
		variables.put(Integer.valueOf(id), value);
	}

	public final void defineSub(int id, SubDefinition sub) {
		markUsed(id);
		subs.put(Integer.valueOf(id), sub);
	}

	public final boolean hasSub(int id) {
		return subs.containsKey(Integer.valueOf(id));
	}

	/**
	 * Makes the name with this id a label for line index lineIndex. Returns false when the id is
	 * already a label, SUB or constant.
	 */
	public final boolean defineLabel(int id, int lineIndex) {
		Integer key = Integer.valueOf(id);
		if (labels.containsKey(key) || subs.containsKey(key) || constants.containsKey(key)) {
			return false;
		}
		markUsed(id);
		labels.put(key, new DoubleValue(true, lineIndex));
		return true;
	}

	/**
	 * Name of a symbol for error messages: "a", "s$", "a()" for "a(". Names are program wide, so
	 * line is not needed. Null when the id has no name.
	 */
	public final String getSymbolName(int id, int line) {
		String name = symbolNames.get(Integer.valueOf(id));
		if (name != null && name.endsWith("(")) {
			name += ")";
		}
		return name;
	}

	// ===================================================================== values

	/** Value of a symbol in the running scope, or null when it is not defined. */
	public final VariableType getVariable(int id) {
		Integer key = Integer.valueOf(id);
		VariableType value = constants.get(key);
		if (value == null) {
			value = subs.get(key);
		}
		if (value == null) {
			value = labels.get(key);
		}
		if (value == null && current != null) {
			value = current.get(key);
		}
		if (value == null) {
			value = variables.get(key);
		}
		return value;
	}

	/**
	 * Binds id to value: replaces it where it lives (running scope, else GLOBAL), or creates it
	 * in the running scope.
	 */
	public final void setVariable(int id, VariableType value) {
		Integer key = Integer.valueOf(id);
		if (current == null) {
			current = new HashMap<Integer, VariableType>();
		}
		if (!current.containsKey(key) && variables.containsKey(key)) {
			variables.put(key, value);
		} else {
			current.put(key, value);
		}
	}

	// ===================================================================== run-time control

	/** Starts the run-time state: main scope empty, no GOSUB, SUB, FOR or DO open. */
	public final void reset() {
		if (variables == null) {
			variables = new HashMap<Integer, VariableType>();
		}
		if (subs == null) {
			subs = new HashMap<Integer, SubDefinition>();
		}
		if (labels == null) {
			labels = new HashMap<Integer, DoubleValue>();
		}
		current		= new HashMap<Integer, VariableType>();
		depth		= 0;
		setFrame(new ProgramState(null, 0));
		frames		= new Stack<ProgramState>();
		subCalls	= new Stack<CallFrame>();
		loopLimits	= new DoStack();
	}

	private void setFrame(ProgramState state) {
		frame		= state;
	}

	/**
	 * A ProgramState with a slot for every id defined so far, for passing SUB arguments:
	 * setSlot(parameterId, value) for each parameter, then setSub.
	 */
	public final ProgramState newFrame() {
		return new ProgramState(null, Math.max(0, nextId - 1000));
	}

	/**
	 * Enters a SUB: saves the caller's scope and starts a new one holding the arguments found in
	 * the slots of args (slot number = parameter id; args may be null). args becomes the new
	 * ProgramState, so FOR and GOSUB inside the SUB are its own. popGosub returns returnLine when
	 * the SUB ends; returnType is what RETURN must produce (0 = called as a statement).
	 */
	public final void setSub(ProgramState args, int returnLine, int returnType) {
		if (subCalls == null) {
			reset();
		}
		if (depth >= MAX_CALL_DEPTH) {
			Run.showError(R.string.ERR_OUTOFMEMORY);
			return;
		}
		HashMap<Integer, VariableType> locals = new HashMap<Integer, VariableType>();
		if (args != null) {
			for (int id = FIRST_ID; id < nextId; id++) {
				VariableType value = args.getSlot(id);
				if (value != null) {
					locals.put(Integer.valueOf(id), value);
				}
			}
		}
		subCalls.push(new CallFrame(returnLine, returnType, current, loopLimits));
		frames.push(frame);
		current		= locals;
		loopLimits	= new DoStack();
		setFrame(args != null ? args : new ProgramState(null, 0));
		depth++;
	}

	/** GOSUB: remembers the line to return to in the running scope. */
	public final void pushGosub(int line) {
		if (frame == null) {
			setFrame(new ProgramState(null, 0));
		}
		frame.pushGosub(line, 0);
	}

	/**
	 * RETURN / END SUB: the line of the innermost GOSUB of the running scope, else ends the
	 * innermost SUB call, restores its caller's scope and returns its return line. -4 when
	 * neither is open.
	 */
	public final int popGosub() {
		if (frame != null && frame.gosubStack != null && !frame.isGosubStackEmpty()) {
			return ((GosubEntry) frame.gosubStack.pop()).line;
		}
		if (subCalls == null || subCalls.empty()) {
			return -4;
		}
		CallFrame call	= subCalls.pop();
		current			= call.savedLocals;
		loopLimits		= call.savedLoops;
		setFrame(frames.empty() ? new ProgramState(null, 0) : frames.pop());
		depth--;
		return call.returnLine;
	}

	public final boolean noForLoop() {
		return frame == null || frame.forStack == null || frame.isForStackEmpty();
	}

	public final boolean noDoLoop() {
		return loopLimits == null || loopLimits.isEmpty();
	}

	/** Line of the innermost DO, -1 when none. */
	public final int getDoLine() {
		return loopLimits == null ? -1 : loopLimits.doLine();
	}

	/** Line of the LOOP of the innermost DO, -1 when none. */
	public final int getLoopLine() {
		return loopLimits == null ? -1 : loopLimits.loopLine();
	}

	public final void popDo() {
		if (loopLimits != null) {
			loopLimits.pop();
		}
	}

	// ===================================================================== .iCode symbol lines

	/**
	 * Writes one line per record, each "<tag><id>,<text>\r\n" with the id in decimal:
	 * V name, S string constant, N number constant, F SUB (SubDefinition text), G GLOBAL
	 * (declared type), L label (line index). Text is escaped (see escape).
	 */
	public final void write(FileOutputStream stream) throws IOException {
		StringBuilder out = new StringBuilder();
		for (int id = used.nextSetBit(0); id >= 0; id = used.nextSetBit(id + 1)) {
			Integer key = Integer.valueOf(id);
			String name = symbolNames.get(key);
			if (name != null) {
				appendRecord(out, 'V', id, name);
			}
			VariableType constant = constants.get(key);
			if (constant instanceof StringValue) {
				appendRecord(out, 'S', id, ((StringValue) constant).text);
			} else if (constant instanceof DoubleValue) {
				appendRecord(out, 'N', id, Double.toString(((DoubleValue) constant).value));
			}
			SubDefinition sub = subs.get(key);
			if (sub != null) {
				appendRecord(out, 'F', id, sub.toString());
			}
			Integer type = globalTypes.get(key);
			if (type != null) {
				appendRecord(out, 'G', id, type.toString());
			}
			DoubleValue label = labels.get(key);
			if (label != null) {
				appendRecord(out, 'L', id, Integer.toString((int) label.value));
			}
		}
		// Same encoding as the rest of the file written by saveProgram.
		stream.write(out.toString().getBytes());
	}

	private static void appendRecord(StringBuilder out, char tag, int id, String text) {
		out.append(tag).append(id).append(',').append(escape(text)).append("\r\n");
	}

	/** Reads one line written by write(); false when it is malformed. */
	public final boolean loadSymbol(String line) {
		if (line == null || line.length() < 3) {
			return false;
		}
		int comma = line.indexOf(',');
		if (comma < 2) {
			return false;
		}
		int id;
		try {
			id = Integer.parseInt(line.substring(1, comma));
		} catch (NumberFormatException e) {
			return false;
		}
		if (!isValidId(id)) {
			return false;
		}
		String text = unescape(line.substring(comma + 1));
		if (text == null) {
			return false;
		}
		Integer key = Integer.valueOf(id);
		try {
			switch (line.charAt(0)) {
			case 'V':
				if (text.length() == 0) {
					return false;
				}
				nameIds.put(text, key);
				symbolNames.put(key, text);
				break;
			case 'S':
				constants.put(key, new StringValue(true, text));
				if (!stringPool.containsKey(text)) {
					stringPool.put(text, key);
				}
				break;
			case 'N': {
				double number = Double.parseDouble(text);
				constants.put(key, new DoubleValue(true, number));
				Long bits = Long.valueOf(Double.doubleToLongBits(number));
				if (!numberPool.containsKey(bits)) {
					numberPool.put(bits, key);
				}
				break;
			}
			case 'F': {
				SubDefinition sub = new SubDefinition();
				if (!sub.parse(text)) {
					return false;
				}
				subs.put(key, sub);
				break;
			}
			case 'G':
				switch (Integer.parseInt(text)) {
				case 1002:
					defineString(id, new StringValue(false, ""));
					break;
				case 1003:
					defineNumber(id, new DoubleValue(false, 0.0d));
					break;
				case 1006:
					defineArray(id, new ArrayData(false, false));
					break;
				case 1007:
					defineStringArray(id, new StringArray(false, false));
					break;
				default:
					return false;
				}
				break;
			case 'L':
				labels.put(key, new DoubleValue(true, Integer.parseInt(text)));
				break;
			default:
				return false;
			}
		} catch (RuntimeException e) {
			// A bad number, or an odd-length SUB parameter list.
			return false;
		}
		markUsed(id);
		return true;
	}

	/**
	 * Makes text safe for one line: '\\' becomes "\\\\", CR "\\r", LF "\\n", other control
	 * characters and unpaired surrogates "\\uXXXX".
	 */
	static String escape(String text) {
		StringBuilder out = new StringBuilder(text.length() + 8);
		int length = text.length();
		for (int i = 0; i < length; i++) {
			char ch = text.charAt(i);
			if (ch == '\\') {
				out.append("\\\\");
			} else if (ch == '\r') {
				out.append("\\r");
			} else if (ch == '\n') {
				out.append("\\n");
			} else if (Character.isHighSurrogate(ch) && i + 1 < length
					&& Character.isLowSurrogate(text.charAt(i + 1))) {
				out.append(ch).append(text.charAt(++i));
			} else if (ch < ' ' || ch == 0x7f || Character.isSurrogate(ch)) {
				String hex = Integer.toHexString(ch);
				out.append("\\u0000", 0, 6 - hex.length()).append(hex);
			} else {
				out.append(ch);
			}
		}
		return out.toString();
	}

	/** Reverses escape(); null on a malformed escape. */
	static String unescape(String text) {
		if (text.indexOf('\\') < 0) {
			return text;
		}
		StringBuilder out = new StringBuilder(text.length());
		int length = text.length();
		for (int i = 0; i < length; i++) {
			char ch = text.charAt(i);
			if (ch != '\\') {
				out.append(ch);
				continue;
			}
			if (++i >= length) {
				return null;
			}
			switch (text.charAt(i)) {
			case '\\':
				out.append('\\');
				break;
			case 'r':
				out.append('\r');
				break;
			case 'n':
				out.append('\n');
				break;
			case 'u':
				if (i + 4 >= length) {
					return null;
				}
				int code = 0;
				for (int k = 1; k <= 4; k++) {
					int digit = Character.digit(text.charAt(i + k), 16);
					if (digit < 0) {
						return null;
					}
					code = code * 16 + digit;
				}
				out.append((char) code);
				i += 4;
				break;
			default:
				return null;
			}
		}
		return out.toString();
	}
}
