/*
 * Binds a ConstraintLayout tree made of one text input and two text views. inflate builds the tree
 * from a.g.o and passes it to bind, which finds the input, title and subtitle in that order and
 * throws on the first that is missing. The title and subtitle use the same ids, a.e.F0 and a.e.G0,
 * as TextInputBinding; the two bindings differ only in the layout and in the input's id.
 */
package util.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

import eu.quamera.netsid.internal.a;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class EmailCodeBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText input;

  /**
   * The same object as rootView, assigned from the root inside bind.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final MaterialTextView title;

  @NonNull
  public final MaterialTextView subtitle;

  public EmailCodeBinding(@NonNull ConstraintLayout rootView, @NonNull TextInputEditText input,
      @NonNull ConstraintLayout container, @NonNull MaterialTextView title,
      @NonNull MaterialTextView subtitle) {
    this.rootView = rootView;
    this.input = input;
    this.container = container;
    this.title = title;
    this.subtitle = subtitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmailCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmailCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // addView below does the attaching, so a parent passed here only shapes layout params, and
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(a.g.o, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmailCodeBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, so a missing view can be reported by name.
    int id;
    missingId: {
      // The input is checked first, so a layout missing both the input and the title reports only
      // the input's id.
      id = a.e.x;
      TextInputEditText input = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      // The cast happens after the input lookup, so a non-ConstraintLayout root that lacks a.e.x
      // is reported as a missing view rather than as a ClassCastException.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = a.e.F0;
      MaterialTextView title = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = a.e.G0;
      MaterialTextView subtitle = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      return new EmailCodeBinding((ConstraintLayout) rootView, input, container, title, subtitle);
    }
    // Resolves the integer id to its resource name for the message, using the root's Resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
