package common.log;

import common.Logger;

/**
 * This class provides an implementation of the Logger class using Log4J
 *
 */
public class Log4JLogger extends Logger {
    /**
     * Set only by the private constructor and stays null after the public one. The logging methods
     * dereference it, while getLoggerImpl never reads it.
     */
    private org.apache.log4j.Logger log4jLogger;

    /**
     *	Constructs a new Log4JLogger
     */
    public Log4JLogger() {
    }

    /**
     *	Constructs a new Log4JLogger
	 * @param logger the Log4J logger to delegate to
     */
    private Log4JLogger(org.apache.log4j.Logger logger) {
        log4jLogger = logger;
    }

    /**
     * Logs a debug message.
     * Calls Log4J Category#debug method
	 * @see org.apache.log4j.Category#debug(Object)
     */
    @Override
    public void debug(Object message) {
        log4jLogger.debug(message);
    }

    /**
     * Logs a debug message.
     * Calls Log4J Category#debug method
	 * @see org.apache.log4j.Category#debug(Object, Throwable)
     */
    @Override
    public void debug(Object message, Throwable t) {
        log4jLogger.debug(message, t);
    }

    /**
     * Logs a error message.
     * Calls Log4J Category#error method
	 * @see org.apache.log4j.Category#error(Object)
     */
    @Override
    public void error(Object message) {
        log4jLogger.error(message);
    }

    /**
     * Logs a error message.
     * Calls Log4J Category#error method
     * @see org.apache.log4j.Category#error(Object, Throwable)
     */
    @Override
    public void error(Object message, Throwable t) {
        log4jLogger.error(message, t);
    }

    /**
     * Logs a fatal message.
     * Calls Log4J Category#fatal method
	 * @see org.apache.log4j.Category#fatal(Object)
     */
    @Override
    public void fatal(Object message) {
        log4jLogger.fatal(message);
    }

    /**
     * Logs a fatal message.
     * Calls Log4J Category#fatal method
	 * @see org.apache.log4j.Category#fatal(Object, Throwable)
     */
    @Override
    public void fatal(Object message, Throwable t) {
        log4jLogger.fatal(message, t);
    }

    /**
     * Logs an info message.
     * Calls Log4J Category#info method
	 * @see org.apache.log4j.Category#info(Object)
     */
    @Override
    public void info(Object message) {
        log4jLogger.info(message);
    }

     /**
     * Logs an info message.
     * Calls Log4J Category#info method
	 * @see org.apache.log4j.Category#info(Object, Throwable)
     */
    @Override
    public void info(Object message, Throwable t) {
        log4jLogger.info(message, t);
    }

    /**
     * Logs a warning message.
     * Calls Log4J Category#warn method
	 * @see org.apache.log4j.Category#warn(Object)
     */
    @Override
    public void warn(Object message) {
        log4jLogger.warn(message);
    }

     /**
     * Logs a warning message.
     * Calls Log4J Category#warn method
	 * @see org.apache.log4j.Category#warn(Object, Throwable)
     */
    @Override
    public void warn(Object message, Throwable t) {
        log4jLogger.warn(message, t);
    }

	/**
     * Retrieves a Logger for the specified class
	 * @param clazz the class to be logged
	 */
    @Override
    protected Logger getLoggerImpl(Class clazz) {
        // Log4J names the logger after the class's full name and returns the same instance for
        // repeated calls with that name, so configuration by that name applies here.
        org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(clazz);
        // Each call builds a new wrapper, so two calls for one class give distinct objects that
        // share one Log4J logger.
        return new Log4JLogger(logger);
    }


}
