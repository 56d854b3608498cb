/*
 * Binds a LinearLayout tree holding a FragmentContainerView and an included row. inflate builds
 * the tree from a.g.k and passes it to bind. bind finds the fragment container, then the a.e.t0
 * view, and wraps that view with RowBinding.bind as keySizes. A missing view stops binding with an
 * exception that names the first id not found.
 */
package util.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentContainerView;

import eu.quamera.netsid.internal.a;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class IdentificationBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Points at the root itself; bind assigns the root to both this field and rootView.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final RowBinding keySizes;

  public IdentificationBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
      @NonNull FragmentContainerView fragmentContainer, @NonNull RowBinding keySizes) {
    this.rootView = rootView;
    this.container = container;
    this.fragmentContainer = fragmentContainer;
    this.keySizes = keySizes;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IdentificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IdentificationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The addView below does the attaching, so attachToParent true needs a non-null parent;
    // passing the parent to inflate only yields layout params.
    View root = inflater.inflate(a.g.k, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IdentificationBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, so a missing view can be reported by name.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of another type fails with ClassCastException
      // before ids are checked.
      LinearLayout container = (LinearLayout) rootView;

      // The fragment container is looked up first, so its id is the one reported when both it and
      // the a.e.t0 view are missing.
      id = a.e.P;
      FragmentContainerView fragmentContainer =
          (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = a.e.t0;
      View contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }
      // The included content is bound through RowBinding, which may throw on its own missing views.
      RowBinding keySizes = RowBinding.bind(contentView);

      // Reached only after the fragment container was found and RowBinding.bind returned without
      // throwing.
      return new IdentificationBinding((LinearLayout) rootView, container, fragmentContainer, keySizes);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
