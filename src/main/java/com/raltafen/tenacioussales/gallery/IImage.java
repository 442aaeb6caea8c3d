package com.raltafen.tenacioussales.gallery;

/**
 * One image of an IImageList. The list only passes it around and compares it, so it declares no
 * members.
 */
public interface IImage {
}
