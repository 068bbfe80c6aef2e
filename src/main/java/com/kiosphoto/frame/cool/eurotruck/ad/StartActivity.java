package com.kiosphoto.frame.cool.eurotruck.ad;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

/**
 * The launcher: opens the database of app lists, then shows ExitActivity.
 */
public class StartActivity extends Activity {
    public static SQLiteDatabase database;
    /** The maker's key for the hidden URLs; none is set here. */
    public static String cipherKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database=openOrCreateDatabase("apps.db",MODE_PRIVATE,null);
        // The fragments read these columns by index from SELECT *, so their order stays.
        String columns="id INTEGER PRIMARY KEY,app_name TEXT,package_name TEXT,app_icon TEXT,app_banner TEXT,app_rate TEXT,app_download TEXT";
        database.execSQL("CREATE TABLE IF NOT EXISTS Home_App("+columns+",cat_name TEXT)");
        database.execSQL("CREATE TABLE IF NOT EXISTS Media_App("+columns+")");
        database.execSQL("CREATE TABLE IF NOT EXISTS New_App("+columns+")");
        startActivity(new Intent(this,ExitActivity.class));
        finish();
    }
}
