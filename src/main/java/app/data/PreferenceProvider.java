package app.data;

import io.reactivex.Observable;

public interface PreferenceProvider extends PreferenceStore {
    Observable<Boolean> observeBoolean(String key, boolean defaultValue);

    Observable<Long> observeLong(String key, long defaultValue);

    Observable<String> observeString(String key, String defaultValue);

    Observable<Integer> observeInt(String key, int defaultValue);

    final class DefaultImpls {
        // Uses "" as the default value when bit 2 of the mask is set.
        public static Observable observeString$default(PreferenceProvider preferenceProvider, String key, String str, int mask, Object handler) {
            // A non-null handler marks a super call, which cannot carry default arguments, so it
            // is rejected.
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getStringStream");
            }
            String defaultValue = str;
            if ((mask & 2) != 0) {
                defaultValue = "";
            }
            // Only bit 2 of the mask is checked; the key is passed on unchecked.
            return preferenceProvider.observeString(key, defaultValue);
        }
    }
}
