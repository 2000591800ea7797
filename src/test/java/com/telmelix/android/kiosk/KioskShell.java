package com.telmelix.android.kiosk;

import android.app.Activity;

import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.stub.BackendStub;
import com.telmelix.android.kiosk.ui.base.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * The app's start command (see README): starts the app under Robolectric as Android would
 * (VirtuKiosk, then SplashActivity), prints each screen's visible texts with a PNG screenshot, and
 * takes commands from standard input:
 * <pre>
 *   tap TEXT | tap #id     taps a visible view, where a finger on its middle would
 *   tap "HINT"             taps the input with that hint (an input without an id)
 *   tap [LINE]             taps the view of that screen line, where a text repeats
 *   tap TEXT x5            taps five times in a row, quickly (e.g. #v_hidden_settings)
 *   type #id|"HINT" TEXT   types into an input
 *   swipe TEXT|#id left    swipes across the list holding that view (left, right, up, down)
 *   scan TEXT              a keyboard-wedge barcode scanner reads TEXT (its keys go to the screen)
 *   back                   the back key
 *   allow | deny           answers the system's permission request
 *   wait SECONDS           lets the app work (network, timers) for a while
 *   show                   prints the screen again
 *   push NAME=VALUE ...    a message from Google's push service (FCM) with these data pairs,
 *                          e.g. push id=5 cmd=show.kiosk.id: a remote command
 *   quit
 * </pre>
 * With -Dkiosk.backend=on (the default) it first starts the backend stand-in (stubs/backend) on a
 * free loopback port and points the app's account domain setting at it, as an admin would on the
 * domain screen; with off, the domain stays the app's own and no backend is reachable.
 * Not a test: surefire leaves it alone (its name has no Test in it); JUnitCore runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class KioskShell {

    @Test
    public void run() throws Exception {
        File shots = new File(System.getProperty("kiosk.screens", "target/screens"));

        if ("portrait".equals(System.getProperty("kiosk.screen"))) {
            // a kiosk screen standing upright, as the vertical themes (4, 5, 7, 9) want it
            RuntimeEnvironment.setQualifiers("w800dp-h1280dp-port-mdpi");
        }
        BackendStub backend = null;
        if (!"off".equals(System.getProperty("kiosk.backend", "on"))) {
            backend = BackendStub.start(0, new File("stubs/backend/data"), new File("target/backend-stub"));
            backend.trustForClients();
            backend.setKioskTheme(Integer.getInteger("kiosk.theme", 1));
            // no: the kiosk is known but not assigned yet, so the app shows its register screen
            backend.setKioskAssigned(!"no".equals(System.getProperty("kiosk.assigned")));
            SettingHelper.setAccountDomain(RuntimeEnvironment.getApplication(), backend.domainSetting());
            System.out.println("(backend stand-in at " + backend.baseUrl() + ", what the app sends: "
                    + new File(backend.workDir(), "received") + ")");
        }

        String usbPrinter = System.getProperty("kiosk.usb.printer");
        if (usbPrinter != null) {
            // a USB printer (vendor:product ids) is plugged in, and the kiosk's config turns printing on
            String[] ids = usbPrinter.split(":");
            org.robolectric.Shadows.shadowOf((android.hardware.usb.UsbManager) RuntimeEnvironment.getApplication()
                    .getSystemService(android.content.Context.USB_SERVICE)).addOrUpdateUsbDevice(
                    AppDriver.usbPrinter(Integer.parseInt(ids[0]), Integer.parseInt(ids[1])), true);
            if (backend != null) {
                backend.setKioskPrint("{\"printer\": \"on\"}");
            }
            System.out.println("(USB printer " + usbPrinter + " attached; what it prints: " + System.getProperty("kiosk.printer.output") + ")");
        }

        AppDriver app = new AppDriver();
        app.start(SplashActivity.class);
        show(app, shots);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            String[] words = line.split("\\s+", 3);
            String command = words[0].toLowerCase();
            if (command.equals("quit")) {
                break;
            } else if (command.equals("tap") && words.length > 1) {
                String target = line.substring(line.indexOf(' ') + 1);
                // "tap #v_hidden_settings x5": that many taps in a row, quickly
                java.util.regex.Matcher repeat = java.util.regex.Pattern.compile("(.+)\\s+x(\\d+)").matcher(target);
                int times = repeat.matches() ? Integer.parseInt(repeat.group(2)) : 1;
                target = repeat.matches() ? repeat.group(1) : target;
                if (!app.tap(target, times)) {
                    System.out.println("(nothing visible to tap: " + target + ")");
                }
            } else if (command.equals("type") && words.length > 2) {
                // an input's hint in quotes may hold spaces: type "Your name" Ann
                java.util.regex.Matcher quoted = java.util.regex.Pattern.compile("\\S+\\s+(\"[^\"]*\")\\s+(.+)").matcher(line);
                String target = quoted.matches() ? quoted.group(1) : words[1];
                if (!app.type(target, quoted.matches() ? quoted.group(2) : words[2])) {
                    System.out.println("(no input to type into: " + target + ")");
                }
            } else if (command.equals("swipe") && words.length > 2) {
                String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
                String direction = line.substring(line.lastIndexOf(' ') + 1).toLowerCase();
                if (!app.swipe(target, direction)) {
                    System.out.println("(nothing there scrolls " + direction + ": " + target + ")");
                }
            } else if (command.equals("scan") && words.length > 1) {
                app.keys(line.substring(line.indexOf(' ') + 1));
            } else if (command.equals("back")) {
                app.back();
            } else if (command.equals("allow") || command.equals("deny")) {
                if (!app.answerPermissions(command.equals("allow"))) {
                    System.out.println("(the system asks for nothing now)");
                }
            } else if (command.equals("wait")) {
                app.settle((long) (1000 * Double.parseDouble(words.length > 1 ? words[1] : "3")));
            } else if (command.equals("push")) {
                java.util.Map<String, String> data = new java.util.LinkedHashMap<>();
                for (String pair : line.substring(4).trim().split("\\s+")) {
                    String[] nameValue = pair.split("=", 2);
                    data.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
                }
                app.push(data);
                // what the current screen holds back stays here
                System.out.println("(commands queued: " + com.telmelix.android.kiosk.storage.sqlite.DatabaseClient
                        .getCommandsQueue(RuntimeEnvironment.getApplication()) + ")");
            } else if (!command.equals("show")) {
                System.out.println("(commands: tap TEXT|#id|\"HINT\"|[LINE] [xN], type #id|\"HINT\" TEXT, swipe TEXT|#id left|right|up|down, scan TEXT, back, allow, deny, wait SECONDS, push NAME=VALUE ..., show, quit)");
                continue;
            }
            show(app, shots);
        }
        if (backend != null) {
            backend.stop();
        }
    }

    private static void show(AppDriver app, File shots) throws Exception {
        Activity activity = app.current();
        for (String text : app.screenTexts()) {
            System.out.println(text);
        }
        if (activity != null) {
            System.out.println("(screenshot: " + app.screenshot(shots) + ")");
        }
        System.out.println();
        System.out.flush();
    }
}
