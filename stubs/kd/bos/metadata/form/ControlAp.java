/*
 * Stand-in of the form platform's control metadata base: a key, an optional name and the
 * properties set on the control, turned into a metadata map by createControl.
 */
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public abstract class ControlAp {

    private String key;
    private LocaleString name;
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public abstract String getType();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setWidth(LocaleString width) {
        setProperty("width", width);
    }

    public void setHeight(LocaleString height) {
        setProperty("height", height);
    }

    public void setGrow(int grow) {
        setProperty("grow", grow);
    }

    public void setShrink(int shrink) {
        setProperty("shrink", shrink);
    }

    public void setForeColor(String foreColor) {
        setProperty("foreColor", foreColor);
    }

    public void setBackColor(String backColor) {
        setProperty("backColor", backColor);
    }

    public void setFontSize(int fontSize) {
        setProperty("fontSize", fontSize);
    }

    public void setRadius(String radius) {
        setProperty("radius", radius);
    }

    public void setStyle(Style style) {
        setProperty("style", style);
    }

    public void setClickable(boolean clickable) {
        setProperty("clickable", clickable);
    }

    public void setTextAlign(String textAlign) {
        setProperty("textAlign", textAlign);
    }

    protected void setProperty(String property, Object value) {
        properties.put(property, value);
    }

    /**
     * Returns the control's metadata: key, type, text (only when a name was set) and the other
     * properties in the order they were set.
     */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("key", key);
        control.put("type", getType());
        if (name != null) {
            control.put("text", name.getLocaleValue());
        }
        Map<String, Object> props = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            props.put(entry.getKey(), toValue(entry.getValue()));
        }
        control.put("properties", props);
        return control;
    }

    private static Object toValue(Object value) {
        if (value instanceof LocaleString) {
            return ((LocaleString) value).getLocaleValue();
        }
        if (value instanceof Style) {
            Style style = (Style) value;
            Map<String, Object> map = new LinkedHashMap<>();
            putSides(map, "margin", style.getMargin());
            putSides(map, "padding", style.getPadding());
            putSides(map, "border", style.getBorder());
            return map;
        }
        return value;
    }

    private static void putSides(Map<String, Object> map, String name, Sides sides) {
        if (sides != null) {
            map.put(name, sides.getSides());
        }
    }
}
