/*
 * Manages one TCP link, either dialing out as a client or waiting for one as a server. Each read
 * and write first calls isConnected, which moves state 1 to 3 when the socket is gone or not
 * connected; the I/O methods also set 3 when a stream is missing or a write fails. Failures never
 * throw: they return an empty string, zero or false and record error text. connect always calls
 * disconnect first, so one instance holds at most one socket.
 */
package com.velritix.basiccore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public final class SocketConnection {

	// 0 disconnected, 1 connected, 2 connect error, 3 connection lost, 4 connecting
	int					state	= 0;
	String				error	= null;
	ServerSocket		serverSocket;
	Socket				socket;
	DataInputStream		input;
	DataOutputStream	output;

	SocketConnection() {
		state		= 0;
		setError( null );
		serverSocket	= null;
		socket			= null;
		input			= null;
		output			= null;
	}

	/**
	 * Keeps the first error: a new message is stored only when none is pending, and null always
	 * clears it.
	 */
	private void setError( String error ) {
		if ( this.error == null || error == null ) {
			this.error = error;
		}
	}

	public final int available() {
		int n = 0;
		if ( isConnected() ) {
			if ( input == null ) {
				state = 3;
			}
			else {
				try {
					n = input.available();
				}
				catch ( final Exception e ) {
					setError( e.toString() );
				}
			}
		}
		return n;
	}

	public final String readText( int bytes ) {
		String result = "";
		if ( isConnected() ) {
			if ( input == null ) {
				state = 3;
			}
			else {
				try {
					int c;
					boolean done = false;
					final StringBuilder sb = new StringBuilder();
					while ( ! done ) {
						// Stops when nothing more is buffered or once bytes characters are
						// collected: readText(4) with 10 bytes waiting returns the first 4 and
						// leaves 6.
						if ( input.available() <= 0 || sb.length() >= bytes ) {
							done = true;
						}
						else {
							c = input.read();
							if ( c < 0 ) {
								done = true;
							}
							else {
								sb.append( (char)c );
							}
						}
					}
					if ( sb.length() > 0 ) {
						result = sb.toString();
					}
				}
				catch ( final Exception e ) {
					setError( e.toString() );
				}
			}
		}
		return result;
	}

	public final boolean write( String text ) {
		boolean done = false;
		if ( isConnected() ) {
			if ( output == null ) {
				state = 3;
			}
			else {
				try {
					output.writeBytes( text );
					output.flush();
					done = true;
				}
				catch ( final Exception e ) {
					state = 3;
					setError( e.toString() );
				}
			}
		}
		return done;
	}

	public final boolean connect( String remoteHost, int remotePort, char mode, int timeoutConnect, int timeoutInput ) {

		boolean connected	= false;

		disconnect();

		// A mode other than 'c' or 's' returns false with state 0 left by disconnect.
		switch ( mode ) {

			// connect as client
			case 'c':
				state	= 4;
				try {
					final InetAddress           address	= InetAddress.getByName( remoteHost );
					final InetSocketAddress     addr	= new InetSocketAddress( address, remotePort );
					socket								= new Socket();
					// Both timeouts are in milliseconds, and 0 means wait without limit.
					socket.connect( addr, timeoutConnect );
					// With a nonzero input timeout, a read that waits longer throws, and the read
					// methods catch and record it.
					socket.setSoTimeout( timeoutInput );
					input 								= new DataInputStream( socket.getInputStream() );
					output								= new DataOutputStream( socket.getOutputStream() );
				}
				catch ( final Exception e ) {
					setError( e.toString() );
					state	= 2;
					return connected;
				}
				connected	= true;
				state		= 1;
				break;

			// wait for a client
			case 's':
				state	= 4;
				try {
					// Listens on remotePort; remoteHost is not used in this mode.
					serverSocket	= new ServerSocket( remotePort );
					// Bounds how long accept waits; a timeout lands in the catch as a connect
					// error, state 2.
					serverSocket.setSoTimeout( timeoutConnect );
					// Execution stops here, while waiting for a client to connect
					socket			= serverSocket.accept();
					socket.setSoTimeout( timeoutInput );
					input 			= new DataInputStream( socket.getInputStream() );
					output			= new DataOutputStream( socket.getOutputStream() );
				}
				catch ( final Exception e ) {
					setError( e.toString() );
					state	= 2;
					return connected;
				}
				connected	= true;
				state		= 1;
				break;

		}

		return connected;
	}

	public final void disconnect() {
		if( serverSocket != null ) {
			try {
				serverSocket.close();
			}
			catch ( final Exception e ) {
				setError( e.toString() );
			}
		}
		if ( socket != null ) {
			try {
				socket.close();
			}
			catch ( final Exception e ) {
				setError( e.toString() );
			}
		}
		// Closing the socket also closes its streams, so they are only dropped here.
		serverSocket 	= null;
		socket			= null;
		input			= null;
		output			= null;
		state			= 0;
	}

	public final boolean writeLine( String text ) {
		boolean done = false;
		if ( isConnected() ) {
			if ( output == null ) {
				state = 3;
			}
			else {
				try {
					output.writeBytes( text + "\n" );
					output.flush();
					done = true;
				}
				catch ( final Exception e ) {
					state = 3;
					setError( e.toString() );
				}
			}
		}
		return done;
	}

	public final String readLine() {

		String result = "";

		if ( isConnected() ) {
			if ( input == null ) {
				state = 3;
			}
			else {
				try {
					if ( input.available() > 0 ) {
						// readLine returns null at end of stream, which is mapped to an empty
						// string below.
						result = input.readLine();
					}
				}
				catch ( final Exception e ) {
					setError( e.toString() );
				}
				if ( result == null ) {
					result = "";
				}
			}
		}

		return result;
	}

	public final boolean writeUtf( String text ) {
		boolean done = false;
		if ( isConnected() ) {
			if ( output == null ) {
				state = 3;
			}
			else {
				try {
					// writeUTF sends a two-byte length followed by modified UTF-8, so the peer
					// must read it with readUTF or the same framing.
					output.writeUTF( text );
					output.flush();
					done = true;
				}
				catch ( final Exception e ) {
					state = 3;
					setError( e.toString() );
				}
			}
		}
		return done;
	}

	public final String readUtf() {
		String result = new String( "" );
		if ( isConnected() ) {
			if ( input == null ) {
				state = 3;
			}
			else {
				try {
					if ( input.available() > 0 ) {
						// Available bytes only show that some data has come in; readUTF then waits
						// for the whole length-prefixed string.
						result = input.readUTF();
					}
				}
				catch ( final Exception e ) {
					setError( e.toString() );
				}
				if ( result == null ) {
					result = "";
				}
			}
		}
		return result;
	}

	/**
	 * Never restores state 1, so after a loss connect must be called again.
	 */
	public final boolean isConnected() {
		if ( state == 1 ) {
			if ( socket == null ) {
				state = 3;
			}
			else if ( ! socket.isConnected() ) {
				state= 3;
			}
			else {
				return true;
			}
		}
		return false;
	}

}
