/*
 * Stand-in of the form platform's resource manager: there are no translations here, so each text
 * is returned as it is given.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }

    public static String loadResFormat(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
