package com.lorrenia.mgps.dto;

/**
 * The tip that the detail screen shows over itself.
 */
public class GameFromPopoWinBean {
    public String content;
}
