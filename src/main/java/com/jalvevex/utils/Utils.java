package com.jalvevex.utils;

import android.os.Environment;

import com.jalvevex.IRActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Reads a remote by the name the menu shows, its file name with underscores as spaces: first
     * from the assets folder codes/, else from remotes/ in external storage.
     */
    public static JSONObject getJSONObjectFromFile(String name) throws IOException, JSONException {
        String fileName = name.replace(" ", "_");
        InputStream in;
        try {
            in = IRActivity.getContext().getAssets().open("codes/" + fileName);
        } catch (IOException e) {
            in = new FileInputStream(new File(Environment.getExternalStorageDirectory(), "remotes/" + fileName));
        }
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        try {
            return new JSONObject(scanner.hasNext() ? scanner.next() : "");
        } finally {
            scanner.close();
        }
    }

    /**
     * Pronto hex ("0000 006D 0022 0002 0157 00AC ...") to "frequency,count,count,...": word 1 is
     * the carrier, words 2 and 3 the pair counts of the once and repeat sequences, words 4 on the
     * durations in carrier cycles.
     */
    public static String convertToHexStringToIntString(String prontoCode) {
        String[] words = prontoCode.trim().split("\\s+");
        int frequency = (int) (1000000 / (Integer.parseInt(words[1], 16) * 0.241246));
        int end = 4 + 2 * (Integer.parseInt(words[2], 16) + Integer.parseInt(words[3], 16));
        StringBuilder codes = new StringBuilder().append(frequency);
        for (int i = 4; i < end; i++) {
            codes.append(',').append(Integer.parseInt(words[i], 16));
        }
        return codes.toString();
    }
}
