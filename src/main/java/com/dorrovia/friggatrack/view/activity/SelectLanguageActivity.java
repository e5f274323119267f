/*
 * Shows the app's languages in a list and waits for a tap. Tapping a row saves that language's
 * code with Storage, lets LanguageUtils apply it to this activity, and then opens LoginActivity in
 * a new task. The steps always run in that order: the code is stored first and the login screen is
 * started last.
 */
package com.dorrovia.friggatrack.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.adapter.SelectLanguageAdapter;
import com.dorrovia.friggatrack.bean.Language;
import com.dorrovia.friggatrack.utils.LanguageUtils;
import com.dorrovia.friggatrack.utils.Storage;
import com.dorrovia.friggatrack.widget.CommonTitleBar;

/**
 * Lists the app languages; the chosen one is stored, applied, and the login screen restarts in it.
 */
public class SelectLanguageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);

        CommonTitleBar titleBar = findViewById(R.id.commonTitleBar);
        titleBar.setTitle(getString(R.string.select_language_title));

        final SelectLanguageAdapter adapter = new SelectLanguageAdapter(this);
        ListView listLanguage = findViewById(R.id.listLanguage);
        listLanguage.setAdapter(adapter);
        listLanguage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's item is cast to Language, so the adapter must hold only Language
                // items; any other type would throw ClassCastException here.
                Language language = (Language) adapter.getItem(position);
                Storage.setLanguage(language.getCode());
                LanguageUtils.updateLocale(SelectLanguageActivity.this);

                // The whole task is rebuilt so every screen inflates again in the new language.
                Intent intent = new Intent(SelectLanguageActivity.this, LoginActivity.class);
                // CLEAR_TASK with NEW_TASK finishes this activity and every screen under it.
                // Nothing built in the old language stays on the back stack, which is why finish
                // is never called here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }
}
