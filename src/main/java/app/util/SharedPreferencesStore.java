/*
 * Reads and writes typed values in one SharedPreferences instance and exposes each type as an
 * observable. Each observe method wraps a PreferenceObservable whose transform rereads the key
 * through the matching getter with the caller's default. Subscribers therefore get the current
 * value at once and again after every write to that key. Writes go through an editor committed
 * with apply, which updates the in-memory values at once and writes to disk in the background.
 */
package app.util;

import android.content.SharedPreferences;

import app.data.PreferenceProvider;
import io.reactivex.Observable;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SharedPreferencesStore implements PreferenceProvider {
    private final SharedPreferences prefs;

    public SharedPreferencesStore(SharedPreferences sharedPreferences) {
        Intrinsics.checkNotNullParameter(sharedPreferences, "sharedPreferences");
        this.prefs = sharedPreferences;
    }

    @Override
    public Observable<String> observeString(String key, final String defaultValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(defaultValue, "default");
        // For example, observeString("name", "guest") with nothing stored emits guest on
        // subscribe, and after putString("name", "x") it emits x.
        return new PreferenceObservable<>(this.prefs, key, new Function1<String, String>() {
            @Override
            public final String invoke( String it) {
                Intrinsics.checkNotNullParameter(it, "k");
                return SharedPreferencesStore.this.getString(it, defaultValue);
            }
        });
    }

    @Override
    public Observable<Integer> observeInt(String key, final int defaultValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        return new PreferenceObservable<>(this.prefs, key, new Function1<String, Integer>() {
            @Override
            public final Integer invoke( String it) {
                Intrinsics.checkNotNullParameter(it, "k");
               // The default is used when the key is absent, and the int is boxed into an Integer
               // for the stream.
               int aInt = SharedPreferencesStore.this.getInt(it, defaultValue);
               return aInt;
            }
        });
    }

    /**
     * The value parameter is the default returned while the key is absent.
     */
    @Override
    public Observable<Boolean> observeBoolean(String keyVal, final boolean value) {
        Intrinsics.checkNotNullParameter(keyVal, "key");
        return new PreferenceObservable<>(this.prefs, keyVal, new Function1<String, Boolean>() {
            @Override
            public final Boolean invoke( String it) {
                Intrinsics.checkNotNullParameter(it, "k");
               return SharedPreferencesStore.this.readBoolean(it, value);
            }

        });
    }

    @Override
    public Observable<Long> observeLong(String keyVal, final long defaultValue) {
        Intrinsics.checkNotNullParameter(keyVal, "key");
        return new PreferenceObservable<>(this.prefs, keyVal, new Function1<String, Long>() {
            @Override
            public final Long invoke( String it) {
                Intrinsics.checkNotNullParameter(it, "k");
               return SharedPreferencesStore.this.readLong(it, defaultValue);
            }

        });
    }

    @Override
    public void putString(String key, String value) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(value, "value");

        // Each put commits its own editor, so several puts make several separate writes, each
        // notifying the listeners registered for that key.
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    @Override
    public void putInt(String key, int value) {
        Intrinsics.checkNotNullParameter(key, "key");

        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    @Override
    public void putBoolean( String key, boolean value) {
        Intrinsics.checkNotNullParameter(key, "key");

        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    @Override
    public void putLong( String key, long value) {
        Intrinsics.checkNotNullParameter(key, "key");

        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }


    @Override
    public int getInt( String key, final int defaultValue) {
        Intrinsics.checkNotNullParameter(key, "key");
       // Like the other getters, this throws ClassCastException if the key holds a value of
       // another type.
       return this.prefs.getInt(key, defaultValue);
    }

    @Override
    public String getString( String key, final String defaultValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(defaultValue, "default");

        String value = this.prefs.getString(key, defaultValue);
        // A null from the store falls back to the default, so the result is never null once the
        // default has passed the check above.
        return value != null ? value : defaultValue;
    }

    public boolean readBoolean(String key, boolean value) {
        Intrinsics.checkNotNullParameter(key, "key");
        SharedPreferences preferences = this.prefs;
       return preferences.getBoolean(key, value);
    }

    /**
     * Reached from observeLong's transform; the default applies when the key is absent.
     */
    public long readLong(String key, long defaultValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        return this.prefs.getLong(key, defaultValue);
    }
}
