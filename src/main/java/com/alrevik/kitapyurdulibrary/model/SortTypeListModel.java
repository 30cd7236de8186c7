/*
 * Empty class declaring no fields, constructors or methods.
 */
package com.alrevik.kitapyurdulibrary.model;

public class SortTypeListModel {
}
