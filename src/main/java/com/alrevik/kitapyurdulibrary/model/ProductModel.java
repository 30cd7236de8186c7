/*
 * Holds one book as Gson fills it from JSON, with each field bound to its key by @SerializedName.
 * Every text field starts as "", and so do numbers such as page count and year, which are Strings
 * too. A key missing from the response therefore reads as "" rather than null. The class is
 * Serializable, while smallImage is transient, so both Java serialization and Gson skip the image.
 */
package com.alrevik.kitapyurdulibrary.model;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductModel implements Serializable {

    /**
     * productId, reviewCount and image have getters only, so they keep whatever the parse gave
     * them.
     */
    @SerializedName("product_id")
    private String productId = "";

    @SerializedName("name")
    private String name = "";

    @SerializedName("authors")
    private String authors = "";

    /**
     * Both the publishers and publisher keys are mapped, into separate fields, and neither is
     * derived from the other.
     */
    @SerializedName("publishers")
    private String publishers = "";

    @SerializedName("publisher")
    private String publisher = "";

    @SerializedName("manufacturer")
    private String manufacturer = "";

    @SerializedName("language")
    private String language = "";

    /**
     * Page count and publish year stay as the text the server sent, so they must be parsed before
     * any arithmetic; an absent value is "" and would fail Integer.parseInt.
     */
    @SerializedName("page_count")
    private String pageCount = "";

    @SerializedName("publish_year")
    private String publishYear = "";

    @SerializedName("description")
    private String description = "";

    @SerializedName("review_count")
    private String reviewCount = "";

    @SerializedName("image")
    private String image = "";

    /**
     * A drawable that is not part of the JSON: it is null after Gson parsing or deserialization
     * and must be set again with setSmallImage.
     */
    private transient Drawable smallImage;

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthors() {
        return authors;
    }

    public void setAuthors(String authors) {
        this.authors = authors;
    }

    public String getPublishers() {
        return publishers;
    }

    public void setPublishers(String publishers) {
        this.publishers = publishers;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getPageCount() {
        return pageCount;
    }

    public void setPageCount(String pageCount) {
        this.pageCount = pageCount;
    }

    public String getPublishYear() {
        return publishYear;
    }

    public void setPublishYear(String publishYear) {
        this.publishYear = publishYear;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReviewCount() {
        return reviewCount;
    }

    public String getImage() {
        return image;
    }

    public Drawable getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(Drawable smallImage) {
        this.smallImage = smallImage;
    }
}
