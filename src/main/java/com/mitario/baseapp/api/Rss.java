/*
 * Holds one feed entry read from JSON: a link, a display name, a multi_day flag and a nested
 * RssStructure. parseObj fills these from a JsonReader and hands the nested object to JsonParser.
 */
package com.mitario.baseapp.api;

import android.util.JsonReader;

import com.mitario.baseapp.util.UtilityFn;

import java.io.IOException;
import java.io.Serializable;

public class Rss extends JSONObjectWithExceptionSuppression implements Serializable, Parseable {
    private String link;
    private String name;
    private Boolean multi_day;
    private RssStructure structure;


    public Rss() {
        super();
    }

    @Override
    public void initializeJSONMapWithCurrentAttributes() {

    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RssStructure getStructure() {
        return structure;
    }

    public Boolean getMultiDay() {
        return multi_day;
    }

    public Boolean isMultiDay() {
        return multi_day;
    }

    public void setMultiDay(Boolean multi_day) {
        this.multi_day = multi_day;
    }

    public void setStructure(RssStructure structure) {
        this.structure = structure;
    }


    @Override
    public Parseable parseObj(JsonReader reader) throws IOException {
        // The reader must already be inside an object; the loop reads name/value pairs until its
        // end and leaves the closing brace to the caller.
        while (reader.hasNext()) {
            String skippedValue;
            String name = reader.nextName();
            switch (name) {
                case "multi_day":
                    setMultiDay(JsonParser.readBoolean(reader));
                    break;

                case "link":
                    // Latin-1 bytes re-decoded as UTF-8 repair text mis-read as Latin-1, e.g. the
                    // two chars "Ã©" become "é".
                    setLink(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;

                case "name":
                    setName(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;

                case "structure":
                    setStructure(JsonParser.parseObject(reader, RssStructure.class));
                    break;

                default:
                    // Unknown keys are logged and their whole value skipped, keeping the reader on
                    // the next name.
                    skippedValue = reader.toString();
                    UtilityFn.logMsg("skippedValue:" + skippedValue);
                    reader.skipValue();
            }
        }
        return this;
    }

}
