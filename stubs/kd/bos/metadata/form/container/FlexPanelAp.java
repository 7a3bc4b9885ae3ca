/*
 * Stand-in of the form platform's flex panel metadata: a container laying out its child controls.
 */
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp {

    private final List<ControlAp> items = new ArrayList<>();

    @Override
    public String getType() {
        return "flexpanel";
    }

    public List<ControlAp> getItems() {
        return items;
    }

    public void setWrap(boolean wrap) {
        setProperty("wrap", wrap);
    }

    public void setDirection(String direction) {
        setProperty("direction", direction);
    }

    public void setJustifyContent(String justifyContent) {
        setProperty("justifyContent", justifyContent);
    }

    public void setAlignItems(String alignItems) {
        setProperty("alignItems", alignItems);
    }

    public void setAlignContent(String alignContent) {
        setProperty("alignContent", alignContent);
    }

    public void setOverflow(String overflow) {
        setProperty("overflow", overflow);
    }

    /**
     * Adds the children's metadata, in order, under "items".
     */
    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        List<Map<String, Object>> children = new ArrayList<>(items.size());
        for (ControlAp item : items) {
            children.add(item.createControl());
        }
        control.put("items", children);
        return control;
    }
}
