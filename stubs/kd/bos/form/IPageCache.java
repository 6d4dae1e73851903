// Stand-in of the host platform, written from the plug-ins' calls: the text values a page keeps.
package kd.bos.form;

public interface IPageCache {
    /** The value of the key, null when missing. */
    String get(String key);

    /** Puts the value; null clears the key. */
    void put(String key, String value);

    void remove(String key);
}
