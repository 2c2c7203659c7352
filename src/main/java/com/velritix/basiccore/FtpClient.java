/*
 * Wraps an Apache Commons Net FTP client behind calls that return success flags. connect opens the
 * session, logs in, switches to binary and passive mode, and caches the working directory and its
 * listing. Each transfer, listing and file command first checks isConnected, which needs state 1
 * and a live socket, and returns false or null otherwise. Exceptions and refused replies are
 * turned into return values, and setError keeps the first message recorded in lastError. listNames
 * and listDetails read the listing cached by the last connect or changeDirectory rather than
 * asking the server.
 */
package com.velritix.basiccore;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public final class FtpClient {
	FTPClient client = null;

	/**
	 * 0 after construction or disconnect, 1 once connect has finished, 2 after a failed connection
	 * or greeting, a null PWD reply or a failed listing, and 3 after a rejected login; only 1
	 * counts as connected.
	 */
	int state = 0;
	String lastError = null;
	String currentDir = null;
	/**
	 * Listing cached by connect and changeDirectory; other commands such as upload or delete do
	 * not refresh it.
	 */
	private FTPFile[] entries = null;

	FtpClient() {
		this.state = 0;
		this.client = null;
		this.state = 0;
		this.lastError = null;
		this.currentDir = null;
	}

	/**
	 * A non-null message is stored only while lastError is null, so later errors never overwrite
	 * the first one; passing null clears it.
	 */
	private void setError(String message) {
		if ((this.lastError == null) || (message == null)) {
			this.lastError = message;
		}
	}

	/**
	 * When the library reports the socket closed, disconnect resets client, currentDir and state,
	 * so later calls see no client at all.
	 */
	public final boolean isConnected() {
		boolean result = false;
		if ((this.client != null) && (this.state == 1)) {
			if (!this.client.isConnected()) {
				disconnect();
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * A CWD reply outside the 2xx range returns false without an error message and keeps the old
	 * currentDir and listing. On success the listing is refreshed, and currentDir stores the
	 * argument exactly as passed rather than a path read back from the server.
	 */
	public final boolean changeDirectory(String directory) {
		boolean result = false;
		if (isConnected()) {
			try {
				if (!FTPReply.isPositiveCompletion(this.client.cwd(directory))) {
					return result;
				}

				this.entries = this.client.listFiles();
			} catch (Exception exception) {
				setError(exception.toString());
				
				return result;
			}

			this.currentDir = directory;
			result = true;
		}
		return result;
	}

	/**
	 * The same timeout value, in milliseconds, covers connecting, data transfers and replies. Each
	 * step must succeed before the next: connect, greeting check, login, binary type, passive
	 * mode, PWD and the first listing; only after all of them is state set to 1.
	 */
	public final boolean connect(String server, int port, String username, String password, int timeout) {
		boolean result = false;
		try {
			this.client = new FTPClient();
			this.client.setConnectTimeout(timeout);
			this.client.setDataTimeout(Duration.ofMillis(timeout));
			this.client.setDefaultTimeout(timeout);

			InetAddress address = InetAddress.getByName(server);
			this.client.connect(address, port);
			
			
			// A greeting outside the 2xx range counts as a failed connection with state 2 and
			// records no error message.
			if (!FTPReply.isPositiveCompletion(this.client.getReplyCode())) {
				this.state = 2;
				return result;
			}

			// Rejected credentials give state 3, which keeps them apart from network failures.
			if (!this.client.login(username, password)) {
				this.state = 3;
				return result;
			}

			// Request the "I" transfer type
			this.client.setFileType(FTP.BINARY_FILE_TYPE);

			// Data connection settings
			this.client.enterLocalPassiveMode();
		} catch (Exception exception) {
			this.state = 2;
			setError(exception.toString());
			return result;
		}

		this.currentDir = null;
		// If PWD throws, the message is recorded and false is returned without setting state here.
		try {
			this.currentDir = this.client.printWorkingDirectory();
		} catch (Exception exception) {
			setError(exception.toString());
			return result;
		}

		// A null PWD reply counts as a failed connection.
		if (this.currentDir == null) {
			this.state = 2;
		} else {
			
			try {
				// Caching the first listing here lets listNames work before any changeDirectory
				// call.
				this.entries = this.client.listFiles();
			} catch (IOException ex) {
				this.state = 2;
				setError(ex.toString());
				return result;
			}
			
			this.state = 1;
			result = true;
		}
		return result;
	}

	/**
	 * A false result from retrieveFile is recorded as "Download Failed". On success the data is
	 * flushed and synced to the device before true is returned, so the local file is complete on
	 * storage by then.
	 */
	public final boolean download(String remoteFile, String localPath) {
		boolean result = false;
		if (isConnected()) {
			// Either way the stream is closed before returning, also when an exception is recorded.
			try (FileOutputStream out = new FileOutputStream(localPath)) {
				if (!this.client.retrieveFile(remoteFile, out)) {
					out.close();
					setError("Download Failed");
				} else {
					out.flush();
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
	 * QUIT is sent before the socket is closed. With no client the call still resets the fields
	 * and returns true, and after a failure the fields are reset too but false is returned.
	 */
	public final boolean disconnect() {
		boolean result = false;
		if (this.client != null) {
			try {
				this.client.quit();
				this.client.disconnect();
			} catch (Exception exception) {
				setError(exception.toString());
				// The socket is closed also when the quit could not be sent.
				try {
					this.client.disconnect();
				} catch (Exception ignored) {
				}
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

	/**
	 * Like makeDirectory and removeDirectory, a reply outside the 2xx range is recorded under a
	 * fixed message and an exception under its own text.
	 */
	public final boolean deleteFile(String file) {
		boolean result = false;
		if (isConnected()) {
			try {
				if (!FTPReply.isPositiveCompletion(this.client.dele(file)))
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

	/**
	 * A false result from storeFile is recorded as "Upload Failed"; the cached listing is not
	 * updated.
	 */
	public final boolean upload(String localPath, String remoteFile) {
		boolean result = false;
		if (isConnected()) {
			try (FileInputStream in = new FileInputStream(localPath)) {
				if (!this.client.storeFile(remoteFile, in)) {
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
				if (!FTPReply.isPositiveCompletion(this.client.rmd(dir))) {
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
	 * Directories get a leading "/", so entries docs (a directory) and a.txt give {"/docs",
	 * "a.txt"}. Returns null, not an empty array, when not connected, when there is no cached
	 * listing, or when the listing is empty.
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
                			if(entries[j].isDirectory())
                				names[j] = "/" + entries[j].getName();
                			else
                				names[j] = entries[j].getName();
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
	
	/**
	 * Reply lines come back only for a 2xx reply; any other reply gives null and records no error
	 * message.
	 */
	public final String[] sendCommand(String command, String arguments) {
		String[] result = null;
		if (isConnected()) {
			try {
				FTPClient ftpclient = this.client;
				if (FTPReply.isPositiveCompletion(ftpclient.sendCommand(command, arguments)))
					result = ftpclient.getReplyStrings();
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
				if (!FTPReply.isPositiveCompletion(this.client.mkd(dir)))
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
				FTP ftpclient = this.client;
				// A rename needs both steps; the first reply is checked with isPositiveIntermediate
				// and the second with isPositiveCompletion.
				if ((!FTPReply.isPositiveIntermediate(ftpclient.rnfr(from))) || (!FTPReply
						.isPositiveCompletion(ftpclient.rnto(to)))) {
					// Because the condition short-circuits, RNTO is never sent when RNFR is
					// refused.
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
	 * Each entry gives name, then size, the timestamp in milliseconds, and user, separated by
	 * newlines. Three digits follow, one per user, group and world access.
	 */
	public final String[] listDetails()
    {
        // Returns null in the same cases as listNames.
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
                			// For example, a directory docs of size 4096 owned by ftp with rwx,
                			// r-x and r-x access gives "/docs", "4096", the milliseconds and "ftp"
                			// on separate lines, followed by "755".
                			if(entries[j].isDirectory())
                				details[j] = "/" + entries[j].getName();
                			else
                				details[j] = entries[j].getName();
                			
                            details[j] += "\n";
                            details[j] += entries[j].getSize();
                            details[j] += "\n";
                            details[j] += entries[j].getTimestamp().getTimeInMillis();
                            details[j] += "\n";
                            details[j] += entries[j].getUser();
                            details[j] += "\n";
                            
                            // Each digit adds 1 for execute, 2 for write and 4 for read permission;
                            // for example, all three set gives 7.
                            int flags = 0;
                            if(entries[j].hasPermission(FTPFile.USER_ACCESS, FTPFile.EXECUTE_PERMISSION))
                                flags++;
                            if(entries[j].hasPermission(FTPFile.USER_ACCESS, FTPFile.WRITE_PERMISSION))
                                flags += 2;
                            if(entries[j].hasPermission(FTPFile.USER_ACCESS, FTPFile.READ_PERMISSION))
                                flags += 4;
                            details[j] += flags;
                            flags = 0;
                            if(entries[j].hasPermission(FTPFile.GROUP_ACCESS, FTPFile.EXECUTE_PERMISSION))
                                flags++;
                            if(entries[j].hasPermission(FTPFile.GROUP_ACCESS, FTPFile.WRITE_PERMISSION))
                                flags += 2;
                            if(entries[j].hasPermission(FTPFile.GROUP_ACCESS, FTPFile.READ_PERMISSION))
                                flags += 4;
                            details[j] += flags;
                            flags = 0;
                            if(entries[j].hasPermission(FTPFile.WORLD_ACCESS, FTPFile.EXECUTE_PERMISSION))
                                flags++;
                            if(entries[j].hasPermission(FTPFile.WORLD_ACCESS, FTPFile.WRITE_PERMISSION))
                                flags += 2;
                            if(entries[j].hasPermission(FTPFile.WORLD_ACCESS, FTPFile.READ_PERMISSION))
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
