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

import util.annotation.NonNull2;
import util.annotation.Nullable2;
import util.viewbinding.ViewBinding;
import util.viewbinding.ViewBindings;

/**
 * Binds a button, a country code picker, two inputs and two texts; bind guarantees all are
 * non-null.
 */
public final class CountryPhoneBinding implements ViewBinding {
  @NonNull2
  public final ConstraintLayout rootView;

  @NonNull2
  public final MaterialButton button;

  @NonNull2
  public final CountryCodePicker picker;

  @NonNull2
  public final TextInputEditText firstInput;

  @NonNull2
  public final TextInputEditText secondInput;

  @NonNull2
  public final ConstraintLayout container;

  @NonNull2
  public final MaterialTextView title;

  @NonNull2
  public final MaterialTextView subtitle;

  public CountryPhoneBinding(@NonNull2 ConstraintLayout rootView, @NonNull2 MaterialButton button,
      @NonNull2 CountryCodePicker picker, @NonNull2 TextInputEditText firstInput,
      @NonNull2 TextInputEditText secondInput, @NonNull2 ConstraintLayout container,
      @NonNull2 MaterialTextView title, @NonNull2 MaterialTextView subtitle) {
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
  @NonNull2
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull2
  public static CountryPhoneBinding inflate(@NonNull2 LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull2
  public static CountryPhoneBinding inflate(@NonNull2 LayoutInflater inflater,
      @Nullable2 ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; the parent only supplies layout params unless attaching is asked for.
    View root = inflater.inflate(a.g.p, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull2
  public static CountryPhoneBinding bind(@NonNull2 View rootView) {
    // id holds the last looked-up view id, so a missing view can be reported by name.
    int id;
    missingId: {
      // Lookups run in a fixed order and stop at the first null, so only that view is reported.
      id = a.e.o;
      MaterialButton button = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = a.e.w;
      // The cast throws ClassCastException if the view with this id is not a CountryCodePicker.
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

      // The root doubles as the container and must be a ConstraintLayout, or the cast throws.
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

      return new CountryPhoneBinding((ConstraintLayout) rootView, button, picker, firstInput,
          secondInput, container, title, subtitle);
    }
    // Reached only through a break, so id holds the first missing view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
