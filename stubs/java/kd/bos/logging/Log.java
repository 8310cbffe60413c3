/*
 * Stands in for the platform's log, over java.util.logging: each {} of the message takes the next
 * argument, and a Throwable left over at the end is logged with its stack trace.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

    private final Logger logger;

    public Log(String name) {
        logger = Logger.getLogger(name);
    }

    public void info(String message, Object... args) {
        log(Level.INFO, message, args);
    }

    public void error(String message, Object... args) {
        log(Level.SEVERE, message, args);
    }

    public void error(Throwable e) {
        logger.logp(Level.SEVERE, logger.getName(), null, e.getMessage(), e);
    }

    private void log(Level level, String message, Object... args) {
        if (!logger.isLoggable(level)) {
            return;
        }
        StringBuilder text = new StringBuilder();
        int used = 0;
        int from = 0;
        int at;
        while (message != null && used < args.length && (at = message.indexOf("{}", from)) >= 0) {
            text.append(message, from, at).append(args[used++]);
            from = at + 2;
        }
        text.append(message == null ? "null" : message.substring(from));
        Throwable thrown = used < args.length && args[args.length - 1] instanceof Throwable
            ? (Throwable)args[args.length - 1] : null;
        logger.logp(level, logger.getName(), null, text.toString(), thrown);
    }
}
