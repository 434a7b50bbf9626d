/*
 * Shows a help dialog for one Card, which arrives through the fragment arguments, with a title,
 * subtitles and a QR code chosen by the card's cardInfo value. onCreateDialog inflates the layout
 * and fills the Card's dialog text fields in one switch branch per card kind. It then reads those
 * fields back to set the title, the first subtitle and the QR image. The call branch shows the
 * paired code grouped by getFormattedPairedCode, and the manual unlock branch shows a code from a
 * CodePinGenerator and reveals the PIN entry views. A PIN typed there is checked by that same
 * generator instance, and when it is accepted, unlockDevice either starts DeviceControlService or
 * broadcasts to it.
 */
package com.android.devicecontrol.ui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.DialogFragment;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.R;
import com.android.devicecontrol.services.DeviceControlService;
import com.android.devicecontrol.ui.models.Card;
import com.android.devicecontrol.utils.CodePinGenerator;
import com.android.devicecontrol.utils.Utils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public class DialogHelpFragment extends DialogFragment {


    /**
     * Key under which newInstance stores the Card and onCreateDialog reads it back. Because the
     * Card lives in the arguments Bundle, the framework restores it when it recreates the
     * fragment.
     */
    private static String EXTRA_ITEM = "extra_item";

    /**
     * The Card being shown. Its dialog text, paired code and QR value are overwritten in place
     * while the dialog is built.
     */
    private Card cardItem;
    /**
     * Kept as a field so the code generated in the manual unlock branch and the later check in
     * onButtonUnlockClicked go through one instance.
     */
    private CodePinGenerator codePinGenerator;

    /**
     * Shows the message returned by a failed PIN check and is hidden again after a successful one.
     */
    TextView txError;

    /**
     * Shown together with unlockOption2 only in the manual unlock branch; every other branch hides
     * both.
     */
    View unlockOptions;

    View unlockOption2;

    /**
     * Visible in every branch except manual unlock, where btCancel dismisses the dialog instead.
     */
    Button btBack;

    /**
     * Label above mSubTitle22. The value shown below it is the paired code, the generated code or
     * qrCodeValue, depending on the branch.
     */
    TextView mSubTitle2;

    TextView mSubTitle22;

    /**
     * Passes the Card in the arguments rather than through a constructor, so a fragment the
     * framework recreates still has it.
     */
    public static DialogHelpFragment newInstance(Card itemContent) {

        DialogHelpFragment fragment = new DialogHelpFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_ITEM, itemContent);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Strips spaces and dashes, then inserts a dash after every third character, e.g. "12 34 567"
     * becomes "1234567" and then "123-456-7". No dash is added at the end, because a dash is only
     * written before the next character.
     */
    private String getFormattedPairedCode() {
        if (cardItem.pairedCode.contains(" ") || cardItem.pairedCode.contains("-")) {
            // The result is also written back into the card, so the dashes of an earlier build are
            // stripped too and the grouping always starts from the digits alone.
            cardItem.pairedCode = cardItem.pairedCode.replace(" ", "").replace("-", "");
        }

        StringBuilder sb = new StringBuilder();
        // Counts characters in the current group. It is reset when a dash is written, so a dash
        // only ever sits between two groups.
        int count = 0;
        for (int i = 0; i < cardItem.pairedCode.length(); i++) {

            if (count == 3) {
                sb.append('-');
                count = 0;
            }

            sb.append(cardItem.pairedCode.charAt(i));
            count++;
        }

        return sb.toString();
    }

    private SpannableStringBuilder format(View itemView, String text, int attr1, int attr2) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int indexOf = text.indexOf(":");
        builder.setSpan(new TextAppearanceSpan(itemView.getContext(), attr1), 0, indexOf + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new TextAppearanceSpan(itemView.getContext(), attr2), indexOf + 1,
                text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view =
                LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.dialog_layout2,
                        null);

        // Needs a Card under EXTRA_ITEM, which newInstance always puts there; it must be read
        // before the switch below uses cardInfo.
        cardItem = (Card) getArguments().get(EXTRA_ITEM);

        if (codePinGenerator == null) {
            codePinGenerator = new CodePinGenerator();
        }

        unlockOptions = view.findViewById(R.id.lock_options);
        unlockOption2 = view.findViewById(R.id.lock_options1);

        txError = view.findViewById(R.id.txError);
        mSubTitle2 = view.findViewById(R.id.subTitle2);
        mSubTitle22 = view.findViewById(R.id.subTitle22);

        btBack = view.findViewById(R.id.btBack);

        btBack.setText(getString(R.string.back_button));

        btBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The listener reads mEdT at click time, so it validates whatever the user has typed, not
        // the empty text present at build time.
        EditText mEdT = view.findViewById(R.id.edT);
        mEdT.setHint(getString(R.string.insert_pin));
        Button btUnlock = view.findViewById(R.id.btUnlock);

        btUnlock.setText(getString(R.string.bt_unlock));
        btUnlock.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onButtonUnlockClicked(mEdT.getText().toString());
            }
        });

        Button btCancel = view.findViewById(R.id.btCancel);
        btCancel.setText(getString(R.string.bt_cancel_lock));
        btCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Each branch sets dialogTitle and dialogSubtitle1, which are read after the switch. A
        // cardInfo that matches no case leaves them as the Card already held them.
        switch (cardItem.cardInfo) {

            // call support, show paired code
            case Card.CARD_CONTACTS_CALL:
                Utils.sendOpenSocketCommand(getActivity(), true);

                // TextUtils.isEmpty also treats null as empty, so a missing code shows the
                // placeholder string. A present one is grouped, e.g. "123456789" becomes
                // "123-456-789".
                if (!TextUtils.isEmpty(cardItem.pairedCode)) {
                    cardItem.pairedCode = getFormattedPairedCode();
                } else {
                    cardItem.pairedCode = getString(R.string.paired_code_not);
                }

                cardItem.dialogTitle = getString(R.string.call_dialog_title);
                cardItem.dialogSubtitle1 = getString(R.string.call_dialog_subtitle, String.valueOf(cardItem.qrCodeValue).replace("tel://", ""));
                cardItem.dialogSubtitle2 = getString(R.string.paired_code_label, "");

                if (cardItem.qrCodeValue != null && !cardItem.qrCodeValue.contains("tel://")) {
                    cardItem.qrCodeValue = "tel:" + "//" + cardItem.qrCodeValue;
                }

                mSubTitle2.setText(cardItem.dialogSubtitle2);
                mSubTitle22.setText(cardItem.pairedCode);

                unlockOptions.setVisibility(View.GONE);
                unlockOption2.setVisibility(View.GONE);
                btBack.setVisibility(View.VISIBLE);
                break;

            // manual unlock with a generated code
            case 9:

                cardItem.dialogTitle = getString(R.string.card_item_manual_unlock);
                cardItem.dialogSubtitle1 = getString(R.string.call_dialog_subtitle,
                        String.valueOf(cardItem.qrCodeValue).replace("tel://", ""));

                if (cardItem.qrCodeValue != null && !cardItem.qrCodeValue.contains("tel://")) {
                    cardItem.qrCodeValue = "tel:" + "//" + cardItem.qrCodeValue;
                }

                if (codePinGenerator == null) {
                    codePinGenerator = new CodePinGenerator();
                }

                // Must run before getGeneratedCode below and before any PIN is validated. A fresh
                // code is made each time this dialog is created.
                codePinGenerator.generateCode();

                cardItem.dialogSubtitle2 = getString(R.string.unlock_label, "");

                // Removes newlines so the label text is a single line.
                cardItem.dialogSubtitle2 = cardItem.dialogSubtitle2.replace("\n", "");
                mSubTitle2.setText(cardItem.dialogSubtitle2);
                mSubTitle22.setText(codePinGenerator.getGeneratedCode());

                unlockOptions.setVisibility(View.VISIBLE);


                unlockOption2.setVisibility(View.VISIBLE);
                btBack.setVisibility(View.GONE);
                break;

            // FAQ
            case Card.CARD_INFO_FAQ:

                cardItem.dialogTitle = getString(R.string.card_item_faq);
                cardItem.dialogSubtitle2 = getString(R.string.url_dialog_subtitle2, "");
                cardItem.dialogSubtitle1 = getString(R.string.faq_dialog_subtitle);
                cardItem.dialogSubtitle2 = cardItem.dialogSubtitle2.replace("\n", "");
                mSubTitle2.setText(cardItem.dialogSubtitle2);
                // The URL in qrCodeValue is shown as text here and is also encoded into the QR
                // image after the switch.
                mSubTitle22.setText(cardItem.qrCodeValue);

                unlockOptions.setVisibility(View.GONE);
                unlockOption2.setVisibility(View.GONE);
                btBack.setVisibility(View.VISIBLE);

                break;

            // manual
            case Card.CARD_INFO_MANUAL:

                cardItem.dialogTitle = getString(R.string.card_item_manual);
                cardItem.dialogSubtitle2 = getString(R.string.url_dialog_subtitle2, "");
                cardItem.dialogSubtitle1 = getString(R.string.manual_dialog_subtitle);
                cardItem.dialogSubtitle2 = cardItem.dialogSubtitle2.replace("\n", "");
                mSubTitle2.setText(cardItem.dialogSubtitle2);
                mSubTitle22.setText(cardItem.qrCodeValue);

                unlockOptions.setVisibility(View.GONE);
                unlockOption2.setVisibility(View.GONE);
                btBack.setVisibility(View.VISIBLE);
                break;

            // terms
            case Card.CARD_TERMS_CONDITIONS:

                cardItem.dialogTitle = getString(R.string.card_item_terms);
                cardItem.dialogSubtitle2 = getString(R.string.url_dialog_subtitle2, "");
                cardItem.dialogSubtitle1 = getString(R.string.terms_dialog_subtitle);
                cardItem.dialogSubtitle2 = cardItem.dialogSubtitle2.replace("\n", "");
                mSubTitle2.setText(cardItem.dialogSubtitle2);
                mSubTitle22.setText(cardItem.qrCodeValue);

                unlockOptions.setVisibility(View.GONE);
                unlockOption2.setVisibility(View.GONE);
                btBack.setVisibility(View.VISIBLE);
                break;

            // e-mail
            case Card.CARD_CONTACTS_EMAIL:
                cardItem.dialogTitle = getString(R.string.email_dialog_title);
                cardItem.dialogSubtitle2 = getString(R.string.email_dialog_subtitle2, "");
                cardItem.dialogSubtitle1 = getString(R.string.email_dialog_subtitle);
                // Unlike the FAQ, manual and terms branches, this one keeps any newlines in the
                // label.
                mSubTitle2.setText(cardItem.dialogSubtitle2);
                mSubTitle22.setText(cardItem.qrCodeValue);

                unlockOptions.setVisibility(View.GONE);
                unlockOption2.setVisibility(View.GONE);
                btBack.setVisibility(View.VISIBLE);
                break;
        }

        ((TextView) view.findViewById(R.id.title)).setText(
                cardItem.dialogTitle.toUpperCase());

        TextView subTitle = view.findViewById(R.id.subTitle1);

        subTitle.setText(cardItem.dialogSubtitle1);

        // The QR image is drawn only for a non-empty value. On a WriterException the stack trace
        // is printed and the ImageView keeps whatever the layout gave it.
        if (!TextUtils.isEmpty(cardItem.qrCodeValue)) {
            ImageView qrCode = view.findViewById(R.id.qrCode);
            RoundedBitmapDrawable bitmapDrawable = null;

            try {
                bitmapDrawable = generateQRCode(cardItem.qrCodeValue);
                qrCode.setImageDrawable(bitmapDrawable);

            } catch (WriterException e) {
                e.printStackTrace();
            }
        }

        // The AlertDialog adds no buttons of its own, so every action comes from the buttons wired
        // up in the inflated layout.
        return new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Dialog_Alert)
                .setView(view)
                .create();
    }

    /**
     * An empty or null result from validatePin counts as acceptance: the error is hidden and the
     * device unlock runs. Any other result is the message shown in txError.
     */
    private void onButtonUnlockClicked(String pin) {
        String pinRes = codePinGenerator.validatePin(pin);
        if (TextUtils.isEmpty(pinRes)) {
            txError.setVisibility(View.GONE);
            unlockDevice();

        } else {
            txError.setText(pinRes);
            txError.setVisibility(View.VISIBLE);
        }
    }

    private void unlockDevice() {
        // Network state is read once and sent as EXTRA_SEND_LOCK_STATUS on whichever path is
        // taken.
        boolean isConnected = Utils.isNetworkAvailableAndConnected();

        // Both paths send the same action and extras. A service that is not running gets them as
        // its start intent, and a running one gets them by broadcast.
        if (!Utils.checkIsServiceRunning(DeviceControl.getInstance(), DeviceControlService.class)) {
            Intent intent = new Intent(DeviceControl.getInstance(), DeviceControlService.class);
            intent.setAction("LOCK_UNLOCK_DEVICE");
            intent.putExtra("EXTRA_LOCK_UNLOCK", false);
            intent.putExtra("EXTRA_SEND_LOCK_STATUS", isConnected);
            DeviceControl.getInstance().startService(intent);
        } else {
            Intent intent = new Intent("LOCK_UNLOCK_DEVICE");
            intent.setAction("LOCK_UNLOCK_DEVICE");
            intent.putExtra("EXTRA_LOCK_UNLOCK", false);
            intent.putExtra("EXTRA_SEND_LOCK_STATUS", isConnected);
            Utils.sendBroadCast(getActivity(), intent);
        }
    }

    /**
     * Encodes str into a 600 by 600 QR BitMatrix, turns it into a Bitmap and wraps that in a
     * drawable with corners rounded by 20 pixels. A WriterException from encode propagates to the
     * caller, which catches it.
     */
    private RoundedBitmapDrawable generateQRCode(String str) throws WriterException {
        MultiFormatWriter writer = new MultiFormatWriter();

        BitMatrix matrix = writer.encode(str, BarcodeFormat.QR_CODE, 600, 600);

        BarcodeEncoder encoder = new BarcodeEncoder();

        Bitmap bitmap = encoder.createBitmap(matrix);

        RoundedBitmapDrawable bitmapDrawable =
                RoundedBitmapDrawableFactory.create(getResources(), bitmap);

        bitmapDrawable.setCornerRadius(20);

        return bitmapDrawable;
    }
}
