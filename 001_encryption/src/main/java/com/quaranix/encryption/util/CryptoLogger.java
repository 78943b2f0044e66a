package com.quaranix.encryption.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CryptoLogger implements AutoCloseable {

	PrintWriter writer;

	public CryptoLogger(String logPath) {
		writer = createLogFile(logPath);
	}

	public void logToFileAndOutput(String message) {
		logToFileAndOutput(message, null);
	}

	public void logToFile(String message) {
		logToFile(message, null);
	}

	public void logToFileAndOutput(Exception e) {
		logToFileAndOutput(null, e);
	}

	public void logToFile(Exception e) {
		logToFile(null, e);
	}

	public void logToFileAndOutput(String message, Exception e) {
		if (message != null) {
			System.out.println(message);
		}

		if (e != null) {
			e.printStackTrace(System.out);
		}

		logToFile(message, e);
	}

	public void logToFile(String message, Exception e) {
		// no log file could be opened
		if (writer == null) {
			return;
		}

		if (message != null) {
			writer.println(message);
		}

		if (e != null) {
			e.printStackTrace(writer);
		}
	}

	private PrintWriter createLogFile(String logPath) {

		PrintWriter logDatei = null;
		try {
			logDatei = new PrintWriter(new BufferedWriter(new FileWriter(logPath, true)), true);
		} catch (IOException e) {
			System.err.println(logPath + " kann nicht geschrieben werden: " + e.toString());
		}
		return logDatei;
	}

	@Override
	public void close() throws Exception {
		if (writer != null) {
			writer.close();
		}
	}

}
