/*
 * Stand-in of the form platform's client session: opens forms as pages (creating each page's
 * plug-in and raising its bind events), keeps the open pages and the current one, runs form
 * operations, clicks and org pickers, and closes pages.
 */
package kd.bos.mvc.form;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class FormSession {

    private final FormView root = new FormView(this, new FormShowParameter(), null, 0, null);

    private final List<FormView> pages = new ArrayList<>();

    private FormView current;

    private int lastNumber;

    /** Opens the start form as the home page. */
    public FormView start(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.ReplaceHomePage);
        return open(parameter, root);
    }

    public FormView getCurrent() {
        return current;
    }

    public List<FormView> getPages() {
        return pages;
    }

    /** Makes open page N current. */
    public FormView setCurrent(int number) {
        for (FormView page : pages) {
            if (page.getNumber() == number) {
                current = page;
                return page;
            }
        }
        throw new IllegalArgumentException("no open page " + number);
    }

    /**
     * Opens a form for the opener. Custom params cross to the new page as JSON. The page opened
     * last, when not in a container, becomes the current one.
     */
    FormView open(FormShowParameter parameter, FormView opener) {
        parameter.setCustomParams(JSON.parseObject(JSON.toJSONString(parameter.getCustomParams())));
        ShowType showType = parameter.getOpenStyle().getShowType();
        FormView parent = opener;
        if (showType == ShowType.ReplaceHomePage) {
            closeAll();
            parent = root;
        }
        Map<String, Object> definition = definition(parameter.getFormId());
        AbstractFormPlugin plugin = definition == null ? null : plugin(definition.get("plugin"));
        FormView view = plugin instanceof AbstractMobFormPlugin
                ? new MobileFormView(this, parameter, parent, ++lastNumber, definition)
                : new FormView(this, parameter, parent, ++lastNumber, definition);
        if (plugin != null) {
            view.addPlugin(plugin);
        }
        pages.add(view);
        if (showType == ShowType.InContainer) {
            parent.getContainerPages().computeIfAbsent(parameter.getOpenStyle().getTargetKey(), k -> new ArrayList<>()).add(view);
        }
        try {
            bind(view);
        } catch (RuntimeException e) {
            close(view);
            throw e;
        }
        if (showType != ShowType.InContainer && !view.isClosed()) {
            current = view;
        }
        return view;
    }

    private void bind(FormView view) {
        EventObject event = new EventObject(view);
        for (AbstractFormPlugin plugin : view.getPlugins()) {
            plugin.initialize();
        }
        for (AbstractFormPlugin plugin : view.getPlugins()) {
            plugin.registerListener(event);
        }
        for (AbstractFormPlugin plugin : view.getPlugins()) {
            plugin.beforeBindData(event);
        }
        for (AbstractFormPlugin plugin : view.getPlugins()) {
            if (!view.isClosed()) {
                plugin.afterBindData(event);
            }
        }
    }

    /** Runs a form operation; false when a plug-in cancelled it. */
    public boolean doOperation(FormView view, String operateKey) {
        FormOperate operate = new FormOperate(operateKey);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        for (AbstractFormPlugin plugin : view.getPlugins()) {
            plugin.beforeDoOperation(before);
        }
        if (before.isCancel()) {
            return false;
        }
        for (AbstractFormPlugin plugin : view.getPlugins()) {
            plugin.afterDoOperation(new AfterDoOperationEventArgs(operate));
        }
        return true;
    }

    /**
     * Opens the picker of an org field: its before-F7 listeners get the picker's show parameter,
     * then the picker lists the bos_org rows, only those in a "range" custom param when one is set.
     */
    public List<DynamicObject> f7(FormView view, String key) {
        if (!(view.getControl(key) instanceof OrgEdit)) {
            throw new IllegalArgumentException(key + " is not an org field of this page");
        }
        OrgEdit field = view.getControl(key);
        FormShowParameter picker = new FormShowParameter();
        picker.setFormId("bos_org");
        for (BeforeF7SelectListener listener : field.getBeforeF7SelectListeners()) {
            listener.beforeF7Select(new BeforeF7SelectEvent(field, picker));
        }
        Object range = picker.getCustomParam("range");
        QFilter[] filters = range == null ? null : new QFilter[]{new QFilter("id", "in", range)};
        return List.of(new SWCDataServiceHelper("bos_org").query("id,number,name", filters, "id asc"));
    }

    /** Closes the page and the pages opened from it; the page it was opened from becomes current. */
    void close(FormView view) {
        if (view.isClosed()) {
            return;
        }
        view.markClosed();
        for (FormView page : new ArrayList<>(pages)) {
            if (page.getParent() == view) {
                close(page);
            }
        }
        for (AbstractFormPlugin plugin : view.getPlugins()) {
            plugin.pageRelease(new EventObject(view));
        }
        pages.remove(view);
        view.getParent().getContainerPages().values().forEach(list -> list.remove(view));
        if (current == view) {
            current = view.getParent() == root ? null : view.getParent();
        }
    }

    private void closeAll() {
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (i < pages.size()) {
                close(pages.get(i));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> definition(String formId) {
        try (InputStream in = FormSession.class.getResourceAsStream("/forms/" + formId + ".json")) {
            return in == null ? null : new ObjectMapper().readValue(in, Map.class);
        } catch (IOException e) {
            throw new IllegalStateException("unreadable form view of " + formId, e);
        }
    }

    private static AbstractFormPlugin plugin(Object className) {
        if (className == null) {
            return null;
        }
        try {
            return (AbstractFormPlugin) Class.forName(className.toString()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create plug-in " + className, e);
        }
    }
}
