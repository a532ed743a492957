/*
 * Empty subclass whose class name makes the parent open the portrait web page.
 */
package com.cytetor.quavovo.login.activity;

public class PadPortraitActivity extends PadLandscapeActivity {}
