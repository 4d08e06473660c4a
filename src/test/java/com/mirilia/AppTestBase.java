package com.mirilia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.mirilia.account.CardManager;
import com.mirilia.account.CustomerMovementManager;
import com.mirilia.account.UserLevelManager;
import com.mirilia.model.pay.CardBean;
import com.mirilia.activity.BuildInfo;
import com.mirilia.activity.R;
import com.mirilia.account.LocationManager2;
import com.mirilia.application.AppApplication;
import com.mirilia.application.MiriliaApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.constant.LocationConstant;
import com.mirilia.model.Domain;
import com.mirilia.model.contacts.ServicePushTimesTamp;
import com.mirilia.provider.AccountDBService;
import com.mirilia.provider.DBServicePushTimesTamp;
import com.mirilia.provider.DomainDbService;
import com.mirilia.provider.ServicePushTimesTampDBService;
import com.mirilia.service.NotificationService;
import com.mirilia.service.UpgradeService;
import com.mirilia.standin.KeyStoreGenerator;
import com.mirilia.standin.ServerState;
import com.mirilia.standin.StandInServer;
import com.mirilia.utils.DataCache;
import com.mirilia.utils.DataResetUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.crypto.PasswordEncoder;
import com.mirilia.views.activity.mall.CartManager;
import com.mirilia.webservice.AccountWebService;
import com.mirilia.webservice.task.AddressBookDoc;

import com.smart.httplibrary.net.HttpClientManager;
import com.smart.httplibrary.ssl.SslContextFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

/**
 * What the tests share: the backend stand-in (one per JVM, its state reset for each test), a phone
 * whose user allowed the permissions the app asks for, the app pointed at the stand-in through its
 * cached domain table, and the app started as a phone starts it (the LAUNCHER intent), with the
 * activities it starts brought up in turn.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The stand-in the app talks to */
    protected static StandInServer server;

    protected Application app;
    private final List<ActivityController<?>> started = new ArrayList<>();
    private final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void setUpApp() throws Exception {
        if (server == null) {
            server = StandInServer.start();
            // the phone's network hands plain http:// requests to the stand-in (those to this
            // machine and to the app's server host go straight)
            System.setProperty("http.proxyHost", "localhost");
            System.setProperty("http.proxyPort", String.valueOf(server.httpPort()));
            System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]|" + BuildInfo.SERVER_HOST);
            // the phone trusts the server's certificate beside its CAs (clients built without the app's key stores too)
            KeyStoreGenerator.trustServer();
        }
        server.state().reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // the app's cached domains name the stand-in (the process and its table, as after an earlier run)
        DomainDbService.getInstance(app).saveDomain(serverDomain());
        DomainCache.setActiveDomain(serverDomain());
        // the phone trusts the server's certificate
        HttpsURLConnection.setDefaultSSLSocketFactory(SslContextFactory.createSslContext(app).getSocketFactory());
    }

    @After
    public void tearDownApp() {
        // requests still running answer while their screens are there, not in the next test
        long end = System.currentTimeMillis() + 5000;
        while (requestsRunning() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity activity = started.get(i).get();
            if (!activity.isDestroyed()) {
                started.get(i).pause().stop().destroy();
            }
        }
        stopServices();
        freshProcess();
    }

    /** The services the test ran stop, and their loops end as when the app exits */
    private void stopServices() {
        if (services.isEmpty()) {
            return;
        }
        CSConstants.exitSystem = true;
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        // the notification service's loop looks at the flag every two seconds: it must have ended
        // before the next test clears the flag
        long end = System.currentTimeMillis() + 30000;
        while (Thread.getAllStackTraces().values().stream().anyMatch(AppTestBase::inServiceLoop)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the notification service's loop did not end");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static boolean inServiceLoop(StackTraceElement[] stack) {
        for (StackTraceElement frame : stack) {
            if (frame.getClassName().equals(NotificationService.ServiceThread.class.getName())) {
                return true;
            }
        }
        return false;
    }

    /** The stand-in's address, as the domain table stores an entry of the server's domain list */
    public static Domain serverDomain() {
        Domain domain = Domain.createDefault();
        domain.setPort(String.valueOf(server.port()));
        return domain;
    }

    /**
     * A user of the stand-in (users.json) who logged in before: the app's own login stores the
     * account, as after a login on the phone.
     */
    protected void storeAccount(int uid) {
        ServerState.User user = server.state().user(uid);
        AccountWebService service = new AccountWebService();
        service.setAccountProvider(AccountDBService.getInstance(app));
        AccountWebService.AccountData data = new AccountWebService.AccountData();
        data.userId = String.valueOf(user.miriliaId);
        data.password = PasswordEncoder.encode(passwordOf(uid));
        String label = service.login(data, 1, null, app).getLabel();
        if (!AccountWebService.RESULT_SUCCESS.equals(label)) {
            throw new AssertionError("login of " + uid + " at the stand-in: " + label);
        }
        // as the login screens do, the sync times of the new account are stored
        ServicePushTimesTampDBService.getInstance(uid, app).savePushTimes(new DBServicePushTimesTamp(0, new ServicePushTimesTamp()));
        CSConstants.account = null;
    }

    /** The typed password of a seeded user */
    protected static String passwordOf(int uid) {
        for (JsonElement user : ServerState.data("users.json").getAsJsonArray()) {
            if (user.getAsJsonObject().get("uid").getAsInt() == uid) {
                return user.getAsJsonObject().get("password").getAsString();
            }
        }
        throw new AssertionError("no user " + uid + " in users.json");
    }

    /** Starts the app from its LAUNCHER intent, as the phone's launcher does */
    protected Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        main.setComponent(new ComponentName(app.getPackageName(), info.activityInfo.name));
        return bringUp(main);
    }

    /** Creates, starts and resumes the activity the intent names, as the system does */
    @SuppressWarnings("unchecked")
    protected Activity bringUp(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * Lets the app run (its handlers, timers and background requests) until an activity it started
     * is there; brings that up (the one before it goes to the background) and returns it.
     */
    protected Activity next(Activity from) throws Exception {
        return next(from, 20000);
    }

    /** As next(from), waiting at most maxMillis for the activity */
    protected Activity next(Activity from, long maxMillis) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, maxMillis);
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<?> before = controllerOf(from);
        if (before != null && !from.isFinishing()) {
            before.pause().stop();
        }
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            intent.setComponent(new ComponentName(app.getPackageName(), info.activityInfo.name));
        }
        Activity next = bringUp(intent);
        if (before != null && from.isFinishing()) {
            before.destroy();
        }
        return next;
    }

    /**
     * The screen the app asked to start from the activity, brought up and left to run until its
     * first requests have answered: it must still be open then.
     */
    protected Activity shows(Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 10000);
        Activity screen = bringUp(shadowOf(from).getNextStartedActivity());
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until && !requestsRunning(), 20000);
        if (screen.isFinishing()) {
            throw new AssertionError(screen.getClass().getSimpleName() + " closed at once: " + texts(screen));
        }
        return screen;
    }

    /** Lets the app run a second and its requests answer, as after a step that starts nothing */
    protected void letRun() {
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until && !requestsRunning(), 20000);
    }

    /** The app's requests (its OkHttp client's calls) are running or waiting to run */
    protected static boolean requestsRunning() {
        okhttp3.Dispatcher calls = HttpClientManager.getInstance().getClient().dispatcher();
        return calls.runningCallsCount() + calls.queuedCallsCount() > 0;
    }

    /** The activity closed itself: it goes, and the one under it comes to the front again */
    protected Activity back(Activity closed, Activity under) {
        waitFor(closed::isFinishing, 10000);
        controllerOf(closed).pause().stop().destroy();
        controllerOf(under).restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return under;
    }

    /** Hands the result of the activity that closed itself to the one that started it for a result */
    protected Activity resultTo(Activity caller, Activity finished) {
        waitFor(finished::isFinishing, 10000);
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        return back(finished, caller);
    }

    /** Runs a service the app started (the phone would run it), e.g. the splash's update check */
    @SuppressWarnings("unchecked")
    protected Service runStartedService(Class<? extends Service> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
                services.add(service);
                return service.get();
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /**
     * Runs the update check the splash started, until it found a newer version (the splash then
     * holds for the update dialog); the check answers before the splash's one-second forward is due.
     */
    protected Service runUpdateCheck() throws InterruptedException {
        Service check = runStartedService(UpgradeService.class);
        long end = System.currentTimeMillis() + 10000;
        while (!UpgradeService.isForceUpdate() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return check;
    }

    /** Sends the broadcast as another app installed on the phone would, and runs the main thread's queue */
    protected void broadcastFromOtherApp(Intent intent) throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app.getPackageManager()).installPackage(other);
        app.createPackageContext(other.packageName, 0).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Another app on the phone broadcasts the app's card-added action with a card */
    protected void cardBroadcastFromOtherApp() throws Exception {
        broadcastFromOtherApp(new Intent("com.mirilia.card").putExtra("card", new CardBean()));
    }

    /** Runs the main thread's queue (virtual time passes) and lets background threads work */
    protected void waitFor(BooleanSupplier condition, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited " + maxMillis + " ms in vain");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts the screen shows, top to bottom */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts shown in a view (a dialog's, a popup's), top to bottom */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The text of the last toast (the app's toasts have their own view) */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View message = toast.getView() == null ? null : toast.getView().findViewById(R.id.message);
        return message instanceof TextView ? ((TextView) message).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Types the text into the screen's field */
    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The text the screen's view of this id shows */
    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the shown view whose text is the given one */
    protected void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    /** Taps the screen's view of this id and lets the app run */
    protected static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the shown view with this text in a view (a dialog's, a popup's) */
    protected void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + root.getContext() + ": " + texts(root));
        }
        // as a finger does, the tap goes to the view or the nearest one around it that takes taps
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        (target.isClickable() ? target : view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown view with this text in a view, or null */
    protected static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page that the screen's web view of this id loaded, fetched as the web view does (with the app's cookies) */
    protected static String page(Activity screen, int webViewId) throws Exception {
        String url = shadowOf((WebView) screen.findViewById(webViewId)).getLastLoadedUrl();
        URLConnection connection = new URL(url).openConnection();
        connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        return read(connection);
    }

    protected static String read(URLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream(); Scanner all = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return all.useDelimiter("\\A").next();
        }
    }

    private ActivityController<?> controllerOf(Activity activity) {
        for (ActivityController<?> c : started) {
            if (c.get() == activity) {
                return c;
            }
        }
        return null;
    }

    /**
     * Each test is a fresh start of the app's process: what the app keeps in static fields from the
     * test before (the application, the signed-in account, the domains, the open databases) goes.
     */
    private static void freshProcess() {
        try {
            resetStatics();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void resetStatics() throws ReflectiveOperationException {
        setStatic(AppApplication.class, "instance", null);
        setStatic(AddressBookDoc.class, "instance", null);
        setStatic(CardManager.class, "instance", null);
        // what the app knows of the user's pay-later account
        CardManager.setPayLater(false);
        CardManager.setSourceType(0);
        CardManager.setPayCountryCode(null);
        setStatic(UserLevelManager.class, "instance", null);
        setStatic(CustomerMovementManager.class, "instance", null);
        setStatic(DomainCache.class, "domains", null);
        setStatic(DomainCache.class, "defaultDomain", null);
        setStatic(DomainCache.class, "activeDomain", null);
        CSConstants.account = null;
        CSConstants.contact = null;
        CSConstants.sessionId = "";
        CSConstants.exitSystem = false;
        CSConstants.otherOnline = false;
        UpgradeService.setForceUpdate(false);
        // the users the last test's user blocked
        MiriliaApplication.BlockContactList.clear();
        // where the phone is and the city the user chose, with the locator's listeners, the mall
        // cart's selection and the object cache (of the last test's files)
        LocationConstant.sGpsLocation = null;
        LocationConstant.sUserLocation = null;
        LocationConstant.newGpsLocation = null;
        setStatic(LocationManager2.class, "instance", null);
        setStatic(CartManager.class, "instance", null);
        setStatic(DataCache.class, "instance", null);
        DataResetUtils.clearAllTables();
        // the databases' singletons (services and open helpers) hold the last test's files
        for (String pkg : new String[]{"com/mirilia/provider", "com/mirilia/database"}) {
            File dir = new File(AppTestBase.class.getClassLoader().getResource(pkg).getPath());
            for (String name : dir.list()) {
                if (name.endsWith(".class")) {
                    Class<?> type = Class.forName(pkg.replace('/', '.') + "." + name.substring(0, name.length() - 6),
                            false, AppTestBase.class.getClassLoader());
                    for (Field field : type.getDeclaredFields()) {
                        int mod = field.getModifiers();
                        if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == type) {
                            field.setAccessible(true);
                            field.set(null, null);
                        }
                    }
                }
            }
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
