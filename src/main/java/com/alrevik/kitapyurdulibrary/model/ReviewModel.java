/*
 * Holds one review as Gson parses it, with strings defaulting to "" and the agree and disagree
 * counts to "0" when their keys are absent. Only those two counts have setters, so they are the
 * only fields changed after parsing.
 */
package com.alrevik.kitapyurdulibrary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReviewModel implements Serializable {

    @SerializedName("review_id")
    private String reviewId = "";

    @SerializedName("author")
    private String author = "";

    @SerializedName("text")
    private String review = "";

    @SerializedName("date_added")
    private String dateAdded = "";

    /**
     * A primitive int, so a missing rating reads as 0.
     */
    @SerializedName("rating")
    private int rating;

    @SerializedName("agree")
    private String agree = "0";

    @SerializedName("disagree")
    private String disagree = "0";

    public String getReviewId() {
        return reviewId;
    }

    public String getAuthor() {
        return author;
    }

    public String getReview() {
        return review;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public int getRating() {
        return rating;
    }

    public String getAgree() {
        return agree;
    }

    public void setAgree(String agree) {
        this.agree = agree;
    }

    public String getDisagree() {
        return disagree;
    }

    public void setDisagree(String disagree) {
        this.disagree = disagree;
    }
}
