/*
 * Binds a ConstraintLayout tree that holds a button, a CountryCodePicker, two text inputs and two
 * text views. Either inflate overload builds the tree from a.g.p and passes the root to bind. bind
 * looks up the six children one by one in a fixed order and stops at the first one absent, so the
 * error names only that id. The constructor stores its arguments without checks, so only a binding
 * made through bind is known to have every view present.
 */
package util.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import com.hbb20.CountryCodePicker;

import eu.quamera.netsid.internal.a;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CountryPhoneBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final CountryCodePicker picker;

  @NonNull
  public final TextInputEditText firstInput;

  @NonNull
  public final TextInputEditText secondInput;

  /**
   * Refers to the root itself, not to a child; bind passes the same view for container and
   * rootView.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final MaterialTextView title;

  @NonNull
  public final MaterialTextView subtitle;

  public CountryPhoneBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton button,
      @NonNull CountryCodePicker picker, @NonNull TextInputEditText firstInput,
      @NonNull TextInputEditText secondInput, @NonNull ConstraintLayout container,
      @NonNull MaterialTextView title, @NonNull MaterialTextView subtitle) {
    this.rootView = rootView;
    this.button = button;
    this.picker = picker;
    this.firstInput = firstInput;
    this.secondInput = secondInput;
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
  public static CountryPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CountryPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attachment happens in the addView call, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(a.g.p, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CountryPhoneBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this block to the throw below. A successful pass ends with
    // the return inside the block, so the throw is skipped.
    missingId: {
      id = a.e.o;
      MaterialButton button = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = a.e.w;
      CountryCodePicker picker = (CountryCodePicker) ViewBindings.findChildViewById(rootView, id);
      if (picker == null) {
        break missingId;
      }

      id = a.e.y;
      TextInputEditText firstInput =
          (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (firstInput == null) {
        break missingId;
      }

      id = a.e.C;
      TextInputEditText secondInput =
          (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (secondInput == null) {
        break missingId;
      }

      // Unlike the LinearLayout bindings, this cast runs after four lookups. A root of the wrong
      // type is therefore caught only once the button, picker and both inputs have been found.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = a.e.w0;
      MaterialTextView title = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = a.e.D0;
      MaterialTextView subtitle = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      // Reached only when all six lookups returned non-null views.
      return new CountryPhoneBinding((ConstraintLayout) rootView, button, picker, firstInput,
          secondInput, container, title, subtitle);
    }
    // id still holds the lookup that failed. If every view up to the title exists but a.e.D0 is
    // absent, the name for a.e.D0 is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
