// Stand-in for the host platform's DnDSupport: makes a component a drag source and drop target with Swing's drag and drop.
package com.intellij.ide.dnd;

import com.intellij.openapi.Disposable;
import com.intellij.ui.awt.RelativeRectangle;

import javax.swing.JComponent;
import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.util.function.Function;

/**
 * Connects a component to AWT drag and drop: install stores the builder on the component, adds a
 * drag recognizer when a bean provider is set, and adds a drop target that consults the target
 * checker on drag-over and the drop handler on drop.
 */
public final class DnDSupport {
  private static final DataFlavor LOCAL = new DataFlavor(Object.class, "local object");

  public static Builder createBuilder(JComponent component) {
    return new Builder(component);
  }

  public static final class Builder {
    private final JComponent component;
    Function<? super DnDActionInfo, ? extends DnDDragStartBean> beanProvider;
    DnDDropHandler.WithResult dropHandler;
    DnDTargetChecker targetChecker;

    private Builder(JComponent component) {
      this.component = component;
    }

    /**
     * Ignored in this stub, unlike the platform, which ends the registration when the parent is
     * disposed.
     */
    public Builder setDisposableParent(Disposable parent) {
      return this;
    }

    public Builder setBeanProvider(Function<? super DnDActionInfo, ? extends DnDDragStartBean> provider) {
      beanProvider = provider;
      return this;
    }

    public Builder setDropHandlerWithResult(DnDDropHandler.WithResult handler) {
      dropHandler = handler;
      return this;
    }

    public Builder setTargetChecker(DnDTargetChecker checker) {
      targetChecker = checker;
      return this;
    }

    /**
     * A no-op here, since an AWT drop target already receives drags from other applications.
     */
    public Builder enableAsNativeTarget() {
      return this;
    }

    public void install() {
      // Kept on the component for the start's drag gesture (DragCommand).
      component.putClientProperty(DnDSupport.class, this);
      if (beanProvider != null) {
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(component, DnDConstants.ACTION_COPY_OR_MOVE,
                                                                            this::dragStarted);
      }
      new DropTarget(component, DnDConstants.ACTION_COPY_OR_MOVE, new DropTargetAdapter() {
        @Override
        public void dragOver(DropTargetDragEvent e) {
          Event event = new Event(component, e.getLocation(), attached(e.getTransferable()));
          if (targetChecker != null) targetChecker.update(event);
          if (event.isDropPossible()) e.acceptDrag(e.getDropAction());
          else e.rejectDrag();
        }

        @Override
        public void drop(DropTargetDropEvent e) {
          e.acceptDrop(e.getDropAction());
          Event event = new Event(component, e.getLocation(), attached(e.getTransferable()));
          e.dropComplete(dropHandler != null && dropHandler.tryDrop(event));
        }
      }, true);
    }

    private void dragStarted(DragGestureEvent e) {
      DnDDragStartBean bean = beanProvider.apply(new DnDActionInfo(e.getDragAction() == DnDConstants.ACTION_MOVE, e.getDragOrigin()));
      if (bean == null) return;
      Object attached = bean.getAttachedObject();
      e.startDrag(DragSource.DefaultMoveDrop, new Transferable() {
        @Override public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[]{LOCAL}; }
        @Override public boolean isDataFlavorSupported(DataFlavor flavor) { return LOCAL.equals(flavor); }
        @Override public Object getTransferData(DataFlavor flavor) { return attached; }
      });
    }

    private static Object attached(Transferable transferable) {
      try {
        return transferable.isDataFlavorSupported(LOCAL) ? transferable.getTransferData(LOCAL) : transferable;
      } catch (Exception ex) {
        return null;
      }
    }
  }

  static final class Event implements DnDEvent {
    private final Component component;
    private final Point point;
    private final Object attached;
    private boolean dropPossible;
    String expectedResult;

    Event(Component component, Point point, Object attached) {
      this.component = component;
      this.point = point;
      this.attached = attached;
    }

    @Override public Point getPoint() { return point; }
    @Override public Component getHandlerComponent() { return component; }
    @Override public Object getAttachedObject() { return attached; }
    @Override public boolean isDropPossible() { return dropPossible; }
    @Override public void setDropPossible(boolean possible, String expectedResult) {
      dropPossible = possible;
      this.expectedResult = expectedResult;
    }
    @Override public void hideHighlighter() { }
    @Override public void setHighlighting(RelativeRectangle rectangle, int type) { }
  }
}
