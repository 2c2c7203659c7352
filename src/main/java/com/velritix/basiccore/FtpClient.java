package com.velritix.basiccore;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Wraps one FTP session. state is 0 when idle, 1 when connected, and 2 or 3 after connect
 * failures, with 3 set only when login is refused.
 */
public final class FtpClient {
	d.a.a.b.a.c_2 client = null;

	int state = 0;
	String lastError = null;
	String currentDir = null;
	private d.a.a.b.a.i[] entries = null;

	FtpClient() {
		this.state = 0;
		this.client = null;
		this.state = 0;
		this.lastError = null;
		this.currentDir = null;
	}

	/**
	 * Keeps the first error until a null clears it, so later failures cannot hide the original
	 * cause.
	 */
	private void setError(String message) {
		if ((this.lastError == null) || (message == null)) {
			this.lastError = message;
		}
	}

	/**
	 * Probes the live connection and tears the session down if it has dropped, so after a false
	 * result state is 0.
	 */
	public final boolean isConnected() {
		boolean result = false;
		if ((this.client != null) && (this.state == 1)) {
			if (!this.client.c()) {
				disconnect();
			} else {
				result = true;
			}
		}
		return result;
	}

	public final boolean changeDirectory(String directory) {
		boolean result = false;
		if (isConnected()) {
			try {
				if (!d.a.a.b.a.r.b(this.client.b(3, directory))) {
					return result;
				}

				// The listing is cached; listNames and listDetails read only this cache, never the
				// server.
				this.entries = this.client.n();
			} catch (Exception exception) {
				setError(exception.toString());
				
				return result;
			}

			this.currentDir = directory;
			result = true;
		}
		return result;
	}

	public final boolean connect(String server, int port, String username, String password, int timeout) {
		boolean result = false;
		try {
			this.client = new d.a.a.b.a.c_2();
			// The same timeout value is applied to the connect, the socket and the client
			// settings.
			this.client.h = timeout;
			this.client.u = timeout;
			this.client.a(timeout);

			d.a.a.b.d_2 commandSocket = client;
			
			InetAddress address = InetAddress.getByName(server);
			commandSocket.b = commandSocket.f.createSocket();
	        if (commandSocket.i != -1) 
	            commandSocket.b.setReceiveBufferSize(commandSocket.i);
	        if (commandSocket.j != -1) 
	            commandSocket.b.setSendBufferSize(commandSocket.j);
	        commandSocket.b.connect(new InetSocketAddress(address, port), commandSocket.h);
	        commandSocket.a();
			
			
			// A reply that fails this check means the server greeting was rejected.
			if (!d.a.a.b.a.r.b(this.client.i())) {
				this.state = 2;
				return result;
			}

			if (!this.client.c(username, password)) {
				this.state = 3;
				return result;
			}

			// Request the "I" transfer type
			d.a.a.b.a.c_2 ftpClient = this.client;
			// The substring yields "I", as the comment above says.
			if (d.a.a.b.a.r.b(ftpClient.b(10, "AEILNTCFRPSBC".substring(2, 3)))) {
				ftpClient.x = 2;
				ftpClient.y = 4;
			}

			// Data connection settings
			ftpClient = this.client;
			ftpClient.t = 2;
			ftpClient.w = null;
			ftpClient.v = -1;
		} catch (Exception exception) {
			this.state = 2;
			setError(exception.toString());
			return result;
		}

		this.currentDir = null;
		try {
			// A null or failed working-directory query leaves the session unusable even though
			// login succeeded.
			this.currentDir = this.client.m();
		} catch (Exception exception) {
			setError(exception.toString());
			return result;
		}

		if (this.currentDir == null) {
			this.state = 2;
		} else {
			
			try {
				this.entries = this.client.n();
			} catch (IOException ex) {
				this.state = 2;
				
				return result;
			}
			
			// state becomes 1 only after the directory and listing are both known, so isConnected
			// stays false during setup.
			this.state = 1;
			result = true;
		}
		return result;
	}

	public final boolean download(String remoteFile, String localPath) {
		boolean result = false;
		if (isConnected()) {
			try {
				FileOutputStream out = new FileOutputStream(localPath);
				// Either way the stream is closed before returning; an exception is only recorded,
				// not closed here.
				if (!this.client.a(d.a.a.b.a.g.a(13), remoteFile, out)) {
					out.close();
					setError("Download Failed");
				} else {
					out.flush();
					// Forces the downloaded bytes to storage before success is reported.
					out.getFD().sync();
					out.close();
					result = true;
				}
			} catch (Exception exception) {
				setError(exception.toString());
			}
		}
		return result;
	}

	/**
	 * Sends a quit and closes the connection, then clears the session state whether or not those
	 * calls throw.
	 */
	public final boolean disconnect() {
		boolean result = false;
		if (this.client != null) {
			try {
				this.client.b(7, null);
				this.client.b();
			} catch (Exception exception) {
				setError(exception.toString());
				this.client = null;
				this.currentDir = null;
				this.state = 0;
				return result;
			}
		}
		this.client = null;
		this.currentDir = null;
		this.state = 0;
		result = true;
		return result;
	}

	public final boolean deleteFile(String file) {
		boolean result = false;
		if (isConnected()) {
			try {
				if (!d.a.a.b.a.r.b(this.client.b(22, file)))
					setError("Delete Failed");
				else {
					result = true;
				}
			} catch (Exception exception) {
				setError(exception.toString());
			}
		}
		return result;
	}

	public final boolean upload(String localPath, String remoteFile) {
		boolean result = false;
		if (isConnected()) {
			try {
				FileInputStream in = new FileInputStream(localPath);
				if (!this.client.a(d.a.a.b.a.g.a(14), remoteFile, in)) {
					in.close();
					setError("Upload Failed");
				} else {
					in.close();
					result = true;
				}
			} catch (Exception exception) {
				setError(exception.toString());
			}
		}
		return result;
	}

	public final boolean removeDirectory(String dir) {
		boolean result = false;
		if (isConnected()) {
			try {
				if (!d.a.a.b.a.r.b(this.client.b(23, dir))) {
					setError("RMDIR Failed");
				}
				else
					result = true;
			} catch (Exception exception) {
				setError(exception.toString());
			}
		}
		return result;
	}
	
	/**
	 * Directories are marked with a leading "/". Returns null, not an empty array, when the cache
	 * is empty.
	 */
	public final String[] listNames()
    {
        String[] result = null;
        if(isConnected())
        {
            try
            {
                if(entries != null)
                {
                	int i = this.entries.length;
                	if(i > 0)
                   	{
                		String[] names = new String[i];
                		for(int j = 0; j < i; j++)
                		{
                			if(entries[j].a())
                				names[j] = "/" + entries[j].g;
                			else
                				names[j] = entries[j].g;
                   		}
                		result = names;
                   	}
                	
                }
            }
            catch(Exception exception)
            { 
            	setError(exception.toString());
            }
        }
        return result;
    }
	
	public final String[] listDirectory(String dir, String file) {
		String[] result = null;
		if (isConnected()) {
			try {
				d.a.a.b.a.c_2 ftpclient = this.client;
				if (d.a.a.b.a.r.b(ftpclient.b(dir, file)))
					result = ftpclient.k();
			} catch (Exception exception) {
				setError(exception.toString());
			}
		}
		return result;
	}

	public final boolean makeDirectory(String dir) {
		boolean result = false;
		if (isConnected()) {
			try {
				if (!d.a.a.b.a.r.b(this.client.b(24, dir)))
					setError("MKDIR Failed");
				else
					result = true;
			} catch (Exception exception) {
				setError(exception.toString());
			}
		}
		return result;
	}

	public final boolean rename(String from, String to) {
		boolean result = false;
		if (isConnected()) {
			try {
				d.a.a.b.a.b_2 ftpclient = this.client;
				// A rename needs both steps; the first reply is checked with r.c and the second
				// with r.b.
				if ((!d.a.a.b.a.r.c(ftpclient.b(19, from))) || (!d.a.a.b.a.r
						.b(ftpclient.b(20, to)))) {
					setError("Rename Failed");
				} else {
					result = true;
				}
			} catch (Exception exception) {
				setError(exception.toString());
			}
		}
		return result;
	}
	
	/**
	 * Each entry gives name, then c, the timestamp in milliseconds, and e, separated by newlines.
	 * Three digits follow, one per a(group, n) group.
	 */
	public final String[] listDetails()
    {
        String[] result = null;
        if(isConnected())
        {
            try
            {
                if(entries != null)
                {
                	int i = this.entries.length;
                	if(i > 0)
                   	{
                		String[] details = new String[i];
                		for(int j = 0; j < i; j++)
                		{
                			if(entries[j].a())
                				details[j] = "/" + entries[j].g;
                			else
                				details[j] = entries[j].g;
                			
                            details[j] += "\n";
                            details[j] += entries[j].c;
                            details[j] += "\n";
                            details[j] += entries[j].i.getTimeInMillis();
                            details[j] += "\n";
                            details[j] += entries[j].e;
                            details[j] += "\n";
                            
                            // Each digit adds 1 for a(g,2), 2 for a(g,1) and 4 for a(g,0); for
                            // example, all three set gives 7.
                            int flags = 0;
                            if(entries[j].a(0, 2))
                                flags++;
                            if(entries[j].a(0, 1))
                                flags += 2;
                            if(entries[j].a(0, 0))
                                flags += 4;
                            details[j] += flags;
                            flags = 0;
                            if(entries[j].a(1, 2))
                                flags++;
                            if(entries[j].a(1, 1))
                                flags += 2;
                            if(entries[j].a(1, 0))
                                flags += 4;
                            details[j] += flags;
                            flags = 0;
                            if(entries[j].a(2, 2))
                                flags++;
                            if(entries[j].a(2, 1))
                                flags += 2;
                            if(entries[j].a(2, 0))
                                flags += 4;
                            details[j] += flags;
                   		}
                		result = details;
                   	}
                	
                }
            }
            catch(Exception exception)
            { 
            	setError(exception.toString());
            }
        }
        return result;
    }
}
