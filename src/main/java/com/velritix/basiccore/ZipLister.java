package com.velritix.basiccore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** Zip archives: packing, listing and unpacking. */
final class ZipLister {

	// Unpacks every entry of the archive into the folder, making the sub-folders it needs.
	static void unzip(String zipPath, String destDir) throws IOException {
		// Reading stops at the end of each entry, because ZipInputStream.read returns -1 there;
		// getNextEntry then moves on to the next one.
		ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
		try {
			byte[] buffer = new byte[8192];
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				File target = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// A file entry can come before any entry for its folder, so the parent folders are
				// made for every file.
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				try {
					for (int n; (n = zip.read(buffer)) > 0;)
						out.write(buffer, 0, n);
				} finally {
					out.close();
				}
			}
		} finally {
			zip.close();
		}
	}

	// The entry names in the order the archive holds them, folders included (they end in "/").
	// Returns null when the archive is missing or not a readable zip.
	static ArrayList<String> listEntries(String zipPath) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(zipPath);
			ArrayList<String> names = new ArrayList<String>();
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements())
				names.add(entries.nextElement().getName());
			return names;
		} catch (Exception e) {
			// Any failure, ZipException or IOException alike, gives null; an archive with no
			// entries gives an empty list instead.
			return null;
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
				}
			}
		}
	}

	// Writes a new archive (replacing any file of that name) holding the given files and folders;
	// a folder is stored with everything below it. A path inside the archive's own folder keeps
	// its place relative to that folder, so "dir/sub/a.txt" packed into "dir/x.zip" is stored as
	// "sub/a.txt" and UNZIP into "dir" puts it back; any other path is stored under its last
	// name. The archive never packs itself, and a name already stored is not added again. On
	// failure the half-written archive is deleted and the exception is passed on; a missing file
	// fails with FileNotFoundException.
	static void zip(String zipPath, String[] files) throws IOException {
		File archive = new File(zipPath);
		// Every file is checked against this canonical path, so the archive is skipped even when
		// it is reached through a packed folder.
		String self = archive.getCanonicalPath();
		File parent = archive.getCanonicalFile().getParentFile();
		String base = parent == null ? null : parent.getPath();
		// The trailing separator keeps a sibling folder from matching: with base "/d/", the path
		// "/dx/a.txt" is not taken as lying inside "/d".
		if (base != null && !base.endsWith(File.separator))
			base += File.separator;
		HashSet<String> stored = new HashSet<String>();
		byte[] buffer = new byte[8192];
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive));
		boolean done = false;
		try {
			for (String path : files) {
				if (path == null || path.length() == 0)
					continue;
				File file = new File(path);
				if (!file.exists())
					throw new FileNotFoundException(path);
				String canonical = file.getCanonicalPath();
				String name;
				// The length check keeps a path equal to the base from getting an empty name here;
				// when the archive's folder is "/", that path is "/" itself.
				if (base != null && canonical.startsWith(base)
						&& canonical.length() > base.length())
					name = canonical.substring(base.length());
				else
					name = file.getCanonicalFile().getName();
				name = name.replace(File.separatorChar, '/');
				add(zip, file, name, self, stored, buffer);
			}
			// The close is inside the try because closing writes the central directory; if that
			// fails, the archive is deleted too.
			zip.close();
			done = true;
		} finally {
			if (!done) {
				try {
					zip.close();
				} catch (IOException e) {
				}
				archive.delete();
			}
		}
	}

	// Adds one file, or a folder and its contents, under the entry name given.
	private static void add(ZipOutputStream zip, File file, String name, String self,
			HashSet<String> stored, byte[] buffer) throws IOException {
		if (file.isDirectory()) {
			// Folder entries end in "/". An empty name gets no entry of its own, so the folder's
			// children are stored at the top level.
			String folder = name.length() == 0 || name.endsWith("/") ? name : name + "/";
			// A folder already stored is not written again, but its children are still walked.
			if (folder.length() > 0 && stored.add(folder)) {
				zip.putNextEntry(new ZipEntry(folder));
				zip.closeEntry();
			}
			File[] children = file.listFiles();
			// listFiles gives null for a folder it cannot read, and that folder's contents are
			// skipped.
			if (children == null)
				return;
			for (File child : children)
				add(zip, child, folder + child.getName(), self, stored, buffer);
			return;
		}
		// ZipOutputStream refuses an entry name it has already written, so duplicates are dropped
		// here first.
		if (file.getCanonicalPath().equals(self) || !stored.add(name))
			return;
		ZipEntry entry = new ZipEntry(name);
		entry.setTime(file.lastModified());
		zip.putNextEntry(entry);
		InputStream in = new FileInputStream(file);
		try {
			for (int n; (n = in.read(buffer)) > 0;)
				zip.write(buffer, 0, n);
		} finally {
			in.close();
		}
		zip.closeEntry();
	}
}
