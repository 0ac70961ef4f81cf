package com.lorrenia.mgps.dto;

import java.io.Serializable;

/**
 * The extra that the detail screen is launched with.
 */
public class ExtBean implements Serializable {
}
