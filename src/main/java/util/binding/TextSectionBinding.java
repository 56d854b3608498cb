/*
 * Binds a LinearLayout tree with a button, an included row and three text views. The inflate
 * overloads build the tree from a.g.i and pass it to bind. bind looks up each child in a fixed
 * order and wraps the a.e.t0 view with RowBinding.bind as content. It then builds the binding or
 * throws, naming the first id not found. The layout shape matches ButtonSectionBinding, plus two
 * more text views.
 */
package util.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import eu.quamera.netsid.internal.a;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TextSectionBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * The same object as rootView, because bind passes the root for both.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final RowBinding content;

  @NonNull
  public final MaterialTextView text1;

  @NonNull
  public final MaterialTextView text2;

  @NonNull
  public final MaterialTextView text3;

  public TextSectionBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
      @NonNull MaterialButton button, @NonNull RowBinding content,
      @NonNull MaterialTextView text1, @NonNull MaterialTextView text2,
      @NonNull MaterialTextView text3) {
    this.rootView = rootView;
    this.container = container;
    this.button = button;
    this.content = content;
    this.text1 = text1;
    this.text2 = text2;
    this.text3 = text3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The addView below attaches the view, so attachToParent true needs a non-null parent; inflate
    // only uses the parent for layout params.
    View root = inflater.inflate(a.g.i, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextSectionBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, so a missing view can be reported by name.
    int id;
    missingId: {
      // Cast before any lookup, so a root of another type fails with ClassCastException before any
      // id is checked.
      LinearLayout container = (LinearLayout) rootView;

      id = a.e.m;
      MaterialButton button = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = a.e.t0;
      View contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }
      // RowBinding.bind runs before text1 to text3 are searched for, so a failure inside it is
      // raised first.
      RowBinding content = RowBinding.bind(contentView);

      id = a.e.z0;
      MaterialTextView text1 = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = a.e.C0;
      MaterialTextView text2 = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      // a.e.H0 is the same id that ButtonSectionBinding binds as title.
      id = a.e.H0;
      MaterialTextView text3 = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (text3 == null) {
        break missingId;
      }

      return new TextSectionBinding((LinearLayout) rootView, container, button, content, text1,
          text2, text3);
    }
    // For example, if the button, row and text1 exist but a.e.C0 is absent, id holds a.e.C0, that
    // name is reported, and a.e.H0 is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
