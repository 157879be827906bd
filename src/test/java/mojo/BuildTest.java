package mojo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import org.robolectric.RuntimeEnvironment;
import android.content.Context;
import java.io.DataOutputStream;
import java.io.ByteArrayOutputStream;
import net.brinevio.buka.game.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The build: R made by aapt, the manifest's launcher, first-commit code on the class path. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    @Test
    public void resourcesManifestAndCodeReachTheHost() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        assertEquals(0, context.getResources().getColor(R.color.H));
        final Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        final ResolveInfo info = context.getPackageManager().resolveActivity(main, 0);
        assertEquals("mojo.MainActivity", info.activityInfo.name);
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeUTF("nls");
        assertEquals("nls", new DataReader(bytes.toByteArray(), 0, bytes.size()).readString());
    }
}
