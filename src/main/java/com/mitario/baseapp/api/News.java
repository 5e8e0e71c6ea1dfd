/*
 * Holds one news article as plain strings and writes it out as a small JSON object. Besides the
 * full constructor and a copy constructor, one constructor fills a fixed sample article when its
 * flag is true and leaves every field null when it is false, while the no-argument one sets only
 * link to the empty string. toJson always writes link, date, title, snippet and org, then adds the
 * image, icon, country and language only when they hold text.
 */
package com.mitario.baseapp.api;

import com.mitario.baseapp.util.TextUtil;

public class News {

    private String link;
    private String title;
    private String org;
    private String urlImage;
    private String snippet;
    private String date;
    private String favIcon;
    private String lang;
    private String cntr;

    public News(boolean example) {
        if (example) {
            link = "https://www.lotterypost.com/news/329739";
            title = "NY man wins big";
            org = "NY Times";
            urlImage = "https://media.npr.org/assets/img/2019/11/15/rtx79397_wide-dd745dd621625cd6333247e1d3172e5286ff5894.jpg?s=1400";
            snippet = "Connecticut's newest millionaire came forward Tuesday, cashing in a Lotto ticket worth a cool $21,365,302";
            date = "11/20/2019 3:45";
            favIcon = "https://lp.vg/images/newsicon_ctlottery.jpg";
            lang = "en";
            cntr = "US";
        }
    }

    /**
     * Only link is set, so toJson has a non-null link to pass to TextUtil.getValue; the other
     * fields stay null.
     */
    public News() {
        link = "";
    }

    public News(String link, String title, String org, String urlImage, String snippet, String date, String favIcon, String lang, String cntr) {
        this.link = link;
        this.title = title;
        this.org = org;
        this.urlImage = urlImage;
        this.snippet = snippet;
        this.date = date;
        this.favIcon = favIcon;
        this.lang = lang;
        this.cntr = cntr;
    }


    /**
     * Copies each field reference; strings are immutable, so the copy and the source can then
     * change their fields independently.
     */
    public News(final News article) {
        this.link = article.link;
        this.title = article.title;
        this.org = article.org;
        this.urlImage = article.urlImage;
        this.snippet = article.snippet;
        this.date = article.date;
        this.favIcon = article.favIcon;
        this.lang = article.lang;
        this.cntr = article.cntr;

    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOrg() {
        return this.org;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFavIcon() {
        return favIcon;
    }

    public void setFavIcon(String favIcon) {
        this.favIcon = favIcon;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getCntr() {
        return cntr;
    }

    public void setCntr(String cntr) {
        this.cntr = cntr;
    }

    @Override
    public String toString() {
        return "News{" +
                "link='" + link + '\'' +
                ", title='" + title + '\'' +
                ", org='" + org + '\'' +
                ", urlImage='" + urlImage + '\'' +
                ", snippet='" + snippet + '\'' +
                ", date='" + date + '\'' +
                ", favIcon='" + favIcon + '\'' +
                ", cntr='" + cntr + '\'' +
                ", lang='" + lang + '\'' +
                '}';
    }

    /**
     * Keys are written in the order link, date, title, snippet, org, then the optional ones. The
     * first five are formatted by TextUtil.getValue, while the optional ones are written between
     * double quotes as they stand. For example, lang "en" with an empty urlImage adds only a
     * comma, a newline and "lang":"en" after org, and the object ends with a newline and a closing
     * brace.
     */
    public String toJson() {
        final StringBuilder res = new StringBuilder();
        // date is read through getDate() and the other fields directly; an optional field that is
        // null or empty adds nothing, not even its comma.
        res.append("{\n" + "\"link\":").append(TextUtil.getValue(link)).append(",\n" + "\"date\":").append(TextUtil.getValue(getDate())).append(",\n" + "\"title\":").append(TextUtil.getValue(title)).append(",\n" + "\"snippet\":").append(TextUtil.getValue(snippet)).append(",\n" + "\"org\":").append(TextUtil.getValue(org)).append((urlImage != null && urlImage.length() >= 1) ?
                ",\n" + "\"urlImage\":\"" +
                        urlImage + '\"' : "").append((favIcon != null && favIcon.length() >= 1) ?
                ",\n" + "\"favIcon\":\"" +
                        favIcon + '\"' : "").append((cntr != null && cntr.length() >= 1) ?
                ",\n" + "\"cntr\":\"" +
                        cntr + '\"' : "").append((lang != null && lang.length() >= 1) ?
                ",\n" + "\"lang\":\"" +
                        lang + '\"' : "").append("\n").append('}');
        return res.toString();
    }
}
