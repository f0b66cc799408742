package com.torrilor.reviewteller;

/**
 * Plain data holder for a "liketest" document, one per user and review, as HomeDetail writes it.
 */
public class LikeModel {
    String useruid, reviewid, docid;
    Boolean isliked;

    public String getUseruid() {
        return useruid;
    }

    public String getReviewid() {
        return reviewid;
    }

    public Boolean getIsliked() {
        return isliked;
    }
}
