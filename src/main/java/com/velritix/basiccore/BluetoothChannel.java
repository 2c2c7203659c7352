package com.velritix.basiccore;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * A Bluetooth serial (RFCOMM / SPP) channel of the program (Run.btChannels, slots 0 to 9). It is
 * the Bluetooth counterpart of SocketConnection. Connecting (BTCONNECT) and listening (BTLISTEN)
 * run on their own threads, so the statements return at once; the program polls BTGETSTATE.
 * Text is sent and received one byte per char (ISO-8859-1), except the UTF calls, which use the
 * length-prefixed DataOutputStream.writeUTF format.
 */
final class BluetoothChannel {

	// BTGETSTATE values. Run itself returns 1 for a channel never opened, 6 when the adapter is off
	// and 0 when the device has no Bluetooth.
	static final int	NOT_CONNECTED	= 1;
	static final int	LISTENING		= 2;
	static final int	CONNECTING		= 3;
	static final int	CONNECTED		= 4;
	static final int	FAILED			= 5;	// connect or listen failed, or the link was lost

	/**
	 * The Serial Port Profile service UUID. setUuid expands the 4 and 8 digit short forms onto the
	 * same base, -0000-1000-8000-00805F9B34FB.
	 */
	static final UUID	SPP_UUID		= UUID.fromString( "00001101-0000-1000-8000-00805F9B34FB" );
	private static final String	SERVICE_NAME	= "BASIC serial channel";

	/**
	 * Volatile because the read and write calls take it without the lock. Each call copies it to a
	 * local once.
	 */
	volatile DataInputStream			reader;
	private volatile DataOutputStream	writer;
	private volatile BluetoothSocket		socket;
	private BluetoothServerSocket		server;
	private volatile BluetoothDevice		device;
	/**
	 * Written under the lock, but read without it by getStatus and the I/O calls.
	 */
	private volatile int				state		= NOT_CONNECTED;
	private volatile String				error;
	private UUID						uuid		= SPP_UUID;
	private String						badUuid;	// the text of a rejected setUuid
	/**
	 * connect and listen copy this when they start, so changing it affects only the next attempt.
	 * readLine reads it on every call.
	 */
	private int							timeout		= 10000;
	// Bumped by every connect, listen and close, so a late thread cannot touch a newer connection.
	private int							generation;
	/**
	 * Set when a line ended on CR, so the LF of a CR LF pair is dropped once, even if it arrives
	 * in a later read.
	 */
	private boolean						skipLf;

	BluetoothChannel() {
	}

	/** BLUETOOTH ON|OFF. Android 13+ ignores this for apps targeting API 33 or higher. */
	static boolean setEnabled( boolean on ) {
		// Null means the device has no Bluetooth at all.
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if ( adapter == null ) return false;
		try {
			// A refused request, or a SecurityException for a missing permission, both come back
			// as false.
			return on ? adapter.enable() : adapter.disable();
		}
		catch ( final Exception e ) {
			return false;
		}
	}

	/** Full UUID, or the 4 or 8 hex digit short form of a Bluetooth base UUID (e.g. "1101"). */
	void setUuid( String text ) {
		String s = text == null ? "" : text.trim();
		// Example: "1101" becomes "00001101", then "00001101-0000-1000-8000-00805F9B34FB".
		if ( s.matches( "[0-9A-Fa-f]{4}" ) ) s = "0000" + s;
		if ( s.matches( "[0-9A-Fa-f]{8}" ) ) s = s + "-0000-1000-8000-00805F9B34FB";
		try {
			uuid	= UUID.fromString( s );
			badUuid	= null;
		}
		catch ( final IllegalArgumentException e ) {
			// A rejected UUID is kept as null rather than the previous one, so connect and listen
			// fail with the rejected text.
			uuid	= null;
			badUuid	= text;
		}
	}

	/** Milliseconds for connect/accept (0 or less waits without limit) and for the rest of a line. */
	void setTimeout( int ms ) {
		timeout = ms;
	}

	/**
	 * BTCONNECT. Returns false only for a bad address or UUID (or no adapter); otherwise the channel
	 * goes to CONNECTING and a thread ends in CONNECTED or FAILED.
	 */
	synchronized boolean connect( String address ) {
		// Bumping the generation first makes threads of any earlier connect or listen discard
		// their result.
		closeLink();
		error = null;
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		final String addr = address == null ? "" : address.trim().toUpperCase();
		if ( adapter == null ) {
			return fail( "No Bluetooth Adapter" );
		}
		if ( ! BluetoothAdapter.checkBluetoothAddress( addr ) ) {
			return fail( "Invalid Bluetooth address: " + address );
		}
		if ( uuid == null ) {
			return fail( "Invalid UUID: " + badUuid );
		}
		// A disabled adapter is a state, not a bad argument: the channel shows FAILED but the call
		// still returns true.
		if ( ! adapter.isEnabled() ) {
			fail( "Bluetooth is off" );
			return true;
		}
		final BluetoothSocket s;
		try {
			device	= adapter.getRemoteDevice( addr );
			s		= device.createRfcommSocketToServiceRecord( uuid );
		}
		catch ( final Exception e ) {
			fail( e.toString() );
			return true;
		}
		// Stored before the thread starts so that close() can close it, which aborts the blocking
		// s.connect().
		socket	= s;
		state	= CONNECTING;
		// Captured under the lock, so the threads compare against the generation of this attempt.
		final int gen	= generation;
		final int ms	= timeout;
		start( new Runnable() {
			@Override
			public void run() {
				try {
					// Discovery slows connecting down a lot; it needs BLUETOOTH_SCAN on Android 12+.
					adapter.cancelDiscovery();
				}
				catch ( final Exception ignored ) {
				}
				try {
					s.connect();
					attach( gen, s );
				}
				catch ( final Exception e ) {
					// Ignored when a newer connect, listen or close has bumped the generation.
					lost( gen, e.toString() );
					closeQuietly( s );
				}
			}
		} );
		if ( ms > 0 ) {
			// BluetoothSocket.connect has no timeout of its own. This thread fails the attempt
			// after ms and closes the socket. The connect thread's exception then keeps the first
			// error text.
			start( new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep( ms );
					}
					catch ( final InterruptedException e ) {
						return;
					}
					synchronized ( BluetoothChannel.this ) {
						// Checking state leaves an attempt that already connected untouched.
						if ( gen == generation && state == CONNECTING ) {
							fail( "Connection timed out" );
							closeQuietly( s );
						}
					}
				}
			} );
		}
		return true;
	}

	/** BTLISTEN: waits on a thread for one incoming connection (state LISTENING until then). */
	synchronized void listen() {
		closeLink();
		error	= null;
		device	= null;
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if ( adapter == null ) {
			fail( "No Bluetooth Adapter" );
			return;
		}
		if ( uuid == null ) {
			fail( "Invalid UUID: " + badUuid );
			return;
		}
		if ( ! adapter.isEnabled() ) {
			fail( "Bluetooth is off" );
			return;
		}
		final BluetoothServerSocket ss;
		try {
			ss = adapter.listenUsingRfcommWithServiceRecord( SERVICE_NAME, uuid );
		}
		catch ( final Exception e ) {
			fail( e.toString() );
			return;
		}
		server	= ss;
		state	= LISTENING;
		final int gen	= generation;
		final int ms	= timeout;
		start( new Runnable() {
			@Override
			public void run() {
				try {
					// accept(ms) throws once ms pass with no caller. accept() waits until the
					// server socket is closed.
					final BluetoothSocket s = ms > 0 ? ss.accept( ms ) : ss.accept();
					attach( gen, s );
				}
				catch ( final Exception e ) {
					lost( gen, e.toString() );
				}
				finally {
					// Closed after the first accept, successful or not, so only one incoming
					// connection is taken. The accepted socket stays open.
					closeQuietly( ss );
				}
			}
		} );
	}

	/** BTCLOSE. */
	synchronized void close() {
		closeLink();
		// NOT_CONNECTED makes late lost() calls do nothing.
		state = NOT_CONNECTED;
	}

	/** BTGETSTATE: NOT_CONNECTED 1, LISTENING 2, CONNECTING 3, CONNECTED 4, FAILED 5. */
	int getStatus() {
		// Called for its side effect: a link that dropped turns into FAILED before the state is
		// returned.
		isConnected();
		return state;
	}

	boolean isConnected() {
		if ( state != CONNECTED ) return false;
		final BluetoothSocket s = socket;
		if ( s != null && s.isConnected() && reader != null ) return true;
		// -1 targets whatever connection is current.
		lost( -1, "Connection lost" );
		return false;
	}

	/** BTGETERROR$: the first error since the last connect or listen, "" if none. */
	String getStateText() {
		final String e = error;
		return e == null ? "" : e;
	}

	/** BTGETNAME$: the remote device's name. */
	String getDeviceName() {
		final BluetoothDevice d = device;
		if ( d == null ) return "Not Connected";
		try {
			final String name = d.getName();
			return name == null ? "" : name;
		}
		catch ( final Exception e ) {
			return "";
		}
	}

	/** BTGETADDRESS$: the remote device's address. */
	String getDeviceAddress() {
		final BluetoothDevice d = device;
		return d == null ? "Not Connected" : d.getAddress();
	}

	/** BTWRITE: the text, one byte per char. */
	boolean setName( String text ) {
		return send( text, false );
	}

	/** BTWRITELN: the text followed by CR LF. */
	boolean setPin( String text ) {
		return send( text + "\r\n", false );
	}

	/** BTWRITEUTF: DataOutputStream.writeUTF (two-byte length, then modified UTF-8). */
	boolean setTerminator( String text ) {
		return send( text, true );
	}

	/** BTREAD$: all text that has arrived, without waiting. */
	String peekString() {
		return read( Integer.MAX_VALUE );
	}

	/** BTREAD: at most max chars of the text that has arrived, without waiting; "" if none. */
	String read( int max ) {
		final StringBuilder sb = new StringBuilder();
		final DataInputStream in = reader;
		if ( max <= 0 || ! isConnected() || in == null ) return "";
		try {
			int n;
			// available() bounds each read, so this never blocks. It stops at max chars or when
			// nothing is left.
			while ( sb.length() < max && ( n = in.available() ) > 0 ) {
				final byte[] buf = new byte[ Math.min( n, max - sb.length() ) ];
				n = in.read( buf );
				if ( n < 0 ) {
					lost( -1, "Connection lost" );
					break;
				}
				// One char per byte, 0 to 255. Example: byte -23 becomes char 233.
				for ( int i = 0; i < n; i++ ) sb.append( (char)( buf[ i ] & 0xff ) );
			}
		}
		catch ( final IOException e ) {
			lost( -1, e.toString() );
		}
		if ( sb.length() > 0 && skipLf ) {
			// A CR ended the last readLine; drop the LF of that CR LF pair.
			if ( sb.charAt( 0 ) == '\n' ) sb.deleteCharAt( 0 );
			skipLf = false;
		}
		return sb.toString();
	}

	/**
	 * BTREADLN: "" if nothing has arrived; otherwise one line without its CR, LF or CR LF ending.
	 * Waits up to the timeout for the rest of the line, then returns the part received.
	 */
	String readLine() {
		final StringBuilder sb = new StringBuilder();
		final DataInputStream in = reader;
		if ( ! isConnected() || in == null ) return "";
		final long deadline = System.currentTimeMillis() + timeout;
		try {
			// Only the start of a line must be waiting. With nothing there, the call returns at
			// once.
			if ( in.available() <= 0 ) return "";
			while ( true ) {
				// With timeout 0 or less this check is skipped, and in.read() blocks until the
				// line ends or the link fails.
				if ( timeout > 0 && in.available() <= 0 ) {
					if ( System.currentTimeMillis() >= deadline || ! isConnected() ) break;
					Thread.sleep( 10 );
					continue;
				}
				final int c = in.read();
				if ( c < 0 ) {
					lost( -1, "Connection lost" );
					break;
				}
				if ( c == '\n' && skipLf ) {
					// The LF of a CR LF whose CR ended the previous line.
					skipLf = false;
					// A lone LF was all that had arrived: return "" instead of waiting for a line
					// that has not started.
					if ( sb.length() == 0 && in.available() <= 0 ) break;
					continue;
				}
				skipLf = c == '\r';
				if ( c == '\n' || c == '\r' ) break;
				sb.append( (char)c );
			}
		}
		catch ( final IOException e ) {
			lost( -1, e.toString() );
		}
		catch ( final InterruptedException e ) {
			// The interrupt flag is restored and the part received so far is returned.
			Thread.currentThread().interrupt();
		}
		return sb.toString();
	}

	/** BTREADUTF: one writeUTF message, "" if nothing has arrived. */
	String readUtf() {
		final DataInputStream in = reader;
		if ( ! isConnected() || in == null ) return "";
		try {
			// Once the first byte is there, readUTF blocks until the whole length-prefixed message
			// has arrived.
			if ( in.available() > 0 ) return in.readUTF();
		}
		catch ( final IOException e ) {
			lost( -1, e.toString() );
		}
		return "";
	}

	// ---------------------------------------------------------------------------------------------

	private boolean send( String text, boolean utf ) {
		final DataOutputStream out = writer;
		if ( ! isConnected() || out == null ) return false;
		try {
			// writeBytes keeps only the low byte of each char, so chars above 255 are sent
			// altered. writeUTF throws if the encoded text exceeds 65535 bytes.
			if ( utf ) out.writeUTF( text );
			else out.writeBytes( text );
			out.flush();
			return true;
		}
		catch ( final IOException e ) {
			lost( -1, e.toString() );
			return false;
		}
	}

	/** Takes the socket of a finished connect or accept, unless the channel was closed meanwhile. */
	private synchronized void attach( int gen, BluetoothSocket s ) throws IOException {
		// Also rejects a socket whose attempt the timeout thread has already failed.
		if ( gen != generation || ( state != CONNECTING && state != LISTENING ) ) {
			closeQuietly( s );
			return;
		}
		socket	= s;
		device	= s.getRemoteDevice();
		writer	= new DataOutputStream( s.getOutputStream() );
		reader	= new DataInputStream( s.getInputStream() );
		skipLf	= false;
		// Set last, so CONNECTED is only seen once both streams are in place.
		state	= CONNECTED;
	}

	/** Marks the channel FAILED with the message; gen -1 means the current connection. */
	private synchronized void lost( int gen, String message ) {
		if ( gen != -1 && gen != generation ) return;
		// A closed channel stays NOT_CONNECTED.
		if ( state == NOT_CONNECTED ) return;
		fail( message );
	}

	/**
	 * Returns false so callers can write return fail(...).
	 */
	private boolean fail( String message ) {
		setError( message );
		state = FAILED;
		return false;
	}

	private void setError( String message ) {
		// Only the first error is kept. Later ones, such as the exception after a timeout close,
		// do not replace it.
		if ( error == null ) error = message;
	}

	private void closeLink() {
		generation++;
		closeQuietly( server );
		closeQuietly( socket );
		server	= null;
		socket	= null;
		reader	= null;
		writer	= null;
	}

	private static void closeQuietly( Closeable c ) {
		if ( c == null ) return;
		try {
			c.close();
		}
		catch ( final Exception ignored ) {
		}
	}

	private static void start( Runnable r ) {
		final Thread t = new Thread( r, "BluetoothChannel" );
		// Daemon, so a blocked connect or accept does not keep the process alive.
		t.setDaemon( true );
		t.start();
	}
}
