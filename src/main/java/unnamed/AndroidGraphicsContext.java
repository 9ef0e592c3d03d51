/*
 * Hands out and releases drawing layers for a host view, choosing among three layer
 * implementations by API level and by whether a reflective layer could be built. If the view is
 * already attached, the constructor registers memory callbacks on the application context, and it
 * always adds an attach-state listener. acquire and dispose both run under one lock, and dispose
 * releases each handle at most once. When the reflective path fails, a static flag switches every
 * instance to view-based layers, which live in a child container added to the view on first need.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.zaltazo.vendoke.R;

public final class AndroidGraphicsContext implements LayerProvider {
   /**
    * Shared by all instances; acquire sets it to false after the first failed reflective layer and
    * nothing here sets it back, so the fallback lasts for the process.
    */
   public static boolean isRenderNodeCompatible = true;
   public final Object lock;
   public final Attacher view;
   public final MemoryCallbacks callbacks;
   public boolean isCallbackRegistered;
   public LayerContainerView hostView;

   public AndroidGraphicsContext(Attacher view) {
      this.view = view;
      this.lock = new Object();
      this.callbacks = new MemoryCallbacks();
      if (view.isAttachedToWindow()) {
         Context context = view.getContext();
         if (!this.isCallbackRegistered) {
            context.getApplicationContext().registerComponentCallbacks(this.callbacks);
            this.isCallbackRegistered = true;
         }
      }
      view.addOnAttachStateChangeListener(new AttachListener(1, this));
   }

   @Override
   public final void dispose(LayerHandle layer) {
      synchronized (this.lock) {
         // The released flag turns a second dispose of the same handle into a no-op.
         if (!layer.released) {
            layer.released = true;
            layer.release();
         }
      }
   }

   @Override
   public final LayerHandle acquire() {
      LayerHandle layer;
      synchronized (this.lock) {
         View attachedView = this.view;
         int sdk = Build.VERSION.SDK_INT;
         if (sdk >= 29) {
            attachedView.getUniqueDrawingId();
         }
         LayerImpl impl;
         if (sdk >= 29) {
            impl = new RenderNodeLayerImpl();
         } else if (isRenderNodeCompatible) {
            try {
               impl = new ReflectiveLayerImpl(this.view, new LayerCanvasHolder(), new LayerDrawState());
            } catch (Throwable t) {
               // Fall back to view-based layers from now on.
               isRenderNodeCompatible = false;
               impl = new ViewLayerImpl(this.ensureHostView(this.view));
            }
         } else {
            impl = new ViewLayerImpl(this.ensureHostView(this.view));
         }
         layer = new LayerHandle(impl);
      }
      return layer;
   }

   public final LayerHost ensureHostView(Attacher attacher) {
      LayerContainerView current = this.hostView;
      if (current == null) {
         Context context = attacher.getContext();
         LayerContainerView created = new LayerContainerView(context);
         created.setClipChildren(false);
         created.setClipToPadding(false);
         created.setTag(R.id.hide_graphics_layer_in_inspector_tag, Boolean.TRUE);
         attacher.addView(created, -1);
         this.hostView = created;
         return created;
      }

      return current;
   }
}
