/*
 * Plain data holder whose GamesResultsNY list is created when first needed, so adding a result
 * never meets a null list.
 */
package com.mitario.baseapp.api;

import java.util.ArrayList;

/**
 * Holds an RSS item's title, link and description with its game results.
 */
public class RssParser {
    /**
     * gamesDrive has no initializer, so it is still null here and every object built this way
     * starts with an empty list.
     */
    public RssParser() {

        if (gamesDrive == null) {

            gamesDrive = new ArrayList<>();
        }
    }

    @Override
    public String toString() {
        return "HandleXML{" + "title='" + title + '\'' + ", link='" + link + '\'' + ", description='" + description + '\'' + '}';
    }

    /**
     * These defaults are the literal words, so toString prints them until a setter runs.
     */
    private String title = "title";
    private String link = "link";
    private String description = "description";
    private ArrayList<GamesResultsNY> gamesDrive;

    public RssParser(String title, String link, String description, GamesResultsNY gamesResultsNY) {
        // The list is created first, so the given result, even null, becomes its single element.
        addGamesResultsNY(gamesResultsNY);
        setTitle(title);
        setLink(link);
        setDescription(description);
    }

    public String getTitle(){
        return title;
    }

    public String getLink(){
        return link;
    }

    public String getDescription(){
        return description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the stored list itself, so caller changes show in this object.
     */
    public ArrayList<GamesResultsNY> getGamesDrive() {
        return gamesDrive;
    }

    public void setGamesDrive(ArrayList<GamesResultsNY> gamesDrive) {
        this.gamesDrive = gamesDrive;
    }

    public void addGamesResultsNY(GamesResultsNY g) {
        if (gamesDrive == null) {
            gamesDrive = new ArrayList<>();
        }
        gamesDrive.add(g);
    }
}
