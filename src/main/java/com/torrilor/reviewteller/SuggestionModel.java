/*
 * Holds one suggestion's fields as strings, read by SuggestionAdapter to fill a card and to build
 * the detail Intent.
 */
package com.torrilor.reviewteller;

public class SuggestionModel {
    /**
     * Only getters are declared here. suggid is parsed as seconds in SuggestionDetail, and a
     * checkOpt of "ad" marks a featured card.
     */
    String movie_name, genre, lang, year, runtime, director, review, mlink, downloadUrl, suggid, checkOpt;

    public String getMovie_name() {
        return movie_name;
    }


    public String getDirector() {
        return director;
    }

    public String getLang() {
        return lang;
    }

    public String getYear() {
        return year;
    }

    public String getGenre() {
        return genre;
    }

    public String getRuntime() {
        return runtime;
    }

    public String getMlink() {
        return mlink;
    }
    public String getReview() {
        return review;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getSuggid() {
        return suggid;
    }

    public String getCheckOpt() {
        return checkOpt;
    }
}
