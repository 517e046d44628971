package com.obnonex.www.obnonex.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.obnonex.www.obnonex.R;

import java.util.ArrayList;

/**
 * Small text helpers: the puzzle answer as typed so far and the WhatsApp share of the app.
 */
public abstract class CountFormatter {

    /**
     * One line per word of the answer: the typed letters in order, then a blank ("_") for each
     * letter still to type. For "HELLO WORLD" and "HEL" that is ["HEL__", "_____"].
     */
    public static ArrayList<String> buildSentence(String answer, String typed) {
        ArrayList<String> lines = new ArrayList<>();
        int next = 0;
        for (String word : answer.trim().split("\\s+")) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < word.length(); i++) {
                line.append(typed != null && next < typed.length() ? typed.charAt(next) : '_');
                next++;
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /**
     * The typed letters spaced like the answer's words: "HELLOWORLD" for "HELLO WORLD" gives
     * "HELLO WORLD", and "HEL" gives "HEL".
     */
    public static String buildAnswer(String answer, String typed) {
        StringBuilder built = new StringBuilder();
        if (typed == null) {
            return "";
        }
        int next = 0;
        for (String word : answer.trim().split("\\s+")) {
            if (next >= typed.length()) {
                break;
            }
            if (built.length() > 0) {
                built.append(' ');
            }
            int end = Math.min(typed.length(), next + word.length());
            built.append(typed, next, end);
            next = end;
        }
        return built.toString();
    }

    /** Shares the app's invite message on WhatsApp, or through any app when WhatsApp is missing. */
    public static void shareOnWhatsApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_message));
        intent.setPackage(context.getString(R.string.whatsapp_package_name));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setPackage(null);
            context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
