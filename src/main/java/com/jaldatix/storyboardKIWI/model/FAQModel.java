package com.jaldatix.storyboardKIWI.model;

/**
 * One frequently asked question of the kiosk's FAQ list, with its answer.
 */
public class FAQModel {
    public String question;
    public String answer;
}
