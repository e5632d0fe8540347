package com.calldorado.optin.pages;

/** Stand-in for the opt-in library's welcome page: its name in the screens order. */
public class WelcomePage {
    public static final String PAGE_NAME = "welcome_page";
}
