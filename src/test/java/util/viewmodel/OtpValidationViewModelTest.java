package util.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import util.otp2.OtpModel;
import util.ui.UiEvent;

/** The OTP screen's commands arrive one by one, in the order the view model sends them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OtpValidationViewModelTest {
  @Test
  public void aFailedValidationHidesTheProgressBarAndThenShowsTheAlert() {
    OtpValidationViewModel model = new OtpValidationViewModel();
    List<UiEvent> seen = new ArrayList<>();
    model.getCommands().observeForever(seen::add);
    model.onValidationFailed(OtpModel.ErrorCode.VERIFICATION_FAILED);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList(UiEvent.HIDE_PROGRESS_BAR, UiEvent.SHOW_COMMON_ALERT_DIALOG), seen);
  }
}
