package com.mitario.baseapp.api;

/**
 * Address of the help page for one language, as listed in the app settings ("helpFiles").
 */
public class HelpFile {

    /**
     * There are no setters, so both fields stay null unless filled by reflection.
     */
    private String lang;
    private String url;

    public HelpFile() {
    }

    public String getLang() {
        return lang;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "HelpFile{" + "lang='" + lang + '\'' + ", url='" + url + '\'' + '}';
    }
}
