/*
 * Asks for a card number in a dialog, checks it, and passes an accepted value to the host activity
 * through ValueListener. newInstance stores the existing transfer records and accounts in the
 * arguments, and onCreate reads them back. The OK button runs onPositiveClick. It accepts only a
 * trimmed value of exactly four characters that matches no record with a count of 0; otherwise it
 * shows a centered toast and closes the dialog.
 */
package com.midabex.homebuh.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.listener.ValueListener;
import com.midabex.homebuh.parcel.AccountItem;
import com.midabex.homebuh.parcel.TransferRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CardNumberDialog extends DialogFragment {
    private ValueListener listener;
    private ArrayList<TransferRecord> cards;
    private ArrayList<AccountItem> accounts;
    private String cardNumber;
    private String accountName;

    public static CardNumberDialog newInstance(ArrayList<TransferRecord> list, List<AccountItem> acc){
        CardNumberDialog fragment = new CardNumberDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("list", list);
        // The cast requires the caller to pass an ArrayList; another List type throws
        // ClassCastException here.
        args.putParcelableArrayList("acc", (ArrayList<AccountItem>)acc);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requests the soft keyboard when the dialog window appears. The window exists only after
        // the dialog has been created.
        Objects.requireNonNull(getDialog().getWindow()).setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement ValueListener; if it does not, the cast fails and
            // is rethrown with a clearer message.
            listener = (ValueListener) activity;
            Log.d("debug", "onattach");
        } catch (ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement DialogClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cards = getArguments().getParcelableArrayList("list");
        accounts = getArguments().getParcelableArrayList("acc");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = Objects.requireNonNull(getActivity()).getLayoutInflater().inflate(ResourceIds2.cardNumberDialog, null);
        final EditText cardNumber = view.findViewById(ResourceIds.cardNumberInput);

        builder.setView(view)
                .setTitle(StringIds.cardNumberTitle)
                .setMessage(StringIds.cardNumberMessage)
                .setPositiveButton(StringIds.ok, (dialog, which) -> onPositiveClick(cardNumber, dialog, which))
                .setNegativeButton(StringIds.cancel, (dialog, which) -> dialog.dismiss())
                .setCancelable(true);
        return builder.create();
    }

    private void onPositiveClick(EditText cardNumber, DialogInterface dialogInterface, int id) {
        // The trimmed value is stored in the field before the checks, since hasCard and the
        // listener both use the field.
        this.cardNumber = cardNumber.getText().toString().trim();
        // The empty check uses the untrimmed text. Input "   " passes here, trims to length 0, and
        // fails the length check below instead.
        if (cardNumber.getText().toString().isEmpty()) {
            Toast toast = Toast.makeText(getActivity(), getText(StringIds.cardNumberEmpty), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            dialogInterface.dismiss();
        } else if (this.cardNumber.length() != 4) {
            Toast toast = Toast.makeText(getActivity(),
                    getText(StringIds.cardNumberWrongLength), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            dialogInterface.dismiss();
        }
        else if (hasCard(this.cardNumber)) {
            // hasCard has just set this.accountName to the matching record's label. That label is
            // compared with account ids as strings, and the toast shows an empty name when no id
            // matches.
            String accountName = findAccountName(this.accountName);
            Toast toast = Toast.makeText(getActivity(), String.format(getActivity().getResources().getString(StringIds.cardNumberExists), accountName),
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            dialogInterface.dismiss();
        }
        else {
            // This is the only branch that hands the value to the listener; every rejection only
            // shows a toast.
            listener.onValue(this.cardNumber);
        }
    }

    /**
     * Linear scan that returns the first account whose id, as a string, equals the given value, or
     * "" when none does.
     */
    private String findAccountName(String id) {
        for (AccountItem acc : accounts) {
            if (String.valueOf(acc.getId()).equals(id)) {
                return acc.getName();
            }
        }
        return "";
    }

    /**
     * Records with a null detail are skipped. A match needs the detail equal to the value and a
     * count of 0. On a match it stores that record's label in accountName as a side effect, so it
     * must run before findAccountName.
     */
    private boolean hasCard(String cardValue) {
        if (cards.size() == 0) return false;
        for (TransferRecord cardNumber : cards) {
            Log.d("card", "cardNumber1.getCardNumber() = " + cardNumber.getDetail());
            Log.d("card", "cardNumber1.getDeleted() = " + cardNumber.getCount());
            if (cardNumber.getDetail() == null) continue;
            if (cardNumber.getDetail().equals(cardValue) && cardNumber.getCount() == 0) {
                accountName = cardNumber.getLabel();
                return true;
            }
        }
        return false;
    }

}
