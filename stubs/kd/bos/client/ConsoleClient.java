/*
 * Stand-in of the form platform's client, the program's start: opens a form for the signed-in
 * user, reads one command a line from standard input and prints the screen after each.
 *
 * Options: --data FILE (default stubs/sample-data.json), --user ID (default the data's first
 * bos_user), --form FORMID (default hspp_mobpwdinit).
 * Commands: show | set KEY TEXT | do OPKEY | click KEY | f7 KEY | page N | close | quit
 */
package kd.bos.client;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormSession;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;

public class ConsoleClient {

    private final FormSession session = new FormSession();

    private final PrintStream out;

    public ConsoleClient(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        System.setOut(out);
        String data = "stubs/sample-data.json";
        String user = null;
        String form = "hspp_mobpwdinit";
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--data":
                    data = args[i + 1];
                    break;
                case "--user":
                    user = args[i + 1];
                    break;
                case "--form":
                    form = args[i + 1];
                    break;
                default:
                    throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        DataStore.load(Paths.get(data));
        RequestContext.setCurrentUser(user != null ? user : DataStore.rows("bos_user").get(0).getString("id"));
        ConsoleClient client = new ConsoleClient(out);
        client.run("open " + form);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !"quit".equals(line.trim()); line = in.readLine()) {
            if (!line.trim().isEmpty()) {
                client.run(line);
            }
        }
    }

    /** Runs one command and prints the screen; an exception is printed, not thrown. */
    public void run(String line) {
        out.println("> " + line);
        String[] parts = line.trim().split(" ", 3);
        String arg = parts.length > 1 ? parts[1] : "";
        try {
            FormView page = session.getCurrent();
            switch (parts[0]) {
                case "open":
                    session.start(arg);
                    break;
                case "show":
                    break;
                case "set":
                    if (!page.getValues().containsKey(arg)) {
                        throw new IllegalArgumentException("no field " + arg + " on this page");
                    }
                    page.getModel().setValue(arg, parts.length > 2 ? parts[2] : "");
                    break;
                case "do":
                    if (!session.doOperation(page, arg)) {
                        out.println("(operation " + arg + " cancelled)");
                    }
                    break;
                case "click":
                    if (page.isHidden(arg) || !page.click(arg)) {
                        out.println("(no control " + arg + " to click)");
                    }
                    break;
                case "f7":
                    List<DynamicObject> orgs = session.f7(page, arg);
                    out.println("picker of " + arg + " lists " + orgs.size() + " org(s):");
                    orgs.forEach(org -> out.println("  " + org.getString("id") + " " + org.getString("number") + " " + org.getString("name")));
                    break;
                case "page":
                    session.setCurrent(Integer.parseInt(arg));
                    break;
                case "close":
                    page.close();
                    break;
                default:
                    out.println("(unknown command; use show, set, do, click, f7, page, close, quit)");
            }
        } catch (RuntimeException e) {
            out.println("error: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        printScreen();
    }

    private void printScreen() {
        FormView current = session.getCurrent();
        if (current == null) {
            out.println("(no open page)");
        } else {
            printPage(current, "");
        }
        out.println("open pages: " + session.getPages().stream()
                .map(p -> p.getNumber() + " " + p.getFormId() + (p == current ? " (current)" : ""))
                .collect(Collectors.joining(", ")));
        out.println();
    }

    private void printPage(FormView page, String indent) {
        out.println(indent + "=== page " + page.getNumber() + ": " + page.getFormId() + " " + page.getCaption() + " ===");
        page.getValues().forEach((key, value) -> {
            if (!page.getHidden().contains(key)) {
                out.println(indent + "field " + key + " = " + (value == null ? "" : value));
            }
        });
        page.getLabels().forEach((key, text) -> out.println(indent + "label " + key + ": " + (text == null ? "" : text)));
        if (!page.getHidden().isEmpty()) {
            out.println(indent + "hidden: " + String.join(", ", page.getHidden()));
        }
        Map<String, Map<String, Object>> metadata = page.getMetadata();
        Set<String> nested = new HashSet<>();
        metadata.forEach((key, meta) -> ((List<?>) meta.getOrDefault("items", List.of())).forEach(item -> collectKeys(item, nested)));
        Set<String> shownContainers = new HashSet<>();
        metadata.forEach((key, meta) -> {
            if (!nested.contains(key)) {
                printControl(page, meta, indent + "  ", new HashSet<>(), shownContainers);
            }
        });
        page.getContainerPages().forEach((key, pages) -> {
            if (!shownContainers.contains(key)) {
                out.println(indent + "  [" + key + "]");
                pages.forEach(child -> printPage(child, indent + "    "));
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static void collectKeys(Object item, Set<String> keys) {
        Map<String, Object> meta = (Map<String, Object>) item;
        keys.add(String.valueOf(meta.get("key")));
        ((List<?>) meta.getOrDefault("items", List.of())).forEach(child -> collectKeys(child, keys));
    }

    /** A control the plug-ins built: a label by its text, an image by its image key. */
    @SuppressWarnings("unchecked")
    private void printControl(FormView page, Map<String, Object> meta, String indent, Set<String> path, Set<String> shownContainers) {
        String key = String.valueOf(meta.get("key"));
        Map<String, Object> stored = page.getMetadata().get(key);
        if (stored != null && stored != meta && !path.contains(key)) {
            meta = stored;
        }
        String hidden = page.isHidden(key) ? " [hidden]" : "";
        String type = String.valueOf(meta.get("type"));
        Map<String, Object> properties = (Map<String, Object>) meta.getOrDefault("properties", Map.of());
        if ("label".equals(type)) {
            out.println(indent + "\"" + meta.getOrDefault("text", "") + "\" (" + key + ")" + hidden);
        } else if ("image".equals(type)) {
            out.println(indent + "image " + properties.get("imageKey") + " (" + key + ")" + hidden);
        } else {
            out.println(indent + key + hidden);
        }
        path.add(key);
        for (Object item : (List<?>) meta.getOrDefault("items", List.of())) {
            printControl(page, (Map<String, Object>) item, indent + "  ", path, shownContainers);
        }
        path.remove(key);
        List<FormView> pages = page.getContainerPages().get(key);
        if (pages != null) {
            shownContainers.add(key);
            pages.forEach(child -> printPage(child, indent + "  "));
        }
    }
}
