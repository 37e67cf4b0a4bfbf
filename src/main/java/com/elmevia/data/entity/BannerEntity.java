package com.elmevia.data.entity;

/**
 * A banner of the home page.
 */
public class BannerEntity {
}
