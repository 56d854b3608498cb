package util.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/** A generated view binding: holds the views of one layout and hands out its root. */
public interface ViewBinding {
  @NonNull
  View getRoot();
}
