package eu.quamera.netsid.internal.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.quamera.netsid.internal.R;

import util.common.ActionBarHelper;
import util.ui.BaseActivity;
import util.ui.Constants;

/**
 * Shows the generated OTP, counts it down on a progress bar and closes itself when the validity
 * period runs out.
 */
public class OtpView extends BaseActivity {

    public static final String TAG = OtpView.class.getSimpleName();

    public boolean stopped = false;
    public TextView otpText = null;
    public ProgressBar progressBar;
    /**
     * Number of countdown steps. For example, 30 seconds with 1000 ms ticks gives 30 ticks.
     */
    public int remainingTicks = (Constants.OTP_VALIDITY_SECONDS * 1000) / Constants.OTP_TICK_MILLIS;

    /**
     * Process intent
     * <br>
     * Check if the methods received any parameter. If yes, a new method is invoked with a specific parameter. Otherwise,
     * another method with no parameters it is invoked.
     */
    private void processIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String result = extras.getString(Intent.EXTRA_TEXT);
            if (result != null)
                receiveOtp(result);
            else
                showOtpError();
        } else {
            // A missing extra or a missing text both show the error text. The countdown still
            // runs, so the screen closes by itself.
            showOtpError();
        }
    }

    /**
     * Initialize the method
     * <br>
     * It is used to initialize different content, such as the progress bar and the OTP text. It sets an onClick
     * listener also.
     */
    private void init() {
        Log.i(TAG, "Inside init");
        setContentView(R.layout.otp_layout);
        ActionBarHelper.setup(this, true, getString(R.string.view_otp_title));
        progressBar = findViewById(R.id.remainingSecondsBar);
        progressBar.setMax(remainingTicks);
        progressBar.setProgress(remainingTicks);
        ImageButton button = findViewById(R.id.gen_otp_btn);
        if (button != null) {
            button.setOnClickListener(v -> {
                // Setting stopped makes the pending countdown tick end without calling finish a
                // second time.
                stopped = true;
                finish();
            });
        }
        otpText = findViewById(R.id.otp_text);
        processIntent();
    }

    /**
     * Receive OTP
     * <br>
     * <p>
     * Displays a message to the user, after it generates the OTP through a text view while the remaining seconds
     * till the OTP expire through a progress bar.
     *
     * @param otp the otp to receive
     */
    private void receiveOtp(String otp) {
        Log.i(TAG, "Received OTP");
        otpText.setText(otp);
        scheduleCountdown();
    }

    /**
     * Unable to Receive OTP
     * <br>
     * Prints the error message if the OTP cannot be received.
     */
    private void showOtpError() {
        otpText.setText(getResources().getString(R.string.error));
        scheduleCountdown();
    }

    /**
     * Method to count down the OTP validity
     * <br>
     * This method updates the progress bar on every tick and closes the view when the OTP validity time is over.
     */
    private void scheduleCountdown() {
        // Each tick schedules the next one on the main thread's Handler. Only one chain runs per
        // call to receiveOtp or showOtpError.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                --remainingTicks;
                // When the count reaches zero or stopped is set, rescheduling ends. finish is
                // called only if the view was not already stopped.
                if ((remainingTicks > 0) && (!stopped)) {
                    progressBar.setProgress(remainingTicks);
                    scheduleCountdown();
                } else {
                    if (!stopped)
                        finish();
                    stopped = true;
                }
            }
        }, Constants.OTP_TICK_MILLIS);
    }

    /**
     * On Create method
     * <br>
     * Method which is used to load the contents of the view, initialize all components with listener.
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * On Resume
     * <br>
     * <p>
     * Change the flag to indicate that the state of the activity is onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        // onResume clears stopped. If the chain has already ended, though, no new countdown is
        // started.
        this.stopped = false;
    }

}
