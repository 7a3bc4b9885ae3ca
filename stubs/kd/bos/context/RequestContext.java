/*
 * Stand-in of the form platform's request context: holds the user the client signed in.
 */
package kd.bos.context;

public class RequestContext {

    private static RequestContext current;

    private final String userId;

    private RequestContext(String userId) {
        this.userId = userId;
    }

    public static RequestContext get() {
        return current;
    }

    /** Signs the client's user in; called by the client stand-in, not by plug-ins. */
    public static void setCurrentUser(String userId) {
        current = new RequestContext(userId);
    }

    public String getUserId() {
        return userId;
    }
}
