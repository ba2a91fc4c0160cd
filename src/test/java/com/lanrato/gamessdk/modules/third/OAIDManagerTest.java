/*
 * Robolectric tests of how OAIDManager looks up the device OAID. Each test clears the manager's
 * static instance, fakes the phone maker through ShadowBuild and installs a fake id source: a
 * content provider for vivo, or a bound Binder for the OnePlus case. lookUp then calls
 * getDeviceIds and polls the log until one more "[OAID-libs] get oaid" line appears. Answers reach
 * the reported list through the listener. The cached id is read back from shared preferences.
 */
package com.lanrato.gamessdk.modules.third;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OAIDManagerTest {

    /** a vivo phone's IdProvider */
    public static class VivoIdProvider extends ContentProvider {
        /**
         * The test thread sets this and query reads it, so volatile makes the write visible if
         * query runs on another thread.
         */
        static volatile String oaid;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
            // Only this path gets a row. Any other path returns an empty cursor that has just the
            // "value" column.
            if (uri.getPath().equals("/IdentifierId/OAID")) {
                cursor.addRow(new Object[]{oaid});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private Context context;
    /**
     * A copy-on-write list, because callbacks may arrive from another thread while the test thread
     * reads and clears it.
     */
    private final List<String> reported = new CopyOnWriteArrayList<>();
    private final OAIDManager.AppIdsUpdater listener = new OAIDManager.AppIdsUpdater() {
        @Override
        public void onReturnOAID(String oaid) {
            reported.add(oaid);
        }

        @Override
        public void onError(String error) {
            // The "error:" prefix puts failures into the same list, so an assertion on the
            // expected ids fails visibly instead of missing them.
            reported.add("error:" + error);
        }
    };

    @Before
    public void newManager() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Clears the static singleton so that getInstance in this test does not return a manager
        // built by an earlier test, under another maker.
        Field instance = OAIDManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** asks for the ids and waits for the lookup thread to end */
    private List<String> lookUp() throws Exception {
        reported.clear();
        // Counts finished lookups first, because log lines pile up within a test. For example, a
        // second lookUp starts at 1 and waits for 2.
        int lookups = ended();
        OAIDManager.getInstance(context).getDeviceIds(listener);
        long deadline = System.currentTimeMillis() + 10000;
        // Runs main-looper tasks while waiting. After 10 seconds it gives up and returns whatever
        // was reported, so the assertions then fail.
        while (ended() == lookups && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Returns the live list, which the next lookUp clears, so callers compare it at once.
        return reported;
    }

    /** lookups that ended: each logs its answer last */
    private static int ended() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OAIDManager")) {
            // Each lookup logs this prefix as its last step, so the count rises by one when a
            // lookup has ended.
            count += item.msg.startsWith("[OAID-libs] get oaid") ? 1 : 0;
        }
        return count;
    }

    private String cached() {
        // Gives "" when nothing has been cached.
        return context.getSharedPreferences("SP_PHONE_DEVICE_INFO", Context.MODE_PRIVATE).getString("KEY_DEVICE_OAID", "");
    }

    @Test
    public void vivoOaidComesFromItsProviderAndIsCached() throws Exception {
        ShadowBuild.setManufacturer("vivo");
        // Registers the provider under the authority the vivo path queries, and sets the id before
        // lookUp runs.
        Robolectric.setupContentProvider(VivoIdProvider.class, "com.vivo.vms.IdProvider");
        VivoIdProvider.oaid = "vivo-oaid-1";
        assertEquals(Arrays.asList("vivo-oaid-1"), lookUp());
        assertEquals("vivo-oaid-1", cached());
    }

    @Test
    public void oppoOaidComesFromItsBoundService() throws Exception {
        ShadowBuild.setManufacturer("OnePlus");
        final List<String> request = new CopyOnWriteArrayList<>();
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Checks the interface token, then records the code and three strings. Code 1, the
                // package name as the first string and "OUID" as the third are asserted; the
                // second string is not checked.
                data.enforceInterface("com.heytap.openid.IOpenID");
                request.addAll(Arrays.asList(String.valueOf(code), data.readString(), data.readString(), data.readString()));
                reply.writeNoException();
                reply.writeString("oppo-oaid");
                return true;
            }
        };
        ComponentName component = new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService");
        // Robolectric hands this Binder to bindService when it is called with that action and
        // component.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("action.com.heytap.openid.OPEN_ID_SERVICE").setComponent(component), component, service);
        assertEquals(Arrays.asList("oppo-oaid"), lookUp());
        assertEquals("1", request.get(0));
        assertEquals(context.getPackageName(), request.get(1));
        assertEquals("OUID", request.get(3));
    }

    @Test
    public void cachedOaidIsReportedFirstAndAgainOnlyWhenChanged() throws Exception {
        ShadowBuild.setManufacturer("vivo");
        Robolectric.setupContentProvider(VivoIdProvider.class, "com.vivo.vms.IdProvider");
        VivoIdProvider.oaid = "same";
        // The first lookup caches "same". In the second, the cached and fresh ids are equal, so
        // "same" is reported only once.
        lookUp();
        assertEquals(Arrays.asList("same"), lookUp());

        VivoIdProvider.oaid = "changed";
        // The cached "same" is reported first. The provider then answers "changed", which differs,
        // so it is reported too and cached.
        assertEquals(Arrays.asList("same", "changed"), lookUp());

        // a maker not listed asks the shared alliance service, which this phone lacks; the cached id stays
        ShadowBuild.setManufacturer("Fairphone");
        // The 8-second bound is below lookUp's 10-second deadline, so a lookup that waits out the
        // full deadline fails here.
        long start = System.currentTimeMillis();
        // Only the cached id comes back, with no "error:" entry, and it stays in preferences.
        assertEquals(Arrays.asList("changed"), lookUp());
        assertTrue(System.currentTimeMillis() - start < 8000);
        assertEquals("changed", cached());
    }
}
