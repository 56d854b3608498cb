/*
 * Writes values through PrefsContract, reads them back through a second instance on the same
 * application and then clears them. Both keys from StorageKey.fromName and a plain string key are
 * covered.
 */
package util.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** What PERSONALIZE's answer fields store (by StorageKey.fromName) is kept under the keys the requests read, and cleared. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrefsContractTest {

  @Test
  public void answerFieldsAreKeptUnderTheirStoredNamesAndCleared() {
    PrefsContract storage = new PrefsContract(RuntimeEnvironment.getApplication());
    storage.put(PrefsContract.StorageKey.fromName("mkey"), "00112233445566778899AABBCCDDEEFF");
    storage.put(PrefsContract.StorageKey.fromName("GIDVERSION"), "01");
    // fromName gives null for a field it does not map, and the put with that null key stores
    // nothing under the field's name.
    storage.put(PrefsContract.StorageKey.fromName("status"), "ignored");
    storage.put("activatedREC", "false");

    // The new instance must see the values, so they live in the application's storage rather than
    // in the first object.
    PrefsContract reopened = new PrefsContract(RuntimeEnvironment.getApplication());
    // A mapped field is stored under its lower-cased name plus REC, as mkey and GIDVERSION show.
    assertEquals("00112233445566778899AABBCCDDEEFF", reopened.getString("mkeyREC"));
    assertEquals("01", reopened.getValue("gidversionREC"));
    assertFalse(reopened.contains("status"));
    assertNull(PrefsContract.StorageKey.fromName("status"));

    reopened.clear();
    assertFalse(reopened.contains("mkeyREC"));
    assertFalse(reopened.contains("activatedREC"));
    assertTrue(reopened.getString("gidversionREC") == null);
  }
}
