/*
 * Empty class with only a no-argument constructor and no data.
 */
package com.alrevik.kitapyurdulibrary.model;

public class ShelfListModel {

    public ShelfListModel() {
    }

}
