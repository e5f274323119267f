/*
 * Holds a fixed table of time zones that callers read by row and column. Each row of data is a
 * three-element String array, and the three index constants name its columns, so callers can write
 * data[i][OFFSET_INDEX] instead of a bare 2. Rows run from an offset of -12 up to 14 in
 * non-decreasing order, with the Coordinated Universal Time row placed between the -1 rows and the
 * 0 rows. Nothing here computes anything, so turning the offset text into a number is left to the
 * code that reads the table.
 */
package com.dorrovia.friggatrack.constants;

/**
 * Declared as an interface with no methods, so it only holds constants. Interface fields are
 * implicitly public, static and final, so every value here is shared by each class that reads it.
 */
public interface TimezoneArray {
    /**
     * Column with the human-readable label. For example, data[0][LABEL_INDEX] is "International
     * Date Line West". Many labels pack several cities into one comma-separated string with no
     * space after each comma.
     */
    int LABEL_INDEX = 0;
    /**
     * Column with the zone name. Most rows hold a region/city style identifier such as
     * Europe/Paris, but some rows repeat the label here, for example the Coordinated Universal
     * Time-11 row. A reader therefore cannot treat this value as a zone identifier in every row.
     */
    int NAME_INDEX = 1;
    /**
     * Column with the offset from UTC in hours, stored as text. Values can be fractional, such as
     * "-9.5", "5.75" and "12.75", so reading them as an integer fails on those rows. A decimal
     * parser turns "5.75" into 5 hours 45 minutes. The Coordinated Universal Time row stores null
     * here instead of "0", so readers must check for null before parsing.
     */
    int OFFSET_INDEX = 2;

    /**
     * Every row has exactly three entries in the column order set by the constants above, and a
     * new row must keep that order and the ascending offset sort. Many rows share one offset, such
     * as "2", so an offset alone does not pick a single row. Because data is an array, any code
     * holding it can reassign its cells at run time, and every reader then sees the change.
     */
    String[][] data = {
            {
                    "International Date Line West",
                    "International Date Line West",
                    "-12"
            },
            {
                    "Coordinated Universal Time-11",
                    "Coordinated Universal Time-11",
                    "-11"
            },
            {"Aleutian Islands", "US/Aleutian", "-10"},
            {"Hawaii", "US/Hawaii", "-10"},
            {"Marquesas Islands", "Pacific/Marquesas", "-9.5"},
            {"Alaska", "US/Alaska", "-9"},
            {"Coordinated Universal Time-09", "Coordinated Universal Time-09", "-9"},
            {"Baja California", "America/Tijuana", "-8"},
            {"Coordinated Universal Time-08", "Coordinated Universal Time-08", "-8"},
            {"Pacific Time(US & Canada)", "Canada/Pacific", "-8"},
            {"Arizona", "US/Arizona", "-7"},
            {"Chihuahua,La Paz,Mazatlan", "America/Mazatlan", "-7"},
            {"Mountain Time (US & Canada)", "Canada/Mountain", "-7"},
            {"Central America", "America/Chicago", "-6"},
            {"Central Time (US & Canada)", "Canada/Central", "-6"},
            {"Easter Island", "Pacific/Easter", "-6"},
            {"Guadalajara,Mexico City,Monterrey", "America/Monterrey", "-6"},
            {"Saskatchewan", "Canada/Saskatchewan", "-6"},
            {"Bogota,Lima,Quito,Rio Branco", "America/Bogota", "-5"},
            {"Chetumal", "America/Cancun", "-5"},
            {"Eastern Time (US & Canada)", "Canada/Eastern", "-5"},
            {"Haiti", "America/Fort_Wayne", "-5"},
            {"Havana", "America/Havana", "-5"},
            {"Indiana (East)", "US/East-Indiana", "-5"},
            {"Turks and Caicos", "Turks and Caicos", "-5"},
            {"Asuncion", "America/Asuncion", "-4"},
            {"Atlantic Time (Canada)", "Canada/Atlantic", "-4"},
            {"Caracas", "America/Caracas", "-4"},
            {"Cuiaba", "America/Cuiaba", "-4"},
            {"Georgetown,La Paz,Manaus,San Juan", "America/Manaus", "-4"},
            {"Santiago", "America/Santiago", "-4"},
            {"Newfoundland", "Canada/Newfoundland", "-3.5"},
            {"Araguaina", "America/Araguaina", "-3"},
            {"Brasilia", "America/Brasilia", "-3"},
            {"Cayenne,Fortaleza", "America/Fortaleza", "-3"},
            {"City of Buenos Aires", "America/Argentina/Buenos_Aires", "-3"},
            {"Greenland", "America/Godthab", "-3"},
            {"Montevideo", "America/Montevideo", "-3"},
            {"Punta Arenas", "America/Punta_Arenas", "-3"},
            {"Saint Pierre and Miquelon", "America/Miquelon", "-3"},
            {"Salvador", "America/Bahia", "-3"},
            {"Coordinated Universal Time-02", "Coordinated Universal Time-02", "-2"},
            {"Azores", "Atlantic/Azores", "-1"},
            {"Cape Verde Is.", "Atlantic/Cape_Verde", "-1"},
            {"Coordinated Universal Time", "UTC", null},
            {"Casablanca", "Africa/Casablanca", "0"},
            {"Dublin,Edinburgh,Lisbon,London", "Europe/Lisbon", "0"},
            {"Monrovia,Reykjavik", "Atlantic/Reykjavik", "0"},
            {"Amsterdam,Berlin,Bern,Rome,Stockholm,Vienna", "Europe/Vienna", "1"},
            {"Belgrade,Bratislava,Budapest,Ljubljana,Prague", "Europe/Prague", "1"},
            {"Brussels,Copenhagen,Madrid,Paris", "Europe/Paris", "1"},
            {"Sao Tome", "Africa/Sao_Tome", "1"},
            {"Sarajevo,Skopje,Warsaw,Zagreb", "Europe/Zagreb", "1"},
            {"West Central Africa", "Africa/central", "1"},
            {"Amman", "Asia/Amman", "2"},
            {"Athens,Bucharest", "Europe/Bucharest", "2"},
            {"Beirut", "Asia/Beirut", "2"},
            {"Cairo", "Africa/Cairo", "2"},
            {"Chisinau", "Europe/Chisinau", "2"},
            {"Damascus", "Asia/Damascus", "2"},
            {"Gaza,Hebron", "Asia/Hebron\t", "2"},
            {"Harare,Pretoria", "Africa/Harare", "2"},
            {"Helsinki,Kyiv,Riga,Sofia,Tallinn,Vilnius", "Europe/Vilnius", "2"},
            {"Jerusalem", "Asia/Jerusalem", "2"},
            {"Kaliningrad", "Europe/Kaliningrad", "2"},
            {"Khartoum", "Africa/Khartoum", "2"},
            {"Tripoli", "Africa/Tripoli", "2"},
            {"Windhoek", "Africa/Windhoek", "2"},
            {"Baghdad", "Asia/Baghdad", "3"},
            {"Istanbul", "Europe/Istanbul", "3"},
            {"Kuwait,Riyadh", "Asia/Riyadh", "3"},
            {"Minsk", "Europe/Minsk", "3"},
            {"Moscow,St. Petersburg,Volgograd", "Europe/Moscow", "3"},
            {"Nairobi", "Africa/Nairobi", "3"},
            {"Tehran", "Asia/Tehran", "3.5"},
            {"Abu Dhabi,Muscat", "Asia/Dubai", "4"},
            {"Astrakhan,Ulyanovsk", "Europe/Ulyanovsk\t", "4"},
            {"Baku", "Asia/Baku", "4"},
            {"Izhevsk,Samara", "Europe/Samaras", "4"},
            {"Port Louis", "Indian/Mauritius", "4"},
            {"Saratov", "Europe/Saratov", "4"},
            {"Tbilisi", "Asia/Tbilisi", "4"},
            {"Yerevan", "Asia/Yerevan", "4"},
            {"Kabul", "Asia/Kabul", "4.5"},
            {"Ashgabat,Tashkent", "Asia/Tashkent", "5"},
            {"Ekaterinburg", "Asia/Yekaterinburg", "5"},
            {"Islamabad,Karachi", "Asia/Karachi", "5"},
            {"Chennai,Kolkata,Mumbai,New Delhi", "Asia/Kolkata", "5.5"},
            {"Sri Jayawardenepura", "Asia/Colombo", "5.5"},
            {"Kathmandu", "Asia/Kathmandu", "5.75"},
            {"Astana", "Asia/Almaty", "6"},
            {"Dhaka", "Asia/Dhaka", "6"},
            {"Omsk", "Asia/Omsk", "6"},
            {"Yangon (Rangoon)", "Asia/Rangoon", "6.5"},
            {"Bangkok,Hanoi,Jakarta", "Asia/Bangkok", "7"},
            {"Barnaul,Gorno-Altaysk", "Asia/Barnaul\t", "7"},
            {"Hovd", "Asia/Hovd", "7"},
            {"Krasnoyarsk", "Asia/Krasnoyarsk", "7"},
            {"Novosibirsk", "Asia/Novosibirsk", "7"},
            {"Tomsk", "Asia/Tomsk", "7"},
            {"Beijing,Chongqing,Hong Kong,Urumqi", "Asia/Shanghai", "8"},
            {"Irkutsk", "Asia/Irkutsk", "8"},
            {"Kuala Lumpur,Singapore", "Asia/Singapore", "8"},
            {"Perth", "Australia/Perth", "8"},
            {"Taipei", "Asia/Taipei", "8"},
            {"Ulaanbaatar", "Asia/Ulaanbaatar", "8"},
            {"Eucla", "Australia/Eucla", "9"},
            {"Chita", "Asia/Chita", "9"},
            {"Osaka,Sapporo,Tokyo", "Asia/Tokyo", "9"},
            {"Pyongyang", "Asia/Pyongyang", "9"},
            {"Seoul", "Asia/Seoul", "9"},
            {"Yakutsk", "Asia/Yakutsk", "9"},
            {"Adelaide", "Australia/Adelaide", "9.5"},
            {"Darwin", "Australia/Darwin", "9.5"},
            {"Brisbane", "Australia/Brisbane", "10"},
            {"Canberra,Melbourne,Sydney", "Australia/Sydney", "10"},
            {"Guam,Port Moresby", "Pacific/Port_Moresby", "10"},
            {"Hobart", "Australia/Hobart", "10"},
            {"Vladivostok", "Asia/Vladivostok", "10"},
            {"Lord Howe Island", "Australia/Lord_Howe", "10.5"},
            {"Bougainville Island", "Pacific/Bougainville", "11"},
            {"Chokurdakh", "Asia/Chokurdakh", "11"},
            {"Magadan", "Asia/Magadan", "11"},
            {"Norfolk Island", "Pacific/Norfolk", "11"},
            {"Sakhalin", "Asia/Sakhalin", "11"},
            {"Solomon Is.New Caledonia", "Asia/Caledonia", "11"},
            {"Anadyr,Petropavlovsk-Kamchatsky", "Asia/Anadyr", "12"},
            {"Auckland,Wellington", "Pacific/Auckland", "12"},
            {
                    "Coordinated Universal Time+12",
                    "Coordinated Universal Time+12",
                    "12"
            },
            {"Fiji", "Pacific/Fiji", "12"},
            {"Chatham Islands", "Pacific/Chatham", "12.75"},
            {
                    "Coordinated Universal Time+13",
                    "Coordinated Universal Time+13",
                    "13"
            },
            {"Nuku’alofa", "Pacific/Fakaofo", "13"},
            {"Samoa", "American/Samoa", "13"},
            {"Kiritimati Island", "Pacific/Kiritimati", "14"}
    };
}
