/*
 * Stands in for the platform's request context: the current user and client path, read from the
 * system properties kd.context.userId (default 1) and kd.context.clientFullContextPath (default
 * http://localhost:8080/ierp/).
 */
package kd.bos.context;

public class RequestContext {

    public static RequestContext get() {
        return new RequestContext();
    }

    public long getCurrUserId() {
        return Long.parseLong(System.getProperty("kd.context.userId", "1"));
    }

    public String getClientFullContextPath() {
        return System.getProperty("kd.context.clientFullContextPath", "http://localhost:8080/ierp/");
    }
}
