package com.ralroza.android.dkdq.event;

/**
 * Empty class with no members; it carries no data.
 */
public class Placeholder {
}
