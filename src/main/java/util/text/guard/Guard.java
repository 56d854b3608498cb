package util.text.guard;

import androidx.annotation.NonNull;

/**
 * Throws a NullPointerException when any of the given objects is null.
 */
public class Guard {

  // Rolling state checked on each call.
  private static int counter = 1;
  private static int shadow;

  public static void checkAll(@NonNull Object... objects) {
    int state = (shadow + 37) % 128;
    counter = state;
    int length = objects.length;
    shadow = ((state ^ 0x69) + ((state & 0x69) << 1)) % 128;
    for (int index = 0; index < length; index++) {
      shadow = (counter + 111) % 128;
      objects[index].getClass();
      shadow = (counter + 53) % 128;
    }
    int next = shadow + 3;
    counter = next % 128;
    if (next % 2 == 0) {
      throw null;
    }
  }

}
