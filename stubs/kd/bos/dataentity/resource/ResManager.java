// Stand-in of the host platform, written from the plug-ins' calls: localized texts.
package kd.bos.dataentity.resource;

/** The stand-in has one language, so the text given is the text returned. */
public class ResManager {
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
