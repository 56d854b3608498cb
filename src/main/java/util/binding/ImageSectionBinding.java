/*
 * Binds a ConstraintLayout tree with a button, an image, an included row and two text views. The
 * inflate overloads build the tree from a.g.h and pass the root to bind. bind looks up each child
 * in turn and wraps the a.e.t0 view with RowBinding.bind as content. It then builds the binding or
 * throws, naming the first id it did not find.
 */
package util.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import eu.quamera.netsid.internal.a;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ImageSectionBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final AppCompatImageView image;

  /**
   * The same object as rootView; bind casts the root once for each of the two fields.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final RowBinding content;

  @NonNull
  public final MaterialTextView primaryText;

  @NonNull
  public final MaterialTextView secondaryText;

  public ImageSectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton button, @NonNull AppCompatImageView image,
      @NonNull ConstraintLayout container, @NonNull RowBinding content,
      @NonNull MaterialTextView primaryText, @NonNull MaterialTextView secondaryText) {
    this.rootView = rootView;
    this.button = button;
    this.image = image;
    this.container = container;
    this.content = content;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView below, so attachToParent true requires a non-null parent;
    // inflate only takes layout params from it.
    View root = inflater.inflate(a.g.h, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageSectionBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, so a missing view can be reported by name.
    int id;
    missingId: {
      // Lookups run in the order button, image, a.e.t0, a.e.v0, a.e.E0, and the first null ends
      // binding.
      id = a.e.p;
      MaterialButton button = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = a.e.V;
      AppCompatImageView image = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // Cast after the button and image were found; a root of another type with both present fails
      // here with ClassCastException.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = a.e.t0;
      View contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }
      // RowBinding.bind is called before the two text views are searched for, so a failure inside
      // it takes precedence over their absence.
      RowBinding content = RowBinding.bind(contentView);

      id = a.e.v0;
      MaterialTextView primaryText = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (primaryText == null) {
        break missingId;
      }

      id = a.e.E0;
      MaterialTextView secondaryText =
          (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (secondaryText == null) {
        break missingId;
      }

      return new ImageSectionBinding((ConstraintLayout) rootView, button, image, container,
          content, primaryText, secondaryText);
    }
    // For example, if everything up to the included row exists but a.e.v0 is missing, id holds
    // a.e.v0 and its name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
