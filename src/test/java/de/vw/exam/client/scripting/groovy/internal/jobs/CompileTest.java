/*
 * Drives the compile commands through Host.execute against server data written by Host.serverData.
 * Each test then checks three things: the downloaded sources under tmp/groovysrc, the class files
 * under tmp/groovybin, and the problem markers on each source file. The three fixture scripts in
 * package a cover a clean script, a syntax error and an unresolved class, so one compile run
 * produces each marker case. Every test calls Host.waitForJobs between a command and its
 * assertions. The last test skips the commands: it compiles through ExamGroovyCompiler and loads
 * the class with that compiler's class loader.
 */
package de.vw.exam.client.scripting.groovy.internal.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vw.exam.client.scripting.groovy.ExamGroovy;
import de.vw.exam.client.scripting.groovy.Host;
import de.vw.exam.client.scripting.groovy.internal.core.ExamGroovyCompiler;
import de.vw.exam.client.scripting.groovy.internal.core.ScriptFileHelper;
import de.vw.exam.shared.ws1.scripting.SGScriptTO;

import groovy.lang.GroovyObject;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.Test;

/** Jobs 3, 4 and 16: compiling scripts and projects, and scripts that use other scripts. */
class CompileTest {

    /**
     * Compiles cleanly, so it should leave a class file and no markers.
     */
    static final String GOOD = "package a\n\nclass Good {\n    def run(api) {\n        println 'good'\n    }\n}\n";
    static final String BAD = "package a\n\nclass Bad {\n    def run(api) {\n        def x = foo(\n    }\n}\n";
    static final String UNKNOWN = "package a\n\nclass Unknown {\n    def run(api) {\n        new does.not.Exist()\n    }\n}\n";

    /**
     * Properties give the ids g1, b1 and u1 with lock version 1; the returned server folder lets a
     * test rewrite files later.
     */
    static Path serverWithThreeScripts() {
        return Host.serverData("scripts/a/Good.groovy", GOOD, "scripts/a/Good.properties", "id=g1\nlockVersion=1\n",
                "scripts/a/Bad.groovy", BAD, "scripts/a/Bad.properties", "id=b1\nlockVersion=1\n",
                "scripts/a/Unknown.groovy", UNKNOWN, "scripts/a/Unknown.properties", "id=u1\nlockVersion=1\n");
    }

    /**
     * Finds only markers of the plug-in's own type, on the file itself: subtypes are excluded and
     * the depth is zero.
     */
    static IMarker[] markers(IFile file) throws Exception {
        return file.findMarkers(ExamGroovy.MARKER_ID, false, IResource.DEPTH_ZERO);
    }

    /** Compiling one selected script first compiles all the server's scripts of the project. */
    @Test
    void compileScriptFromBrowserDownloadsCompilesAllAndMarksErrors() throws Exception {
        serverWithThreeScripts();
        IProject project = Host.project();

        // The selection holds only Good, yet the assertions below also inspect Bad and Unknown.
        Host.execute("de.vw.exam.client.scripting.groovy.compile", new StructuredSelection(new SGScriptTO("g1", "Good", "a", "groovy", 1, "")));
        Host.waitForJobs();

        IFile good = project.getFile("tmp/groovysrc/a/Good.groovy");
        IFile bad = project.getFile("tmp/groovysrc/a/Bad.groovy");
        // The downloaded source must match the server text exactly.
        assertEquals(GOOD, Files.readString(good.getLocation().toFile().toPath()));
        assertTrue(project.getFile("tmp/groovybin/a/Good.class").getLocation().toFile().exists());
        assertEquals(0, markers(good).length);
        // A clean compile leaves a module node that ScriptFileHelper can return for the file.
        assertNotNull(ScriptFileHelper.getModuleNode(good));

        IMarker syntax = markers(bad)[0];
        assertEquals(1, markers(bad).length);
        assertEquals("expecting ')', found '}'", syntax.getAttribute(IMarker.MESSAGE));
        assertEquals(6, syntax.getAttribute(IMarker.LINE_NUMBER));
        assertEquals(BAD.indexOf("}\n}"), syntax.getAttribute(IMarker.CHAR_START));
        // Besides the position, each marker carries the project name, the full name in
        // package.name.type form, and the id read from the properties file.
        assertEquals("EXAM", syntax.getAttribute(ExamGroovy.PROJECT));
        assertEquals("a.Bad.groovy", syntax.getAttribute(ExamGroovy.SCRIPT_FULL_NAME));
        assertEquals("b1", syntax.getAttribute(ExamGroovy.SCRIPT_ID));

        IMarker unknown = markers(project.getFile("tmp/groovysrc/a/Unknown.groovy"))[0];
        assertTrue(unknown.getAttribute(IMarker.MESSAGE, "").startsWith("unable to resolve class does.not.Exist"));
        assertEquals(5, unknown.getAttribute(IMarker.LINE_NUMBER));
    }

    /** A script changed on the server is downloaded again, and compiling it again replaces its markers. */
    @Test
    void recompilingChangedScriptReplacesItsMarkers() throws Exception {
        // The data path is kept so the server copy of Bad can be rewritten.
        Path data = serverWithThreeScripts();
        IProject project = Host.project();
        SGScriptTO bad = new SGScriptTO("b1", "Bad", "a", "groovy", 1, "");
        Host.execute("de.vw.exam.client.scripting.groovy.compile", new StructuredSelection(bad));
        Host.waitForJobs();
        IFile badFile = project.getFile("tmp/groovysrc/a/Bad.groovy");
        assertEquals(1, markers(badFile).length);

        // Closing the call to foo() removes the syntax error.
        Files.writeString(data.resolve("scripts/a/Bad.groovy"), BAD.replace("foo(", "foo()"));
        // Both the properties file and the transfer object below move to lock version 2, marking
        // the script as changed on the server.
        Files.writeString(data.resolve("scripts/a/Bad.properties"), "id=b1\nlockVersion=2\n");
        Host.execute("de.vw.exam.client.scripting.groovy.compile", new StructuredSelection(new SGScriptTO("b1", "Bad", "a", "groovy", 2, "")));
        Host.waitForJobs();

        // The source under tmp/groovysrc now holds the new server text.
        assertTrue(Files.readString(badFile.getLocation().toFile().toPath()).contains("foo()"));
        assertEquals(0, markers(badFile).length);
        // Unknown still fails, so it keeps its markers after the second run.
        assertTrue(markers(project.getFile("tmp/groovysrc/a/Unknown.groovy")).length > 0);
    }

    /**
     * The project command takes the IProject itself as its selection; once the project is closed,
     * the same command only reports through a dialog.
     */
    @Test
    void compileProjectCompilesAllScriptsAndRefusesClosedProject() throws Exception {
        serverWithThreeScripts();
        IProject project = Host.project();

        Host.execute("de.vw.exam.client.scripting.groovy.compileProject", new StructuredSelection(project));
        Host.waitForJobs();
        assertTrue(project.getFile("tmp/groovybin/a/Good.class").getLocation().toFile().exists());
        assertEquals(1, markers(project.getFile("tmp/groovysrc/a/Bad.groovy")).length);

        // A null progress monitor is passed to close and open.
        project.close(null);
        try {
            // The answer is registered before the command runs; the returned list collects the
            // text of each dialog that appears.
            List<String> dialogs = Host.answerDialog("OK");
            Host.execute("de.vw.exam.client.scripting.groovy.compileProject", new StructuredSelection(project));
            assertEquals(Arrays.asList("Project is closed"), dialogs);
        } finally {
            // Reopened in finally, so later tests find the project open even if the assertion
            // fails.
            project.open(null);
            Host.project();
        }
    }

    /** Job 16: the resource loader gives the compiler the source of another script it uses by full name. */
    @Test
    void scriptUsingAnotherScriptCompilesAndRuns() throws Exception {
        // Hello in package app creates lib.Greeter; both properties files give only an id.
        Host.serverData("scripts/lib/Greeter.groovy", "package lib\nclass Greeter {\n    String greet(String n) { 'Hello, ' + n }\n}\n",
                "scripts/lib/Greeter.properties", "id=l1\n",
                "scripts/app/Hello.groovy", "package app\nclass Hello {\n    def run(api) { new lib.Greeter().greet('you') }\n}\n",
                "scripts/app/Hello.properties", "id=h1\n");
        List<IFile> files = ScriptFileHelper.getIFiles(Arrays.asList(new SGScriptTO("l1", "Greeter", "lib", "groovy", 1, ""),
                new SGScriptTO("h1", "Hello", "app", "groovy", 1, "")), false);
        IFile hello = files.get(0);

        // No markers means lib.Greeter was resolved from the other script's source.
        ExamGroovyCompiler.compileGroovyFile(hello, hello.getContents());
        assertEquals(0, markers(hello).length);

        byte[] source = Files.readAllBytes(hello.getLocation().toFile().toPath());
        // The bytes on disk are decoded with SOURCE_CHARSET and parsed by the class loader the
        // compiler gives for this file, so lib.Greeter resolves at load time too.
        Class<?> helloClass = ExamGroovyCompiler.getGroovyClassLoader(hello).parseClass(new String(source, ExamGroovy.SOURCE_CHARSET));
        // Hello ignores its argument, so an empty stream serves as api; greet returns 'Hello, ' +
        // 'you'.
        GroovyObject script = (GroovyObject) helloClass.getDeclaredConstructor().newInstance();
        assertEquals("Hello, you", script.invokeMethod("run", new ByteArrayInputStream(new byte[0])));
    }
}
