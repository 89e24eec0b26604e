/*
 * Stand-in for the host client's LockSupport: an editor may change its script while the script is
 * writable and no other user holds its lock on the host server; the lock is taken at the first
 * change, refreshed while the editor is open and released when it closes.
 */
package de.vw.exam.client.common.editor.lock;

import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.shared.ws1.groovy.GSGroovyScriptCTO;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;

public class LockSupport {

    private static final long REFRESH_MS = 60_000;

    private String name;
    private String id;
    private String lockOwner;
    private boolean writable;
    private boolean locked;
    private boolean disposed;

    private final Job refresh = Job.create("Refresh lock", this::refreshLock);

    public boolean hasDisposed() {
        return disposed;
    }

    public boolean isWritable() {
        return writable && !disposed;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void updateTitle(ILockingEditor editor, GSGroovyScriptCTO script) {
        String detail = script == null ? null : script.getFileType();
        editor.setPartName(calculateName(name, isWritable(), lockOwner, false, null));
        editor.setTitleToolTip(calculateName(name, isWritable(), lockOwner, false, detail));
    }

    /** "Foo.groovy", with the detail in brackets, the lock's owner or "read-only", and "*" when dirty. */
    public static String calculateName(String name, boolean writable, String lockOwner, boolean dirty, String detail) {
        StringBuilder sb = new StringBuilder(dirty ? "*" : "").append(name);
        if (detail != null) {
            sb.append(" [").append(detail).append(']');
        }
        if (lockOwner != null) {
            sb.append(" (locked by ").append(lockOwner).append(')');
        } else if (!writable) {
            sb.append(" (read-only)");
        }
        return sb.toString();
    }

    /** Asks who holds the lock now, and takes it at the editor's first change of its document. */
    public void aquireLocksAtFirstChange(ILockingEditor editor, GSGroovyScriptCTO script) {
        id = script.getId();
        try {
            String owner = ExamServerRepo.INSTANCE.srv().getLockOwner(id);
            String user = ExamServerRepo.INSTANCE.srv().getUser();
            lockOwner = user.equals(owner) ? null : owner;
            writable = script.isWritable() && lockOwner == null;
        } catch (ExamException e) {
            ILog.of(LockSupport.class).error("Cannot read the lock of " + name, e);
            writable = false;
        }
        IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
        if (writable && document != null) {
            document.addDocumentListener(new IDocumentListener() {
                @Override
                public void documentAboutToBeChanged(DocumentEvent event) {
                    // the lock is taken after the change
                }

                @Override
                public void documentChanged(DocumentEvent event) {
                    document.removeDocumentListener(this);
                    lock(editor, script);
                }
            });
        }
        updateTitle(editor, script);
    }

    private void lock(ILockingEditor editor, GSGroovyScriptCTO script) {
        try {
            locked = ExamServerRepo.INSTANCE.srv().lock(id);
            if (!locked) {
                writable = false;
                lockOwner = ExamServerRepo.INSTANCE.srv().getLockOwner(id);
            }
        } catch (ExamException e) {
            ILog.of(LockSupport.class).error("Cannot lock " + name, e);
        }
        updateTitle(editor, script);
    }

    public void scheduleLockRefresh() {
        refresh.setSystem(true);
        refresh.schedule(REFRESH_MS);
    }

    private IStatus refreshLock(IProgressMonitor monitor) {
        if (disposed) {
            return Status.OK_STATUS;
        }
        try {
            if (locked) {
                locked = ExamServerRepo.INSTANCE.srv().lock(id);
            }
        } catch (ExamException e) {
            ILog.of(LockSupport.class).error("Cannot refresh the lock of " + name, e);
        }
        refresh.schedule(REFRESH_MS);
        return Status.OK_STATUS;
    }

    public void releaseLocks() {
        if (locked) {
            locked = false;
            try {
                ExamServerRepo.INSTANCE.srv().unlock(id);
            } catch (ExamException e) {
                ILog.of(LockSupport.class).error("Cannot unlock " + name, e);
            }
        }
    }

    public void dispose() {
        releaseLocks();
        disposed = true;
        refresh.cancel();
    }
}
