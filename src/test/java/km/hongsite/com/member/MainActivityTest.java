package km.hongsite.com.member;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void startWithoutLoginOpensLogin() {
        server.reply("Index", "index_json", "{\"status\":0,\"nologin\":1}");
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertEquals("", server.last("Index", "index_json").cookie);
    }
}
