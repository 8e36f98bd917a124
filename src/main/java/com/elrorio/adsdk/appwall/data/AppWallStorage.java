/*
 * Holds app-wall state for the process in a single instance created lazily by getInstance. Age,
 * gender, user id and incent are instance fields with defaults of "18", "male", "" and true.
 * Screens and campaigns live in static fields, so they belong to the class rather than to the
 * instance. setCampaigns keeps the list it is given and sorts that same list in place by payout,
 * highest first, so the caller's list is reordered too.
 */
package com.elrorio.adsdk.appwall.data;

import com.elrorio.adsdk.ads.util.AdLog;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppWallStorage {
    private static AppWallStorage instance = null;
    /**
     * Both lists start null and stay null until their setters are called; getters can therefore
     * return null.
     */
    private static List<QuizScreen> screens = null;
    private static List<Campaign> campaigns = null;
    private String age = "18";
    private String gender = "male";
    private String userId = "";
    private boolean incent = true;

    private AppWallStorage() {
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }


    /**
     * The instance is created on the first call and logged once, and later calls return the same
     * object.
     */
    public static AppWallStorage getInstance() {
        if (instance == null) {
            AdLog.info("CW", "CREATING NEW STORAGE");
            if (instance == null) {
                instance = new AppWallStorage();
            }
        }
        return instance;

    }

    public List<QuizScreen> getScreens() {
        return screens;
    }

    public void setScreens(List<QuizScreen> screens) {
        AppWallStorage.screens = screens;
    }


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean getIncent() {
        return this.incent;
    }

    public void setIncent(boolean incent) {
        this.incent = incent;
    }

    public List<Campaign> getCampaigns() {
        return AppWallStorage.campaigns;
    }

    /**
     * A null list makes Collections.sort throw NullPointerException. Payouts 0.5, 2.0 and 1.0 end
     * up ordered 2.0, 1.0, 0.5. The sort is stable, so campaigns with equal payouts keep their
     * parsed order.
     */
    public void setCampaigns(List<Campaign> campaigns) {
        AppWallStorage.campaigns = campaigns;
        // Highest payout first
        Collections.sort(AppWallStorage.campaigns, new Comparator<Campaign>() {
            @Override
            public int compare(Campaign o1, Campaign o2) {
                return compareCampaigns(o1, o2);
            }

            public int compareCampaigns(Campaign c1, Campaign c2) {
                if (c1.getPayout() > c2.getPayout()) {
                    return -1;
                } else if (c1.getPayout() < c2.getPayout()) {
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * Only logs when the object is finalized. Since the instance is held in a static field, this
     * happens only if that reference is dropped.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        AdLog.info("INTERSTITIAL", "FINALIZE Datautils object");
    }


}
