/*
 * Declares no members, so it serves only as a shared marker type.
 */
package cn.com.prinofen.mvclip.activity_model;

public interface GalleryItem {
}
