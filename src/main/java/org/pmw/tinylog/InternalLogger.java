package org.pmw.tinylog;

/**
 * Simple output of internal messages to <code>System.err</code>.
 */
public final class InternalLogger {

	/**
	 * The prefixes also keep an error and a warning with the same text from counting as repeats.
	 */
	private static final String PREFIX_WARNING = "LOGGER WARNING: ";

	private static final String PREFIX_ERROR = "LOGGER ERROR: ";

	/**
	 * Last printed entry, shared by error and warn; volatile so every thread sees the latest
	 * value.
	 */
	private static volatile String lastLogEntry;

	/**
	 * No instances; all methods are static.
	 */
	private InternalLogger() {
	}

	/**
	 * @param message
	 *            Error message
	 */
	public static void error(final String message) {
		String logEntry = PREFIX_ERROR + message;
		// Only a repeat of the immediately previous entry is dropped: A, A, B, A prints A, B, A.
		if (!logEntry.equals(lastLogEntry)) {
			System.err.println(logEntry);
			lastLogEntry = logEntry;
		}
	}

	/**
	 * @param format
	 *            Parameterized message
	 * @param arguments
	 *            Arguments for placeholders in message
	 */
	public static void error(final String format, final Object... arguments) {
		// Placeholders are filled before the prefix is added, so repeats are compared on the final
		// text.
		error(MessageFormatter.format(format, arguments));
	}

	/**
	 * @param exception
	 *            Exception with error message
	 */
	public static void error(final Throwable exception) {
		// Without a message only the class name is printed, e.g. "LOGGER ERROR:
		// java.io.IOException".
		String message = exception.getMessage();
		if (message == null || message.length() == 0) {
			error(exception.getClass().getName());
		} else {
			error(message + " (" + exception.getClass().getName() + ")");
		}
	}

	/**
	 * @param exception
	 *            Exception with error message
	 * @param message
	 *            Custom error message
	 */
	public static void error(final Throwable exception, final String message) {
		String exceptionMessage = exception.getMessage();
		if (exceptionMessage == null || exceptionMessage.length() == 0) {
			error(message + " (" + exception.getClass().getName() + ")");
		} else {
			// E.g. "Cannot read (java.io.IOException: denied)".
			error(message + " (" + exception.getClass().getName() + ": " + exceptionMessage + ")");
		}
	}

	/**
	 * @param exception
	 *            Exception with error message
	 * @param format
	 *            Parameterized custom error message
	 * @param arguments
	 *            Arguments for placeholders in parameterized custom error message
	 */
	public static void error(final Throwable exception, final String format, final Object... arguments) {
		error(exception, MessageFormatter.format(format, arguments));
	}

	/**
	 * @param message
	 *            Warning message
	 */
	public static void warn(final String message) {
		String logEntry = PREFIX_WARNING + message;
		// Same repeat check as error, against the same lastLogEntry.
		if (!logEntry.equals(lastLogEntry)) {
			System.err.println(logEntry);
			lastLogEntry = logEntry;
		}
	}

	/**
	 * @param format
	 *            Parameterized message
	 * @param arguments
	 *            Arguments for placeholders in message
	 */
	public static void warn(final String format, final Object... arguments) {
		warn(MessageFormatter.format(format, arguments));
	}

	/**
	 * @param exception
	 *            Exception with error message
	 */
	public static void warn(final Throwable exception) {
		String message = exception.getMessage();
		if (message == null || message.length() == 0) {
			warn(exception.getClass().getName());
		} else {
			warn(message + " (" + exception.getClass().getName() + ")");
		}
	}

	/**
	 * @param exception
	 *            Exception with error message
	 * @param message
	 *            Custom error message
	 */
	public static void warn(final Throwable exception, final String message) {
		String exceptionMessage = exception.getMessage();
		// An empty exception message is treated like null: only the class name goes in
		// parentheses.
		if (exceptionMessage == null || exceptionMessage.length() == 0) {
			warn(message + " (" + exception.getClass().getName() + ")");
		} else {
			warn(message + " (" + exception.getClass().getName() + ": " + exceptionMessage + ")");
		}
	}

	/**
	 * @param exception
	 *            Exception with error message
	 * @param format
	 *            Parameterized custom error message
	 * @param arguments
	 *            Arguments for placeholders in parameterized custom error message
	 */
	public static void warn(final Throwable exception, final String format, final Object... arguments) {
		warn(exception, MessageFormatter.format(format, arguments));
	}

}
