package util.core.guard.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import util.fault.BoundedList;
import util.fault.Criteria;
import util.fault.Pair2;

/** The lists a resource code asks for: overlay-capable apps (65536, flag 2) and all apps (131072, flag 4). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceReaderTest {
  private Context context;

  @Before
  public void installApps() {
    context = RuntimeEnvironment.getApplication();
    install("org.example.overlay", Manifest.permission.SYSTEM_ALERT_WINDOW);
    install("org.example.plain", Manifest.permission.INTERNET);
  }

  @Test
  public void firstKindListsOnlyTheAppsThatMayDrawOverOthers() {
    Criteria criteria = (Criteria) new ResourceReader().read(context, 65536 | 128);

    assertEquals(2, criteria.flags);
    Set<String> names = names(criteria.first);
    assertTrue(names.contains("org.example.overlay"));
    assertTrue(!names.contains("org.example.plain"));
  }

  @Test
  public void secondKindListsEveryInstalledApp() {
    Criteria criteria = (Criteria) new ResourceReader().read(context, 131072 | 128);

    assertEquals(4, criteria.flags);
    assertTrue(names(criteria.second).containsAll(Set.of("org.example.overlay", "org.example.plain")));
  }

  private void install(String packageName, String permission) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    info.requestedPermissions = new String[] {permission};
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = packageName;
    shadowOf(context.getPackageManager()).installPackage(info);
  }

  private static Set<String> names(BoundedList<Pair2> list) {
    Set<String> names = new HashSet<>();
    for (int i = 0; i < list.size(); i++) {
      names.add(list.get(i).value);
    }
    return names;
  }
}
