/*
 * Checks the classpath container the plug-in contributes to the host's default project. The test
 * resolves the container through JavaCore for the Groovy project that Host.project() waits for,
 * and turns each library entry into a bundle name by stripping the version from its file name. It
 * then checks the entries' order, that none repeats, which bundles are present, that every entry
 * is a library, and which entries carry a javadoc location.
 */
package de.vw.exam.client.scripting.groovy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.junit.jupiter.api.Test;

/** Job 2: the EXAM_GROOVY container of a host project. */
class ExamGroovyClasspathTest {

    /** The host bundles the container lists first and that the test runtime holds, in their order. */
    private static final List<String> HOST_BUNDLES = Arrays.asList("de.vw.exam.client.scripting.api", "de.vw.exam.client.rpc.api",
            "de.vw.exam.client.utilities.util", "de.vw.exam.shared.ws1", "de.vw.exam.shared.common", "de.vw.exam.shared.ws1.basetypes");

    /** de.vw.exam.shared.ws1-1.0.0-SNAPSHOT.jar gives de.vw.exam.shared.ws1. */
    private static String bundleName(IClasspathEntry entry) {
        // The regex cuts everything from the first '-' or '_' that is followed by a digit, so
        // org.eclipse.core.runtime_3.29.0.jar gives org.eclipse.core.runtime. A file name with no
        // such pair keeps its whole name.
        return entry.getPath().lastSegment().replaceAll("[-_]\\d.*", "");
    }

    private static boolean hasJavadoc(IClasspathEntry entry) {
        // True when any extra attribute is named javadoc_location, whatever its value.
        return Arrays.stream(entry.getExtraAttributes()).map(IClasspathAttribute::getName).anyMatch("javadoc_location"::equals);
    }

    @Test
    void containerListsHostBundlesFirstThenEveryOtherBundleOnce() throws Exception {
        IClasspathEntry[] entries = JavaCore.getClasspathContainer(ExamGroovyClasspath.CONTAINER_ID, JavaCore.create(Host.project()))
                .getClasspathEntries();
        List<String> names = Arrays.stream(entries).map(ExamGroovyClasspathTest::bundleName).toList();

        assertEquals(HOST_BUNDLES, names.subList(0, HOST_BUNDLES.size()));
        // Equal counts of all names and distinct names show that no bundle appears twice, whatever
        // the order.
        assertEquals(names.size(), names.stream().distinct().count());
        assertTrue(names.containsAll(Arrays.asList("org.eclipse.core.runtime", "org.eclipse.jdt.core", "de.vw.exam.client.scripting.groovy")));
        assertTrue(Arrays.stream(entries).allMatch(e -> e.getEntryKind() == IClasspathEntry.CPE_LIBRARY));

        // The first host bundle's javadoc must point into its own jar at the doc folder, as a jar:
        // URI built from the entry's file URI plus !/doc.
        assertEquals("jar:" + entries[0].getPath().toFile().toURI() + "!/doc", Arrays.stream(entries[0].getExtraAttributes())
                .filter(a -> a.getName().equals("javadoc_location")).findFirst().get().getValue());
        // An index taken from HOST_BUNDLES is valid in entries only because the first assertion
        // fixed the first six entries to exactly that order.
        assertFalse(hasJavadoc(entries[HOST_BUNDLES.indexOf("de.vw.exam.shared.common")]));
        assertFalse(hasJavadoc(entries[names.indexOf("org.eclipse.core.runtime")]));
    }
}
