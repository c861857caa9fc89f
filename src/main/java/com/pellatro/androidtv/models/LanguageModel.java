/*
 * One language the app's server offers. words is null when its key is missing, and then none of
 * WordModels' English defaults exist either.
 */
package com.pellatro.androidtv.models;

/**
 * A UI language offered by the app's server: its code, its name and its words.
 */
public class LanguageModel {
    private String code;
    private String name;
    private WordModels words;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public WordModels getWords() {
        return words;
    }
}
