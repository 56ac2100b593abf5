/*
 * Manages the app's local storage: profile JSON fetched from the server into the jsons directory,
 * images in the resources directory, control definitions read from assets, and a copy of the
 * ActiveAndroid database. Profile files are named profile_<bundle>_<version>.json, with the dots
 * in the version turned into dashes. The lookup, listing and delete methods recover the bundle and
 * version by splitting that name on underscores, so bundle names must not contain one. Images are
 * named <md5>.<ext>, and that full name is the hash that the load and lookup methods expect.
 */
package com.galnedex.prinerex.communication.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;
import com.galnedex.prinerex.communication.interfaces.ImageDownloadListener;
import com.galnedex.prinerex.communication.objects.Control;
import com.galnedex.prinerex.communication.objects.ImageResult;
import com.galnedex.prinerex.communication.objects.responses.Profile;
import com.galnedex.prinerex.utils.CheckSum;
import com.galnedex.prinerex.utils.Environment;
import com.galnedex.prinerex.utils.SpecLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FileManager {
	private static SpecLogger logger = new SpecLogger(FileManager.class.getSimpleName());

	/**
	 * Fetches the profile JSON over HTTP and writes it unchanged, replacing any file with the same
	 * name. For bundle abc and version 1.2 the file is profile_abc_1-2.json.
	 */
	public static File saveProfileToFile(String profileBundleName) throws Exception {
		String jsonString = DownloadManager.getDataString(CommunicationSettings.getProfileUrl(profileBundleName));
		JSONObject jsonObject = new JSONObject(jsonString);
		String tempVersion = String.valueOf(jsonObject.get("version")).replace(".", "-");
		File f = new File(Environment.getJsonsDirectory() + "/" + "profile_" + profileBundleName + "_" + tempVersion
				+ ".json");
		if (!f.exists()) {
			f.createNewFile();
		}
		FileWriter fw = new FileWriter(f);
		fw.write(jsonString);
		fw.flush();
		fw.close();
		logger.showLog("Profile Saved into file: " + f.getPath() + " | " + f.getName());
		return f;
	}

	/**
	 * Rebuilds the file name from a float version. 1.5 becomes "1-5", while 1.0 becomes "1-0" and
	 * then "1" once the trailing -0 is cut, matching a file saved from an integer version 1. Any
	 * failure, including a missing file, is printed and null is returned.
	 */
	public static Profile getProfileFromFile(String profileBundle, float version) {
		String jsonString = null;
		Profile response = null;
		try {
			String tempVersion = String.valueOf(version);
			tempVersion = tempVersion.replace(".", "-");
			if (tempVersion.endsWith("-0")) {
				tempVersion = tempVersion.substring(0, tempVersion.length() - 2);
			}
			File f = new File(Environment.getJsonsDirectory() + "/" + "profile_" + profileBundle + "_" + tempVersion
					+ ".json");
			jsonString = readFileToString(f);
			response = JsonParser.getInstance().jsonToProfile(jsonString);
			response.setBundle(profileBundle);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (response == null) {
			logger.showLog("Returning Profile is null. fuck.");
		}
		return response;
	}

	public static Map<String, String> getAllDownLoadedProfileNames() {
		Map<String, String> profiles = new HashMap<String, String>();
		try {
			File[] files = Environment.getJsonsDirectory().listFiles();
			for (File file : files) {
				if (file.getName().contains("profile")) {
					// profile_abc_1-2.json splits into profile, abc and 1-2.json, giving the entry
					// abc -> 1.2. When a bundle has several version files, the one listed last
					// wins, and listFiles order is not defined. An exception stops the scan, and
					// the entries gathered so far are returned.
					String[] array = file.getName().split("_");
					profiles.put(array[1], array[2].substring(0, array[2].indexOf(".")).replace("-", "."));
				}
			}
			return profiles;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return profiles;
	}

	public static boolean deleteProfileFromPhone(String profileBundle) {
		boolean deleted = false;
		boolean profile = false;
		logger.showLog("Delete: " + profileBundle);
		try {
			File[] files = Environment.getJsonsDirectory().listFiles();
			for (File file : files) {
				String log = "File: " + file.getCanonicalPath();
				if (file.getName().contains("profile")) {
					log += " - Profile";
					String[] array = file.getName().split("_");
					// Every file of this bundle is deleted, so all stored versions go. The result
					// reflects only the last delete attempt, and it is false when no file matched.
					if (array[1].equals(profileBundle)) {
						log += " - FOUND";
						profile = true;
						deleted = file.delete();
					}
				}
				logger.showLog(log);
			}
			if (!profile) {
				logger.showLog("Profile file was not found.");
			}
			return deleted;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deleted;
	}

	public static List<Profile> getAllDownLoadedProfiles() {
		List<Profile> list = new ArrayList<Profile>();
		try {
			File[] files = Environment.getJsonsDirectory().listFiles();
			for (File file : files) {
				if (file.getName().contains("profile")) {
					String json = readFileToString(file);
					Profile prof = JsonParser.getInstance().jsonToProfile(json);
					// The bundle comes from the file name, not from the JSON. One file that cannot
					// be read or parsed ends the loop, and the profiles read before it are
					// returned.
					prof.setBundle(file.getName().split("_")[1]);
					list.add(prof);
				}
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Line breaks are dropped as the lines are appended.
	 */
	private static String readFileToString(File f) throws FileNotFoundException, IOException {
		String jsonString = "";
		String line = "";
		BufferedReader br = new BufferedReader(new FileReader(f));
		while ((line = br.readLine()) != null) {
			jsonString += line;
		}
		br.close();
		return jsonString;
	}

	/**
	 * Copies through 8 KB buffers. The output file is closed on success and on failure, and a
	 * failure is then rethrown. The input stream is left for the caller to close.
	 */
	public static void writeInputstreamToFile(File f, InputStream is) throws Exception {
		logger.showLog("writeInputstreamToFile, is: " + is.available());
		OutputStream out = null;
		try {
			InputStream in = new BufferedInputStream(is, 1024 * 8);
			out = new BufferedOutputStream(new FileOutputStream(f), 1024 * 8);
			copyStream(in, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (out != null) {
				out.close();
			}
			throw e;
		}
	}

	/**
	 * Writes s to jsons/<innerDirectory>/<fileName>, replacing any earlier content, and creates
	 * only one directory level with mkdir. Returns true only when every step completed.
	 */
	public static boolean writeStringToFile(String innerDirectory, String s, String fileName) {
		boolean ok = false;
		try {
			File dir = new File(Environment.getJsonsDirectory() + "/" + innerDirectory);
			if (!dir.exists()) {
				dir.mkdir();
			}
			File f = new File(dir.getPath() + "/" + fileName);
			if (!f.exists()) {
				f.createNewFile();
			}
			FileWriter fw = new FileWriter(f);
			fw.write(s);
			fw.flush();
			fw.close();
			ok = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ok;
	}

	/**
	 * Reads assets/controls/<bundle>.json and adds a bundle key holding controlBundle before
	 * parsing. If the asset is not valid JSON, the original text goes to jsonToControl unchanged.
	 * A missing asset makes open throw IOException.
	 */
	public static Control loadContolFromFile(Context context, String controlBundle) throws IOException {
		logger.showLog("loadControlFromFile");
		InputStream is = context.getAssets().open("controls/" + controlBundle + ".json");
		String jsonString = readInputStream(is);
		is.close();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			jsonObject.put("bundle", controlBundle);
			jsonString = jsonObject.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return JsonParser.getInstance().jsonToControl(jsonString);
	}

	/**
	 * Joins the lines without their line breaks. The stream is not closed here, so the caller
	 * closes it, as loadContolFromFile does.
	 */
	public static String readInputStream(InputStream is) throws IOException {
		BufferedInputStream bis = new BufferedInputStream(is);
		BufferedReader br = new BufferedReader(new InputStreamReader(bis));
		String line;
		String json = "";
		while ((line = br.readLine()) != null) {
			json += line;
		}
		return json;
	}

	public static String fuseTogeteherJsons(String json, String otherJson) {
		String newJson = "";
		try {
			JSONObject jo1 = new JSONObject(json);
			JSONObject jo2 = new JSONObject(otherJson);

			Iterator<String> iterator = jo1.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				logger.showLog("Control: " + key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return newJson;
	}

	/**
	 * Returns the number of bytes copied by adding up each read. For example, a 20000-byte stream
	 * read in full 8 KB chunks gives 8192 + 8192 + 3616. Neither stream is closed.
	 */
	public static int copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024 * 8];
		int read = 0;
		int total = 0;
		while ((read = input.read(buffer)) != -1) {
			output.write(buffer, 0, read);
			total += read;
		}
		return total;
	}

	/**
	 * Stores the image as PNG through saveImageFileToAppFolder, then decodes the stored file back
	 * into an ARGB_8888 bitmap for the result.
	 */
	public static ImageResult saveImageToFile(InputStream isBmp) {
		logger.showLog("Saving image to file...");
		ImageResult ir = new ImageResult();
		File f = FileManager.saveImageFileToAppFolder(isBmp);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bmp = BitmapFactory.decodeFile(f.getPath(), options);
		logger.showLog("Saving image to file... DONE: " + f.getName());
		ir.f = f;
		ir.imageHash = f.getName();
		ir.ok = true;
		ir.bmp = bmp;
		return ir;
	}

	/**
	 * hashCode is the full stored file name, such as <md5>.png. BitmapFactory.decodeFile returns
	 * null when the file is missing or cannot be decoded.
	 */
	public static Bitmap loadImageFromFile(String hashCode) {
		Bitmap bmp = null;
		try {
			File f = new File(Environment.getResourcesDirectory().getPath() + "/" + hashCode);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bmp = BitmapFactory.decodeFile(f.getPath(), options);
			return bmp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bmp;
	}

	public static File saveImageFileToAppFolder(InputStream isBmp) {
		return saveImageFileToAppFolder(isBmp, "png");
	}

	/**
	 * Decodes the stream and closes it in finally, so the caller gives up the stream. An extension
	 * other than png or jpg keeps PNG encoding but still names the file with that extension.
	 * Returns null if decoding or hashing throws.
	 */
	public static File saveImageFileToAppFolder(InputStream isBmp, String ext) {
		File ret = null;
		Bitmap bitmap = null;
		ByteArrayOutputStream baos = null;
		try {
			if (isBmp == null) {
				logger.showLog("Bitmap Stream is null");
			}
			bitmap = BitmapFactory.decodeStream(isBmp);
			baos = new ByteArrayOutputStream();
			Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
			if (ext.equals("png")) {
				format = Bitmap.CompressFormat.PNG;
			} else if (ext.equals("jpg")) {
				format = Bitmap.CompressFormat.JPEG;
			} else {
				logger.showLog("Bitmap format not set");
			}

			// The file is named after the MD5 of the compressed image
			bitmap.compress(format, 100, baos);
			byte[] input = baos.toByteArray();
			String checkSum = CheckSum.createMD5(input);
			// Identical images produce the same MD5 and therefore the same file. That is why an
			// existing file is left alone and the bitmap is only recycled.
			File f = new File(Environment.getResourcesDirectory().getPath() + "/" + checkSum + "." + ext);
			ret = f;
			logger.showLog("File: " + f.getPath());
			if (!f.exists()) {
				logger.showLog("File not exists.");
				f.createNewFile();
				FileOutputStream fos = new FileOutputStream(f);
				// The bitmap is compressed a second time, straight into the file. recycle frees
				// its pixels, so it has to come after the last compress.
				bitmap.compress(format, 100, fos);
				bitmap.recycle();
				fos.close();
			} else {
				logger.showLog("File exists already.");
				bitmap.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (isBmp != null) {
					isBmp.close();
				}
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Passes an empty extension so that the task takes it from the URL. The task runs on
	 * AsyncTask's thread pool, so several images can download at once.
	 */
	public static void saveImageFileFromUrl(String url, ImageDownloadListener imageDownladeListener) {
		DownloadImageFromURL downJob = new DownloadImageFromURL(url, "", imageDownladeListener);
		downJob.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * imageHash must include the extension, as in the names that saveImageFileToAppFolder
	 * produces.
	 */
	public static boolean isImageStoredLocally(String imageHash) {
		boolean ret = false;
		try {
			File f = new File(Environment.getResourcesDirectory().getPath() + "/" + imageHash);
			if (f.exists()) {
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Copies the ActiveAndroid database file to <app dir>/DB/<dbName>.db, deleting and recreating
	 * any earlier copy first. Nothing happens if the database file does not exist. A copy failure
	 * returns before the success log.
	 */
	public static void exportDB(String dbName) {
		logger.showLog("DB path: " + ActiveAndroid.getDatabase().getPath());
		File currentDB = new File(ActiveAndroid.getDatabase().getPath());
		if (currentDB.exists()) {
			File sd = new File(Environment.getAppDirectory() + "/DB");
			if (!sd.exists()) {
				sd.mkdir();
			}
			File backupDB = new File(Environment.getAppDirectory() + "/DB/" + dbName + ".db");
			if (!backupDB.exists()) {
				logger.showLog("Output file does not exists, creating new");
				try {
					backupDB.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				backupDB.delete();
				logger.showLog("Output file exists, deleting & creating new");
				try {
					backupDB.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				copy(currentDB, backupDB);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			logger.showLog("File Saved: " + backupDB.getPath());
		}
	}

	/**
	 * Errors while opening, copying or closing propagate.
	 */
	public static void copy(File src, File dst) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			// Copies in 1 KB chunks until read returns 0 or -1. Both streams are closed in
			// finally, even after an error.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}
}
