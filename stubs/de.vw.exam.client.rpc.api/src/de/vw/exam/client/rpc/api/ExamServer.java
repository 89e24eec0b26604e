/*
 * Stand-in for the host server: a small working server that keeps the scripts, model elements,
 * packages, locks and the user's functional rights in its data folder (layout in README.md) and
 * reads that folder on every call, so it always answers what the folder holds.
 */
package de.vw.exam.client.rpc.api;

import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.shared.ws1.anyeditor.LockedObjectTO;
import de.vw.exam.shared.ws1.base.ModelElementTO;
import de.vw.exam.shared.ws1.base.ScriptTO;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.browser.BrowserElementTO;
import de.vw.exam.shared.ws1.create.CreateScriptTO;
import de.vw.exam.shared.ws1.groovy.GSGroovyScriptCTO;
import de.vw.exam.shared.ws1.groovy.GSScriptGroupTO;
import de.vw.exam.shared.ws1.properties.ScriptDetailsPropertiesTO;
import de.vw.exam.shared.ws1.scripting.SGScriptTO;
import de.vw.exam.shared.ws1.types.FunctionalRight;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ExamServer implements Model {

    private final Path folder;
    private final Path settingsFile;
    private final Path locksFile;
    private final String configId = UUID.randomUUID().toString();

    /** A script's files: the body in Name.groovy and its data in Name.properties beside it. */
    private record Script(Path body, Path data, Properties props, String pkg, String name) {
    }

    ExamServer(Path folder) {
        this.folder = folder;
        this.settingsFile = folder.resolve("server.properties");
        this.locksFile = folder.resolve("locks.properties");
    }

    public boolean isConnected() {
        return Files.isDirectory(folder);
    }

    /** New for each connection; the host fires CONFIG_UUID when it changes. */
    public String getConfigId() {
        return configId;
    }

    public String getUser() throws ExamException {
        return read(settingsFile).getProperty("user", "");
    }

    public boolean hasFunctionalRight(FunctionalRight right) {
        try {
            String rights = read(settingsFile).getProperty("rights", "");
            return Arrays.asList(rights.split("\\s*,\\s*")).contains(right.name());
        } catch (ExamException e) {
            return false;
        }
    }

    public ExamServer groovy() {
        return this;
    }

    public Model model() {
        return this;
    }

    public ExamServer modeler() {
        return this;
    }

    // ---- browser

    /** The packages of all scripts and elements, sorted by name. */
    public List<BrowserElementTO> getPackages() throws ExamException {
        Set<String> names = new TreeSet<>();
        getScripts().forEach(s -> names.add(s.getPackageFullname().getDisplayText()));
        getElements().forEach(e -> names.add(e.getPackageFullname().getDisplayText()));
        return names.stream().map(n -> new BrowserElementTO(
                UUID.nameUUIDFromBytes(n.getBytes(StandardCharsets.UTF_8)).toString(), n, ElementKind.PACKAGE)).toList();
    }

    public List<SGScriptTO> getScripts() throws ExamException {
        List<SGScriptTO> result = new ArrayList<>();
        for (Script s : scripts()) {
            result.add(listed(s));
        }
        return result;
    }

    /** Each line of elements.properties is id=KIND;package;name. */
    public List<ModelElementTO> getElements() throws ExamException {
        List<ModelElementTO> result = new ArrayList<>();
        Properties elements = read(folder.resolve("elements.properties"));
        for (String id : new TreeSet<>(elements.stringPropertyNames())) {
            String[] v = elements.getProperty(id).split(";", 3);
            result.add(new ModelElementTO(id, ElementKind.valueOf(v[0].trim()), v[2].trim(), v[1].trim()));
        }
        return result;
    }

    public ModelElementTO getElement(String id) throws ExamException {
        return getElements().stream().filter(e -> e.getId().equals(id)).findFirst()
                .orElseThrow(() -> new ExamException("No element " + id));
    }

    // ---- Groovy scripts

    public List<GSGroovyScriptCTO> load(List<? extends ScriptTO> scripts) throws ExamException {
        List<GSGroovyScriptCTO> result = new ArrayList<>();
        List<Script> all = scripts();
        for (ScriptTO script : scripts) {
            result.add(cto(find(all, script.getId())));
        }
        return result;
    }

    public List<GSGroovyScriptCTO> loadAll() throws ExamException {
        List<GSGroovyScriptCTO> result = new ArrayList<>();
        for (Script s : scripts()) {
            result.add(cto(s));
        }
        return result;
    }

    /** Stores the body if the script's lock version is the stored one, and counts that version up. */
    public LockedObjectTO save(GSGroovyScriptCTO script) throws ExamException {
        Script s = find(scripts(), script.getId());
        if (!writable(s)) {
            throw new ExamException("The script " + s.name + " is read-only or locked by another user");
        }
        if (script.getLockVersion() != lockVersion(s)) {
            throw new ExamException("The script " + s.name + " was changed by another user");
        }
        s.props.setProperty("lockVersion", Long.toString(lockVersion(s) + 1));
        try {
            Files.writeString(s.body, script.getBody(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new ExamException("Cannot save " + s.body, e);
        }
        write(s.data, s.props);
        return new LockedObjectTO(true, lockVersion(s));
    }

    @Override
    public List<GSScriptGroupTO> getApplicableScripts(ElementKind kind) throws ExamException {
        Map<String, GSScriptGroupTO> groups = new TreeMap<>();
        for (Script s : scripts()) {
            if (applicableTo(s).contains(kind)) {
                String group = s.props.getProperty("group", "");
                groups.computeIfAbsent(group, GSScriptGroupTO::new).getScripts().add(listed(s));
            }
        }
        return new ArrayList<>(groups.values());
    }

    /** Writes a new script, with a class of its name that has a run(api) method, to the data folder. */
    public BrowserElementTO createElement(CreateScriptTO create) throws ExamException {
        String pkg = create.getPackageName();
        Path dir = folder.resolve("scripts").resolve(pkg.replace('.', '/'));
        Path body = dir.resolve(create.getName() + ".groovy");
        if (Files.exists(body)) {
            throw new ExamException("A script " + pkg + "." + create.getName() + " exists already");
        }
        Properties props = new Properties();
        String id = UUID.randomUUID().toString();
        props.setProperty("id", id);
        props.setProperty("lockVersion", "1");
        props.setProperty("group", create.getGroup());
        props.setProperty("description", create.getDescription());
        props.setProperty("stereotypes", String.join(",", create.getStereotypes()));
        try {
            Files.createDirectories(dir);
            Files.writeString(body, (pkg.isEmpty() ? "" : "package " + pkg + "\n\n") + "class " + create.getName()
                    + " {\n    def run(api) {\n    }\n}\n", StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new ExamException("Cannot create " + body, e);
        }
        write(dir.resolve(create.getName() + ".properties"), props);
        return new BrowserElementTO(id, create.getName(), ElementKind.SCRIPT);
    }

    // ---- properties of a script

    public ScriptDetailsPropertiesTO getScriptDetails(String id) throws ExamException {
        Set<String> groups = new TreeSet<>();
        List<Script> all = scripts();
        for (Script s : all) {
            String group = s.props.getProperty("group", "");
            if (!group.isEmpty()) {
                groups.add(group);
            }
        }
        Script s = find(all, id);
        return new ScriptDetailsPropertiesTO(id, applicableTo(s), s.props.getProperty("group", ""),
                new ArrayList<>(groups), !writable(s));
    }

    public void saveScriptDetails(ScriptDetailsPropertiesTO details) throws ExamException {
        Script s = find(scripts(), details.getId());
        if (!writable(s)) {
            throw new ExamException("The script " + s.name + " is read-only or locked by another user");
        }
        s.props.setProperty("applicableTo",
                details.getApplicableTo().stream().map(Enum::name).collect(Collectors.joining(",")));
        s.props.setProperty("group", details.getGroup());
        write(s.data, s.props);
    }

    // ---- locks, kept in locks.properties as id=user

    /** The user holding the lock, or null. */
    public String getLockOwner(String id) throws ExamException {
        return read(locksFile).getProperty(id);
    }

    /** Takes or keeps the lock for this user; false when another user holds it. */
    public synchronized boolean lock(String id) throws ExamException {
        Properties locks = read(locksFile);
        String owner = locks.getProperty(id);
        if (owner != null && !owner.equals(getUser())) {
            return false;
        }
        locks.setProperty(id, getUser());
        write(locksFile, locks);
        return true;
    }

    public synchronized void unlock(String id) throws ExamException {
        Properties locks = read(locksFile);
        if (getUser().equals(locks.getProperty(id))) {
            locks.remove(id);
            write(locksFile, locks);
        }
    }

    // ---- the data folder

    private static SGScriptTO listed(Script s) {
        return new SGScriptTO(s.props.getProperty("id"), s.name, s.pkg, "groovy", lockVersion(s),
                s.props.getProperty("group", ""));
    }

    private GSGroovyScriptCTO cto(Script s) throws ExamException {
        try {
            String body = Files.readString(s.body, StandardCharsets.UTF_8);
            return new GSGroovyScriptCTO(s.props.getProperty("id"), s.name, s.pkg, body, !readOnly(s), lockVersion(s));
        } catch (IOException e) {
            throw new ExamException("Cannot read " + s.body, e);
        }
    }

    /** A script is read-only when its data says readOnly=true; the editors learn about locks from LockSupport. */
    private static boolean readOnly(Script s) {
        return Boolean.parseBoolean(s.props.getProperty("readOnly"));
    }

    /** The user may change a script that is not read-only and whose lock no other user holds. */
    private boolean writable(Script s) throws ExamException {
        String owner = getLockOwner(s.props.getProperty("id"));
        return !readOnly(s) && (owner == null || owner.equals(getUser()));
    }

    private static long lockVersion(Script s) {
        return Long.parseLong(s.props.getProperty("lockVersion", "1").trim());
    }

    private static Set<ElementKind> applicableTo(Script s) {
        Set<ElementKind> kinds = EnumSet.noneOf(ElementKind.class);
        for (String kind : s.props.getProperty("applicableTo", "").split("\\s*,\\s*")) {
            if (!kind.isBlank()) {
                kinds.add(ElementKind.valueOf(kind.trim()));
            }
        }
        return kinds;
    }

    private static Script find(List<Script> scripts, String id) throws ExamException {
        for (Script s : scripts) {
            if (s.props.getProperty("id").equals(id)) {
                return s;
            }
        }
        throw new ExamException("No script " + id);
    }

    /** Every scripts/a/b/Name.groovy, in package a.b, sorted by path. */
    private List<Script> scripts() throws ExamException {
        Path root = folder.resolve("scripts");
        if (!Files.isDirectory(root)) {
            return List.of();
        }
        List<Script> result = new ArrayList<>();
        try (Stream<Path> paths = Files.walk(root)) {
            for (Path body : paths.filter(p -> p.toString().endsWith(".groovy")).sorted().toList()) {
                String file = body.getFileName().toString();
                String name = file.substring(0, file.length() - ".groovy".length());
                Path data = body.resolveSibling(name + ".properties");
                String pkg = root.relativize(body.getParent()).toString().replace('/', '.');
                result.add(new Script(body, data, read(data), pkg, name));
            }
        } catch (IOException e) {
            throw new ExamException("Cannot read " + root, e);
        }
        return result;
    }

    private static Properties read(Path file) throws ExamException {
        Properties props = new Properties();
        if (Files.exists(file)) {
            try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                props.load(in);
            } catch (IOException e) {
                throw new ExamException("Cannot read " + file, e);
            }
        }
        return props;
    }

    private static void write(Path file, Properties props) throws ExamException {
        try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            props.store(out, null);
        } catch (IOException e) {
            throw new ExamException("Cannot write " + file, e);
        }
    }
}
