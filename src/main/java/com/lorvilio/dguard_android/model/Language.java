package com.lorvilio.dguard_android.model;

/**
 * A language the app can be shown in; the code is what the "language" preference stores.
 */
public class Language {

    private String code;
    private String name;

    public Language(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return name;
    }
}
