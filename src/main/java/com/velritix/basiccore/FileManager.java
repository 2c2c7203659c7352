/*
 * Gives the interpreter file access through java.io. Static helpers test, size, copy, rename and
 * delete files and directories, split path strings, and list storage volumes. An instance holds at
 * most one open file, either for reading lines or chars or for writing. Int results are 0 on
 * success or an R.string error id, so callers can show the message resource directly. Helpers that
 * touch the file system first collapse repeated slashes through normalizePath, and the read
 * methods report failure through lastError instead.
 */
package com.velritix.basiccore;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public final class FileManager {
	/**
	 * The open file, or null when nothing is open; paired with reader or writer it decides
	 * isReadOpen and isWriteOpen.
	 */
	private File currentFile = null;
	private LineReader reader = null;
	private FileOutputStream writer = null;
	/**
	 * Set once a read reaches end of stream or the reader reports it is at its end; open and close
	 * reset it.
	 */
	private boolean eof = false;
	
	/**
	 * Error id from the last readChars or readLine, 0 if it succeeded.
	 */
	public int lastError = 0;
	
	/**
	 * Returns 0 on success or ERR_FILECOPYERROR on any exception; the output is synced to the
	 * device before closing, and both streams are closed either way.
	 */
	private static int copyFile(File src, File dst) {
		try (FileInputStream in = new FileInputStream(src); FileOutputStream out = new FileOutputStream(dst)) {
			byte[] buffer = new byte[1024];
			int read;
			while((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
			in.close();
			out.flush();
			// Forces the written bytes to the storage device before success is reported.
			out.getFD().sync();
			out.close();
			return 0;
		} catch(Exception e) {
			return R.string.ERR_FILECOPYERROR;
		}
	}

	/**
	 * Adds up file lengths recursively through all subdirectories; directory entries themselves
	 * count as 0 bytes, and so does a directory that can't be listed.
	 */
	private static long directorySize(File dir) {
		File files[] = dir.listFiles();
		long size = 0;
		if(files == null) return size;
		for(File file: files) {
			if(file.isFile()) size += file.length();
			else size += directorySize(file);
		}
		return size;
	}
	
	/**
	 * Returns the latest lastModified among newest and every file below dir, descending into
	 * subdirectories; a directory that can't be listed adds nothing.
	 */
	private static long newestModified(File dir, long newest) {
		File files[] = dir.listFiles();
		if(files == null) return newest;
		for(File file: files) {
			if(file.isFile()) {
				if(file.lastModified() > newest) newest = file.lastModified();
			} else newest = newestModified(file, newest);
		}
		return newest;
	}
	
	/**
	 * Loops because one replace pass can leave doubles: 'a///b' becomes 'a//b', then 'a/b'. Null
	 * gives the empty string.
	 */
	public final static String normalizePath(String path) {
		if(path == null) return("");
		
		while (path.contains("//"))
		{
			path = path.replace("//", "/");
		}
		
		return(path);
	}
	
	public final static boolean setLastModified(String filename, long time) {
		// The path is normalized inside this condition, so the File below uses the normalized
		// form.
		if((filename == null) || (!(FileManager.isFile(filename = normalizePath(filename)) || FileManager.isDirectory(filename)))) return false;
		File file = new File(filename);
		
		try {
			return file.setLastModified(time);
		} catch(Exception e) {
			return false;
		}
	}
	
	/**
	 * Deletes children depth-first, then the path itself, and stops at the first failure with its
	 * error id; anything already deleted stays deleted.
	 */
	private static int deleteRecursive(File path) {
		// A directory that can't be listed is left to delete, which fails while it holds files.
		File[] children = path.isDirectory() ? path.listFiles() : null;
		if(children != null) {
			for (File child : children) {
				int result = deleteRecursive(child);
				if(result != 0) return result;
			}
		}
		
		try {
			return(path.delete() ? 0 : R.string.ERR_FILEDIRECTORYNODELETE);
		} catch(SecurityException e) {
			return R.string.ERR_FILEDELDIRSECURITY;
		}
	}
	
	public final static int renameFile(String from, String to) {
		if((from == null) || (to == null)) return(0);
		from = normalizePath(from);
		to = normalizePath(to);
        
		// The target is checked before the source, so a missing source with an existing target
		// reports ERR_FILERENAMEEXISTS.
		if(isFile(to) || isDirectory(to)) return(R.string.ERR_FILERENAMEEXISTS);
		if(!(isFile(from) || isDirectory(from))) return(R.string.ERR_FILENOTFOUND);
		
		try {
			return(new File(from).renameTo(new File(to)) ? 0 : R.string.ERR_FILERENAME);
		} catch(SecurityException e) {
			return(R.string.ERR_FILERENAMESECURITY);
		}
	}
	 
	public final static String getExtension(String path) {
		if(path == null) return("");
		int index = path.lastIndexOf('.');
		// Takes the text after the last dot in the whole path: 'a/b.txt' gives 'txt', and 'name.'
		// or a path with no dot gives ''.
		return(((index < 0) || (index >= path.length())) ? "" : path.substring(index + 1));
	}
	
	public final static int copyPath(String from, String to) {
		if((from == null) || (to == null)) return(0);
		from = normalizePath(from);
		to = normalizePath(to);
		
		// Only regular files are copied, and never over an existing file; a directory source
		// reports ERR_FILENOTFOUND.
		if(!isFile(from)) return(R.string.ERR_FILENOTFOUND);
		if(isFile(to)) return(R.string.ERR_FILECOPYEXISTS);
		return(copyFile(new File(from), new File(to)));
	}
	
	public final static String getParentPath(String path) {
		if(path == null) return("");
		int index = path.lastIndexOf('/');
		// Cuts at the last slash: '/a/b' gives '/a', '/a' gives '', and a path with no slash comes
		// back unchanged.
		if((index < 0) || (index >= path.length())) return(path);
		return(path.substring(0, index));
	}
	 
	public final static String getFileName(String path) {
		if(path == null) return("");
		int index = path.lastIndexOf('/');
		return(((index < 0) || (index >= path.length())) ? path : path.substring(index + 1));
	}
	 
	public final static String getBaseName(String path) {
		if(path == null) return("");
		String filename = getFileName(path);
		int index = filename.lastIndexOf('.');
		// Drops only the last extension: 'x/a.tar.gz' gives 'a.tar', and '.cfg' gives ''.
		return(((index < 0) || (index >= filename.length())) ? filename : filename.substring(0, index));
	} 	 	 	 	 	
	
	/**
	 * Keeps mount points from /proc/mounts that vold.fstab also names, plus /mnt/sdcard, which
	 * both lists start with. Then it drops unwritable ones and duplicates, and falls back to the
	 * external storage directory if none remain.
	 */
	public final static String[] listVolumes() {
		final List<String> volumes = new ArrayList<String>(10);
		final List<String> valid = new ArrayList<String>(10);
        volumes.add("/mnt/sdcard");
        valid.add("/mnt/sdcard");

        // Scan mounted devices.
    	try {
    		final File mountFile = new File("/proc/mounts");
    		if(mountFile.exists()) {
    			final Scanner scanner = new Scanner(mountFile);
    			while(scanner.hasNext()) {
    				final String line = scanner.nextLine();
    				if(line.startsWith("/dev/block/vold/")) {
    					// The second space-separated field of a mounts line is the mount point.
    					final String mountname = line.split(" ")[1];
    					if(!mountname.equals("/mnt/sdcard")) volumes.add(mountname);
    				}
    			}
    			scanner.close();
    		}
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    	
    	// Scan vold.fstab devices.
    	try {
    		final File voldFile = new File("/system/etc/vold.fstab");
    		if(voldFile.exists()) {
    			final Scanner scanner = new Scanner(voldFile);
    			while(scanner.hasNext()) {
    				final String line = scanner.nextLine();
    				if(line.startsWith("dev_mount")) {
    					// In a dev_mount line the third field is the mount point; any text from
    					// ':' on is cut off.
    					String mountname = line.split(" ")[2];
    					if(mountname.contains(":")) mountname = mountname.substring(0, mountname.indexOf(":"));
    					if(!mountname.equals("/mnt/sdcard")) valid.add(mountname);
    				}
    			}
    			scanner.close();
    		}
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    	
        // Only use mounted and valid devices.
        for(int i = 0; i < volumes.size(); i++) {
            if(!valid.contains(volumes.get(i))) {
                volumes.remove(i);
                // Steps back so the element that slid into the removed slot is checked too.
                i--;
            }
        }
        valid.clear();
        
        // Skip writable volumes whose listing matches one already kept (same storage under another path).
        final List<String> finalList = new ArrayList<String>(10);
        final List<String> volumeKeys = new ArrayList<String>(10);
        for(String volume: volumes) {
            final File file = new File(volume);
            if(file.exists() && file.isDirectory() && file.canWrite()) {
            	final File files[] = file.listFiles();
            	String filenames = "[";
            	if(files != null) {
            		// The key pairs each entry's name hash with its length, so two paths listing
            		// the same entries in the same order give equal keys.
            		for(File f: files) filenames += (f.getName().hashCode() + ":" + f.length() + ", ");
            	}
            	filenames += "]";
            	if(!volumeKeys.contains(filenames)) {
            		volumeKeys.add(filenames);
            		finalList.add(file.getAbsolutePath());
            	}
            }
        }
        volumes.clear();
        if(finalList.isEmpty()) finalList.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        return(finalList.toArray(new String[finalList.size()]));
    }
	
	public final static long lastModifiedOf(String path) {
		if(path == null) return(0);
		path = normalizePath(path);
		File file = new File(path);
		// For a directory, this is the newest time among the directory itself and every file below
		// it; a missing path gives 0.
		if(file.isDirectory()) return(newestModified(file, file.lastModified()));
		else if(file.isFile()) return(file.lastModified());
		else return(0);
	}
	
	private boolean isWriteOpen() {
		return((currentFile != null) && (writer != null));
	}
	 
	public final static long sizeOf(String path) {
		if(path == null) return(0);
		path = normalizePath(path);
		
		if(isDirectory(path)) return(directorySize(new File(path)));
		else if(isFile(path)) return(new File(path).length());
		else return(0);
	}
	 
	public final static boolean isFile(String path) {
		if(path == null) return(false);	
		path = normalizePath(path);
		return(new File(path).isFile());
	}
	
	public final static boolean isDirectory(String path) {
		if(path == null) return(false);		
		path = normalizePath(path);
		return(new File(path).isDirectory());
	}
	
	public final static int makeDirectory(String path) {
		if(path == null) return(0);
		path = normalizePath(path);
		
		try {
			// Creates only the last component; mkdir returns false, giving ERR_FILEMKDIRERROR, if
			// the parent is missing or the directory already exists.
			return(new File(path).mkdir() ? 0 : R.string.ERR_FILEMKDIRERROR);
		} catch(SecurityException e) {
			return(R.string.ERR_FILEMKDIRSECURITY);
		}
	}

	public final static int removeDirectory(String path) {
		if(path == null) return(0);
		path = normalizePath(path);
		
		if(!isDirectory(path)) return(R.string.ERR_FILENOTDIRECTORY);
		return(deleteRecursive(new File(path)));
	}

	public final static String[] listFiles(String path) {
		if(path == null) return(null);
		path = normalizePath(path);
		
		if(isDirectory(path)) {
			try {
				// Returns bare names, not full paths; null for a non-directory or on a
				// SecurityException.
				return(new File(path).list());
			} catch(SecurityException e) {}
		}
		return(null);
	} 

	public final static int deleteFile(String path) {
		if(path == null) return(0);
		path = normalizePath(path);
		
		if(!isFile(path)) return(R.string.ERR_FILENOTFOUND);
		try {
			// A refused delete and a SecurityException both map to ERR_FILEDELETESECURITY.
			if(!new File(path).delete()) return(R.string.ERR_FILEDELETESECURITY);
		} catch(SecurityException e) {
			return(R.string.ERR_FILEDELETESECURITY);
		}
		return(0);
	}
	
	public final int open(String path, String mode) {
		if((path == null) || (mode == null)) return(0);
		path = normalizePath(path);
		
		// Opening while a file is open fails. Otherwise 'r' needs an existing regular file, 'w'
		// creates or truncates, and 'w+' appends; the mode letters ignore case.
		if(isReadOpen() || isWriteOpen()) return(R.string.ERR_FILEALREADYOPEN);
		if(mode.equalsIgnoreCase("r")) {
			try {
				currentFile = new File(path);
				if(currentFile.isFile()) {
					reader = new LineReader(new FileReader(currentFile));
				} else return(R.string.ERR_INVALIDFILENAMEREAD);
			} catch(Exception e) {
				return(R.string.ERR_FILEOPENREAD);
			}
		} else if(mode.equalsIgnoreCase("w")) {
			try {
				currentFile = new File(path);
				writer = new FileOutputStream(currentFile);
			} catch(Exception e) {
				return(R.string.ERR_FILEOPENWRITE);
			}
		} else if(mode.equalsIgnoreCase("w+")) {
			try {
				currentFile = new File(path);
				writer = new FileOutputStream(currentFile, true);
			} catch(Exception e) {
				return(R.string.ERR_FILEOPENAPPEND);
			}
		} else return(R.string.ERR_INVALIDFILEMODE);
		eof = false;
		return(0);
	}

	/**
	 * Reads one char at a time up to charCount and stops early at end of stream; a count of 0 or
	 * less reads nothing. Returns '' when nothing was read or on failure.
	 */
	public final String readChars(final int charCount) {
		lastError = 0;
		String toReturn = "";
		
		if(!isReadOpen()) {
			lastError = R.string.ERR_FILENOTREAD;
		} else {
			try {
				final StringBuilder b = new StringBuilder();
				boolean finished = false;
				while(!finished) {
					if(b.length() >= charCount) finished = true;
					else {
						final int i = reader.read();
						if(i < 0) {
							eof = true;
							finished = true;
						} else b.append((char) i);
					}
				}
				
				// Sets eof as soon as the reader reports it is at its end, not on the next read.
				if(reader.isAtEnd()) eof = true;
				if(b.length() > 0) toReturn = b.toString();
			} catch(IOException e) {
				lastError = R.string.ERR_FILENOTREAD;
			}
		}
		return(toReturn);
	}
	
	public final boolean isEof() {
		// Also true when no file is open for reading, so read loops end on a closed file.
		return(!isReadOpen() || eof);
	}
	
	public final boolean isReadOpen() {
		return((currentFile != null) && (reader != null));
	}
	
	/**
	 * A writer is flushed and synced before closing. If a close throws, its error id is returned
	 * and that stream field stays set. With nothing open, it only clears eof and returns 0.
	 */
	public final int close() {
		if(currentFile != null) {
			if(reader != null) {
				try {
					reader.close();
				} catch(Exception e) {
					return(R.string.ERR_FILECLOSE);
				}
				reader = null;
			}
			if(writer != null) {
				try {
					writer.flush();
					writer.getFD().sync();
					writer.close();
				} catch(Exception e) {
					return(R.string.ERR_FILECLOSE);
				}
				writer = null;
			}
			currentFile = null;
		}
		eof = false;
		return(0);
	}
	
	public final String readLine() {
		lastError = 0;
		String line = "";
		
		if(!isReadOpen()) {
			lastError = R.string.ERR_FILENOTREAD;
		} else {
			try {
				line = reader.readLine();
				// At end of stream this returns '' with eof set, so only isEof tells that apart
				// from an empty line.
				if(line == null) {
					eof = true;
					line = "";
				}
			} catch(IOException e) {
				lastError = R.string.ERR_FILENOTREAD;
				return("");
			}
			
			if(reader.isAtEnd()) eof = true;
		}
		return(line);
	}
	 	 
	public final int write(String text) {
		if(text == null) return(0);
		if(!isWriteOpen()) return(R.string.ERR_FILENOTWRITE);
		try {
			// Writes the text's bytes in the default charset with no line ending.
			writer.write(text.getBytes());
		} catch (IOException e) {
			return(R.string.ERR_FILEWRITING);
		}
		return(0);
	}

	public final int writeLine(String text) {
		if(text == null) return(0);
		if(!isWriteOpen()) return(R.string.ERR_FILENOTWRITE);
		try {
			writer.write(text.getBytes());
			// Each line ends with CRLF.
			writer.write("\r\n".getBytes());
		} catch(IOException e) {
			return(R.string.ERR_FILEWRITING);
		}
		return(0);
	}
}
