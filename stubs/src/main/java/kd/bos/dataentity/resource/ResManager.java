/*
 * Stand-in for the host platform's resource manager (kd.bos): no translations here, the given text
 * is the text shown, formatted with the arguments when some are given.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
