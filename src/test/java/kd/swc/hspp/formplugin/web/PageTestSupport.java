package kd.swc.hspp.formplugin.web;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormSession;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;

/**
 * Opens pages through the platform stand-in as the console client does, on a fresh copy of the
 * sample data signed in as user 1001 (no salary password, slips over two years).
 */
public abstract class PageTestSupport {

    protected FormSession session;

    @BeforeEach
    void loadSampleData() throws IOException {
        DataStore.load(Paths.get("stubs/sample-data.json"));
        signIn("1001");
    }

    protected void signIn(String userId) {
        RequestContext.setCurrentUser(userId);
        session = new FormSession();
    }

    protected FormView open(String formId) {
        session.start(formId);
        return session.getCurrent();
    }

    protected FormView current() {
        return session.getCurrent();
    }

    /** Sets the fields of the current page in pairs of key and text, then runs the operation. */
    protected boolean op(String operateKey, String... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            current().getModel().setValue(keyValues[i], keyValues[i + 1]);
        }
        return session.doOperation(current(), operateKey);
    }

    protected String label(String key) {
        return current().getLabels().get(key);
    }

    protected static List<DynamicObject> rows(String entity) {
        return DataStore.rows(entity);
    }

    protected static DynamicObject row(String entity, long id) {
        return rows(entity).stream().filter(r -> r.getLong("id") == id).findFirst().orElseThrow();
    }

    /** The texts of every label the plug-ins built on the page, in tree order. */
    protected static List<String> texts(FormView page) {
        List<String> texts = new ArrayList<>();
        page.getMetadata().values().forEach(meta -> collect(page, meta, texts));
        return texts;
    }

    @SuppressWarnings("unchecked")
    private static void collect(FormView page, Map<String, Object> meta, List<String> texts) {
        if ("label".equals(meta.get("type"))) {
            texts.add(String.valueOf(meta.get("text")));
        }
        for (Object item : (List<Object>) meta.getOrDefault("items", List.of())) {
            collect(page, (Map<String, Object>) item, texts);
        }
    }

    /** The pages opened in the page's containers, in order. */
    protected static List<FormView> containerPages(FormView page) {
        List<FormView> pages = new ArrayList<>();
        page.getContainerPages().values().forEach(pages::addAll);
        return pages;
    }
}
