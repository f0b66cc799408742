package com.torrilor.reviewteller;

/**
 * Plain data holder for a "reviews" document, with no setters. timestamp holds the seconds since
 * the epoch as a string; rate is a whole number of stars out of 5.
 */
public class ReviewModel {
    String movie_name, director, lang, year, genre, runtime, mlink, review, downloadUrl, timestamp, uid, username, reviewid;
    int rate;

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

    public int getRate() {
        return rate;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * The uid of the user who wrote the review.
     */
    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getReviewid() {
        return reviewid;
    }
}
