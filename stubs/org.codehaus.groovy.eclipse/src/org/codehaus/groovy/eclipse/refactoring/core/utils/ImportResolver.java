/* Stand-in for Groovy-Eclipse's ImportResolver: the name under which a class can be written in a module. */
package org.codehaus.groovy.eclipse.refactoring.core.utils;

import java.util.Arrays;

import org.codehaus.groovy.ast.ClassNode;
import org.codehaus.groovy.ast.ImportNode;
import org.codehaus.groovy.ast.ModuleNode;
import org.codehaus.groovy.control.ResolveVisitor;

public final class ImportResolver {

    private ImportResolver() {
    }

    /**
     * The name under which type can be written in module: the import's alias when the class is
     * imported by name, the simple name when it is in the module's package, in a star-imported
     * package or in a package Groovy imports by default, otherwise the fully qualified name. Nested
     * classes are written with dots. With no module, or when alwaysQualified is true, the fully
     * qualified name.
     */
    public static String getResolvedClassName(ModuleNode module, ClassNode type, boolean alwaysQualified) {
        String qualified = type.getName().replace('$', '.');
        if (module == null || alwaysQualified) {
            return qualified;
        }
        for (ImportNode imp : module.getImports()) {
            if (imp.getType().getName().equals(type.getName())) {
                return imp.getAlias() != null ? imp.getAlias() : type.getNameWithoutPackage();
            }
        }
        String simple = type.getNameWithoutPackage().replace('$', '.');
        String topLevel = simple.contains(".") ? simple.substring(0, simple.indexOf('.')) : simple;
        // An import of another class under that name hides the package's and star imports' class.
        if (module.getImportType(topLevel) != null) {
            return qualified;
        }
        String pkg = packagePrefix(type.getPackageName());
        if (pkg.isEmpty() || pkg.equals(packagePrefix(module.getPackageName()))
                || Arrays.asList(ResolveVisitor.DEFAULT_IMPORTS).contains(pkg)) {
            return simple;
        }
        for (ImportNode imp : module.getStarImports()) {
            if (pkg.equals(packagePrefix(imp.getPackageName()))) {
                return simple;
            }
        }
        return qualified;
    }

    /** The package name with a trailing dot ("a.b."), or "" for the default package. */
    private static String packagePrefix(String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }
        return name.endsWith(".") ? name : name + ".";
    }
}
