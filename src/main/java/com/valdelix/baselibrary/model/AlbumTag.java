/*
 * Two-value tag that tells photo items apart from video items.
 */
package com.valdelix.baselibrary.model;

public enum AlbumTag {
    PHOTO,
    VIDEO
}
