package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.ad.wrapper.Wrapper;
import com.lorvavex.SubwaySimulator3MoscowEdition.UnityPlayerActivity;
import com.ssd.utils.Substrate;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android does and drives its two clocks: Rx timers run on real threads, while
 * handlers and the main looper run on Robolectric's clock, which pump advances alongside.
 */
public final class TestApp {
    private static final List<Map<String, Object>> EVENTS = new CopyOnWriteArrayList<>();
    private static boolean subscribed;

    private TestApp() {
    }

    /** Every event seen on Wrapper.events since subscribe(). */
    public static List<Map<String, Object>> events() {
        return EVENTS;
    }

    public static synchronized void subscribe() {
        if (!subscribed) {
            subscribed = true;
            Wrapper.events.subscribe(EVENTS::add);
        }
    }

    /** Builds UnityPlayerActivity through create, start, post-create, resume and visible. */
    public static ActivityController<UnityPlayerActivity> start() {
        subscribe();
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    /** Sleeps in small steps, running the main looper with its clock advanced by each step. */
    public static void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        } while (System.currentTimeMillis() < end);
    }

    /** Pumps until the condition holds; false when it still fails after the timeout. */
    public static boolean await(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            pump(20);
        }
        return true;
    }

    /** Pumps until an event with this id was seen, and returns the first one (null if none). */
    public static Map<String, Object> awaitEvent(String id, long timeoutMillis) {
        await(() -> find(id) != null, timeoutMillis);
        return find(id);
    }

    /** The banner's Substrate over the activity's content, or null when the banner never started. */
    public static Substrate substrate(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof Substrate) {
                return (Substrate) content.getChildAt(i);
            }
        }
        return null;
    }

    private static Map<String, Object> find(String id) {
        for (Map<String, Object> event : EVENTS) {
            if (id.equals(event.get("id"))) {
                return event;
            }
        }
        return null;
    }
}
