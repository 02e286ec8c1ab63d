/*
 * Static file helpers for an Android app: recursive delete, copy and move of folders, zipping
 * files, unzipping into memory or onto disk, whole-file read and write, and storage root paths.
 * Copy, read and unzip loops share one static 4 KB buffer and lock on it, so such calls from
 * different threads run one after another. moveAll is built from deleteDir and copyDirectory, and
 * writeToSdCard writes under rootExternal only after isExternalStorageAvailable approves.
 */
package com.raldabex.base.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.log.Loger;
import com.raldabex.base.model.RaldabexFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class FileUtils {
	private static final int BUFF_SIZE = 1024 * 4;

	private static final String TAG = FileUtils.class.getName();

	/**
	 * Shared by copyFiles, readFromFile and the unzip loops; each holds its monitor for the whole
	 * loop, because two loops using it at once would mix each other's bytes.
	 */
	private static final byte[] buffer = new byte[BUFF_SIZE];

	/**
	 * Deletes depth-first and returns false at the first child that can't be removed, leaving
	 * later siblings in place. With isSelfDelete false only the contents go and dir stays, which
	 * is how moveAll empties a folder.
	 */
	public static boolean deleteDir(File dir, boolean isSelfDelete) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]), true);
				if (!success) {
					return false;
				}
			}
		}
		return isSelfDelete ? dir.delete() : true;
	}

	/**
	 * Each name is appended to path with no separator, so path must end with one; missing files
	 * are skipped.
	 */
	public static void deleteFiles(String path, String... names) {
		for (String name : names) {
			File f = new File(path + name);
			if (f.exists()) {
				f.delete();
			}
		}
	}

	/**
	 * True when a direct child's name matches both ends, a null end being ignored: start "img"
	 * with end null matches "img_01.png". Both null, or a missing or non-directory dir, gives
	 * false.
	 */
	public static boolean findFile(File dir, final String start, final String end) {
		if (dir == null || !dir.exists() || !dir.isDirectory() || (start == null && end == null)) {
			return false;
		}
		File[] files = dir.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				String n = pathname.getName();
				return (start == null || n.startsWith(start))
						&& (end == null || n.endsWith(end));
			}
		});
		if (files != null && files.length > 0) {
			return true;
		}
		return false;
	}

	public static void copyFiles(InputStream from, OutputStream to) throws IOException {
		try {
			// Both streams are closed in the finally block, also when the copy fails, so callers
			// must not reuse them.
			synchronized (buffer) {
				int amountRead;
				while ((amountRead = from.read(buffer)) != -1) {
					to.write(buffer, 0, amountRead);
				}
			}
		} finally {
			if (from != null) {
				from.close();
			}
			if (to != null) {
				to.close();
			}
		}
	}

	/**
	 * mkdir creates one level only, so the parent of to must exist; existing target files are
	 * overwritten.
	 */
	public static void copyDirectory(File from, File to) throws IOException {
		if (from.isDirectory()) {
			if (!to.exists()) {
				to.mkdir();
			}
			String[] children = from.list();
			for (int i = 0; i < children.length; i++) {
				copyDirectory(new File(from, children[i]), new File(to, children[i]));
			}
		} else {
			copyFiles(new FileInputStream(from), new FileOutputStream(to));
		}
	}

	/**
	 * Empties or creates the destination, copies the source tree into it, then empties the source,
	 * whose folder remains. If copying throws, false is returned before the source is touched.
	 */
	public static boolean moveAll(String from, String to) {
		Loger.d("Start moving data \n   from: " + from + "\n     to: " + to);
		File dirFrom = new File(from);
		File dirTo = new File(to);
		if (!dirTo.exists()) {
			Loger.d(" create to dir...");
			if (!dirTo.mkdirs()) {
				Loger.e("can't create dir: " + dirTo.getAbsolutePath());
				return false;
			}
		} else {
			Loger.d(" clear to dir...");
			deleteDir(dirTo, false);
		}

		try {
			Loger.d(" copy...");
			copyDirectory(dirFrom, dirTo);
			Loger.d(" clear from dir...");
			deleteDir(dirFrom, false);
		} catch (IOException e) {
			Loger.e(" move data error: " + e.getMessage());
			e.printStackTrace();
			return false;
		}
		Loger.d("Finish moving data.");
		return true;
	}

	/**
	 * Files are read from path + name and stored under the part after the last '/', so
	 * "logs/a.txt" becomes entry "a.txt". Exceptions are printed and swallowed, so callers get no
	 * failure signal.
	 */
	static public void zip(String path, String[] files, String zipFile) {
		try {
			BufferedInputStream origin = null;
			FileOutputStream dest = new FileOutputStream(path + zipFile);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
					dest));
			byte data[] = new byte[BUFF_SIZE];

			for (int i = 0; i < files.length; i++) {
				Log.v("Compress", "Adding: " + files[i]);
				FileInputStream fi = new FileInputStream(path + files[i]);
				origin = new BufferedInputStream(fi, BUFF_SIZE);
				ZipEntry entry = new ZipEntry(files[i].substring(files[i]
						.lastIndexOf("/") + 1));
				out.putNextEntry(entry);
				int count;
				while ((count = origin.read(data, 0, BUFF_SIZE)) != -1) {
					out.write(data, 0, count);
				}
				origin.close();
			}
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static List<RaldabexFile> unzip(byte[] archiveBytes) {
		return unzip(new BufferedInputStream(new ByteArrayInputStream(archiveBytes)));
	}

	/**
	 * One RaldabexFile per entry, each held fully in memory. On a read error the entries read so
	 * far are returned; the result is never null.
	 */
	public static List<RaldabexFile> unzip(InputStream is) {
		List<RaldabexFile> uncompressedData = new ArrayList<RaldabexFile>();

		try {
			ZipInputStream zip = new ZipInputStream(is);
			ZipEntry entry = zip.getNextEntry();
			synchronized (buffer) {
				while (entry != null) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					int amountRead;
					while ((amountRead = zip.read(buffer)) != -1) {
						bos.write(buffer, 0, amountRead);
					}

					RaldabexFile mf = new RaldabexFile();
					mf.setData(bos.toByteArray());
					mf.setName(entry.getName());
					uncompressedData.add(mf);

					entry = zip.getNextEntry();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "error in upzipArchive", e);
		}
		return uncompressedData;
	}

	/**
	 * Returns true only if every entry was processed; an error logs, returns false and leaves
	 * files already written on disk.
	 */
	public static boolean unzip(InputStream is, File dirToSave) {
		boolean retVal = false;
		try {
			ZipInputStream zip = new ZipInputStream(is);
			ZipEntry entry = zip.getNextEntry();
			synchronized (buffer) {
				while (entry != null) {
					File saveTo = new File(dirToSave, entry.getName());
					// The trailing separator makes the prefix test exact: with base "/data/out/",
					// an entry resolving to "/data/outside/x" fails, though "/data/out" alone
					// would be its prefix. Names such as "../x" abort the whole extraction.
					String basePath = dirToSave.getCanonicalPath();
					if (!basePath.endsWith(File.separator)) {
						basePath = basePath + File.separator;
					}
					if (!saveTo.getCanonicalPath().startsWith(basePath)) {
						throw new IOException("Zip entry outside target dir: " + entry.getName());
					}
					if (entry.isDirectory()) {
						saveTo.mkdirs();
						entry = zip.getNextEntry();
						continue;
					}
					// A file entry can come before any entry for its folder, so parents are
					// created here as well.
					saveTo.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(saveTo);

					int amountRead;
					try {
						while ((amountRead = zip.read(buffer)) != -1) {
							fos.write(buffer, 0, amountRead);
						}
					} finally {
						fos.close();
					}

					entry = zip.getNextEntry();
				}
			}
			retVal = true;
		} catch (Exception e) {
			Log.e(TAG, "error in upzipArchive", e);
		}
		return retVal;
	}

	/**
	 * Keeps only entry contents, in archive order, dropping names; a read error returns what was
	 * gathered so far.
	 */
	public static List<byte[]> unzipToByteArray(byte[] archiveBytes) {
		List<byte[]> uncompressedData = new ArrayList<byte[]>();

		try {
			ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new ByteArrayInputStream(
					archiveBytes)));
			ZipEntry entry = zip.getNextEntry();
			synchronized (buffer) {
				while (entry != null) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					int amountRead;
					while ((amountRead = zip.read(buffer)) != -1) {
						bos.write(buffer, 0, amountRead);
					}
					uncompressedData.add(bos.toByteArray());
					entry = zip.getNextEntry();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "error in upzipArchive", e);
		}
		return uncompressedData;
	}

	/**
	 * The application context must be a RaldabexApplication, or the cast throws.
	 */
	public static final String root(Context context) {
		return ((RaldabexApplication) context.getApplicationContext()).getDataStoragePath();
	}

	/**
	 * The app's files folder, the internal data root. Ends with '/'.
	 */
	public static final String rootInternal(Context context) {
		return context.getFilesDir().getAbsolutePath() + "/";
	}

	/**
	 * A path relative to the external storage root, starting with '/' and no trailing one, e.g.
	 * "/Android/data/<package>/files".
	 */
	public static final String rootExternal(Context context) {
		return String.format("/Android/data/%s/files", context.getPackageName());
	}

	public static byte[] readFromFile(FileInputStream from) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			synchronized (buffer) {
				int amountRead;
				while ((amountRead = from.read(buffer)) != -1) {
					bos.write(buffer, 0, amountRead);
				}
			}
		} finally {
			if (from != null) {
				from.close();
			}
			if (bos != null) {
				bos.close();
			}
		}
		return bos.toByteArray();
	}

	/**
	 * Creates or truncates the file and writes with the default charset; write errors propagate,
	 * close errors are only logged.
	 */
	public static void writeToFile(String path, String fileName, String data) throws IOException {
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		try {
			File tmpFile = new File(path, fileName);
			fos = new FileOutputStream(tmpFile);
			osw = new OutputStreamWriter(fos);
			osw.write(data);
			osw.flush();
		} finally {
			try {
				if (osw != null) {
					osw.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				Log.w(TAG, "error closing streams", e);
			}
		}
	}

	/**
	 * False when storage isn't mounted writable, the folder can't be made, or writing throws; an
	 * existing file is overwritten.
	 */
	public static boolean writeToSdCard(String fileName, String data, Context context) {
		boolean retVal = false;
		// Check the SD card status
		if (isExternalStorageAvailable()) {
			retVal = true;
			File sdDir = Environment.getExternalStorageDirectory();
			File file = new File(sdDir, FileUtils.rootExternal(context));
			if (!file.exists()) {
				retVal = file.mkdirs();
			}
			if (retVal) {
				// File path with file name
				File afile = new File(file, fileName);
				BufferedWriter bos = null;
				// Write data to SD card
				try {
					bos = new BufferedWriter(new FileWriter(afile, false));
					bos.write(data);
					bos.flush();
					bos.close();
				} catch (Exception e) {
					retVal = false;
					Log.e(TAG, "error writing file to SD card", e);
				}
			}
		}
		return retVal;
	}

	public static boolean isExternalStorageAvailable() {
		// Retrieve the external storage state
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable;
		boolean mExternalStorageWriteable;
		// Only MEDIA_MOUNTED yields true; a read-only mount fails because both flags must hold.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can  read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			// Something else is wrong. It may be one of many other
			// states, but all we need to know is we can neither read nor
			// write
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		return (mExternalStorageAvailable && mExternalStorageWriteable);
	}

}
