/*
 * Four layout modes: grid, list, search and child.
 */
package com.pellatro.androidtv.apps;

public enum LayoutType {
    grid, list, search, child
}
