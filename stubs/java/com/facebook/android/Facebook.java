/*
 * Stand-in for the Facebook SDK (no network): the old client class, held but not used.
 */
package com.facebook.android;

public class Facebook {
}
