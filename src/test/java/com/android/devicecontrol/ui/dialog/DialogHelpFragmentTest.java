package com.android.devicecontrol.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.R;
import com.android.devicecontrol.ui.models.Card;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Checks the help dialog's PIN checks and that its texts survive the activity being rebuilt.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogHelpFragmentTest {

    @Test
    public void pinErrorsAreShownAndTheDeviceStaysLocked() {
        Application app = DeviceControl.getInstance();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Card card = new Card(Card.CARD_TYPE_DEFAULT, "Unlock", null, Card.CATEGORY_CONTACTS, Card.CARD_UNLOCK);
        card.qrCodeValue = "+1 555 0100";
        DialogHelpFragment fragment = DialogHelpFragment.newInstance(card);
        fragment.show(activity.getSupportFragmentManager(), "pin");
        ShadowLooper.idleMainLooper();
        Dialog dialog = fragment.getDialog();
        assertTrue(dialog.findViewById(R.id.lock_options).isShown());
        // For the unlock card, subTitle22 shows four characters.
        assertEquals(4, ((TextView) dialog.findViewById(R.id.subTitle22)).getText().length());

        TextView pin = dialog.findViewById(R.id.edT);
        TextView error = dialog.findViewById(R.id.txError);
        // None of these can be the unlock PIN: empty, not four digits, not a valid value.
        String[] pins = {"", "123", "-123"};
        int[] errors = {R.string.error_pin_empty, R.string.error_pin_4d, R.string.error_pin_inv_value};
        for (int i = 0; i < pins.length; i++) {
            pin.setText(pins[i]);
            dialog.findViewById(R.id.btUnlock).performClick();
            assertEquals(app.getString(errors[i]), error.getText().toString());
            // After every rejected PIN the error stays visible and the dialog stays open.
            assertTrue(error.isShown());
        }
        assertTrue(dialog.isShowing());
        // Neither a LOCK_UNLOCK_DEVICE broadcast nor a started service with that action may have
        // gone out.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertNotEquals("LOCK_UNLOCK_DEVICE", sent.getAction());
        }
        Intent started;
        // getNextStartedService removes each intent it returns, so the loop ends once the queue is
        // empty.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            assertNotEquals("LOCK_UNLOCK_DEVICE", started.getAction());
        }
    }

    @Test
    public void theCallDialogShowsTheSameTextsWhenRebuiltOnRotation() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        Card card = new Card(Card.CARD_TYPE_DEFAULT, "Call us", null, Card.CATEGORY_CONTACTS, Card.CARD_CONTACTS_CALL);
        card.qrCodeValue = "+1 555 0100";
        // The six-digit code is shown in two groups of three: "482913" becomes "482-913".
        card.pairedCode = "482913";
        DialogHelpFragment.newInstance(card).show(controller.get().getSupportFragmentManager(), "call");
        ShadowLooper.idleMainLooper();
        // recreate destroys and rebuilds the activity; the fragment is found again by its tag, so
        // its texts must come back from its saved state.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ((DialogHelpFragment) controller.get().getSupportFragmentManager().findFragmentByTag("call")).getDialog();
        assertEquals("482-913", ((TextView) dialog.findViewById(R.id.subTitle22)).getText().toString());
        assertEquals("Call our support line: +1 555 0100", ((TextView) dialog.findViewById(R.id.subTitle1)).getText().toString());
    }
}
