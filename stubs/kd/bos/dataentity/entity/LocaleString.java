/*
 * Stand-in of the form platform's multi-language text: this stand-in holds one language only.
 */
package kd.bos.dataentity.entity;

public class LocaleString {

    private final String value;

    public LocaleString() {
        this("");
    }

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
