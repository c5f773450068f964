package com.lorvilio.dguard_android.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.lorvilio.dguard_android.model.Language;

/**
 * The languages of the app, each named in itself. Item 0 is a blank choice with the code "";
 * items 1 to 3 follow the order of the settings' radio buttons.
 */
public class LanguageSpinnerListAdapter extends ArrayAdapter<Language> {

    public LanguageSpinnerListAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_dropdown_item, new Language[]{
                new Language("", ""),
                new Language("en", "English"),
                new Language("pt", "Português"),
                new Language("es", "Español")});
    }
}
