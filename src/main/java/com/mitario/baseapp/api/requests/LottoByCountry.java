package com.mitario.baseapp.api.requests;

/**
 * Games offered in one country: its name, its abbreviation (a country code, or "USA - <REGION>")
 * and a comma-separated list of game keys (GameSettings extraData).
 */
public class LottoByCountry {

    private String country;
    private String abrev;
    private String games;

    public LottoByCountry() {
    }

    public String getCountry() {
        return country;
    }

    public String getAbrev() {
        return abrev;
    }

    public String getGames() {
        return games;
    }

    public String[] getGamesToCheck() {
        // A null list gives no keys. split keeps spaces and drops trailing empties, so "a, b,"
        // becomes ["a", " b"].
        return games == null ? new String[0] : games.split(",");
    }

    @Override
    public String toString() {
        return "LottoByCountry{" +
                "country='" + country + '\'' +
                ", abrev='" + abrev + '\'' +
                ", games='" + games + '\'' +
                '}';
    }
}
