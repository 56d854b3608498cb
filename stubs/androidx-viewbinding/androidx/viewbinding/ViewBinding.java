// Stand-in for AndroidX view binding (androidx.databinding:viewbinding), which Maven Central doesn't
// serve: only what the app's bindings call.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/** A generated view binding: holds the views of one layout and hands out its root. */
public interface ViewBinding {
  @NonNull
  View getRoot();
}
