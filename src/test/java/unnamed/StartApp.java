package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.kiosphoto.frame.cool.eurotruck.R;
import com.kiosphoto.frame.cool.eurotruck.ad.ExitActivity;
import com.kiosphoto.frame.cool.eurotruck.ad.StartActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program under Robolectric, its host, as the launcher does, opens the three lists in
 * turn and prints their visible rows. Not a test: surefire runs it only when named, by
 * mvn -B test -Dtest=StartApp -Dserver.url=http://127.0.0.1:8089/
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        final ExitActivity exit = exit(launch());
        for (int id : new int[]{R.id.home, R.id.media_edit, R.id.new_apps}) {
            Button button = exit.findViewById(id);
            button.performClick();
            waitFor(() -> list(exit).getAdapter() != null);
            System.out.println("== " + button.getText());
            for (String row : rows(exit)) {
                if (!row.isEmpty()) {
                    System.out.println(row);
                }
            }
        }
    }

    /** Starts StartActivity with the launcher's intent and returns the intent that it starts. */
    static Intent launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return shadowOf(Robolectric.buildActivity(StartActivity.class, main).setup().get()).getNextStartedActivity();
    }

    static ExitActivity exit(Intent intent) {
        return Robolectric.buildActivity(ExitActivity.class, intent).setup().get();
    }

    /** Idles the main looper, where replies are delivered, until done or about five seconds pass. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(25);
        }
    }

    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerview);
    }

    /** The shown list's item views, each created and bound by its adapter. */
    @SuppressWarnings("unchecked")
    static List<View> items(Activity activity) {
        RecyclerView list = list(activity);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> items = new ArrayList<>();
        for (int p = 0; adapter != null && p < adapter.getItemCount(); p++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(p));
            adapter.bindViewHolder(holder, p);
            items.add(holder.itemView);
        }
        return items;
    }

    /** Each item's texts joined by " | ", or "" for a hidden item. */
    static List<String> rows(Activity activity) {
        List<String> rows = new ArrayList<>();
        for (View item : items(activity)) {
            List<String> texts = new ArrayList<>();
            if (item.getVisibility() == View.VISIBLE) {
                collect(item, texts);
            }
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
