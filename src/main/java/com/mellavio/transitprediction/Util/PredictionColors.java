/*
 * Maps each minute count to one of four colours and wraps it in a font tag. Several counts are
 * joined either on one line or one per line.
 */
package com.mellavio.transitprediction.Util;

import android.graphics.Color;

import com.mellavio.transitprediction.Model.Prediction;

import java.util.List;
import java.util.Locale;

/** Colours arrival minutes by how soon they are, and writes them as HTML for a TextView. */
public class PredictionColors {
    /** Red when arriving (1 min or less), orange within 5, green within 15, blue later. */
    public static int getMinuteColor(int minute) {
        // The thresholds are inclusive and checked in order, so 0 and negative values are red and
        // 16 is the first value that is blue.
        if (minute <= 1)
            return Color.rgb(0xD3, 0x2F, 0x2F);
        if (minute <= 5)
            return Color.rgb(0xF5, 0x7C, 0x00);
        if (minute <= 15)
            return Color.rgb(0x38, 0x8E, 0x3C);
        return Color.rgb(0x19, 0x76, 0xD2);
    }

    /** The minutes from position first to position last (1-based, inclusive), coloured, then " min". */
    public static String formatMinutes(List<Integer> minutes, int first, int last) {
        StringBuilder text = new StringBuilder();
        // first is 1-based, so the loop starts at first-1. For minutes [2, 7, 20] with first 2 and
        // last 5, last is clipped to the list size, giving indices 1 and 2.
        for (int i = first - 1; i < Math.min(last, minutes.size()); i++) {
            if (text.length() > 0)
                text.append(", ");
            text.append(colored(minutes.get(i)));
        }
        // An empty range returns "" rather than a lone " min".
        return text.length() == 0 ? "" : text + " min";
    }

    /** Every arrival of the prediction on its own line, with its vehicle when known. */
    public static String formatDetail(Prediction prediction) {
        StringBuilder text = new StringBuilder();
        List<String> vehicles = prediction.getVehicle();
        for (int i = 0; i < prediction.getMinutes().size(); i++) {
            if (i > 0)
                text.append("<br/>");
            text.append(colored(prediction.getMinutes().get(i))).append(" min");
            // A null vehicle list, a shorter list or a null entry each leave that arrival without
            // a vehicle note.
            if (vehicles != null && i < vehicles.size() && vehicles.get(i) != null)
                text.append(" &middot; vehicle ").append(vehicles.get(i));
        }
        return text.toString();
    }

    private static String colored(int minute) {
        // Masking with 0xFFFFFF drops the alpha byte of the colour int, so 0xFFD32F2F prints as
        // D32F2F.
        return String.format(Locale.US, "<font color='#%06X'>%d</font>", getMinuteColor(minute) & 0xFFFFFF, minute);
    }
}
