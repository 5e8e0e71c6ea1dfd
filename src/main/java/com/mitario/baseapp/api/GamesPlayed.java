/*
 * Holds one record of games played: an id, a start date, a play count, free-form extra data, and
 * created and updated timestamps. All of them are nullable wrapper types with plain getters and
 * setters.
 */
package com.mitario.baseapp.api;

public class GamesPlayed {

    private Integer played_id;
    private Long start_date;
    private Integer number_of_games_played;
    private String extra_data;
    private Long date_updated;
    private Long date_created;

    /**
     * Leaves date_created out and labels date_updated simply as "date".
     */
    @Override
    public String toString() {
        return
                "id: " + played_id +
                " Game start: " + start_date +
                " extra_data: " + extra_data +
                " number_of_games_played: " + number_of_games_played +
                " date: " + date_updated +
                ""
                ;
    }

    public String getExtra_data() {
        return extra_data;
    }

    public void setExtra_data(String extra_data) {
        this.extra_data = extra_data;
    }

    public Long getDate_updated() {
        return date_updated;
    }

    public void setDate_updated(Long date_updated) {
        this.date_updated = date_updated;
    }

    /**
     * getDraw_date and setDraw_date read and write start_date, so they share that one field with
     * the start_date accessors.
     */
    public Long getDraw_date() {
        return start_date;
    }

    public void setDraw_date(Long draw_date) {
        this.start_date = draw_date;
    }

    public Integer getPlayed_id() {
        return played_id;
    }

    public void setPlayed_id(Integer played_id) {
        this.played_id = played_id;
    }

    public Integer getNumber_of_games_played() {
        return number_of_games_played;
    }

    public void setNumber_of_games_played(Integer number_of_games_played) {
        this.number_of_games_played = number_of_games_played;
    }

    public Long getStart_date() {
        return start_date;
    }

    public void setStart_date(Long start_date) {
        this.start_date = start_date;
    }

    public Long getDate_created() {
        return date_created;
    }

    public void setDate_created(Long date_created) {
        this.date_created = date_created;
    }
}
