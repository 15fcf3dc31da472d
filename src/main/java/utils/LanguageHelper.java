/*
 * Builds a bottom sheet whose two rows store a language code, apply it and recreate the activity,
 * so that its views reload in that language. applyLanguage sets the default Locale and updates
 * both the activity's and the application's resources, so strings read through either context
 * follow the choice.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.fendeno.emilocker.retailer.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Locale;

import preferences.PrefsHelper;

/**
 * The language choice: a sheet offering English and Hindi, and the stored language applied.
 */
public class LanguageHelper {

    public static BottomSheetDialog createLanguageSheet(Activity activity) {
        BottomSheetDialog sheet = new BottomSheetDialog(activity);
        sheet.setContentView(R.layout.layout_language_sheet);
        sheet.findViewById(R.id.txtEnglish).setOnClickListener(v -> choose(activity, sheet, "en"));
        sheet.findViewById(R.id.txtHindi).setOnClickListener(v -> choose(activity, sheet, "hi"));
        return sheet;
    }

    public static void showLanguageSheet(BottomSheetDialog sheet) {
        sheet.show();
    }

    /**
     * The choice is stored and applied before recreate, so the new instance already reads the new
     * locale.
     */
    private static void choose(Activity activity, BottomSheetDialog sheet, String lang) {
        PrefsHelper.putString(PrefsHelper.getPrefs(activity), PrefsHelper.KEY_LANGUAGE, lang);
        applyLanguage(activity, lang);
        sheet.dismiss();
        activity.recreate();
    }

    /**
     * Applies a stored language to the app's resources; an empty one leaves them as they are.
     */
    public static void applyLanguage(Context context, String lang) {
        if (lang.isEmpty()) {
            return;
        }
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        // Both resource sets are updated because the activity and the application contexts can
        // hold separate configurations.
        for (Resources resources : new Resources[]{context.getResources(), context.getApplicationContext().getResources()}) {
            // Copies the current configuration so that only the locale changes, while density,
            // orientation and the rest stay as they were.
            Configuration config = new Configuration(resources.getConfiguration());
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }
}
