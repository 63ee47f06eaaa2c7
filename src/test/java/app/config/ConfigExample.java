/*
 * Writes server addresses, a guid and two display flags through one Config, then prints what a
 * second Config on the same name reads back.
 */
package app.config;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Uses Config as an app would, with Robolectric standing in for Android: sets a few settings,
 * then reads them back through a new Config, as after a restart. Run it with
 * mvn -B -q test -Dtest=ConfigExample
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigExample {
    @Test
    public void run() {
        Config config = new Config(RuntimeEnvironment.getApplication(), "example");
        config.setServerAddresses(new ServerAddresses("1", "0",
            new ArrayList<>(Arrays.asList("https://one.localhost", "https://two.localhost"))));
        config.setGuid("example-guid");
        // Flags come as key=value pairs separated by semicolons. Here 0 turns showHeaderView off
        // and 1 turns showActionBar on.
        config.applyConfigFlags("showheaderview=0;showactionbar=1");

        // Stands in for a restart: the printed values show what the first instance actually saved,
        // not what it held in memory.
        Config restarted = new Config(RuntimeEnvironment.getApplication(), "example");
        System.out.println("server addresses: " + restarted.getServerAddressList());
        System.out.println("guid: " + restarted.getGuid());
        System.out.println("show header view: " + restarted.showHeaderView);
        System.out.println("show action bar: " + restarted.showActionBar);
    }
}
