/*
 * Turns JSON text from the app-wall server into model objects. All three methods share one static
 * JSONParser. parseCampaigns also stores the global options: incent and title go into the
 * AppWallSettings storage, and incent plus the raw JSON go into the "PREFERENCE" shared
 * preferences. It then keeps a count of offered campaigns under "apps". When that count drops, it
 * writes "install" = "allow". Each method catches only ParseException and then returns whatever it
 * built so far: an empty or partial list, or an empty URL.
 */
package com.elrorio.adsdk.appwall.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrorio.adsdk.ads.util.AdLog;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class AppWallParser {

    private static JSONParser parser = new JSONParser();


    public static List<Campaign> parseCampaigns(String source, Context context) {
        List<Campaign> campaigns = new ArrayList<Campaign>();
        try {
            JSONObject json = (JSONObject) parser.parse(source);
            JSONObject options = (JSONObject) json.get("global_opt");
            // A response without "global_opt" or its "incent" field throws a NullPointerException
            // out of this method, because only ParseException is caught below.
            boolean incent = Boolean.parseBoolean(options.get("incent").toString());
            String title = getJsonString(options, "title");

            AppWallSettings.getInstance().getStorage().setIncent(incent);


            SharedPreferences sharedPreferences = context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // commit writes synchronously, so the flag and the raw JSON are on disk before the
            // campaigns are parsed.
            editor.putBoolean("incent", incent);
            editor.putString("json", source);
            editor.commit();

            // The options' "title" is what becomes the stored user id.
            AppWallSettings.getInstance().getStorage().setUserId(title);


            // The key is read as "campaings". Without it the list stays empty and the "apps" count
            // is left unchanged.
            JSONArray jsonCampaigns = (JSONArray) json.get("campaings");

            if (jsonCampaigns != null) {
                for (Object jo : jsonCampaigns) {
                    Campaign campaign = new Campaign();

                    campaign.setTitle(getJsonString(jo, "title"));
                    campaign.setIcon(getJsonString(jo, "icon"));
                    campaign.setLink(getJsonString(jo, "link"));
                    campaign.setPackageName(getJsonString(jo, "packagename"));
                    campaign.setDescription(getJsonString(jo, "description"));
                    campaign.setType(getJsonString(jo, "type"));

                    // Every campaign needs a "payout". If it is missing, a NullPointerException is
                    // thrown; a non-numeric value throws NumberFormatException. Either aborts the
                    // whole parse.
                    double payout = Double.parseDouble(((JSONObject) jo).get("payout").toString());

                    campaign.setPayout(payout);
                    // Skip apps that are already installed
                    if (!PackageChecker.isInstalled(campaign.getPackageName(), context)) {
                        campaigns.add(campaign);
                    }

                }
                AdLog.info("CCWW", "settings apps = " + sharedPreferences.getInt("apps", 0) + " appwallsize=" + campaigns.size());
                SharedPreferences.Editor appsEditor = sharedPreferences.edit();

                // The count covers only campaigns whose packages are not installed. For example, a
                // stored count of 5 and 3 campaigns now sets "install" to "allow", then stores 3.
                if (sharedPreferences.getInt("apps", 0) > campaigns.size()) {
                    AdLog.info("CCWW", "put install -> allow");
                    appsEditor.putString("install", "allow");
                    appsEditor.commit();
                }
                appsEditor.putInt("apps", campaigns.size());
                appsEditor.commit();
            }
        } catch (org.json.simple.parser.ParseException e) {
            e.printStackTrace();
        }
        return campaigns;
    }

    /**
     * A missing or null key gives "", and any other value gives its toString, so a JSON number 2
     * becomes "2". A non-object argument throws ClassCastException.
     */
    private static String getJsonString(Object o, String key) {
        String value = "";
        Object field = ((JSONObject) o).get(key);
        if (field != null) {
            value = field.toString();
        }
        return value;
    }

    public static List<QuizScreen> parseScreens(String source) {
        List<QuizScreen> screens = new ArrayList<QuizScreen>();
        try {
            JSONObject json = (JSONObject) parser.parse(source);
            // The top-level "delay" is parsed again for each screen. If the delay is missing it is
            // "", and the first screen then throws NumberFormatException. A delay of "5" gives
            // every screen a delay of 5.
            String delay = getJsonString(json, "delay");

            JSONArray jsonScreens = (JSONArray) json.get("screens");

            if (jsonScreens != null) {
                for (Object jo : jsonScreens) {
                    QuizScreen screen = new QuizScreen();
                    screen.setDelay(Integer.parseInt(delay));
                    screen.setTitle(getJsonString(jo, "title"));
                    JSONObject quiz = (JSONObject) ((JSONObject) jo).get("quiz");
                    screen.setQuizTitle(getJsonString(quiz, "title"));
                    screen.setQuestionType(getJsonString(quiz, "question_type"));
                    screen.setKey(getJsonString(quiz, "key"));

                    // Whether to read "select_items" depends on the quiz's "key" field, not on
                    // "question_type". When key is "select", that array must be present.
                    if (screen.getKey().equals("select")) {
                        List<String> selectItems = new ArrayList<String>();
                        JSONArray jsSelectItems = (JSONArray) quiz.get("select_items");
                        for (Object jsi : jsSelectItems) {

                            selectItems.add(jsi.toString());
                        }
                        screen.setSelectItems(selectItems);
                    }
                    screens.add(screen);
                }
            }
        } catch (org.json.simple.parser.ParseException e) {
            e.printStackTrace();
        }
        return screens;
    }

    /**
     * Returns "" both when the text fails to parse and when it has no "appwall" field.
     */
    public static String parseAppWallUrl(String source) {
        String url = "";
        try {
            JSONObject json = (JSONObject) parser.parse(source);
            url = getJsonString(json, "appwall");
        } catch (org.json.simple.parser.ParseException e) {
            e.printStackTrace();
        }
        return url;
    }

}
