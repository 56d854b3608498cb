/*
 * Holds typed references to the children of one inflated layout. Either inflate overload builds
 * the tree and passes its root to bind. bind looks up each required child by id in a fixed order,
 * binds the included row through RowBinding.bind, and only then constructs the instance. The first
 * absent child ends the lookup with a NullPointerException naming its id.
 */
package util.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import eu.quamera.netsid.internal.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ButtonImageBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final MaterialButton payButton;

  @NonNull
  public final AppCompatImageView iconImage;

  /**
   * Same object as rootLayout: bind takes it from the root view itself, not from a child lookup.
   */
  @NonNull
  public final ConstraintLayout bodyLayout;

  @NonNull
  public final RowBinding includedRow;

  @NonNull
  public final MaterialTextView titleText;

  @NonNull
  public final MaterialTextView subtitleText;

  public ButtonImageBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull MaterialButton payButton, @NonNull AppCompatImageView iconImage,
      @NonNull ConstraintLayout bodyLayout, @NonNull RowBinding includedRow,
      @NonNull MaterialTextView titleText, @NonNull MaterialTextView subtitleText) {
    this.rootLayout = rootLayout;
    this.payButton = payButton;
    this.iconImage = iconImage;
    this.bodyLayout = bodyLayout;
    this.includedRow = includedRow;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ButtonImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false so the parent only supplies layout parameters, then adds the
   * view itself; attachToParent true with a null parent throws a NullPointerException at addView.
   */
  @NonNull
  public static ButtonImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.b, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonImageBinding bind(@NonNull View rootView) {
    // The first missing child breaks out of the block and is reported by its id.
    int id;
    missingId: {
      id = R.id.l;
      // A view of another type under this id fails with ClassCastException, not with the
      // missing-view error.
      MaterialButton payButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (payButton == null) {
        break missingId;
      }

      id = R.id.V;
      AppCompatImageView iconImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      ConstraintLayout bodyLayout = (ConstraintLayout) rootView;
      id = R.id.t0;
      View includedRow = ViewBindings.findChildViewById(rootView, id);
      if (includedRow == null) {
        break missingId;
      }
      // Bound before the text views are looked up, so the row is bound even when a later child
      // then turns out to be missing.
      RowBinding binding_includedRow = RowBinding.bind(includedRow);

      id = R.id.v0;
      MaterialTextView titleText = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.E0;
      MaterialTextView subtitleText = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      return new ButtonImageBinding((ConstraintLayout) rootView, payButton, iconImage, bodyLayout,
          binding_includedRow, titleText, subtitleText);
    }
    // id still holds the last id tried: if the button and image exist but t0 does not, the
    // resource name of t0 is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
