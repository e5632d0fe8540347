package com.calldorado.optin.pages;

/** Stand-in for the opt-in library's overlay page: its name in the screens order. */
public class OverlayPage {
    public static final String PAGE_NAME = "overlay_page";
}
