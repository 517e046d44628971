/*
 * Collects card number, expiry, CVV and holder name in a bottom sheet and passes a JSON payload of
 * card fields to a PaymentListener. Text watchers clear the red error background as the user
 * types, add or remove the "/" in the expiry, regroup the number into four-digit blocks, and
 * toggle the card-brand icons. On continue, submitCard checks the fields in a fixed order and
 * stops at the first failure, which it marks in red and focuses. The listener comes from the
 * constructor or, failing that, from the hosting context in onAttach. If neither provides one,
 * valid input still dismisses the sheet, but nothing is delivered.
 */
package com.obnonex.www.obnonex;

import app.payment.PaymentListener;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.razorpay.Razorpay;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class CardEntrySheet extends BottomSheetDialogFragment {

    /**
     * Receives the chosen method and the card data; it may stay null.
     */
    private PaymentListener callback;

    /**
     * The no-argument constructor lets the framework recreate the fragment; onAttach then supplies
     * the listener from the host.
     */
    public CardEntrySheet() {
    }

    public CardEntrySheet(PaymentListener callback) {
        this.callback = callback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener passed to the constructor takes precedence over the host context.
        if (callback == null && context instanceof PaymentListener) {
            callback = (PaymentListener) context;
        }
    }


    private void submitCard(EditText number_et,
                            EditText expiry_et,
                            EditText cvv_et,
                            EditText name_et,
                            View container) {
        // Removes the spaces added by the number formatter, so validation and the payload see
        // digits only.
        String number = number_et.getText().toString().replace(" ", "");
        // A new client is built on each submit, using the API key read from remote config; here it
        // is used only for the card-number check.
        Razorpay razorpay = new Razorpay(getActivity(), FirebaseRemoteConfig.getInstance().getString("razorpay_api_key"));
        if (!razorpay.isValidCardNumber(number)) {
            number_et.setBackground(getResources().getDrawable(R.drawable.card_entry_bottom_dashed_error));
            number_et.requestFocus();
            return;
        }
        // Only the length is checked: "12/3" (4 characters) fails, while "12/34" passes.
        if (expiry_et.getText().toString().length() < 5) {
            expiry_et.setBackground(getResources().getDrawable(R.drawable.card_entry_bottom_dashed_error));
            expiry_et.requestFocus();
            return;
        }
        // At least 3 characters are required; longer values are accepted.
        if (cvv_et.getText().toString().length() < 3) {
            cvv_et.setBackground(getResources().getDrawable(R.drawable.card_entry_bottom_dashed_error));
            cvv_et.requestFocus();
            return;
        }
        if (name_et.getText().toString().isEmpty()) {
            name_et.setBackground(getResources().getDrawable(R.drawable.card_entry_bottom_dashed_error));
            name_et.requestFocus();
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("card[name]", name_et.getText().toString());
            data.put("card[number]", number);
            // Splits "MM/YY" on the slash, so "08/27" gives month "08" and year "27". A value
            // without "/" throws on index 1 and lands in the catch, which leaves the sheet open.
            data.put("card[expiry_month]", expiry_et.getText().toString().split("/")[0]);
            data.put("card[expiry_year]", expiry_et.getText().toString().split("/")[1]);
            data.put("card[cvv]", cvv_et.getText().toString());
            data.put("method", "card");
            // The method is reported before the data; the sheet is dismissed even when there is no
            // listener.
            if (callback != null) {
                callback.onMethodChosen("card", null);
                callback.onPaymentDataReady(data);
            }
            dismiss();
        } catch (Exception e) {
            Log.d(getActivity().getClass().getSimpleName(), e.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.card_entry_sheet, container, false);
        EditText number_et = rootView.findViewById(R.id.number_et);
        EditText name_et = rootView.findViewById(R.id.name_et);
        EditText cvv_et = rootView.findViewById(R.id.cvv_et);
        EditText expiry_et = rootView.findViewById(R.id.expiry_et);
        // Each pattern is matched as a prefix of the digits: 4 for visa, 34 or 37 for amex, and
        // for master 51–55 or 2221–2720, among the listed prefixes.
        final Pattern visa_pattern = Pattern.compile("^4");
        final Pattern amex_pattern = Pattern.compile("^3[47]");
        final Pattern master_pattern = Pattern.compile("^(5[1-5]|677189)|^(222[1-9]|2[3-6]\\d{2}|27[0-1]\\d|2720)");
        number_et.requestFocus();

        // Focuses the number field and asks for the soft keyboard, so typing can start at once.
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(number_et, InputMethodManager.SHOW_IMPLICIT);
        expiry_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                expiry_et.setBackground(getResources().getDrawable(R.drawable.card_entry_bottom_dashed));
                expiry_et.setTextColor(getResources().getColor(R.color.mdtp_black));
                // Typing the second character (start 1, count 1) with no slash yet appends one:
                // "08" becomes "08/" with the cursor at the end. The setText call re-enters this
                // watcher with start 0, so neither branch fires again.
                if (start == 1 && start+count == 2 && !s.toString().contains("/")) {
                    expiry_et.setText(s.toString() + "/");
                    expiry_et.setSelection(s.toString().length() + 1);
                } else if (start == 3 && start - before == 2 && s.toString().contains("/")) {
                    expiry_et.setText(s.toString().replace("/", ""));
                    expiry_et.setSelection(s.toString().length() - 1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        cvv_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cvv_et.setBackground(getResources().getDrawable(R.drawable.card_entry_bottom_dashed));
                cvv_et.setTextColor(getResources().getColor(R.color.mdtp_black));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        name_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                name_et.setBackground(getResources().getDrawable(R.drawable.card_entry_bottom_dashed));
                name_et.setTextColor(getResources().getColor(R.color.mdtp_black));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        number_et.addTextChangedListener(new TextWatcher() {

            /**
             * Inserts separators into a numeric string to separate partial numbers via consistent groups of len.
             * @param nums The digits.
             * @param len The size of the groups to be separated.
             * @param sep The separator character to use.
             * @return The separated string.
             */
            private String insertSeparators(String nums, final int len, char sep) {

                // Adds sep after every len-th character except the last one: "12345678" with len 4
                // gives "1234 5678", and "1234" gets no trailing space.
                final StringBuilder out = new StringBuilder();
                for (int i = 0; i < nums.length(); i++) {
                    if (nums.charAt(i) != 0) {
                        out.append(nums.charAt(i));
                        if (i > 0 && i < (nums.length() - 1) && (i + 1) % len == 0) {
                            out.append(sep);
                        }
                    }
                }
                return out.toString();
            }

            /**
             * Gets digits only from a number string.
             * @param s The source string.
             * @return The digits found within the string.
             */
            private String digitsOnly(Editable s) {
                StringBuilder digits = new StringBuilder();
                for (int i = 0; i < s.length(); i++) {
                    if (Character.isDigit(s.charAt(i))) {
                        digits.append(s.charAt(i));
                    }
                }
                return digits.toString();
            }

            /**
             * Determines if a number string is already formatted with separators.
             * @param s The source string.
             * @param newlen The maximum allowed length.
             * @param len The group size including the separator.
             * @param sep The separator character.
             * @return True if every len-th character is the separator and all others are digits.
             */
            private boolean isFormatted(Editable s, final int newlen, final int len, char sep) {
                // Expects sep at zero-based indexes 4, 9, 14 and so on (where (i+1) % len is 0),
                // and digits everywhere else; "1234 5" passes and "12345" fails.
                if (s.length() > newlen) return false;
                for (int i = 0; i < s.length(); i++) {
                    if (i > 0 && (i + 1) % len == 0) {
                        if (s.charAt(i) != sep) return false;
                    } else {
                        if (!Character.isDigit(s.charAt(i))) return false;
                    }
                }
                return true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                //Reset the error background and text colour.
                number_et.setBackground(getResources().getDrawable(R.drawable.card_entry_bottom_dashed));
                name_et.setTextColor(getResources().getColor(R.color.mdtp_black));

            }

            @Override
            public void afterTextChanged(Editable s) {

                //Regroup the digits when the separators are not where expected.
                int newlen = s.length();
                // Unformatted text, such as "12345", is rebuilt from its digits as "1234 5". The
                // replace fires this watcher again, and that second pass finds the text formatted
                // and leaves it.
                if (!isFormatted(s, newlen, 5, ' ')) {
                    s.replace(0, s.length(), insertSeparators(digitsOnly(s), 4, ' '));

                }
                ImageView visa = rootView.findViewById(R.id.card_type_visa);
                ImageView mast = rootView.findViewById(R.id.card_type_mast);
                ImageView amex = rootView.findViewById(R.id.card_type_amex);

                // The icons are recomputed on every change from the digits alone, so deleting back
                // past a prefix hides its icon.
                visa.setVisibility(visa_pattern.matcher(digitsOnly(s)).find() ? View.VISIBLE : View.GONE);
                mast.setVisibility(master_pattern.matcher(digitsOnly(s)).find() ? View.VISIBLE : View.GONE);
                amex.setVisibility(amex_pattern.matcher(digitsOnly(s)).find() ? View.VISIBLE : View.GONE);

            }
        });
        rootView.findViewById(R.id.btn_continue).setOnClickListener((View v) -> {
                submitCard(number_et, expiry_et, cvv_et, name_et, v);
        });
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Set before super.onCreateDialog, so the dialog is built with the sheet theme.
        setStyle(STYLE_NORMAL, R.style.SheetDialogTheme);

        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // On show, the sheet is forced to its fully expanded state, so the whole form is
                // visible without dragging.
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;
                FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

}
