// Stand-in for AndroidX view binding (androidx.databinding:viewbinding), which Maven Central doesn't
// serve: only what the app's bindings call.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

/** Lookup the bindings use to find a layout's views below its root. */
public final class ViewBindings {

  private ViewBindings() {
  }

  /**
   * Searches the root's children and their subtrees (not the root itself) for the id; null when
   * the root is no ViewGroup or nothing carries the id.
   */
  @Nullable
  @SuppressWarnings("unchecked")
  public static <T extends View> T findChildViewById(View rootView, @IdRes int id) {
    if (!(rootView instanceof ViewGroup)) {
      return null;
    }
    ViewGroup rootViewGroup = (ViewGroup) rootView;
    int childCount = rootViewGroup.getChildCount();
    for (int i = 0; i < childCount; i++) {
      T view = (T) rootViewGroup.getChildAt(i).findViewById(id);
      if (view != null) {
        return view;
      }
    }
    return null;
  }
}
