/*
 * Supplies a fixed list of twelve selectable languages to an AdapterView, each row showing a flag
 * icon and a localized name. The list is built once in the constructor, so each position maps to
 * the same language for the adapter's lifetime. getItem returns the Language at a position so the
 * caller can read its code.
 */
package com.dorrovia.friggatrack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.bean.Language;

import java.util.ArrayList;
import java.util.List;

public class SelectLanguageAdapter extends android.widget.BaseAdapter {
    private final Context context;
    private final List<Language> languageList;

    public SelectLanguageAdapter(Context context) {
        this.context = context;

        // The order here fixes the positions used by getItem and getView. The third argument is a
        // language code string such as "en" or "zh".
        languageList = new ArrayList<>();
        languageList.add(new Language(R.string.language_en, R.mipmap.english, "en"));
        languageList.add(new Language(R.string.language_ch, R.mipmap.chinese, "zh"));
        languageList.add(new Language(R.string.language_tr, R.mipmap.turkish, "tr"));
        languageList.add(new Language(R.string.language_es, R.mipmap.spanish, "es"));
        languageList.add(new Language(R.string.language_ru, R.mipmap.russian, "ru"));
        languageList.add(new Language(R.string.language_de, R.mipmap.germany, "de"));
        languageList.add(new Language(R.string.language_fr, R.mipmap.france, "fr"));
        languageList.add(new Language(R.string.language_ko, R.mipmap.korea, "ko"));
        languageList.add(new Language(R.string.language_pt, R.mipmap.portugal, "pt"));
        languageList.add(new Language(R.string.language_ja, R.mipmap.japan, "ja"));
        languageList.add(new Language(R.string.language_th, R.mipmap.thailand, "th"));
        languageList.add(new Language(R.string.language_it, R.mipmap.italy, "it"));
    }

    @Override
    public Object getItem(int position) {
        // position must lie in 0..getCount()-1, or List.get throws.
        return languageList != null ? languageList.get(position) : null;
    }

    @Override
    public int getCount() {
        return languageList == null ? 0 : languageList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered. Its ViewHolder is stored as
        // the view's tag, so later reuse skips the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.languate_item, null, true);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.icon);
            holder.name = convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Language language = languageList.get(position);

        holder.icon.setImageResource(language.getIconId());
        holder.name.setText(language.getNameId());

        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView name;
    }
}
