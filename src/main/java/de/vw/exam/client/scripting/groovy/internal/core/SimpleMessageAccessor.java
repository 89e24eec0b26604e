package de.vw.exam.client.scripting.groovy.internal.core;

import org.codehaus.groovy.control.ProcessingUnit;
import org.codehaus.groovy.control.SourceUnit;
import org.codehaus.groovy.control.messages.ExceptionMessage;
import org.codehaus.groovy.control.messages.SimpleMessage;
import org.codehaus.groovy.control.messages.SyntaxErrorMessage;
import org.codehaus.groovy.syntax.SyntaxException;
import org.eclipse.jdt.groovy.core.util.ReflectionUtils;

/**
 * Simple accessor to several Groovy classes.
 * 
 * @see #getOwner(SimpleMessage)
 * @see #getOwner(ExceptionMessage)
 * @see #getCause(ExceptionMessage)
 * @see #getMessage(SimpleMessage)
 * @see #getCause(SyntaxErrorMessage)
 */
public final class SimpleMessageAccessor {

    private SimpleMessageAccessor() {
        // avoid instantiation
    }

    /**
     * Thin wrapper to simplify access to
     * {@link ExceptionMessage#getCause()}.
     * <p>
     * The ugly access to Groovy's compiler classes is handled in one method
     * only, therefore updating to newer Groovy versions just requires changing
     * this single methods.
     */
    public static Exception getCause(ExceptionMessage exceptionMessage) {
        return exceptionMessage.getCause();
    }

    /**
     * Thin wrapper to simplify access to
     * {@link ExceptionMessage#owner}.
     * <p>
     * The ugly access to Groovy's compiler classes is handled in one method
     * only, therefore updating to newer Groovy versions just requires changing
     * this single methods.
     */
    public static ProcessingUnit getOwner(ExceptionMessage exceptionMessage) {
        // No public getter exists, so the private field is read by name. If Groovy renames
        // "owner", this fails at runtime, not at compile time.
        return ReflectionUtils.getPrivateField(
            ExceptionMessage.class, "owner", exceptionMessage);
    }

    /**
     * Thin wrapper to simplify access to
     * {@link SimpleMessage#getMessage()}.
     * <p>
     * The ugly access to Groovy's compiler classes is handled in one method
     * only, therefore updating to newer Groovy versions just requires changing
     * this single methods.
     */
    public static String getMessage(SimpleMessage simpleMessage) {
        return simpleMessage.getMessage();
    }

    /**
     * Thin wrapper to simplify access to
     * {@link SimpleMessage#owner}.
     * <p>
     * The ugly access to Groovy's compiler classes is handled in one method
     * only, therefore updating to newer Groovy versions just requires changing
     * this single methods.
     */
    public static ProcessingUnit getOwner(SimpleMessage simpleMessage) {
        // Reads SimpleMessage's own private "owner" field by name. It is separate from the
        // ExceptionMessage lookup, which uses a different declaring class.
        return ReflectionUtils.getPrivateField(SimpleMessage.class, "owner",
            simpleMessage);
    }

    /**
     * Thin wrapper to simplify access to
     * {@link SyntaxErrorMessage#getCause()}.
     * <p>
     * The ugly access to Groovy's compiler classes is handled in one method
     * only, therefore updating to newer Groovy versions just requires changing
     * this single methods.
     */
    public static SyntaxException getCause(SyntaxErrorMessage syntaxErrorMessage) {
        return syntaxErrorMessage.getCause();
    }

    /**
     * Thin wrapper to simplify access to
     * {@link SyntaxErrorMessage#source}.
     * <p>
     * The ugly access to Groovy's compiler classes is handled in one method
     * only, therefore updating to newer Groovy versions just requires changing
     * this single methods.
     */
    public static SourceUnit getSource(SyntaxErrorMessage syntaxErrorMessage) {
        // Reads the private "source" field by name. A renamed field in a newer Groovy breaks only
        // here.
        return ReflectionUtils.getPrivateField(
            SyntaxErrorMessage.class, "source", syntaxErrorMessage);
    }

}
