package util.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

import eu.quamera.netsid.internal.a;

import util.annotation.NonNull2;
import util.annotation.Nullable2;
import util.viewbinding.ViewBinding;
import util.viewbinding.ViewBindings;

/**
 * Binds an input with a title and a subtitle; every field is checked non-null in bind.
 */
public final class TextInputBinding implements ViewBinding {
  @NonNull2
  public final ConstraintLayout rootView;

  @NonNull2
  public final TextInputEditText input;

  @NonNull2
  public final ConstraintLayout container;

  @NonNull2
  public final MaterialTextView title;

  @NonNull2
  public final MaterialTextView subtitle;

  public TextInputBinding(@NonNull2 ConstraintLayout rootView, @NonNull2 TextInputEditText input,
      @NonNull2 ConstraintLayout container, @NonNull2 MaterialTextView title,
      @NonNull2 MaterialTextView subtitle) {
    this.rootView = rootView;
    this.input = input;
    this.container = container;
    this.title = title;
    this.subtitle = subtitle;
  }

  @Override
  @NonNull2
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull2
  public static TextInputBinding inflate(@NonNull2 LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull2
  public static TextInputBinding inflate(@NonNull2 LayoutInflater inflater,
      @Nullable2 ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; the parent, if any, supplies only layout params here.
    View root = inflater.inflate(a.g.m, parent, false);
    // attachToParent true requires a non-null parent, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull2
  public static TextInputBinding bind(@NonNull2 View rootView) {
    // id holds the last looked-up view id, so a missing view can be reported by name.
    int id;
    missingId: {
      id = a.e.B;
      TextInputEditText input = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      // The root doubles as the container; the cast throws if the root is not a ConstraintLayout.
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

      // Views are checked in order, so only the first missing one is reported.
      return new TextInputBinding((ConstraintLayout) rootView, input, container, title, subtitle);
    }
    // Reached only through a break, so id names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
