package de.vw.exam.client.scripting.groovy;

import de.vw.exam.client.scripting.groovy.internal.ExamGroovyPlugin;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IAccessRule;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.core.ClasspathEntry;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * ClasspathContainer for the Groovy libraries. The entries are
 * 
 * <ul>
 * <li>an explicit list of EXAM bundles (partly with JavaDoc)
 * <li>followed by all other bundles of the current bundle context
 * </ul>
 */
public class ExamGroovyClasspath extends ClasspathContainerInitializer {
    public static final String DESC = "Exam Groovy Libraries";
    public static final IPath CONTAINER_ID = new Path("EXAM_GROOVY");

    /**
     * Assemble the dependencies ...
     */
    public static class ContainerInitializer {

        /** The resulting CPEs */
        private final List<IClasspathEntry> cpes;
        /** All the OSGi bundles in the current bundle context */
        private final Bundle[] allBundles;
        /** The bundles that have already been handled */
        private final Set<String> bundleNames;

        /**
         * Needs a started plug-in, since getBundleContext throws before start and after stop. The
         * bundle list is a snapshot, so bundles installed later are not seen.
         */
        public ContainerInitializer() {
            BundleContext bundleContext = ExamGroovyPlugin.getBundleContext();

            allBundles = bundleContext.getBundles();
            // some extra room beyond the bundle count
            int size = allBundles.length + 10;
            cpes = new ArrayList<>(size);
            bundleNames = new HashSet<>(size);
        }

        /**
         * The explicit bundles come first, in this order, and then every other bundle once. A
         * bundle whose file or output folder can't be found gets no entry, and the rest go on.
         */
        public IClasspathEntry[] calculateEntries() {
            final String jdoc = "doc";
            // Explicit list

            add(jdoc, "de.vw.exam.client.scripting.api");
            add(jdoc, "de.vw.exam.client.rpc.api");
            add(null, "de.vw.exam.client.utilities.rpc");
            add(jdoc, "de.vw.exam.client.utilities.util");
            add(jdoc, "de.vw.exam.shared.ws1");

            add(null, "de.vw.exam.shared.common");
            add(jdoc, "de.vw.exam.shared.ws1.basetypes");
            add(null, "de.vw.exam.shared.ecore");
            add(jdoc, "de.vw.exam.client.report.datamodel");
            add(jdoc, "de.vw.exam.client.reporting.modeler");
            add(jdoc, "de.vw.exam.client.utilities.hibernate");

            // All others

            for (Bundle bundle : allBundles) {
                String symbolicName = bundle.getSymbolicName();
                // A bundle without a symbolic name can't be checked for duplicates, so it is left
                // out.
                if (symbolicName == null) {
                    continue;
                }

                // Names already taken by the explicit list are skipped, so no bundle gets two
                // entries.
                if (bundleNames.add(symbolicName)) {
                    addClasspathEntry(null, bundle);
                }
            }

            return cpes.toArray(new IClasspathEntry[cpes.size()]);
        }

        /**
         * An empty name or a name listed twice throws IllegalArgumentException. A name with no
         * installed bundle still takes its slot, so the loop in calculateEntries won't add it
         * either.
         */
        private void add(String javaDoc, String symbolicName) {
            boolean ok = !symbolicName.isEmpty();
            ok = ok && bundleNames.add(symbolicName);
            if (!ok) {
                throw new IllegalArgumentException("Duplicate Bundle " + symbolicName);
            }

            // Only the first bundle with this name is used. Others with the same name are later
            // skipped, because the name is already taken.
            for (Bundle bundle : allBundles) {
                if (symbolicName.equals(bundle.getSymbolicName())) {
                    addClasspathEntry(javaDoc, bundle);
                    break;
                }
            }
        }

        /** Helper to add a CPE for the bundle, printing any failure */
        private void addClasspathEntry(String javaDoc, Bundle bundle) {
            // Prints the failure and carries on, so one bad bundle can't empty the whole
            // container.
            try {
                addClasspathEntryExploding(javaDoc, bundle);
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Helper to find the location of the bundle and add a CPE for it.
         */
        private void addClasspathEntryExploding(String javaDoc, Bundle bundle) throws IOException {

            IPath p = null;
            if (bundle != null) {
                // Throws IOException if the bundle's file can't be found.
                File file = FileLocator.getBundleFile(bundle);
                p = new Path(file.getCanonicalPath());
            }
            if (p == null || bundle == null) {
                return;
            }

            IClasspathAttribute[] cpAttrs = ClasspathEntry.NO_EXTRA_ATTRIBUTES;
            IAccessRule[] cpAccess = ClasspathEntry.NO_ACCESS_RULES;

            // Deliberately don't use Bundle.getLocation() !
            String path = p.toOSString().toLowerCase();
            // The path is lower-cased, so both tests ignore case. Any bundle whose path lacks
            // "targetplatform" counts as its own bundle.
            boolean isOwn = !path.contains("targetplatform");
            // There is no dot check, so any name ending in "jar" counts as a JAR.
            boolean isJar = path.endsWith("jar");
            try {
                // A bad Javadoc URL only drops the attribute. The entry is still added.
                IClasspathAttribute cpAttr = javaDoc(p, javaDoc, isJar);
                if (cpAttr != null) {
                    cpAttrs = new IClasspathAttribute[] { cpAttr };
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // Target-platform directories and all JARs are used as they are.
            if (isOwn && !isJar) {
                // Bundles outside the target platform which are no JARs:
                // point to their output directory (target/classes or build/bin)
                // and skip them if neither exists.
                IPath pCls = p.append("target/classes");
                IPath pBin = p.append("build/bin");
                if (pCls.toFile().exists()) {
                    p = pCls;
                } else
                    if (pBin.toFile().exists()) {
                        p = pBin;
                    } else {
                        return;
                    }
            }
            // else can have a CPE for a .jar ...

            IClasspathEntry cpe = JavaCore.newLibraryEntry(p, null, null, cpAccess, cpAttrs, false);
            // Only entries that were built are added, so cpes never holds null.
            if (cpe != null) {
                cpes.add(cpe);
            }
        }

        /**
         * Create the JavaDoc location attribute for a bundle path, if the JavaDoc
         * location exists.
         */
        private static IClasspathAttribute javaDoc(IPath p, String javaDoc, boolean isJar) throws MalformedURLException {
            // Jar /x/a.jar with "doc" gives "jar:file:/x/a.jar!/doc". Only the jar's existence is
            // checked, not the doc inside. Jar /x/a.jar with null gives
            // "jar:file:/x/a-javadoc.jar!/". A directory gives dir/doc, or dir/<javaDoc>.
            String value;
            String prefix = "";
            String suffix = "";
            IPath doc = p;
            if (isJar) {
                prefix = "jar:";
                if (javaDoc != null) {
                    suffix = "!/" + javaDoc;
                } else {
                    suffix = "!/";
                    doc = doc.removeFileExtension();
                    String segment = doc.lastSegment();
                    doc = doc.removeLastSegments(1);
                    doc = doc.append(segment + "-javadoc.jar");
                }
            } else if (javaDoc != null) {
                doc = doc.append(javaDoc);
            } else {
                doc = doc.append("doc");
            }

            // Returns null when the location is missing, so the entry gets no Javadoc attribute.
            if (doc.toFile().exists()) {
                value = prefix + doc.toFile().toURI().toURL().toString() + suffix;
                return JavaCore.newClasspathAttribute(IClasspathAttribute.JAVADOC_LOCATION_ATTRIBUTE_NAME, value);
            }

            return null;
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see ClasspathContainerInitializer#initialize(org.eclipse.core.runtime.IPath, org.eclipse.jdt.core.IJavaProject)
     */
    @Override
    public void initialize(IPath containerPath, IJavaProject project) throws CoreException {
        // Each project gets its own Container, but all of them share one static entry array.
        IClasspathContainer container = new Container(project);

        JavaCore.setClasspathContainer(containerPath, new IJavaProject[] { project },
                new IClasspathContainer[] { container }, null);
    }

    /**
     * EXAM Groovy Classpath container.
     * <p>
     * Creates and caches the CPEs if needed. The cache is a static field shared
     * by all containers.
     */
    public static class Container implements IClasspathContainer {

        /**
         * Created on demand, not on every <code>getClasspathEntries()</code>
         */
        private static volatile IClasspathEntry[] entries;

        /**
         * The project is only checked for null. It is not kept.
         */
        public Container(IJavaProject p) {
            Objects.requireNonNull(p);
        }

        /**
         * {@inheritDoc}
         *
         * @see org.eclipse.jdt.core.IClasspathContainer#getClasspathEntries()
         */
        @Override
        public IClasspathEntry[] getClasspathEntries() {
            // Double-checked locking, which needs the volatile field. Entries are worked out once
            // per loaded class and never refreshed.
            if (entries == null) {
                synchronized (Container.class) {
                    if (entries == null) {
                        entries = new ContainerInitializer().calculateEntries();
                    }
                }
            }

            return entries;
        }

        /**
         * {@inheritDoc}
         *
         * @see org.eclipse.jdt.core.IClasspathContainer#getDescription()
         */
        @Override
        public String getDescription() {

            return DESC;
        }

        /**
         * {@inheritDoc}
         *
         * @see org.eclipse.jdt.core.IClasspathContainer#getKind()
         */
        @Override
        public int getKind() {

            return IClasspathContainer.K_APPLICATION;
        }

        /**
         * {@inheritDoc}
         *
         * @see org.eclipse.jdt.core.IClasspathContainer#getPath()
         */
        @Override
        public IPath getPath() {

            return CONTAINER_ID;
        }
    }
}
