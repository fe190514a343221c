/*
 * Host of the app here: Robolectric stands in for a device. AppHost starts the stand-in REST
 * server (stubs/server), points the app at it and opens the launcher the way Android would, then
 * prints what the screen shows. Run it with the command in README.md.
 */
package host;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimebex.activity.HomeActivity;
import com.brimebex.webservice.RestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(0);
        System.setProperty(RestClient.BASE_URL_PROPERTY, server.baseUrl());
        HomeActivity launcher = Robolectric.buildActivity(HomeActivity.class).setup().get();
        System.out.println("API server: " + server.baseUrl());
        System.out.println("Screen " + launcher.getClass().getSimpleName() + ":");
        print(launcher.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
