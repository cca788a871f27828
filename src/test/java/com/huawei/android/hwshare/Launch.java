/*
 * Drives the app from system properties in one JUnit run. It boots the device with Device.boot(),
 * builds a start intent from the -Dlaunch.* values, starts the named component, then types into
 * fields and clicks views or notifications in the given order, idling the loopers after each step.
 * idle() starts in turn each component the app starts for its own package, and answers the
 * folder-pick request when launch.pick is set. The started list is shared by start, idle and
 * report: it caps how many components are followed, gives the front activity and tells report
 * which activities finished. report then prints each window's texts, saves each sized window as a
 * PNG, and lists notifications, toasts, the clipboard, broadcasts and received or saved files.
 */
package com.huawei.android.hwshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.hwshare.common.ShareUtils;
import com.huawei.android.hwshare.service.WidgetService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: boots the app in its host, starts one component as its real starter would, clicks the
 * named views and prints what a person would see. See the README for the -Dlaunch.* properties.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class Launch {
    /**
     * Activities and services in the order they were started; receivers are not added. idle()
     * follows own-package starts only while it holds fewer than 10 entries, which bounds chains of
     * starts.
     */
    private final List<Object> started = new ArrayList<>();

    /**
     * When the run began; report lists only those files in the pick folder modified at or after
     * it, so files already there are left out.
     */
    private final Instant start = Instant.now();

    @Test
    public void launch() throws Exception {
        // Sends the app's log to stdout, so it interleaves with the == lines.
        ShadowLog.stream = System.out;
        Application app = Device.boot();
        // -Dlaunch.strict=true: only installed apps open intents, as on a phone without them.
        shadowOf(app).checkActivities(Boolean.getBoolean("launch.strict"));
        // -Dlaunch.viewer=MIME: an installed app, com.example.viewer, opens files of that type.
        if (!prop("launch.viewer", "").isEmpty()) {
            // Registers an activity with a filter for ACTION_VIEW, the content scheme and the
            // given MIME type, so the app's open-file intents of that type resolve to it.
            ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
            IntentFilter opens = new IntentFilter(Intent.ACTION_VIEW);
            opens.addDataType(prop("launch.viewer", ""));
            opens.addDataScheme("content");
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, opens);
        }
        // The system's share service keeps the engine bound, as on a phone.
        Device.service(WidgetService.class).onBind(new Intent("com.huawei.instantshare.action.START_HUAWEISHARE_SERVICE"));
        Intent intent = intent(app);
        start(app, intent);
        idle();
        // Each ';'-separated input is id=text, split at the first '=', so name=a=b types a=b into
        // the field with id name; entries without a key are skipped. All typing happens before any
        // click.
        for (String input : prop("launch.input", "").split(";")) {
            int eq = input.indexOf('=');
            if (eq > 0) {
                type(app, input.substring(0, eq), input.substring(eq + 1));
                idle();
            }
        }
        // Clicks run in the order listed, with the loopers idled after each, so a screen opened by
        // one click can be clicked by the next.
        for (String target : prop("launch.click", "").split(";")) {
            if (!target.isEmpty()) {
                click(app, target);
                idle();
            }
        }
        report(app);
    }

    /**
     * Treats a property that is set but empty like an unset one, returning def.
     */
    private static String prop(String name, String def) {
        String value = System.getProperty(name);
        return value == null || value.isEmpty() ? def : value;
    }

    private static Intent intent(Application app) throws Exception {
        Intent intent = new Intent(prop("launch.action", null));
        // launch.component must be set: start() loads the class this name gives.
        intent.setClassName(app, prop("launch.component", null));
        String data = prop("launch.data", null);
        String type = prop("launch.type", null);
        // Data and type are set in one call because setData and setType each clear the other; with
        // only a type, the data stays null.
        if (data != null || type != null) {
            intent.setDataAndType(data == null ? null : Uri.parse(data), type);
        }
        ArrayList<Uri> streams = new ArrayList<>();
        for (String path : prop("launch.streams", "").split(";")) {
            if (!path.isEmpty()) {
                streams.add(Uri.fromFile(Device.storage(new File(path))));
            }
        }
        // One stream goes in as a single Uri extra and two or more as a list, the forms of
        // ACTION_SEND and ACTION_SEND_MULTIPLE; with no paths there is no extra.
        if (streams.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, streams.get(0));
        } else if (!streams.isEmpty()) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        }
        // Each extra is key[:kind]=value, kind being int, bool, long or bytes and anything else a
        // String; e.g. count:int=3 puts int 3 under count. Entries without '=' are skipped, and a
        // value that is not a number for int or long throws NumberFormatException.
        for (String extra : prop("launch.extras", "").split(";")) {
            int eq = extra.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String[] key = extra.substring(0, eq).split(":");
            String value = extra.substring(eq + 1);
            String kind = key.length > 1 ? key[1] : "";
            if (kind.equals("int")) {
                intent.putExtra(key[0], Integer.parseInt(value));
            } else if (kind.equals("bool")) {
                intent.putExtra(key[0], Boolean.parseBoolean(value));
            } else if (kind.equals("long")) {
                intent.putExtra(key[0], Long.parseLong(value));
            } else if (kind.equals("bytes")) {
                // bytes holds the value's UTF-8 encoding.
                intent.putExtra(key[0], value.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            } else {
                intent.putExtra(key[0], value);
            }
        }
        return intent;
    }

    /** Starts an activity, service or receiver of this app; what the code starts in turn is followed the same way. */
    @SuppressWarnings("unchecked")
    private void start(Application app, Intent intent) throws Exception {
        System.out.println("== start " + intent + " " + intent.getExtras());
        // The class is found by name, so it must be on the test classpath.
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        // Activities are brought up to resumed by setup(); a receiver is a new instance called
        // once and is not kept in started, and any other class is ignored.
        if (Activity.class.isAssignableFrom(cls)) {
            started.add(Robolectric.buildActivity((Class<Activity>) cls, intent).setup().get());
        } else if (Service.class.isAssignableFrom(cls)) {
            Service service = Device.service((Class<Service>) cls);
            // startId is the number of components started before this one; the service is the
            // single instance Device.service() keeps, so a later start reuses it.
            service.onStartCommand(intent, 0, started.size());
            started.add(service);
        } else if (BroadcastReceiver.class.isAssignableFrom(cls)) {
            ((BroadcastReceiver) cls.getDeclaredConstructor().newInstance()).onReceive(app, intent);
        }
    }

    private void idle() throws Exception {
        Application app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
        // Up to 20 rounds, each advancing the main looper by 500 ms of device time (10 s in all),
        // then waiting 50 ms of real time so worker threads can post their results before the
        // other live loopers are drained.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            // At most one started activity, or else one service, is taken per round; any more wait
            // for later rounds.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(app).getNextStartedService();
            }
            if (next == null) {
                continue;
            }
            System.out.println("== started intent " + next + " " + next.getExtras());
            String pick = prop("launch.pick", "");
            // A PICK_PATH request is answered with Device.pick's result, and only for the front
            // activity whose pending startActivityForResult intent matches this one.
            if ("com.huawei.hidisk.action.PICK_PATH".equals(next.getAction()) && !pick.isEmpty()) {
                // The file manager picks the folder and answers the activity in front, which asked for it.
                Activity front = null;
                // The last unfinished activity in started counts as the one in front.
                for (Object component : started) {
                    front = component instanceof Activity && !((Activity) component).isFinishing() ? (Activity) component : front;
                }
                ShadowActivity.IntentForResult request = front == null ? null : shadowOf(front).getNextStartedActivityForResult();
                if (request != null && request.intent.filterEquals(next)) {
                    System.out.println("== pick " + pick + " for " + front.getClass().getName());
                    shadowOf(front).receiveResult(request.intent, Activity.RESULT_OK, Device.pick(request.intent, pick));
                }
            }
            // Only intents for this app are followed; implicit ones are resolved first, and one
            // that resolves to nothing is dropped.
            if (Device.isOwn(next) && started.size() < 10) {
                if (next.getComponent() == null) {
                    next = new Intent(next).setComponent(resolve(app, next));
                }
                if (next.getComponent() != null) {
                    start(app, next);
                }
            }
        }
    }

    private static android.content.ComponentName resolve(Application app, Intent intent) {
        // Services are tried before activities; returns null when neither matches.
        android.content.pm.ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null) {
            info = app.getPackageManager().resolveActivity(intent, 0);
        }
        if (info == null) {
            return null;
        }
        android.content.pm.ComponentInfo ci = info.serviceInfo != null ? info.serviceInfo : info.activityInfo;
        return new android.content.ComponentName(ci.packageName, ci.name);
    }

    @SuppressWarnings("unchecked")
    private static List<View> windows() {
        // Copies the private list of window root views, so the loops below are not affected if
        // windows are added or removed meanwhile.
        return new ArrayList<>((List<View>) ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews"));
    }

    private static void click(Application app, String target) {
        // target may be an id name or a view's text; getIdentifier gives 0 for an unknown name,
        // and find then matches by text only.
        int id = app.getResources().getIdentifier(target, "id", app.getPackageName());
        List<View> windows = windows();
        // Windows are searched from the last added down, so one added over another is tried first.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = find(windows.get(i), target, id);
            if (view != null) {
                // Climbs to the outermost ancestor below any AdapterView to tell whether the view
                // sits in a list row.
                View row = view;
                while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
                    row = (View) row.getParent();
                }
                // A non-clickable view in a list row is tapped through the list's item click;
                // find() returns such a view only when no ancestor up to the list is clickable.
                boolean listRow = !view.isClickable() && row.getParent() instanceof AdapterView;
                // The enabled check applies to plain views only; list rows skip it.
                if (!listRow && !view.isEnabled()) {
                    // A finger's tap does nothing on a disabled view.
                    System.out.println("== click " + target + ": not enabled");
                    return;
                }
                System.out.println("== click " + target);
                if (listRow) {
                    // A row of a list: the list handles the tap.
                    AdapterView<?> list = (AdapterView<?>) row.getParent();
                    int position = list.getPositionForView(row);
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                } else {
                    view.performClick();
                }
                return;
            }
        }
        // With no view matched, notifications are searched: a title match takes the content
        // intent, a matching action title overrides it, and the first notification with any match
        // is sent.
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        for (Notification notification : shadowOf(nm).getAllNotifications()) {
            PendingIntent tap = target.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))
                ? notification.contentIntent : null;
            for (Notification.Action action : notification.actions == null ? new Notification.Action[0] : notification.actions) {
                tap = target.equals(String.valueOf(action.title)) ? action.actionIntent : tap;
            }
            if (tap != null) {
                System.out.println("== tap notification " + target);
                try {
                    tap.send();
                } catch (PendingIntent.CanceledException e) {
                    System.out.println("== tap notification " + target + ": cancelled");
                }
                return;
            }
        }
        System.out.println("== click " + target + ": no such view shown");
    }

    /** Types text into the shown text field with that id name, as a person would. */
    private static void type(Application app, String target, String text) {
        // Only a shown TextView with that id, searched from the last added window down, is set;
        // setText changes the text without focus or keyboard.
        int id = app.getResources().getIdentifier(target, "id", app.getPackageName());
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view instanceof TextView && view.isShown()) {
                System.out.println("== type " + target + ": " + text);
                ((TextView) view).setText(text);
                return;
            }
        }
        System.out.println("== type " + target + ": no such field shown");
    }

    private static View find(View view, String target, int id) {
        // Hidden views and their whole subtrees are skipped, so only what is on screen can match.
        if (!view.isShown()) {
            return null;
        }
        // A view matches by id or by its exact text; e.g. the target OK matches a Button reading
        // OK.
        if ((id != 0 && view.getId() == id)
                || (view instanceof TextView && target.equals(String.valueOf(((TextView) view).getText())))) {
            // Returns the nearest clickable ancestor, stopping below any AdapterView, or else the
            // view itself, which click() may then treat as a list row.
            View clickable = view;
            while (!clickable.isClickable() && clickable.getParent() instanceof View
                    && !(clickable.getParent() instanceof AdapterView)) {
                clickable = (View) clickable.getParent();
            }
            return clickable.isClickable() ? clickable : view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first in child order, so the first match in layout order wins.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), target, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        // Only non-empty texts of shown views are kept, each on its own line indented by two
        // spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private void report(Application app) throws Exception {
        // PNGs go to launch.dir, by default target/launch, as windowN.png with N the window's
        // index.
        File dir = new File(System.getProperty("launch.dir", "target/launch"));
        dir.mkdirs();
        int n = 0;
        for (View root : windows()) {
            StringBuilder out = new StringBuilder();
            texts(root, out);
            System.out.println("== window " + n + " (" + root.getClass().getSimpleName() + ") texts:\n" + out);
            // Windows with no size are listed by text only, since a bitmap needs a width and
            // height above zero.
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                File png = new File(dir, "window" + n + ".png");
                try (FileOutputStream stream = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                }
                System.out.println("== png " + png.getAbsolutePath());
            }
            n++;
        }
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        for (Notification notification : shadowOf(nm).getAllNotifications()) {
            System.out.println("== notification " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        for (Toast toast : shadowOf(app).getShownToasts()) {
            // The toast's text is read from a private field of its shadow.
            System.out.println("== toast " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
        android.content.ClipData clip = app.getSystemService(android.content.ClipboardManager.class).getPrimaryClip();
        if (clip != null) {
            // Only the first item of the clip is printed.
            System.out.println("== clipboard " + clip.getItemAt(0).getText());
        }
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            System.out.println("== broadcast " + broadcast + " " + broadcast.getExtras());
        }
        // Received files are all listed; saved files only when launch.pick is set, and only those
        // written since the run began.
        files("received", new File(ShareUtils.getFileSavedDir()), null);
        if (!prop("launch.pick", "").isEmpty()) {
            files("saved", new File(Device.STORAGE, prop("launch.pick", "")), start);
        }
        // Lists the activities marked finishing at the end; services and open activities are not
        // listed.
        for (Object component : started) {
            if (component instanceof Activity && ((Activity) component).isFinishing()) {
                System.out.println("== finished " + component.getClass().getName());
            }
        }
    }

    /** Prints each file under the folder (written since, if given), as a file manager would list it. */
    private static void files(String label, File dir, Instant since) throws IOException {
        // A missing folder prints nothing; paths are sorted, each printed with its size in bytes.
        if (dir.isDirectory()) {
            try (Stream<Path> paths = Files.walk(dir.toPath())) {
                paths.filter(Files::isRegularFile).filter(path -> since == null
                    || path.toFile().lastModified() >= since.toEpochMilli()).sorted().forEach(path ->
                    System.out.println("== " + label + " " + path + " (" + path.toFile().length() + " B)"));
            }
        }
    }
}
