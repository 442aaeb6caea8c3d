/*
 * Adds a collecting appender to the log4j logger for this class, then logs one message per level
 * through common.Logger for the same class. It checks the order, levels, texts and which calls
 * carried an exception. Each event is recorded as level and message, with " !" added when a
 * throwable is attached.
 */
package com.raltafen.tenacioussales;

import static org.junit.Assert.assertEquals;

import common.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

/** Messages logged through common.Logger's public entry, from outside its packages, reach a log4j appender at their levels. */
public class Log4JLoggerTest
{
	@Test
	public void messagesReachLog4jAtTheirLevels()
	{
		final List<String> seen = new ArrayList<String>();
		org.apache.log4j.Logger target = org.apache.log4j.Logger.getLogger(Log4JLoggerTest.class);
		// At DEBUG level the debug message gets through to the appender instead of being filtered.
		target.setLevel(Level.DEBUG);
		target.addAppender(new AppenderSkeleton()
		{
			protected void append(LoggingEvent event)
			{
				seen.add(event.getLevel() + " " + event.getMessage() + (event.getThrowableInformation() == null ? "" : " !"));
			}

			public void close() {}

			public boolean requiresLayout() { return false; }
		});

		Logger logger = Logger.getLogger(Log4JLoggerTest.class);
		logger.debug("d");
		logger.info("i");
		logger.warn("w", new Exception());
		logger.error("e");
		logger.fatal("f", new Exception());

		assertEquals("[DEBUG d, INFO i, WARN w !, ERROR e, FATAL f !]", seen.toString());
	}
}
