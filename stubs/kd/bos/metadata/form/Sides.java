/*
 * Stand-in of the form platform's four-sided style value (margin, padding, border): one value per
 * side, kept in the order set.
 */
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Sides {

    private final Map<String, String> sides = new LinkedHashMap<>();

    public void setTop(String top) {
        sides.put("top", top);
    }

    public void setBottom(String bottom) {
        sides.put("bottom", bottom);
    }

    public void setLeft(String left) {
        sides.put("left", left);
    }

    public void setRight(String right) {
        sides.put("right", right);
    }

    /** The sides that were set. */
    public Map<String, String> getSides() {
        return sides;
    }
}
