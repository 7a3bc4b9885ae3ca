/*
 * Stand-in of the form platform's page cache: text values kept for one page.
 */
package kd.bos.form;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
