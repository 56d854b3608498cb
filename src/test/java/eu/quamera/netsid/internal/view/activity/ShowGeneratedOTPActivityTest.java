package eu.quamera.netsid.internal.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import util.otp2.OtpModel;
import util.ui.UiEvent;
import util.viewmodel.ResendOtpViewModel;

/** The OTP screen's logout: a failed account deletion shows its error once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShowGeneratedOTPActivityTest {
  @Test
  public void aFailedLogoutShowsOneErrorDialog() {
    ShowGeneratedOTPActivity activity = Robolectric.setupActivity(ShowGeneratedOTPActivity.class);
    ResendOtpViewModel model = new ViewModelProvider(activity).get(ResendOtpViewModel.class);
    model.getCommands().setValue(UiEvent.SHOW_PROGRESS_BAR_WITH_TEXT);
    int before = ShadowDialog.getShownDialogs().size();
    model.onError(OtpModel.ErrorCode.VERIFICATION_FAILED);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
  }
}
