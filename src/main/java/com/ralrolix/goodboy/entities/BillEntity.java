/*
 * Holds a single image URL string, with no accessors.
 */
package com.ralrolix.goodboy.entities;

public class BillEntity {
    private String imageurl;
}
