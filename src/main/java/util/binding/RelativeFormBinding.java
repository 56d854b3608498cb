/*
 * Exposes the children of one inflated RelativeLayout tree as typed fields: an image, two
 * MaterialTextViews, a LinearLayout, an edit text, four plain views, a nested RelativeLayout and
 * an included row. bind resolves them by id in a fixed order and constructs the instance only if
 * all are present. Otherwise it throws a NullPointerException with the first missing id's resource
 * name; both inflate overloads end in bind. The included row is bound through RowBinding.bind in
 * the middle of this sequence, before the last text view is checked.
 */
package util.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.textview.MaterialTextView;

import eu.quamera.netsid.internal.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RelativeFormBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootLayout;

  /**
   * The root view itself, assigned in bind, so it is the same object as rootLayout.
   */
  @NonNull
  public final RelativeLayout containerLayout;

  @NonNull
  public final AppCompatImageView iconImage;

  @NonNull
  public final MaterialTextView titleText;

  @NonNull
  public final LinearLayout listLayout;

  @NonNull
  public final AppCompatEditText inputField;

  /**
   * Plain View, so any view type under its id is accepted; only absence fails the lookup.
   */
  @NonNull
  public final View firstDivider;

  @NonNull
  public final View secondDivider;

  @NonNull
  public final View thirdDivider;

  @NonNull
  public final View fourthDivider;

  @NonNull
  public final RelativeLayout bottomLayout;

  @NonNull
  public final RowBinding includedRow;

  @NonNull
  public final MaterialTextView footerText;

  /**
   * Arguments are stored unchecked in the order bind passes them; the four View parameters are
   * interchangeable by type, so a swap would compile.
   */
  public RelativeFormBinding(@NonNull RelativeLayout rootLayout,
      @NonNull RelativeLayout containerLayout, @NonNull AppCompatImageView iconImage,
      @NonNull MaterialTextView titleText, @NonNull LinearLayout listLayout,
      @NonNull AppCompatEditText inputField, @NonNull View firstDivider,
      @NonNull View secondDivider, @NonNull View thirdDivider, @NonNull View fourthDivider,
      @NonNull RelativeLayout bottomLayout, @NonNull RowBinding includedRow,
      @NonNull MaterialTextView footerText) {
    this.rootLayout = rootLayout;
    this.containerLayout = containerLayout;
    this.iconImage = iconImage;
    this.titleText = titleText;
    this.listLayout = listLayout;
    this.inputField = inputField;
    this.firstDivider = firstDivider;
    this.secondDivider = secondDivider;
    this.thirdDivider = thirdDivider;
    this.fourthDivider = fourthDivider;
    this.bottomLayout = bottomLayout;
    this.includedRow = includedRow;
    this.footerText = footerText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static RelativeFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RelativeFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout's root, which bind needs as its
    // argument; when attaching, the view is added to parent afterwards.
    View root = inflater.inflate(R.layout.d, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RelativeFormBinding bind(@NonNull View rootView) {
    // The first missing child breaks out of the block and is reported by its id.
    int id;
    missingId: {
      // First step: a root that is not a RelativeLayout throws ClassCastException before any child
      // lookup.
      RelativeLayout containerLayout = (RelativeLayout) rootView;
      id = R.id.U;
      AppCompatImageView iconImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.Z;
      MaterialTextView titleText = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.e0;
      LinearLayout listLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (listLayout == null) {
        break missingId;
      }

      id = R.id.h0;
      AppCompatEditText inputField = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (inputField == null) {
        break missingId;
      }

      id = R.id.i0;
      // The four views under i0, j0, k0 and l0 are checked one by one, so a message names only the
      // first absent one.
      View firstDivider = ViewBindings.findChildViewById(rootView, id);
      if (firstDivider == null) {
        break missingId;
      }

      id = R.id.j0;
      View secondDivider = ViewBindings.findChildViewById(rootView, id);
      if (secondDivider == null) {
        break missingId;
      }

      id = R.id.k0;
      View thirdDivider = ViewBindings.findChildViewById(rootView, id);
      if (thirdDivider == null) {
        break missingId;
      }

      id = R.id.l0;
      View fourthDivider = ViewBindings.findChildViewById(rootView, id);
      if (fourthDivider == null) {
        break missingId;
      }

      id = R.id.p0;
      RelativeLayout bottomLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.t0;
      View includedRow = ViewBindings.findChildViewById(rootView, id);
      if (includedRow == null) {
        break missingId;
      }
      // Binding the row here means RowBinding.bind runs even when footerText, checked next, then
      // turns out to be missing.
      RowBinding binding_includedRow = RowBinding.bind(includedRow);

      id = R.id.y0;
      MaterialTextView footerText = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      return new RelativeFormBinding((RelativeLayout) rootView, containerLayout, iconImage, titleText,
          listLayout, inputField, firstDivider, secondDivider, thirdDivider, fourthDivider,
          bottomLayout, binding_includedRow, footerText);
    }
    // Only reached through a break; e.g. if every child up to bottomLayout is found but t0 is
    // absent, id holds t0 and its resource name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
