package com.taltalia.eyehd.adapter;

/**
 * The about page's feature list adapter; AboutFragment only declares a field of this type.
 */
public class AboutFeatureAdapter {
}
