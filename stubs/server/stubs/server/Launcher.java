// The start command's host: it starts the stub server, points the app's settings at it, opens
// MainActivity under Robolectric as a user would open the app, and prints what the first screen
// shows. Run it with `mvn -q test-compile exec:exec` (see README).
package stubs.server;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.velnolix.app.MainActivity;
import com.velnolix.app.R;
import com.velnolix.config.Config;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void open() throws Exception {
        StubServer server = StubServer.start(0);
        Config.SERVER_URL = server.url();
        Config.DIRECTIONS_URL = server.directionsUrl();
        System.out.println("Stub server on " + server.url());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListFragment front = (ListFragment) activity.getSupportFragmentManager().findFragmentByTag("frontpageFragment");
        ListFragment menu = (ListFragment) activity.getSupportFragmentManager().findFragmentByTag("menuFragment");
        // the replies arrive on the main looper, which Robolectric runs only when asked
        for (int i = 0; i < 200 && (front.getListAdapter().getCount() == 0 || menu.getListAdapter().getCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        System.out.println("Title: " + activity.getTitle());
        ListAdapter stores = front.getListAdapter();
        for (int i = 0; i < stores.getCount(); i++) {
            View row = stores.getView(i, null, front.getListView());
            StringBuilder stars = new StringBuilder();
            for (int id : new int[] {R.id.star_0, R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4}) {
                ImageView star = row.findViewById(id);
                stars.append(shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.star ? '*' : '.');
            }
            System.out.println((i + 1) + ". " + ((TextView) row.findViewById(R.id.store_name)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.store_address)).getText() + " | " + stars);
        }
        StringBuilder categories = new StringBuilder("Side menu: ");
        for (int i = 0; i < menu.getListAdapter().getCount(); i++) {
            categories.append(i > 0 ? ", " : "").append(menu.getListAdapter().getItem(i));
        }
        System.out.println(categories);
        server.stop();
    }
}
