package com.calldorado.optin.pages;

/** Stand-in for the opt-in library's location page: its name in the screens order. */
public class LocationPage {
    public static final String PAGE_NAME = "location_page";
}
