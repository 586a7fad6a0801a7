/*
 * Loads the properties once, on the first get or set, and reads the file only if it exists. Read
 * and write errors are logged, not thrown, so a missing or unreadable file just means no saved
 * values, and get returns null or the given default.
 */
package sbgc.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Program settings: string properties kept in the file named by the system property
 * "settings.file" (settings.properties in the working folder by default), saved on every change.
 */
public class Settings {
	static final Logger logger = Logger.getLogger(Settings.class.getName());

	/**
	 * null until the first access, then the in-memory copy that every get and set uses.
	 */
	private static Properties props = null;

	private static File getFile() {
		return new File(System.getProperty("settings.file", "settings.properties"));
	}

	private static synchronized Properties load() {
		if (props == null) {
			props = new Properties();
			File f = getFile();
			if (f.exists()) {
				try (InputStream in = new FileInputStream(f)) {
					props.load(in);
				} catch (Exception e) {
					logger.error("Can't read settings from " + f + ": " + e.toString());
				}
			}
		}
		return props;
	}

	public static String get(String key) {
		return load().getProperty(key);
	}

	public static String get(String key, String defaultValue) {
		return load().getProperty(key, defaultValue);
	}

	public static synchronized void set(String key, String value) {
		load().setProperty(key, value);
		File f = getFile();
		try (OutputStream out = new FileOutputStream(f)) {
			// Stores the whole set, replacing the file; if writing fails, the new value still
			// holds in memory for this run.
			props.store(out, null);
		} catch (Exception e) {
			logger.error("Can't write settings to " + f + ": " + e.toString());
		}
	}
}
