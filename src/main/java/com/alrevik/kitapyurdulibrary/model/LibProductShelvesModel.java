/*
 * A ShelfModel subtype adding nothing; its constructor passes id, name and total through.
 */
package com.alrevik.kitapyurdulibrary.model;

public class LibProductShelvesModel extends ShelfModel {
    public LibProductShelvesModel(int shelfId, String name, int total) {
        super(shelfId, name, total);
    }
}
