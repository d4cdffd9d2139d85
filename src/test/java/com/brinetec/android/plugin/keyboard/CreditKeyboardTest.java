/*
 * Robolectric tests that open the CVN keyboard over a real host activity with show2 and drive it
 * through its views, found by resource name. Each test starts from a freshly shown keyboard whose
 * bridge callback stores its last call in received, so a null there shows the bridge was never
 * called. pickExpiry confirms a date in the picker, and type taps digit keys found by their
 * labels. The first test decrypts the text the bridge received and checks the plain text.
 */
package com.brinetec.android.plugin.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinetec.android.plugin.BrinetecPluginLoadingActivity;
import com.brinetec.android.plugin.bridge.JsBridge;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The card CVN keyboard opened by the plug-in host through show2, and its input rules. */
@RunWith(RobolectricTestRunner.class)
public class CreditKeyboardTest {
    private BrinetecPluginLoadingActivity host;
    private CreditKeyboard keyboard;
    /** The bridge's last call: name, code, msg, length, text; null while none came. */
    private Object[] received;

    @Before
    public void showKeyboard() {
        host = Robolectric.buildActivity(BrinetecPluginLoadingActivity.class).setup().get();
        JsBridge bridge = new JsBridge();
        bridge.setCallback(new JsBridge.Callback() {
            @Override
            public void onJsMethod(String funcName, int code, String msg, int length, String text) {
                received = new Object[] {funcName, code, msg, length, text};
            }
        });
        // The tests show 3 to be the shortest CVN accepted and 4 the most digits typed, and the S1
        // passed here returns at the end of the plain text.
        keyboard = CreditKeyboard.show2(host, host.getWindow().getDecorView(), "onCvn", bridge, 3, 4, "S1");
    }

    private View view(String id) {
        return keyboard.getContentView().findViewById(
                host.getResources().getIdentifier(id, "id", host.getPackageName()));
    }

    /** Taps the key that shows the digit, wherever the shuffle put it. */
    private void type(String digits) {
        for (char c : digits.toCharArray()) {
            // Keys can be shuffled, so each character scans the ten digit buttons for the one with
            // that label. A character with no matching key is skipped without error.
            for (int i = 0; i <= 9; i++) {
                Button key = (Button) view("brinetec_digit_" + i);
                if (key.getText().toString().equals(String.valueOf(c))) {
                    key.performClick();
                    break;
                }
            }
        }
    }

    private void pickExpiry(int year, int month) {
        view("brinetec_ckb_vail").performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so June is passed as 5. The day does not appear in
        // the field.
        picker.updateDate(year, month - 1, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending work so the positive click's effects land before the
        // caller reads the field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String typed() {
        return ((TextView) view("brinetec_keyboard_password")).getText().toString();
    }

    private static String decrypt(String packageName, String text) throws Exception {
        // The AES-128 key is the first 16 bytes of the SHA-256 hash of the package name. The
        // cipher text arrives as Base64 without line breaks.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(packageName.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"));
        return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
    }

    @Test
    public void confirmSendsEncryptedExpiryAndCvnToBridge() throws Exception {
        assertTrue(keyboard.isShowing());
        pickExpiry(2031, 6);
        // June 2031 is shown as 06/31, a two-digit month and year.
        assertEquals("06/31", ((TextView) view("brinetec_ckb_vail")).getText().toString());
        type("123");
        view("brinetec_confirm_keyboard").performClick();

        assertFalse(keyboard.isShowing());
        assertEquals("onCvn", received[0]);
        assertEquals(0, received[1]);
        assertEquals(3, received[3]);
        // The plain text joins 07, the expiry 0631, the typed 123 and the S1 given to show2.
        assertEquals("07" + "0631123" + "S1", decrypt(host.getPackageName(), (String) received[4]));
    }

    @Test
    public void confirmWithoutExpiryAsksForIt() {
        type("123");
        view("brinetec_confirm_keyboard").performClick();

        // A missing expiry is caught with a toast, the bridge is not called and the keyboard stays
        // open.
        assertEquals("请点击输入有效期", ShadowToast.getTextOfLatestToast());
        assertNull(received);
        assertTrue(keyboard.isShowing());
    }

    @Test
    public void confirmWithShortCvnNamesTheLength() {
        pickExpiry(2031, 6);
        type("12");
        view("brinetec_confirm_keyboard").performClick();

        // Two digits are below the minimum of 3, so confirm is refused with a toast.
        assertEquals("CVN位数不宜小于3位", ShadowToast.getTextOfLatestToast());
        assertNull(received);
        assertTrue(keyboard.isShowing());
    }

    @Test
    public void typingStopsAtMaxLengthAndDeleteRemovesThenClears() {
        type("12345");
        // The fifth digit is dropped once 4 have been typed.
        assertEquals("1234", typed());
        view("brinetec_digit_clear").performClick();
        // Each clear tap removes the last digit: 1234 becomes 123, then 12 and 1, and finally an
        // empty field.
        assertEquals("123", typed());
        view("brinetec_digit_clear").performClick();
        view("brinetec_digit_clear").performClick();
        assertEquals("1", typed());
        view("brinetec_digit_clear").performClick();
        assertEquals("", typed());
    }
}
