import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.brinetec.android.plugin.BrinetecPluginLoadingActivity;
import com.brinetec.android.plugin.bridge.JsBridge;
import com.brinetec.android.plugin.keyboard.CreditKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The plug-in host's part for the card CVN keyboard: the host activity opens the keyboard through
 * show2 with a bridge, the user picks the expiry, types the CVN and confirms, and the host prints
 * what the bridge receives. Run: mvn -q test -Dtest=KeyboardExample
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardExample {

    @Test
    public void run() {
        BrinetecPluginLoadingActivity host =
                Robolectric.buildActivity(BrinetecPluginLoadingActivity.class).setup().get();
        JsBridge bridge = new JsBridge();
        bridge.setCallback(new JsBridge.Callback() {
            @Override
            public void onJsMethod(String funcName, int code, String msg, int length, String text) {
                System.out.println("host: bridge " + funcName + " code=" + code + " msg=" + msg
                        + " length=" + length + " text=" + text);
            }
        });
        // The keyboard is anchored to the host's decor view; the bridge receives what is
        // confirmed.
        CreditKeyboard keyboard = CreditKeyboard.show2(host, host.getWindow().getDecorView(),
                "onCvn", bridge, 3, 4, "session-1");
        View keys = keyboard.getContentView();

        // The user taps the expiry field and picks June 2031 in the date picker.
        keys.findViewById(id(host, "brinetec_ckb_vail")).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is 0-based, so 5 is June; the expiry field then shows "06/31".
        picker.updateDate(2031, 5, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper before the keys are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The user types 123 on the shuffled keys and confirms.
        for (char c : "123".toCharArray()) {
            // The key layout is shuffled, so the key whose label is the digit is searched for
            // among 0 to 9.
            for (int i = 0; i <= 9; i++) {
                Button key = (Button) keys.findViewById(id(host, "brinetec_digit_" + i));
                // A key is clicked only if its label is exactly this digit.
                if (key.getText().toString().equals(String.valueOf(c))) {
                    key.performClick();
                    break;
                }
            }
        }
        keys.findViewById(id(host, "brinetec_confirm_keyboard")).performClick();
        // Shows whether confirming closed the keyboard.
        System.out.println("host: keyboard showing=" + keyboard.isShowing());
    }

    private static int id(BrinetecPluginLoadingActivity host, String name) {
        // The ids are resolved by name in the host's package at run time.
        return host.getResources().getIdentifier(name, "id", host.getPackageName());
    }
}
