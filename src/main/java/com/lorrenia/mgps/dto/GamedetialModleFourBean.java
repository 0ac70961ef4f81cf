package com.lorrenia.mgps.dto;

/**
 * The game's detail as the store server sends it.
 */
public class GamedetialModleFourBean {
    public String gameName;
    public String downUrl;
    public boolean followed;
    public GameFromPopoWinBean popoWin;
}
