/*
 * Empty subclass whose class name makes the parent open the mini horizontal page.
 */
package com.cytetor.quavovo.login.activity;

public class PadLandscapeMiniActivity extends PadLandscapeActivity {}
