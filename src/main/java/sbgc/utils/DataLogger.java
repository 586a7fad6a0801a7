package sbgc.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * Writes a text log file: the header items one a line, then one line per logged data.
 */
public class DataLogger {
	private final File file;
	private final PrintWriter out;

	public DataLogger(String filename, boolean append) throws IOException {
		file = new File(filename).getAbsoluteFile();
		out = new PrintWriter(new FileWriter(file, append));
	}

	public void setHeader(List<String> header) {
		for (String item : header)
			out.println(item);
	}

	public void logData(String line) {
		out.println(line);
	}

	public void finish() {
		out.close();
	}

	public String getLogFileName() {
		return file.getPath();
	}

	public File getLogFile() {
		return file;
	}
}
