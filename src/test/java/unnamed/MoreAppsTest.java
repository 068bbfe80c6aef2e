/*
 * Runs the program under Robolectric against a local HttpServer. setUp resets the shared static
 * lists and database handle, then starts a server that records each JSON request body and answers
 * with the current status and reply, possibly held back by the hold latch. Each test sets those
 * fields, launches through StartApp, clicks buttons and then checks visible rows, started intents,
 * toasts, logs and recorded requests.
 */
package unnamed;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.kiosphoto.frame.cool.eurotruck.R;
import com.kiosphoto.frame.cool.eurotruck.ad.ExitActivity;
import com.kiosphoto.frame.cool.eurotruck.ad.StartActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The jobs as the program runs them, against a server on 127.0.0.1 that server.url names. */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    private HttpServer server;
    /**
     * Thread-safe list and volatile fields, because the server thread records requests and reads
     * status, reply and hold while the test thread changes them.
     */
    private final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    private volatile int status = 200;
    private volatile String reply = "{}";
    /**
     * A count of zero makes await return at once; leaveBeforeTheReply swaps in a count of one to
     * keep a reply back until it calls countDown.
     */
    private volatile CountDownLatch hold = new CountDownLatch(0);

    @Before
    public void setUp() throws IOException {
        // Both the lists and the database handle are static and would carry over between tests in
        // one process, so each test starts with new empty lists and no handle.
        ExitActivity.homeApps = new ArrayList<AppInfo>();
        ExitActivity.mediaApps = new ArrayList<AppInfo>();
        ExitActivity.newApps = new ArrayList<AppInfo>();
        StartActivity.database = null;
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // A body that is not JSON makes the handler throw, and then no reply is sent.
                requests.add(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), UTF_8)));
                // Waits after recording, so a test can see the request while its reply is still
                // held back.
                hold.await();
            } catch (JSONException | InterruptedException e) {
                throw new IOException(e);
            }
            byte[] body = reply.getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // The length is sent first, so the whole body has to be written before close.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // CipherUtil appends each value straight onto this base, so the trailing slash separates
        // host and path.
        System.setProperty("server.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() {
        server.stop(0);
        // With the property gone, later CipherUtil.decrypt calls throw.
        System.clearProperty("server.url");
    }

    /** A server reply with apps App0 .. App(n-1), packages pkg.App0 .. */
    private static String reply(String status, int n) throws JSONException {
        JSONArray result = new JSONArray();
        for (AppInfo app : apps(n)) {
            // Every app gets category Home, rate 4, download 9 and empty icon and banner, whatever
            // list it is sent for.
            result.put(new JSONObject().put("app_name", app.getAppName()).put("package_name", app.getPackageName())
                    .put("app_icon", "").put("app_banner", "").put("app_rate", "4").put("app_download", "9").put("cat_name", "Home"));
        }
        // The status is passed through as given, so tests can try success, SUCCESS and fail.
        return new JSONObject().put("status", status).put("result", result).toString();
    }

    private static ArrayList<AppInfo> apps(int n) {
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            AppInfo app = new AppInfo();
            app.setAppName("App" + i);
            app.setPackageName("pkg.App" + i);
            apps.add(app);
        }
        return apps;
    }

    private static void insert(String table, String... names) {
        for (String name : names) {
            ContentValues row = new ContentValues();
            // Fills the other text columns so that none read back is null.
            for (String column : new String[]{"app_icon", "app_banner", "app_rate", "app_download"}) {
                row.put(column, "");
            }
            row.put("app_name", name);
            // The package comes from the name, e.g. Cutter gives pkg.Cutter, which the store URL
            // checks expect.
            row.put("package_name", "pkg." + name);
            // Only Home_App has a cat_name column, so adding it for another table would make the
            // insert fail.
            if (table.equals("Home_App")) {
                row.put("cat_name", "Home");
            }
            StartActivity.database.insert(table, null, row);
        }
    }

    private static List<String> open(ExitActivity exit, int button) throws Exception {
        exit.findViewById(button).performClick();
        // A set adapter means the new list is bound; the wait gives up after about five seconds
        // without failing, and the row checks then catch it.
        StartApp.waitFor(() -> StartApp.list(exit).getAdapter() != null);
        return StartApp.rows(exit);
    }

    /** Opens the list and leaves it for Home before the server's "fail" reply arrives, then lets it arrive. */
    private void leaveBeforeTheReply(int button) throws Exception {
        reply = reply("fail", 2);
        // Holds the reply until both clicks below have run.
        hold = new CountDownLatch(1);
        // Home gets four apps in memory, so showing it needs no server call, as the last test
        // checks.
        ExitActivity.homeApps = apps(4);
        ExitActivity exit = StartApp.exit(StartApp.launch());
        exit.findViewById(button).performClick();
        exit.findViewById(R.id.home).performClick();
        // Runs both fragment switches while the reply is held, so the first fragment is gone
        // before its reply lands.
        shadowOf(Looper.getMainLooper()).idle();
        hold.countDown();
        // Polls until work is posted to the main looper, meaning the late reply was delivered, for
        // at most 200 × 25 ms, about five seconds.
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A fail reply normally shows a toast, so none here means the replaced fragment ignored
        // it.
        assertNull(ShadowToast.getTextOfLatestToast());
        ExitActivity.homeApps = new ArrayList<AppInfo>();
    }

    @Test
    public void startOpensTheTablesAndShowsTheHomeList() throws Exception {
        Intent next = StartApp.launch();
        assertEquals(ExitActivity.class.getName(), next.getComponent().getClassName());
        // sqlite_master holds one row per table, so 3 means all three tables exist.
        assertEquals(3, StartActivity.database.rawQuery("SELECT name FROM sqlite_master WHERE name IN ('Home_App','Media_App','New_App')", null).getCount());
        ExitActivity exit = StartApp.exit(next);
        assertTrue(exit.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
    }

    @Test
    public void homeListComesFromTheTableWithQuotesCollapsed() throws Exception {
        Intent next = StartApp.launch();
        // Tom''s is stored with two quotes and shown below as Tom's.
        insert("Home_App", "App0", "Tom''s", "App2", "App3");
        ExitActivity exit = StartApp.exit(next);
        // With four apps, position 0 shows one app, position 1 a titled row with apps 1 to 3, and
        // positions 2 and 3 are hidden items, so the item count still equals the app count.
        assertEquals(Arrays.asList("App0", "Must have Apps | Tom's | App2 | App3", "", ""), StartApp.rows(exit));
    }

    @Test
    public void homeListComesFromTheServerByItsCategory() throws Exception {
        reply = reply("success", 4);
        ExitActivity exit = StartApp.exit(StartApp.launch());
        assertEquals(Arrays.asList("App0", "Must have Apps | App1 | App2 | App3", "", ""), open(exit, R.id.home));
        // The first request is the list load, and it names its category in the body.
        assertEquals("Home", requests.get(0).getString("Category"));
    }

    @Test
    public void mediaEditListNeedsASuccessStatus() throws Exception {
        // First checks that a reply arriving after leaving Media Edit is ignored, then starts a
        // fresh activity.
        leaveBeforeTheReply(R.id.media_edit);
        reply = reply("fail", 2);
        ExitActivity exit = StartApp.exit(StartApp.launch());
        ArrayList<AppInfo> before = ExitActivity.mediaApps;
        exit.findViewById(R.id.media_edit).performClick();
        StartApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Threre is no records...", ShadowToast.getTextOfLatestToast());
        // Checks identity: the fail reply did not swap in a new list.
        assertSame(before, ExitActivity.mediaApps);
        assertNull(StartApp.list(exit).getAdapter());

        // The upper-case status is accepted too.
        reply = reply("SUCCESS", 2);
        assertEquals(Arrays.asList("App0", "App1"), open(exit, R.id.media_edit));
        // The latest request, since the earlier loads in this test came first.
        assertEquals("Media Edit", requests.get(requests.size() - 1).getString("Category"));
    }

    @Test
    public void newAppsListComesFromItsTable() throws Exception {
        leaveBeforeTheReply(R.id.new_apps);
        Intent next = StartApp.launch();
        // Rows go in after StartActivity has made the table but before ExitActivity starts.
        insert("New_App", "Fresh", "Newer");
        assertEquals(Arrays.asList("Fresh", "Newer"), open(StartApp.exit(next), R.id.new_apps));
    }

    @Test
    public void tappingAHomeAppOpensItsStorePageAndReportsTheClick() throws Exception {
        reply = reply("success", 4);
        ExitActivity exit = StartApp.exit(StartApp.launch());
        open(exit, R.id.home);
        List<View> items = StartApp.items(exit);
        // Item 1 is the titled row holding App1 to App3, and rel_app2 is its middle slot, App2;
        // download1 below is on item 0, App0.
        items.get(1).findViewById(R.id.rel_app2).performClick();
        Intent store = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE + "pkg.App2", store.getDataString());
        items.get(0).findViewById(R.id.download1).performClick();
        assertEquals(STORE + "pkg.App0", shadowOf(exit).getNextStartedActivity().getDataString());

        // Besides the list load, each tap sends a click report in the background, so three
        // requests means both reports arrived.
        StartApp.waitFor(() -> requests.size() == 3);
        // A sorted set, because the two reports may reach the server in either order.
        TreeSet<String> reports = new TreeSet<>();
        for (JSONObject report : requests.subList(1, requests.size())) {
            reports.add(report.getString("PackageName") + " " + report.getString("AppPackageName") + " " + report.getString("Status"));
        }
        assertEquals(new TreeSet<>(Arrays.asList("pkg.App0 " + exit.getPackageName() + " click",
                "pkg.App2 " + exit.getPackageName() + " click")), reports);
    }

    @Test
    public void tappingAMediaEditAppOpensItsStorePage() throws Exception {
        Intent next = StartApp.launch();
        insert("Media_App", "Cutter");
        ExitActivity exit = StartApp.exit(next);
        open(exit, R.id.media_edit);
        // Here the tap goes to the whole item view, not to an inner view as in the Home list.
        StartApp.items(exit).get(0).performClick();
        Intent store = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE + "pkg.Cutter", store.getDataString());
    }

    @Test
    public void aServerErrorIsLoggedAndAMissingUrlYieldsEmpty() throws Exception {
        // The 500 comes back for the Home load made at launch, since the table and the in-memory
        // list are both empty.
        status = 500;
        ArrayList<AppInfo> before = ExitActivity.homeApps;
        ExitActivity exit = StartApp.exit(StartApp.launch());
        StartApp.waitFor(() -> !ShadowLog.getLogsForTag("e==>").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("e==>").get(0).msg.startsWith(" --error--"));
        // The error leaves the shared list object and the adapter as they were.
        assertSame(before, ExitActivity.homeApps);
        assertNull(StartApp.list(exit).getAdapter());

        // With server.url cleared CipherUtil throws; the test expects UrlDecryptor to return an
        // empty string and log once under eror==>.
        System.clearProperty("server.url");
        assertEquals("", UrlDecryptor.decrypt("00"));
        assertEquals(1, ShadowLog.getLogsForTag("eror==>").size());
    }

    @Test
    public void homeRowsNeedThreeAppsAndATitleAndAListInMemoryIsReused() throws Exception {
        Intent next = StartApp.launch();
        // The table row never shows, because the list in memory is used instead.
        insert("Home_App", "FromTable");
        String[] titles = {"Must have Apps", "Daily 3 Apps", "New Apps", "Top Apps", "Popular Apps", "Apps for Fun"};
        // 22 apps: rows at 1, 4 .. 16; position 19 has three apps but no title left.
        ExitActivity.homeApps = apps(22);
        List<String> expected = new ArrayList<>(Collections.nCopies(22, ""));
        expected.set(0, "App0");
        for (int t = 0; t < titles.length; t++) {
            // The row for title t sits at 3t+1 and holds apps 3t+1 to 3t+3; e.g. t=2 gives New
            // Apps at 7 with App7, App8 and App9.
            expected.set(3 * t + 1, titles[t] + " | App" + (3 * t + 1) + " | App" + (3 * t + 2) + " | App" + (3 * t + 3));
        }
        assertEquals(expected, StartApp.rows(StartApp.exit(next)));
        // 9 apps: position 7 would need App9.
        ExitActivity.homeApps = apps(9);
        assertEquals(Arrays.asList("App0", "Must have Apps | App1 | App2 | App3", "", "",
                "Daily 3 Apps | App4 | App5 | App6", "", "", "", ""), StartApp.rows(StartApp.exit(next)));
        // Neither launch sent a request, since each found a Home list in memory.
        assertTrue(requests.isEmpty());
    }
}
