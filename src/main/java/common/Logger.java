package common;

import common.log.Log4JLogger;

/**
 * The logging calls of the application. Log4JLogger implements them with Log4J.
 */
public abstract class Logger {

	/**
	 * Gives the Logger of the implementation for the specified class.
	 * @param clazz the class to be logged
	 */
	protected abstract Logger getLoggerImpl(Class clazz);

	/**
	 * Gives the Logger for the specified class, implemented by Log4JLogger.
	 * @param clazz the class to be logged
	 */
	public static Logger getLogger(Class clazz) {
		Logger factory = new Log4JLogger();
		return factory.getLoggerImpl(clazz);
	}

	public abstract void debug(Object message);

	public abstract void debug(Object message, Throwable t);

	public abstract void error(Object message);

	public abstract void error(Object message, Throwable t);

	public abstract void fatal(Object message);

	public abstract void fatal(Object message, Throwable t);

	public abstract void info(Object message);

	public abstract void info(Object message, Throwable t);

	public abstract void warn(Object message);

	public abstract void warn(Object message, Throwable t);
}
