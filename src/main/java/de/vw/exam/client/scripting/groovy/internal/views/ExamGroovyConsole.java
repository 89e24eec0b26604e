/*
 * Gives static access to one shared message console for Groovy output, which is found by name in
 * the console manager or created on first use. getOutputStream returns a new output stream on each
 * call. Error text goes through a single lazily created stream colored red, and each message ends
 * with CRLF. The console and the error stream are cached in static fields after their first use
 * and are not reset by any method here.
 */
package de.vw.exam.client.scripting.groovy.internal.views;

import de.vw.exam.client.utilities.util.color.ColorHelper;
import de.vw.exam.client.utilities.util.log.Log;

import java.io.IOException;

import org.eclipse.jdt.annotation.Checks;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.IOConsoleOutputStream;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public class ExamGroovyConsole {

    private static final String CONSOLE_NAME = "Groovy_Output_Console";

    private static final String NL = "\r\n";

    private static MessageConsole messageConsole = null;

    private static MessageConsoleStream errorStream = null;

    private ExamGroovyConsole() {
        // no Instance
    }

    /**
     * Reuses a registered console with this name, taking the last match if several exist, and
     * creates one only when none is found; the console view is shown only on this first lookup.
     */
    private static MessageConsole getConsole() {
        MessageConsole console = messageConsole;
        if (console == null) {
            IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
            for (IConsole existing : manager.getConsoles()) {
                if (existing instanceof MessageConsole //
                    && CONSOLE_NAME.equals(existing.getName()) //
                ) {
                    console = (MessageConsole) existing;
                }
            }
            if (console == null) {
                console = new MessageConsole(CONSOLE_NAME, null);
                manager.addConsoles(new IConsole[] { console });
            }
            messageConsole = console;
            manager.showConsoleView(console);
            return console;
        }
        return console;
    }

    public static IOConsoleOutputStream getOutputStream() {
        return getConsole().newOutputStream();
    }

    private static IOConsoleOutputStream getErrorStream() {
        // The supplier runs only while no error stream is cached, and it caches the new stream
        // before coloring it.
        return Checks.nonNullElseGet(ExamGroovyConsole.errorStream, () -> {
            MessageConsoleStream err = new MessageConsoleStream(getConsole());
            ExamGroovyConsole.errorStream = err;
            // Falls back to the default display when the caller is not on a UI thread; syncExec
            // sets the color on the UI thread and blocks until it is done.
            Display display = Checks.nonNullElseGet(Display.getCurrent(), Display::getDefault);
            display.syncExec(() -> {
                Color red = ColorHelper.get("red");
                err.setColor(red);
            });
            return err;
        });
    }

    /**
     * Writes the message and the line break as two separate writes; an IOException is logged and
     * not passed to the caller.
     */
    public static void errorln(String s) {
        try {
            IOConsoleOutputStream err = getErrorStream();
            err.write(s);
            err.write(NL);
        } catch (IOException e) {
            Log.logger(ExamGroovyConsole.class).error(e);
        }
    }

    /**
     * Clears the console's contents, creating or looking up the console first if needed.
     */
    public static void clearConsole() {
        getConsole().clearConsole();
    }
}
