/*
 * Supplies a table viewer with the workspace's Groovy script problem markers and keeps the table
 * current. inputChanged keeps the viewer and subscribes to post-change resource events once a
 * workspace becomes the input; a null input or dispose unsubscribes again. getElements searches
 * the whole workspace for markers of the ExamGroovy type, and cleanupDuplicates deletes markers
 * whose five column texts match those of another marker, returning one marker per distinct set of
 * texts. resourceChanged queues a viewer refresh on the UI thread when such markers change, except
 * while the cleanup is running.
 */
package de.vw.exam.client.scripting.groovy.internal.views;

import de.vw.exam.client.scripting.groovy.ExamGroovy;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.internal.resources.MarkerManager;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;

public class MarkerContentProvider implements IStructuredContentProvider, IResourceChangeListener {

  /**
   * Shared empty result, returned when there is no workspace, the search fails or nothing is
   * found.
   */
  public static final IMarker[]   NO_MARKER     = new IMarker[0];
  private StructuredViewer        structuredViewer;
  private IWorkspace              workspace;
  /**
   * Set while cleanupDuplicates deletes markers, so that resourceChanged skips the events those
   * deletions cause instead of starting another refresh and search.
   */
  private boolean                 ignoreChanges = false;

  @Override
  public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
    // Only the first viewer is kept, and later calls keep using it.
    if (this.structuredViewer == null) {
      this.structuredViewer = (StructuredViewer) viewer;
    }
    IWorkspace ws = this.workspace;

    // The listener is registered only once; a different workspace passed while one is held is
    // ignored.
    if (ws == null && newInput instanceof IWorkspace) {
      this.workspace = ws = (IWorkspace) newInput;
      ws.addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
    }
    if (newInput == null && ws != null) {
      ws.removeResourceChangeListener(this);
      this.workspace = null;
    }
  }

  @Override
  public void dispose() {
    if (this.workspace != null) {
      this.workspace.removeResourceChangeListener(this);
      this.workspace = null;
    }
  }

  @Override
  public Object[] getElements(final Object parent) {
    IMarker[] markers = NO_MARKER;
    // Saved so that the flag set inside cleanupDuplicates is restored in finally, even when the
    // search throws.
    boolean oldIgnoreChanges = this.ignoreChanges;

    try {
      final IWorkspace ws = this.workspace;

      if (ws != null) {
        // Finds only markers of exactly this type, without subtypes, on the root and on every
        // resource below it.
        markers = ws.getRoot().findMarkers(ExamGroovy.MARKER_ID, false, IResource.DEPTH_INFINITE);
        markers = cleanupDuplicates(ws, markers);
      }
      return markers;
    }
    catch (final CoreException e) {
      e.printStackTrace();
    }
    finally {
      this.ignoreChanges = oldIgnoreChanges;
    }
    return markers;
  }

  /**
   * Comparison key for a marker, built from the texts of columns 1 to 5 (message, project, script
   * name, script id and line); two markers with equal keys look identical in the table.
   */
  private static class MarkerHolder {

    private String description;
    private String project;
    private String resource;
    private String id;
    private String location;

    public MarkerHolder(final IMarker marker) {
      final MarkerLabelProvider p = MarkerLabelProvider.INSTANCE;

      this.description = p.getColumnText(marker, 1);
      this.project = p.getColumnText(marker, 2);
      this.resource = p.getColumnText(marker, 3);
      this.id = p.getColumnText(marker, 4);
      this.location = p.getColumnText(marker, 5);
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;

      result = prime * result + this.description.hashCode();
      result = prime * result + this.project.hashCode();
      result = prime * result + this.resource.hashCode();
      result = prime * result + this.id.hashCode();
      result = prime * result + this.location.hashCode();
      return result;
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (getClass() != obj.getClass()) {
        return false;
      }
      final MarkerHolder other = (MarkerHolder) obj;
      if (!this.description.equals(other.description)) {
        return false;
      }
      if (!this.project.equals(other.project)) {
        return false;
      }
      if (!this.resource.equals(other.resource)) {
        return false;
      }
      if (!this.id.equals(other.id)) {
        return false;
      }
      if (!this.location.equals(other.location)) {
        return false;
      }
      return true;
    }

  }

  /**
   * Removes markers whose column texts equal those of a later marker from the workspace.
   */
  private IMarker[] cleanupDuplicates(final IWorkspace iws, final IMarker[] markers) {
    this.ignoreChanges = true;
    final Workspace ws = (Workspace) iws;
    final MarkerManager markerManager = ws.getMarkerManager();
    // Each key keeps its first position in insertion order while put replaces its value. For
    // markers A, B, A2, where A2 matches A, the map ends as {A-key: A2, B-key: B}, A is deleted,
    // and the result is [A2, B].
    final Map<MarkerHolder, IMarker> known = new LinkedHashMap<>(markers.length);

    for (final IMarker marker : markers) {
      final IMarker old = known.put(new MarkerHolder(marker), marker);

      // When the element tree is immutable, as during change notification, no marker is deleted
      // and the duplicate is only left out of the returned array.
      if (old != null && !ws.getElementTree().isImmutable()) {
        try {
          markerManager.removeMarker(old.getResource(), old.getId());
        }
        catch (final AssertionFailedException e) {
          e.getClass();
        }
      }
    }

    if (known.isEmpty()) {
      return NO_MARKER;
    }
    return known.values().toArray(new IMarker[known.size()]);
  }

  /**
   * {@inheritDoc}
   *
   * @see org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org.eclipse.core.resources.IResourceChangeEvent)
   */
  @Override
  public void resourceChanged(final IResourceChangeEvent event) {
    final StructuredViewer structuredViewer = this.structuredViewer;

    if (this.ignoreChanges || structuredViewer == null) {
      return;
    }
    final Control ctrl = structuredViewer.getControl();
    // A disposed control means the view is closed, so no refresh is scheduled.
    if (ctrl.isDisposed()) {
      return;
    }
    final IMarkerDelta[] mDeltas = event.findMarkerDeltas(ExamGroovy.MARKER_ID, false);

    if (mDeltas.length != 0) {
      // The refresh is queued on the display because SWT widgets may only be used on the UI
      // thread. The control is checked again because it may be disposed before the runnable runs.
      ctrl.getDisplay().asyncExec( () -> {
        if (!ctrl.isDisposed()) {
          structuredViewer.refresh();
        }
      });
    }
  }

}
