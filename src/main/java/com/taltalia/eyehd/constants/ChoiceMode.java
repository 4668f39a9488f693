package com.taltalia.eyehd.constants;

/**
 * Selection mode of the device/channel lists.
 */
public enum ChoiceMode {
    SINGLE, MULTIPLE
}
