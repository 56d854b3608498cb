package eu.quamera.netsid.internal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's host: runs the app in Robolectric as a user starts it (the Application of the manifest, then the launcher
 * activity through the manifest's intent) and prints what each screen it reaches shows, following the screens' own
 * routing. Where the start stops, it prints the exception and the first commit's class and line there, and exits 1.
 * Not a test: it asserts nothing (started by its main, see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherHost {

  public static void main(String[] args) {
    // the settings of the pom's surefire configuration
    System.setProperty("robolectric.usePreinstrumentedJars", "false");
    System.setProperty("jna.library.path", new File("target/native").getAbsolutePath());
    System.out.println("Starting the app: the Application of the manifest, then its launcher activity");
    Result result = new JUnitCore().run(LauncherHost.class);
    for (Failure failure : result.getFailures()) {
      Throwable stop = failure.getException();
      System.out.println("The start stopped: " + stop);
      for (Throwable cause = stop.getCause(); cause != null; cause = cause.getCause()) {
        System.out.println("  caused by: " + cause);
      }
      System.out.println("  at " + firstCommitFrame(stop));
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  /** The top frame of a class the first commit holds, in the deepest cause that has one. */
  private static String firstCommitFrame(Throwable stop) {
    Set<String> firstCommit = firstCommitSources();
    String found = "(no class of the first commit on the stack)";
    for (Throwable t = stop; t != null; t = t.getCause()) {
      for (StackTraceElement frame : t.getStackTrace()) {
        String className = frame.getClassName();
        int dot = className.lastIndexOf('.');
        String path = "src/main/java/" + (dot < 0 ? "" : className.substring(0, dot).replace('.', '/') + "/")
            + frame.getFileName();
        if (frame.getFileName() != null && firstCommit.contains(path)) {
          found = className + "." + frame.getMethodName() + "(" + frame.getFileName() + ":" + frame.getLineNumber() + ")";
          break;
        }
      }
    }
    return found;
  }

  /** The source files of the repository's first commit. */
  private static Set<String> firstCommitSources() {
    Set<String> paths = new HashSet<>();
    try {
      String first = git("rev-list", "--max-parents=0", "HEAD").trim();
      paths.addAll(java.util.Arrays.asList(git("ls-tree", "-r", "--name-only", first, "src/main/java").split("\n")));
    } catch (Exception e) {
      System.out.println("(git can't name the first commit's files: " + e + ")");
    }
    return paths;
  }

  private static String git(String... args) throws Exception {
    String[] command = new String[args.length + 1];
    command[0] = "git";
    System.arraycopy(args, 0, command, 1, args.length);
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    StringBuilder out = new StringBuilder();
    try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
      for (String line; (line = in.readLine()) != null; ) {
        out.append(line).append('\n');
      }
    }
    if (process.waitFor() != 0) {
      throw new IllegalStateException(out.toString().trim());
    }
    return out.toString();
  }

  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    System.out.println("Application: " + app.getClass().getName());
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    for (int screens = 0; intent != null && screens < 20; screens++) {
      Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
      show(activity);
      // the screen's own timers and work, as a user waits (the longest of them is the OTP's 60 s)
      intent = null;
      for (int second = 0; intent == null && second < 90; second++) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        intent = shadowOf(app).getNextStartedActivity();
      }
    }
    System.out.println(intent == null ? "The start waits for the user here." : "Stopped after 20 screens.");
  }

  private static void show(Activity activity) {
    CharSequence title = activity.getTitle();
    if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
        && ((AppCompatActivity) activity).getSupportActionBar().getTitle() != null) {
      title = ((AppCompatActivity) activity).getSupportActionBar().getTitle();
    }
    System.out.println("Screen " + activity.getClass().getSimpleName() + ": \"" + title + "\"");
    printTexts(activity.getWindow().getDecorView());
  }

  private static void printTexts(View view) {
    if (!view.isShown()) {
      return;
    }
    if (view instanceof TextView) {
      TextView text = (TextView) view;
      String shown = text.getText().toString().trim();
      if (shown.isEmpty() && text.getHint() != null) {
        shown = "[" + text.getHint() + "]";
      }
      if (!shown.isEmpty()) {
        System.out.println("  " + shown.replace("\n", " / "));
      }
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        printTexts(group.getChildAt(i));
      }
    }
  }
}
