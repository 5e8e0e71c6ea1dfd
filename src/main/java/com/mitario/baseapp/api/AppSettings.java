/*
 * Holds app configuration values, mostly plain fields with getters and setters, plus a few getters
 * that fill in defaults. Ad ids are resolved from comma separated lists. Each list entry is keyed
 * by a prefix built from the app_code string resource, and bundled string resources serve as the
 * fallback, so those lookups need an Android Context. getVideo(lang) picks a per-language id from
 * videoLang and falls back to video.
 */
package com.mitario.baseapp.api;

import android.content.Context;
import android.text.TextUtils;

import com.mitario.baseapp.R;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.Logs;

import java.util.ArrayList;
import java.util.Arrays;

public class AppSettings {

    private Long adsTimer;
    private String adsUnity;
    private String adsColony;

    /**
     * An empty or null rclm yields "ALL" when MainApplication.isDebug() returns true and an empty
     * string otherwise; any other value is returned unchanged.
     */
    public String getRclm() {
        return TextUtils.isEmpty(rclm) ? MainApplication.isDebug() ? "ALL" : "" : rclm;
    }

    public Long getAdsTimer() {
        return adsTimer;
    }

    public void setAdsTimer(Long adsTimer) {
        this.adsTimer = adsTimer;
    }

    public String getAdsUnity() {
        return adsUnity;
    }

    public void setAdsUnity(String adsUnity) {
        this.adsUnity = adsUnity;
    }

    public String getAdsColony() {
        return adsColony;
    }

    public void setAdsColony(String adsColony) {
        this.adsColony = adsColony;
    }

    /**
     * Builds the full set of zone ids. The four bundled ids always come first, in the order bw,
     * bz, iw, iz. When adsColony is set, the id resolved for each video and daily combination is
     * appended unless already present, so the array holds four to eight entries.
     */
    public String[] getAdsColonyIds(Context context) {
        ArrayList<String> adsColonyIds = new ArrayList<>();
        adsColonyIds.add(context.getString(R.string.adcollony_zone_id_bw));
        adsColonyIds.add(context.getString(R.string.adcollony_zone_id_bz));
        adsColonyIds.add(context.getString(R.string.adcollony_zone_id_iw));
        adsColonyIds.add(context.getString(R.string.adcollony_zone_id_iz));
        // A combination with no matching entry resolves to its bundled id, which is already listed
        // and so is skipped by the contains check.
        if (!TextUtils.isEmpty(adsColony)) {
            String id = getAdsColony(context, true, true);
            if (!adsColonyIds.contains(id))
                adsColonyIds.add(id);
            id = getAdsColony(context, true, false);
            if (!adsColonyIds.contains(id))
                adsColonyIds.add(id);
            id = getAdsColony(context, false, true);
            if (!adsColonyIds.contains(id))
                adsColonyIds.add(id);
            id = getAdsColony(context, false, false);
            if (!adsColonyIds.contains(id))
                adsColonyIds.add(id);
        }
        // Copies the list in insertion order, so the bundled ids keep the first four slots.
        int index = 0;
        String[] ids = new String[adsColonyIds.size()];
        for (String colonyId : adsColonyIds) {
            ids[index] = colonyId;
            index++;
        }
        return ids;
    }

    /**
     * Looks up the zone id for this app's code in the comma separated adsColony list,
     * falling back to the bundled zone id.
     */
    public String getAdsColony(Context context, boolean video, boolean daily) {

        if (!TextUtils.isEmpty(adsColony)) {
            String[] ids = adsColony.split(",");
            // The prefix is the app_code resource, then 'b' when video is true or 'i' otherwise,
            // then 'd' when daily is true or 'w' otherwise, then a colon. For an app code of xy
            // with both flags true it is "xybd:", so the entry "xybd:123" yields "123".
            String prefix = context.getString(R.string.app_code) + (video ? "b" : "i") + (daily ? "d" : "w") + ":";
            // Entries are compared as split, without trimming, and the first one starting with the
            // prefix wins.
            for (String entry : ids) {
                if (entry.startsWith(prefix)) {
                    // replace removes every occurrence of the prefix in the entry, not only the
                    // leading one.
                    return entry.replace(prefix, "");
                }
            }
        }

        // The fallback is bz when video and daily are both true, bw for video alone, iz for daily
        // alone and iw when neither is set.
        return context.getString(video ? daily ? R.string.adcollony_zone_id_bz : R.string.adcollony_zone_id_bw : daily ? R.string.adcollony_zone_id_iz : R.string.adcollony_zone_id_iw);
    }

    /**
     * Looks up the placement id for this app's code in the comma separated adsUnity list,
     * falling back to the bundled placement id.
     */
    public String getAdsUnity(Context context, boolean video, boolean daily) {

        if (!TextUtils.isEmpty(adsUnity)) {
            String[] ids = adsUnity.split(",");
            // Uses the same prefix scheme as getAdsColony, so a given app code and flag pair reads
            // its matching entry from adsUnity.
            String prefix = context.getString(R.string.app_code) + (video ? "b" : "i") + (daily ? "d" : "w") + ":";
            for (String entry : ids) {
                if (entry.startsWith(prefix)) {
                    return entry.replace(prefix, "");
                }
            }
        }

        // Unlike getAdsColony's fallback, this one ignores the video flag and only chooses the z
        // placement for daily or the w placement otherwise.
        return context.getString(daily ? R.string.unity_plcmnt_id_z : R.string.unity_plcmnt_id_w);
    }


    private Integer published;
    private Boolean mustUpdate;
    private String feed;
    private String jackpot;

    private String updateInterval;
    private String country;
    private String countryUrl;
    private String countryAbr;
    private String countryCity;
    private String countryRegion;
    private String countryType;
    private String location;
    private String rclm;
    private String video;//the video id
    private String videoLang;//video ids for other languages, like lang:id,lang:id

    private HelpFile [] helpFiles;

    /**
     * Returns the id from the first videoLang entry starting with lang, and otherwise getVideo().
     * When videoLang is null, getVideoLang supplies the built-in list.
     */
    public String getVideo(String lang){
        String videoToDisplay = getVideo();
        String [] langs = null;

        // The list is split only when it contains a comma.
        if(getVideoLang()!=null && getVideoLang().length()>0 && getVideoLang().contains(","))
            langs = getVideoLang().split(",");

        if(langs!=null && langs.length>=1){
            for (String lg:langs) {

                if(lg.startsWith(lang)) {
                    try {
                        // substring(3) drops a two-letter code and its colon, so "fr:abc" gives
                        // "abc". If it throws, the exception is logged and the loop moves on to
                        // the next entry.
                        videoToDisplay = lg.substring(3);
                        Logs.logMsg("videoID:"+videoToDisplay);
                        break;
                    }
                    catch (Exception e){
                        Logs.logException(e);
                    }
                }
            }
        }

        return videoToDisplay;
    }

    /**
     * A null or empty video falls back to a built-in id.
     */
    public String getVideo() {
        return TextUtils.isEmpty(video) ? "hHBi3UQK8Ak" : video;
    }

    /**
     * Only null selects the built-in lang:id list. An empty string is returned as is, and
     * getVideo(lang) then finds no entries.
     */
    public String getVideoLang() {
        return videoLang == null ? "fr:ACFTgkNB6B0,ro:NDfS3zt72HU,es:4oSeDG2BbIY,pt:h3m0YIYRYA0" : videoLang;
    }

    public void setVideoLang(String videoLang) {
        this.videoLang = videoLang;
    }


    public void setVideo(String video) {
        this.video = video;
    }

    public String getJackpot() {
        return jackpot;
    }

    public void setJackpot(String jackpot) {
        this.jackpot = jackpot;
    }

    public String getCountryUrl() {
        return countryUrl;
    }

    public void setCountryUrl(String countryUrl) {
        this.countryUrl = countryUrl;
    }

    public String getCountryAbr() {
        return countryAbr;
    }

    public void setCountryAbr(String countryAbr) {
        this.countryAbr = countryAbr;
    }

    public String getCountryRegion() {
        return countryRegion;
    }

    public void setCountryRegion(String countryRegion) {
        this.countryRegion = countryRegion;
    }

    public String getCountryType() {
        return countryType;
    }

    public void setCountryType(String countryType) {
        this.countryType = countryType;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Integer getPublished() {
        return published;
    }

    public void setPublished(Integer published) {
        this.published = published;
    }

    public String getFeed() {
        return feed;
    }

    public void setFeed(String feed) {
        this.feed = feed;
    }

    public Boolean getMustUpdate() {
        return mustUpdate;
    }

    public void setMustUpdate(Boolean mustUpdate) {
        this.mustUpdate = mustUpdate;
    }

    public String getUpdateInterval() {
        return updateInterval;
    }

    public void setUpdateInterval(String updateInterval) {
        this.updateInterval = updateInterval;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public HelpFile[] getHelpFiles() {
        return helpFiles;
    }

    public void setHelpFiles(HelpFile[] helpFiles) {
        this.helpFiles = helpFiles;
    }

    public String getCountryCity() {
        return countryCity;
    }

    public void setCountryCity(String countryCity) {
        this.countryCity = countryCity;
    }


    /**
     * Lists most fields but leaves out adsTimer, adsUnity, adsColony and videoLang.
     */
    @Override
    public String toString() {
        return "AppSettings{" +
                "published=" + published +
                ", mustUpdate=" + mustUpdate +
                ", feed='" + feed + '\'' +
                ", jackpot='" + jackpot + '\'' +
                ", updateInterval='" + updateInterval + '\'' +
                ", country='" + country + '\'' +
                ", countryUrl='" + countryUrl + '\'' +
                ", countryAbr='" + countryAbr + '\'' +
                ", countryCity='" + countryCity + '\'' +
                ", countryRegion='" + countryRegion + '\'' +
                ", countryType='" + countryType + '\'' +
                ", location='" + location + '\'' +
                ", rclm='" + rclm + '\'' +
                ", video='" + video + '\'' +
                ", helpFiles=" + Arrays.toString(helpFiles) +
                '}';
    }


}
