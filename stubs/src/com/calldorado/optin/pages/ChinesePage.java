package com.calldorado.optin.pages;

/** Stand-in for the opt-in library's chinese page: its name in the screens order. */
public class ChinesePage {
    public static final String PAGE_NAME = "chinese_page";
}
