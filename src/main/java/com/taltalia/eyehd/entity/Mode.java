package com.taltalia.eyehd.entity;

/**
 * List mode: Normal browsing or Edit (multi-select for delete/share).
 */
public enum Mode {
    Normal, Edit
}
