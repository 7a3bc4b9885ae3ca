/*
 * Stand-in of the form platform's page: the view of one open form, with its show parameter,
 * plug-ins, data model, label texts, hidden controls, the control metadata the plug-ins built and
 * the pages opened in its containers. Its form view (fields, labels, controls, hidden ones, and
 * "within": the control each control sits in) comes from forms/<formId>.json on the class path.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.PageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.plugin.AbstractFormPlugin;

public class FormView implements IFormView {

    private final FormSession session;

    private final FormShowParameter parameter;

    private final FormView parent;

    private final int number;

    private final String pageId = UUID.randomUUID().toString().replace("-", "");

    private final Map<String, Object> definition;

    private final List<AbstractFormPlugin> plugins = new ArrayList<>();

    private final Map<String, String> fieldTypes = new LinkedHashMap<>();

    private final Map<String, Object> values = new LinkedHashMap<>();

    private final Map<String, String> labels = new LinkedHashMap<>();

    private final Set<String> hidden = new LinkedHashSet<>();

    private final Map<String, Map<String, Object>> metadata = new LinkedHashMap<>();

    private final Map<String, Control> controls = new HashMap<>();

    private final Map<String, List<ClickListener>> clickListeners = new HashMap<>();

    private final Map<String, List<FormView>> containerPages = new LinkedHashMap<>();

    private boolean closed;

    @SuppressWarnings("unchecked")
    FormView(FormSession session, FormShowParameter parameter, FormView parent, int number, Map<String, Object> definition) {
        this.session = session;
        this.parameter = parameter;
        this.parent = parent;
        this.number = number;
        this.definition = definition == null ? new HashMap<>() : definition;
        ((Map<String, String>) this.definition.getOrDefault("fields", new HashMap<>())).forEach((key, type) -> {
            fieldTypes.put(key, type);
            values.put(key, "text".equals(type) ? "" : null);
        });
        for (String key : (List<String>) this.definition.getOrDefault("labels", new ArrayList<>())) {
            labels.put(key, "");
        }
        hidden.addAll((List<String>) this.definition.getOrDefault("hidden", new ArrayList<>()));
    }

    void addPlugin(AbstractFormPlugin plugin) {
        plugin.setView(this);
        plugins.add(plugin);
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public int getNumber() {
        return number;
    }

    public String getFormId() {
        return parameter.getFormId();
    }

    public String getCaption() {
        Object caption = parameter.getCaption() != null ? parameter.getCaption() : definition.get("caption");
        return caption == null ? "" : caption.toString();
    }

    public boolean isClosed() {
        return closed;
    }

    void markClosed() {
        closed = true;
    }

    public FormView getParent() {
        return parent;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public Map<String, String> getLabels() {
        return labels;
    }

    public Set<String> getHidden() {
        return hidden;
    }

    /** Whether the control is hidden, itself or through the control the form view puts it in. */
    public boolean isHidden(String key) {
        Map<?, ?> within = (Map<?, ?>) definition.getOrDefault("within", new HashMap<>());
        for (Object k = key; k != null; k = within.get(k)) {
            if (hidden.contains(k)) {
                return true;
            }
        }
        return false;
    }

    public Map<String, Map<String, Object>> getMetadata() {
        return metadata;
    }

    public Map<String, List<FormView>> getContainerPages() {
        return containerPages;
    }

    public void setLabelText(String key, String text) {
        labels.put(key, text);
    }

    public void addClickListener(String key, ClickListener listener) {
        clickListeners.computeIfAbsent(key, k -> new ArrayList<>()).add(listener);
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IDataModel getModel() {
        return new IDataModel() {
            @Override
            public Object getValue(String key) {
                return values.get(key);
            }

            @Override
            public void setValue(String key, Object value) {
                // setValue here only stores the value, converted by the field's type, and tells no
                // plug-in, unlike the platform's data model, which raises a property-changed event
                // to the form's plug-ins when a value is set.
                values.put(key, convert(fieldTypes.getOrDefault(key, "text"), value));
            }
        };
    }

    /** A long field turns text into a Long; a text field holds the value's text. */
    private static Object convert(String type, Object value) {
        if (value == null) {
            return null;
        }
        if ("long".equals(type)) {
            String text = value.toString().trim();
            return text.isEmpty() ? null : Long.valueOf(text);
        }
        return value.toString();
    }

    @Override
    public IPageCache getPageCache() {
        return new PageCache(pageId);
    }

    /**
     * A control a plug-in hands in, else the form view's label, image or org field, else a plain
     * control for a key the plug-ins built; null for a key this page does not have.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        OnGetControlArgs args = new OnGetControlArgs(this, key);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.onGetControl(args);
        }
        if (args.getControl() != null) {
            return (T) args.getControl();
        }
        Control control = controls.get(key);
        if (control == null) {
            if (labels.containsKey(key)) {
                control = new Label();
            } else if ("org".equals(fieldTypes.get(key))) {
                control = new OrgEdit();
            } else if (((List<?>) definition.getOrDefault("images", new ArrayList<>())).contains(key)) {
                control = new Image();
            } else if (fieldTypes.containsKey(key) || hasControl(key)) {
                control = new Control();
            } else {
                return null;
            }
            control.setKey(key);
            control.setView(this);
            controls.put(key, control);
        }
        return (T) control;
    }

    private boolean hasControl(String key) {
        if (((List<?>) definition.getOrDefault("controls", new ArrayList<>())).contains(key)) {
            return true;
        }
        for (Map<String, Object> meta : metadata.values()) {
            if (contains(meta, key)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(Map<String, Object> meta, String key) {
        if (key.equals(meta.get("key"))) {
            return true;
        }
        for (Object item : (List<?>) meta.getOrDefault("items", new ArrayList<>())) {
            if (contains((Map<String, Object>) item, key)) {
                return true;
            }
        }
        return false;
    }

    /** Clicks the control: the plug-ins listening to its key and the control's own listeners. */
    public boolean click(String key) {
        Control control = getControl(key);
        if (control == null) {
            return false;
        }
        Set<ClickListener> listeners = new LinkedHashSet<>(clickListeners.getOrDefault(key, new ArrayList<>()));
        listeners.addAll(control.getClickListeners());
        for (ClickListener listener : listeners) {
            listener.click(new EventObject(control));
        }
        return true;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            if (Boolean.TRUE.equals(visible)) {
                hidden.remove(key);
            } else {
                hidden.add(key);
            }
        }
    }

    @Override
    public void showForm(FormShowParameter showParameter) {
        session.open(showParameter, this);
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> meta) {
        metadata.put(key, meta);
    }

    /** The client reads every page's state when it prints, so there is nothing to send. */
    @Override
    public void sendFormAction(IFormView view) {
    }

    /** The client prints the page from its state each time, so there is nothing to refresh. */
    @Override
    public void updateView() {
    }

    @Override
    public void close() {
        session.close(this);
    }
}
